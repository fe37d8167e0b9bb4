// Stand-in for the host platform's registry Descriptor: the path and kind (directory or item) of a
// registry entry.
package atg.service.registry;

import java.io.Serializable;

public class Descriptor implements Serializable {
  private final String mPathname;
  private final boolean mDirectory;

  public Descriptor(String pPathname, boolean pDirectory) {
    mPathname = pPathname;
    mDirectory = pDirectory;
  }

  public String getPathname() { return mPathname; }
  public boolean isDirectory() { return mDirectory; }
  public String toString() { return mPathname; }
}
