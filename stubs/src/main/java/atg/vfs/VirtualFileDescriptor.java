// Stand-in for the host platform's VirtualFileDescriptor: the type of one file.
package atg.vfs;

public class VirtualFileDescriptor {
  private final String mFileType;

  public VirtualFileDescriptor(String pFileType) {
    mFileType = pFileType;
  }

  public String getFileType() {
    return mFileType;
  }
}
