// Stand-in for the host platform's VirtualFile: a file or folder of a virtual file system; each file system implements the storage.
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class VirtualFile {
  private final VirtualFileSystem mFileSystem;
  private final VirtualPath mPath;

  protected VirtualFile(VirtualFileSystem pFileSystem, VirtualPath pPath) {
    mFileSystem = pFileSystem;
    mPath = pPath;
  }

  public VirtualFileSystem getFileSystem() {
    return mFileSystem;
  }

  public VirtualPath getVirtualPath() {
    return mPath;
  }

  public String getPath() {
    return mPath.getPath(mFileSystem.separator());
  }

  public String getName() {
    return mPath.getName();
  }

  public String getAbsolutePath() {
    return getPath();
  }

  public String getCanonicalPath() throws IOException {
    return getAbsolutePath();
  }

  public abstract boolean exists();

  public abstract boolean isDirectory();

  public boolean isFile() {
    return exists() && !isDirectory();
  }

  public boolean canRead() {
    return exists();
  }

  public boolean canWrite() {
    return true;
  }

  public abstract boolean createNewFile() throws IOException;

  public abstract boolean mkdir();

  public boolean mkdirs() {
    if (exists()) return false;
    VirtualFile parent = getParentFile();
    if (parent != null && !parent.exists()) parent.mkdirs();
    return mkdir();
  }

  public abstract boolean delete();

  public abstract boolean renameTo(VirtualFile pDest);

  /** Names of the children of a folder; null for a plain or missing file. */
  public abstract String[] list();

  public String[] list(VirtualFilenameFilter pFilter) {
    String[] names = list();
    if (names == null || pFilter == null) return names;
    List<String> accepted = new ArrayList<String>();
    for (String name : names)
      if (pFilter.accept(this, name)) accepted.add(name);
    return accepted.toArray(new String[accepted.size()]);
  }

  public VirtualFile getChild(String pName) {
    return mFileSystem.getFile(mPath.append(pName));
  }

  public VirtualFile getChild(VirtualPath pRelativePath) {
    return mFileSystem.getFile(mPath.append(pRelativePath));
  }

  public VirtualFile getParentFile() {
    VirtualPath parent = mPath.getParent();
    return parent == null ? null : mFileSystem.getFile(parent);
  }

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream() throws IOException;

  public abstract long getLength();

  public long length() {
    return getLength();
  }

  public abstract long getLastModified();

  public long lastModified() {
    return getLastModified();
  }

  /** Checksum of the content (FileChecksum over its bytes); 0 for a folder. */
  public long getChecksum() throws IOException {
    if (!isFile()) return 0;
    InputStream in = getInputStream();
    try {
      return FileChecksum.calculateChecksum(in, new byte[8192]);
    } finally {
      in.close();
    }
  }

  public VirtualFileDescriptor getFileDescriptor() {
    return null;
  }

  public boolean equals(Object pOther) {
    return pOther instanceof VirtualFile && ((VirtualFile) pOther).mFileSystem == mFileSystem
      && ((VirtualFile) pOther).mPath.equals(mPath);
  }

  public int hashCode() {
    return mPath.hashCode();
  }

  public String toString() {
    return mFileSystem.getVFSName() + ":" + getPath();
  }
}
