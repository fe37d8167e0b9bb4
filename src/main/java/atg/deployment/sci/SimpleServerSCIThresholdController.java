package atg.deployment.sci;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.nucleus.GenericService;

/**
 * Simple threshold controller.
 * 
 * It implements the SelectiveCacheInvalidationThresholdController and
 * simple checks if the total invalidation count exceeds the threshold
 * then it changes the event to do a full invalidation instead of selected invalidation.
 * 
 * The Property threshold is used to set the threshold that triggers full invalidation.
 * 
 */
public class SimpleServerSCIThresholdController extends GenericService implements SelectiveCacheInvalidationThresholdController {
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/sci/SimpleServerSCIThresholdController.java#4 $$Change: 1184060 $";

	/** The threshold. */
	int mThreshold = -1;

	/**
	 * Property:	Threshold.
	 *
	 * @return the threshold
	 */
	public int getThreshold() {
		return mThreshold;
	}

	/**
	 * Property:	Threshold.
	 *
	 * @param pThreshold the new threshold
	 */
	public void setThreshold(int pThreshold) {
		// A negative value, including the default -1, disables the check. With 0, full
		// invalidation happens as soon as the total count is at least one.
		mThreshold = pThreshold;
	}
	
	/* (non-Javadoc)
	 * @see atg.deployment.sci.SelectiveCacheInvalidationThresholdController#applyThreshold(java.lang.String, atg.adapter.gsa.SelectiveCacheInvalidationEvent[])
	 */
	public SelectiveCacheInvalidationEvent[] applyThreshold(String pDeploymentID, SelectiveCacheInvalidationEvent[] pEvents) {
		//just return the events as is if threshold is not defined or events is null
		if (getThreshold() < 0 || pEvents == null)
			return pEvents;
				
		//total up the invalidation counts of all events
		int count = 0;
		for (SelectiveCacheInvalidationEvent event : pEvents) {
			// Counts are summed across all events of the deployment. For example, 30 + 25 = 55
			// exceeds a threshold of 50, while a total of exactly 50 does not.
			count += event.getTotalInvalidationCount();
		}
		
		//if the count exceed the threshold, set the events to full invalidation and clear the item descriptors to id map
		if (count > getThreshold()) {
			for (SelectiveCacheInvalidationEvent event : pEvents) {
				event.setFullInvalidation(true);
				// This applies to every event, including those with small counts, because the
				// decision is made for the deployment as a whole.
				event.setItemDescriptorToIdsMap(null);
			}
		}
		return pEvents;
	}
}
