// Stand-in for the host platform's Branch: the main branch, whose current versions are the head
// versions of the assets checked in so far.
package atg.versionmanager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Branch extends DevelopmentLine {
  Branch(VersionManager pVersionManager, String pID, String pName) {
    super(pVersionManager, pID, pName);
  }

  public Branch getParentBranch() { return null; }

  public AssetVersion getAssetVersion(Asset pAsset) {
    return pAsset.getHeadVersion();
  }

  public Set getCurrentAssetVersions() {
    Set result = new HashSet();
    for (Iterator i = getVersionManager().getAllAssets().iterator(); i.hasNext();) {
      AssetVersion av = ((Asset)i.next()).getHeadVersion();
      if (av != null && !av.deleted())
        result.add(av);
    }
    return result;
  }
}
