// Stand-in for the host platform's Snapshot: a named record of the head version of every asset of
// the main branch at the time it was taken (a read-only line of development).
package atg.versionmanager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

public class Snapshot extends DevelopmentLine {
  private final Map mVersions;   // Asset -> AssetVersion
  private final long mTime;

  Snapshot(VersionManager pVersionManager, String pID, String pName, Map pVersions, long pTime) {
    super(pVersionManager, pID, pName);
    mVersions = pVersions;
    mTime = pTime;
  }

  /** The time the snapshot was taken (milliseconds). */
  public long getDateCreated() { return mTime; }

  public VersionManagerURI getURI() {
    return VersionManagerURI.getLineURI(getVersionManager().getName(), true, getID());
  }

  public Branch getParentBranch() { return getVersionManager().getMainBranch(); }

  /** The version of the asset in this snapshot, or null. */
  public AssetVersion getAssetVersion(Asset pAsset) { return (AssetVersion)mVersions.get(pAsset); }

  public Set getCurrentAssetVersions() { return new LinkedHashSet(mVersions.values()); }

  public Set getCurrentAssetVersions(VersionContainerIncludeChecker pChecker) throws VersionException {
    Set result = new LinkedHashSet();
    for (Iterator i = mVersions.values().iterator(); i.hasNext();) {
      AssetVersion av = (AssetVersion)i.next();
      if (pChecker == null || getVersionManager().includes(pChecker, av.getAsset().uri()))
        result.add(av);
    }
    return result;
  }

  public int getCurrentAssetVersionsCount() { return mVersions.size(); }

  /** The differences from this snapshot to the given one: what the other adds, changes, deletes. */
  public SnapshotDiff createSnapshotDiff(Snapshot pTo, VersionContainerIncludeChecker pChecker) throws VersionException {
    Set added = new LinkedHashSet(), changed = new LinkedHashSet(), deleted = new LinkedHashSet();
    Collection to = pTo.getCurrentAssetVersions(pChecker);
    for (Iterator i = to.iterator(); i.hasNext();) {
      AssetVersion av = (AssetVersion)i.next();
      AssetVersion mine = getAssetVersion(av.getAsset());
      if (mine == null)
        added.add(av);
      else if (mine != av)
        changed.add(av);
    }
    for (Iterator i = getCurrentAssetVersions(pChecker).iterator(); i.hasNext();) {
      AssetVersion av = (AssetVersion)i.next();
      if (pTo.getAssetVersion(av.getAsset()) == null)
        deleted.add(av);
    }
    return new SnapshotDiff(added, changed, deleted);
  }

  /** This snapshot's version of the file (not folder) asset when it stood at another path (renamed or moved since), else null. */
  public AssetVersion getVersionRenamed(AssetVersion pVersion) throws VersionException {
    AssetVersion mine = getAssetVersion(pVersion.getAsset());
    atg.vfs.VirtualFile was = mine == null ? null : mine.getVirtualFile(), is = pVersion.getVirtualFile();
    return was == null || is == null || was.isDirectory() || was.getPath().equals(is.getPath()) ? null : mine;
  }

  public String toString() { return "Snapshot:" + getName() + "(" + getID() + ")"; }
}
