package atg.deployment.sci;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple threshold controller.
 * 
 * It implements the SelectiveCacheInvalidationThresholdController and
 * checks if the fully qualified repository path is on the list of repository
 * paths to have the full invalidation flag set.
 * 
 */
public class SimpleAgentSCIThresholdController extends GenericService implements SelectiveCacheInvalidationThresholdController {
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/sci/SimpleAgentSCIThresholdController.java#4 $$Change: 1184060 $";

	/** The full invalidation repository map. */
	Map<String, String[]> mFullInvalidationRepositoryMap = new HashMap<String, String[]>();
	
	/**
	 * array of fully qualified repository paths
	 */
	String[] mFullInvalidationRepositoryPaths;

    /**
     * Get the Full Invalidation Repository Paths property.
     * @return The Full Invalidation Repository Paths.
     */
    public String[] getFullInvalidationRepositoryPaths() {
        return mFullInvalidationRepositoryPaths;
    }
    
    /**
     * Full Invalidation Repository Paths property.
     * @param pFullInvalidationRepositoryPaths The Full Invalidation Repository Paths.
     */
    public void setFullInvalidationRepositoryPaths(String[] pFullInvalidationRepositoryPaths) {
        // Each entry is a repository path, optionally followed by '=' and item descriptor names
        // separated by ';'. For example, "/some/Repository=item;sku" maps to two names. The
        // entries are read only at service start, so changes made later do nothing until a
        // restart.
        mFullInvalidationRepositoryPaths = pFullInvalidationRepositoryPaths;
    }

	/* (non-Javadoc)
	 * @see atg.deployment.sci.SelectiveCacheInvalidationThresholdController#applyThreshold(java.lang.String, atg.adapter.gsa.SelectiveCacheInvalidationEvent[])
	 */
	public SelectiveCacheInvalidationEvent[] applyThreshold(String pDeploymentID, SelectiveCacheInvalidationEvent[] pEvents) {
		//just return if no property defined for full invalidation or no events
		if (mFullInvalidationRepositoryPaths == null || pEvents == null)
			return pEvents;
				
		// Events are changed in place, and the same array is returned.
		for (SelectiveCacheInvalidationEvent event : pEvents) {
			String repositoryPath = event.getRepositoryPath();
			// containsKey is used because a null value is a valid entry. It means the path was
			// configured without item descriptors.
			if (mFullInvalidationRepositoryMap.containsKey(repositoryPath)) {
				String[] itemDescriptors = mFullInvalidationRepositoryMap.get(repositoryPath);
				if (itemDescriptors != null) {
					// A path configured with descriptors sets those descriptors on the event. A
					// path without them sets the full invalidation flag instead.
					event.setFullInvalidationItemDescriptors(itemDescriptors);
				} else {
					event.setFullInvalidation(true);
				}
			}
		}
		return pEvents;
	}

	/* (non-Javadoc)
	 * @see atg.nucleus.GenericService#doStartService()
	 */
	public void doStartService() throws ServiceException {
		buildFullInvalidationRepositoryMap();
	}

	/**
	 * Builds the full invalidation repository map.
	 *
	 * @throws ServiceException the service exception
	 */
	private void buildFullInvalidationRepositoryMap()
			throws ServiceException {
		// With no paths at start the map stays empty, so applyThreshold changes nothing even if
		// paths are set afterwards.
		if (mFullInvalidationRepositoryPaths == null)
			return;
		for (String pathString : mFullInvalidationRepositoryPaths) {                              
			String[] tempStrings = StringUtils.splitStringAtCharacter(pathString, '=');
			if (tempStrings == null) {
				// A null split result keeps the whole untrimmed entry as the key.
				mFullInvalidationRepositoryMap.put(pathString, null);
			} else if (tempStrings.length == 1) {
				mFullInvalidationRepositoryMap.put(tempStrings[0].trim(), null);
			} else if (tempStrings.length == 2) {
				String repositoryPath = tempStrings[0].trim();
				String itemDescriptorsString = tempStrings[1].trim();
				String[] itemDescriptorNames = StringUtils.splitStringAtCharacter(itemDescriptorsString, ';');
				// When the same path is listed twice, the later entry replaces the earlier one.
				mFullInvalidationRepositoryMap.put(repositoryPath, itemDescriptorNames);
			} else {
				// More than one '=' in an entry fails service startup.
				throw new ServiceException("Property fullInvalidationRepositoryPaths is not propertly defined.");
			}
		}
	}
}
