package atg.epub.process;

import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositorySecurityException;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

/**
 *
 * Contains the methods necessary in order to retrieve a list of assets
 * associated with a given project.
 *
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/process/ProjectAssets.java#3 $

**/
public
class ProjectAssets extends GenericService {

    /** Class version string. */
    public static String CLASS_VERSION="$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/process/ProjectAssets.java#3 $$Change: 1174377 $";
    
    //========================================================================
    
    /**
       Lists all the assets that are associated with the project specified by the <code>pProjectId</code> parameter.
       
       @param pProjectId - The unique ID of a given project.
       @param pShowExpert - When false, assets whose item descriptor is marked expert are filtered out.
       @param pCheckedIn - When true, the project's checked-in assets are listed instead of its current assets.
       @param pSortConflictedAssets - When true, assets that are not up to date are listed first.
    **/
    public Collection getProjectAssets(String pProjectId,
				       boolean pShowExpert,
				       boolean pCheckedIn,
				       boolean pSortConflictedAssets)
    {
	try {
	  Collection assets = null;
    boolean isCheckedIn = false;
	    ProjectHome projectHome = 
		ProjectConstants.getPersistentHomes().
		getProjectHome();

	    // An unknown id ends in the FinderException handler below, which returns null.
	    Project project = projectHome.findById(pProjectId);
      // Sorting depends on the project's own checked-in state, not on pCheckedIn.
      isCheckedIn = project.isCheckedIn();

	    if (pCheckedIn) {
	      assets = project.getCheckedInAssets();
	    } else {
		assets = project.getAssets();
	    }
	   
	    Collection filteredAssets = new ArrayList(assets.size());
	   	// filter out expert assets
		if (!pShowExpert && assets.size() > 0) {
			
			Iterator	iter	= assets.iterator();
			AssetVersion asset	= null;
			RepositoryItem ri = null;
			
			// Assets with no repository item, or whose lookup throws, are left out of the result.
			while(iter.hasNext()){
				try {
					// Every element of the list must be an AssetVersion.
					asset				= (AssetVersion)iter.next();
					ri					= asset.getRepositoryItem();
					if (ri == null)
						continue;
					RepositoryItemDescriptor desc = ri.getItemDescriptor();
					boolean isExpert	= desc.getBeanDescriptor().isExpert();
					
					if (!isExpert)
						filteredAssets.add(asset);
						
				} catch (RepositoryException ee) {
						if (isLoggingError())
							logError("error filtering asset: " + asset, ee);
				} catch(VersionException ee) {
					// Failures caused by a RepositorySecurityException drop the asset without
					// logging.
					if (!(ee.getCause() instanceof RepositorySecurityException)) {
						if (isLoggingError())
							logError("error filtering asset: " + asset, ee);
						}
				}
	                
			}
		} else {
			// Here the project's own collection is returned, unless it is sorted below.
			filteredAssets = assets;
		}
		
    if (pSortConflictedAssets && !isCheckedIn && (filteredAssets.size() > 1)) {

      ArrayList noConflictAssets = new ArrayList(filteredAssets.size());
      ArrayList sortedAssets = new ArrayList(filteredAssets.size());
      int noConflictAssetCounter = 0;
      int conflictAssetCounter = 0;
      // This is a stable partition: out-of-date working versions come first, then all others, each
      // group in its original order. For [A ok, B stale, C ok, D stale] the result is [B, D, A,
      // C].
      for (Iterator i = filteredAssets.iterator(); i.hasNext(); ) {
        Object asset = i.next();
        // Assets that are not working versions count as up to date.
        if (asset instanceof WorkingVersion) {
          WorkingVersion wv = (WorkingVersion)asset;
          if (wv.isUpToDate()) {
            noConflictAssets.add(noConflictAssetCounter, asset);
            noConflictAssetCounter++;
          } else {
            sortedAssets.add(conflictAssetCounter, asset);
            conflictAssetCounter++;
          }
        } else {
          noConflictAssets.add(noConflictAssetCounter, asset);
          noConflictAssetCounter++;
        }
      }
      
      sortedAssets.addAll(noConflictAssets);

      filteredAssets = sortedAssets;
		}
	    return filteredAssets;

	} catch (FinderException ee) { 
	    // This is logged only at debug level, and the caller gets null rather than an empty
	    // collection.
	    if (isLoggingDebug()) {
	      logDebug("error getting initial asset list", ee);
	    }
	}

	return null;
    }

}
