// Stand-in for the host platform's DevelopmentLine: a line of development (the main branch or a
// workspace) with an id, a name and the asset versions current in it.
package atg.versionmanager;

import java.util.Set;

import atg.versionmanager.exceptions.VersionException;

public abstract class DevelopmentLine implements ManagedElement {
  private final VersionManager mVersionManager;
  private final String mID;
  private final String mName;
  private final long mDateCreated = System.currentTimeMillis();

  protected DevelopmentLine(VersionManager pVersionManager, String pID, String pName) {
    mVersionManager = pVersionManager;
    mID = pID;
    mName = pName;
  }

  public VersionManager getVersionManager() { return mVersionManager; }

  public String getID() { return mID; }

  public String getName() { return mName; }

  public String getDisplayName() { return mName; }

  /** Creation time in milliseconds. */
  public long getDateCreated() { return mDateCreated; }

  public VersionManagerURI getURI() {
    return VersionManagerURI.getLineURI(mVersionManager.getName(), false, mID);
  }

  /** The branch this line starts from (null for the main branch). */
  public abstract Branch getParentBranch();

  /** The version of the asset that this line sees, or null. */
  public abstract AssetVersion getAssetVersion(Asset pAsset) throws VersionException;

  /** The asset versions current in this line. */
  public abstract Set getCurrentAssetVersions() throws VersionException;

  public String toString() { return getClass().getSimpleName() + ":" + mName; }
}
