package atg.deployment.sci;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.nucleus.GenericService;

/**
 * Agent side service that applies the configured threshold controller to selective cache invalidation events.
 * 
 */
public class SelectiveCacheInvalidationAgentService extends GenericService implements SelectiveCacheInvalidationService {
	/**
	 * Both the agent and server services implement this interface, and each passes events through
	 * the controller it holds.
	 */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/sci/SelectiveCacheInvalidationAgentService.java#3 $$Change: 1174377 $";

	/** The threshold controller. */
	SelectiveCacheInvalidationThresholdController mSelectiveCacheInvalidationThresholdController;

	/* (non-Javadoc)
	 * @see atg.deployment.sci.SelectiveCacheInvalidationService#setSelectiveCacheInvalidationThresholdController(atg.deployment.sci.SelectiveCacheInvalidationThresholdController)
	 */
	public void setSelectiveCacheInvalidationThresholdController(SelectiveCacheInvalidationThresholdController pSelectiveCacheInvalidationThresholdController) {
		// Null is allowed here. updateEvents then returns the events unchanged.
		mSelectiveCacheInvalidationThresholdController = pSelectiveCacheInvalidationThresholdController;
	}

	/* (non-Javadoc)
	 * @see atg.deployment.sci.SelectiveCacheInvalidationService#getSelectiveCacheInvalidationThresholdController()
	 */
	public SelectiveCacheInvalidationThresholdController getSelectiveCacheInvalidationThresholdController() {
		return mSelectiveCacheInvalidationThresholdController;
	}
	
	/**
	 * Update events.
	 *
	 * @param pDeploymentID the deployment id
	 * @param pSCIEvents the sci events
	 * @return the selective cache invalidation event[]
	 */
	public SelectiveCacheInvalidationEvent[] updateEvents(String pDeploymentID, SelectiveCacheInvalidationEvent[] pSCIEvents) {
		//if no threshold is configured, just return the events as is.
		if (pSCIEvents == null || this.getSelectiveCacheInvalidationThresholdController() == null)
			return pSCIEvents;
		
		//apply the threshold, could perform a full invalidation if needed
		SelectiveCacheInvalidationEvent[] sciEvents = getSelectiveCacheInvalidationThresholdController().applyThreshold(pDeploymentID, pSCIEvents);
		// Use the returned array rather than pSCIEvents, because a controller may change events in
		// place or return a different array. pDeploymentID is passed on without being checked.
		return sciEvents;
	}
}
