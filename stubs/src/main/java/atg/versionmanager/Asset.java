// Stand-in for the host platform's Asset: a versioned repository item or file, with its checked-in
// versions on the main branch (kept in memory) and the workspace that locks it, if any.
package atg.versionmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.LinkedHashSet;

import atg.versionmanager.exceptions.VersionException;

public class Asset {
  private final VersionManager mVersionManager;
  private final VersionManagerURI mURI;
  private final List mVersions = new ArrayList();
  private Workspace mLockedBy;
  private int mLastVersionNumber;   // the last number a version took, working or checked in

  Asset(VersionManager pVersionManager, VersionManagerURI pURI) {
    mVersionManager = pVersionManager;
    mURI = pURI.getVersionlessURI();
  }

  public VersionManager getVersionManager() { return mVersionManager; }

  public VersionManagerURI getURI() throws VersionException { return mURI; }

  /** The URI (no check). */
  VersionManagerURI uri() { return mURI; }

  public String getDisplayName() {
    if (mURI.getType() == VersionManagerURI.FILE)
      return mURI.getPath();
    return mURI.getItemDescriptorName() + ":" + mURI.getRepositoryID();
  }

  /** The last checked-in version, or null when the asset has none yet. */
  public synchronized AssetVersion getHeadVersion() {
    return mVersions.isEmpty() ? null : (AssetVersion)mVersions.get(mVersions.size() - 1);
  }

  synchronized AssetVersion addVersion(AssetVersion pVersion) {
    mVersions.add(pVersion);
    mLastVersionNumber = Math.max(mLastVersionNumber, pVersion.getVersionNumber());
    return pVersion;
  }

  synchronized boolean removeVersion(AssetVersion pVersion) { return mVersions.remove(pVersion); }

  /** Each new version, working or checked in, takes the asset's next number. */
  synchronized int nextVersionNumber() { return ++mLastVersionNumber; }

  public synchronized List getAllVersions() {
    return new ArrayList(mVersions);
  }

  /** The numbered version; with no number, the version the thread's current line sees (the head outside a workspace). */
  public synchronized AssetVersion getVersion(String pVersion) throws VersionException {
    if (pVersion == null || pVersion.length() == 0)
      return getVersion(WorkingContext.getCurrentDevelopmentLine());
    for (int i = 0; i < mVersions.size(); i++) {
      AssetVersion av = (AssetVersion)mVersions.get(i);
      if (String.valueOf(av.getVersionNumber()).equals(pVersion))
        return av;
    }
    return null;
  }

  public AssetVersion getVersion(int pVersion) throws VersionException {
    return getVersion(String.valueOf(pVersion));
  }

  /** The version seen in a development line or snapshot. */
  public AssetVersion getVersion(DevelopmentLine pLine) throws VersionException {
    return pLine == null ? getHeadVersion() : pLine.getAssetVersion(this);
  }

  /** The last version checked in at or before the time (ms). */
  public synchronized AssetVersion getVersionAt(long pTime) {
    AssetVersion result = null;
    for (int i = 0; i < mVersions.size(); i++) {
      AssetVersion av = (AssetVersion)mVersions.get(i);
      if (av.getCheckinDate().getTime() <= pTime)
        result = av;
    }
    return result;
  }

  public WorkingVersion getWorkingVersion(Workspace pWorkspace) {
    return pWorkspace.getWorkingVersion(this);
  }

  public synchronized boolean isLocked() { return mLockedBy != null; }

  public synchronized Workspace lockedBy() { return mLockedBy; }

  synchronized void setLockedBy(Workspace pWorkspace) { mLockedBy = pWorkspace; }

  public String toString() { return mURI.toString(); }
}
