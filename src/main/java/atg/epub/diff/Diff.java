/*
 * Compares two versions of one versioned asset. The static helper resolves the asset from its URI,
 * loads each named version within the given workspace, and hands both repository items to the base
 * class's two-item getDifferences. It returns that result, or null when the URI resolves to no
 * asset.
 */
package atg.epub.diff;

import atg.diff.PropertyChangeList;
import atg.epub.util.RepositoryUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.exceptions.VersionException;

public class Diff extends atg.diff.versioned.Diff {
	
	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/diff/Diff.java#3 $$Change: 1174377 $";

  public static PropertyChangeList getDifferences(String pAssetURI, String pWorkspaceName, String pVersion1, String pVersion2)
    throws VersionException, RepositoryException
  {
    PropertyChangeList differences = null;

    Asset asset = RepositoryUtils.getAssetFromURI(pAssetURI);

    // With no asset, the version lookups are skipped and the null initial value is returned.
    if (asset != null) {

      RepositoryItem version1 = RepositoryUtils.getVersionRepositoryItem(pAssetURI, pWorkspaceName, pVersion1);
      RepositoryItem version2 = RepositoryUtils.getVersionRepositoryItem(pAssetURI, pWorkspaceName, pVersion2);

      differences = getDifferences(version1, version2);
    }

    return differences;
  }
}
