// Stand-in for the host platform's VirtualFileSystemDescriptor: the file types a file system holds.
package atg.vfs;

public class VirtualFileSystemDescriptor {
  private String[] mAllFileTypes;

  public String[] getAllFileTypes() {
    return mAllFileTypes;
  }

  public void setAllFileTypes(String[] pTypes) {
    mAllFileTypes = pTypes;
  }
}
