package atg.deployment.sci;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;

/**
 * This is the interface that defines the thresholds.
 * It has full control of whether or not to perform a full invalidation regardless.
 * 
 */
public interface SelectiveCacheInvalidationThresholdController {
	/**
	 * Implementations may change the passed events in place and return the same array, as both
	 * simple controllers do. Callers use the returned array.
	 */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/sci/SelectiveCacheInvalidationThresholdController.java#3 $$Change: 1174377 $";

	/**
	 * Sets whether or not it needs to perform a full invalidation regardless for a specific deployment.
	 *
	 * @param pDeploymentID the deployment id
	 * @param pEvents the events
	 * @return the selective cache invalidation event[]
	 */
	public SelectiveCacheInvalidationEvent[] applyThreshold(String pDeploymentID, SelectiveCacheInvalidationEvent[] pEvents);
}
