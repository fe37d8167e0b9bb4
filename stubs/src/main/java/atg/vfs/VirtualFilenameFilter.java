// Stand-in for the host platform's VirtualFilenameFilter: chooses children of a folder by name.
package atg.vfs;

public interface VirtualFilenameFilter {
  boolean accept(VirtualFile pDir, String pName);
}
