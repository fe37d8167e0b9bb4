// Stand-in for the host platform's RegistryTreeObject: a registry directory or item as sent to the
// client, with its editing flags (foreign, checked out, added).
package atg.service.registry;

import java.io.Serializable;

public class RegistryTreeObject implements Serializable {
  private final String mPathname;
  private final boolean mDirectory;
  private boolean mHasChildren;
  private boolean mForeign;
  private boolean mCheckedOut;
  private boolean mAdded;

  public RegistryTreeObject(String pPathname, boolean pDirectory) {
    mPathname = pPathname;
    mDirectory = pDirectory;
  }

  public String getPathname() { return mPathname; }
  public boolean isDirectory() { return mDirectory; }
  public boolean hasChildren() { return mHasChildren; }
  public void setHasChildren(boolean p) { mHasChildren = p; }
  public boolean isForeign() { return mForeign; }
  public void setForeign(boolean p) { mForeign = p; }
  public boolean isCheckedOut() { return mCheckedOut; }
  public void setCheckedOut(boolean p) { mCheckedOut = p; }
  public boolean isAdded() { return mAdded; }
  public void setAdded(boolean p) { mAdded = p; }
  public String toString() { return mPathname; }
}
