// Stand-in for the host platform's UploadedFile: a file sent with a multipart form, kept in memory or on disk.
package atg.servlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class UploadedFile {
  private final String mFilename;
  private final String mContentType;
  private byte[] mData;
  private File mFile;

  /** An upload held in memory. */
  public UploadedFile(String pFilename, String pContentType, byte[] pData) {
    mFilename = pFilename;
    mContentType = pContentType;
    mData = pData;
  }

  /** An upload the web server spooled to a file. */
  public UploadedFile(String pFilename, String pContentType, File pFile) {
    mFilename = pFilename;
    mContentType = pContentType;
    mFile = pFile;
  }

  /** The file name as the client sent it. */
  public String getFilename() { return mFilename; }
  public String getContentType() { return mContentType; }

  public int getFileSize() {
    return mData != null ? mData.length : mFile != null ? (int) mFile.length() : 0;
  }

  /** The file's bytes (read from the spooled file when not held in memory). */
  public byte[] toByteArray() throws IOException {
    if (mData == null && mFile != null)
      mData = Files.readAllBytes(mFile.toPath());
    return mData;
  }

  public InputStream getInputStream() throws IOException {
    if (mFile != null)
      return new FileInputStream(mFile);
    return new ByteArrayInputStream(mData != null ? mData : new byte[0]);
  }

  /** The file the upload was spooled to, or null when it is held in memory. */
  public File getFile() { return mFile; }

  public String toString() { return "UploadedFile[" + mFilename + ", " + getFileSize() + " bytes]"; }
}
