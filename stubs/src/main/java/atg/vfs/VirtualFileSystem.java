// Stand-in for the host platform's VirtualFileSystem: a component giving VirtualFiles by path.
package atg.vfs;

import atg.nucleus.GenericService;

public abstract class VirtualFileSystem extends GenericService {
  private VirtualFileSystemDescriptor mDescriptor = new VirtualFileSystemDescriptor();

  public String separator() {
    return "/";
  }

  public abstract VirtualFile getFile(VirtualPath pPath);

  public VirtualFile getFile(String pPath) {
    return getFile(new VirtualPath(pPath, separator()));
  }

  public VirtualFileSystemDescriptor getDescriptor() {
    return mDescriptor;
  }

  public void setDescriptor(VirtualFileSystemDescriptor pDescriptor) {
    mDescriptor = pDescriptor;
  }

  /** The file types this file system holds (its descriptor's). */
  public void setFileTypes(String[] pTypes) {
    mDescriptor.setAllFileTypes(pTypes);
  }

  public String getVFSName() {
    return getAbsoluteName() != null ? getAbsoluteName() : getClass().getSimpleName();
  }
}
