// Stand-in for the host platform's LocalFileSystem: a virtual file system over a real folder.
package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileSystem extends VirtualFileSystem {
  private File mRoot;

  public LocalFileSystem() {
  }

  public LocalFileSystem(File pRoot) {
    mRoot = pRoot;
  }

  public File getRoot() {
    return mRoot;
  }

  public void setRoot(File pRoot) {
    mRoot = pRoot;
  }

  public VirtualFile getFile(VirtualPath pPath) {
    return new LocalFile(this, pPath);
  }

  File toFile(VirtualPath pPath) {
    File f = mRoot;
    for (String name : pPath.getNames()) f = new File(f, name);
    return f;
  }

  public String toString() {
    return "LocalFileSystem(" + mRoot + ")";
  }

  /** A file below the root folder. */
  static class LocalFile extends VirtualFile {
    private final File mFile;

    LocalFile(LocalFileSystem pFS, VirtualPath pPath) {
      super(pFS, pPath);
      mFile = pFS.toFile(pPath);
    }

    public String getAbsolutePath() { return mFile.getAbsolutePath(); }
    public String getCanonicalPath() throws IOException { return mFile.getCanonicalPath(); }
    public boolean exists() { return mFile.exists(); }
    public boolean isDirectory() { return mFile.isDirectory(); }
    public boolean canRead() { return mFile.canRead(); }
    public boolean canWrite() { return mFile.exists() ? mFile.canWrite() : true; }
    public boolean createNewFile() throws IOException { return mFile.createNewFile(); }
    public boolean mkdir() { return mFile.mkdir(); }
    public boolean mkdirs() { return mFile.mkdirs(); }
    public boolean delete() { return mFile.delete(); }
    public String[] list() { return mFile.list(); }
    public long getLength() { return mFile.length(); }
    public long getLastModified() { return mFile.lastModified(); }
    public InputStream getInputStream() throws IOException { return new FileInputStream(mFile); }
    public OutputStream getOutputStream() throws IOException { return new FileOutputStream(mFile); }

    public boolean renameTo(VirtualFile pDest) {
      return pDest instanceof LocalFile && mFile.renameTo(((LocalFile) pDest).mFile);
    }
  }
}
