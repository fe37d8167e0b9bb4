package atg.deployment.sci;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
* The SelectiveCacheInvalidationServerService is responsible for storing selective cache invalidation events for all deployments.
 * The events for a deployment are stored in different entries and the entries are keyed by deployment id
 * It implement the DeploymentEventListener interface in order to be notified when a deployment changes state.
 * It then clears the events of a deployment for the states it handles.
 * 
 */
public class SelectiveCacheInvalidationServerService extends GenericService implements SelectiveCacheInvalidationService, DeploymentEventListener {
	/**
	 * Every method that touches mEventMap synchronizes on this service, except dumpEventMap, which
	 * relies on its caller holding the lock.
	 */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/sci/SelectiveCacheInvalidationServerService.java#4 $$Change: 1184060 $";

	/** The event map. */
	Map<String, SelectiveCacheInvalidationEventEntry> mEventMap = new HashMap<String, SelectiveCacheInvalidationEventEntry>();

	/** The threshold controller. */
	SelectiveCacheInvalidationThresholdController mSelectiveCacheInvalidationThresholdController;

	/**
	 * Property:	SelectiveCacheInvalidationThresholdController.
	 *
	 * @param pSelectiveCacheInvalidationThresholdController the new selective cache invalidation threshold controller
	 */
	public void setSelectiveCacheInvalidationThresholdController(
			SelectiveCacheInvalidationThresholdController pSelectiveCacheInvalidationThresholdController) {
		mSelectiveCacheInvalidationThresholdController = pSelectiveCacheInvalidationThresholdController;
	}

	/**
	 * Gets the selective cache invalidation threshold controller.
	 *
	 * @return the selective cache invalidation threshold controller
	 */
	public SelectiveCacheInvalidationThresholdController getSelectiveCacheInvalidationThresholdController() {
		return mSelectiveCacheInvalidationThresholdController;
	}

	/**
	 * Gets the events.
	 *
	 * @param pDeploymentID the deployment id
	 * @return the events
	 */
	public synchronized SelectiveCacheInvalidationEvent[] getEvents(String pDeploymentID) {
		SelectiveCacheInvalidationEvent[] events = null;
		// With no entry for the deployment, events stay null and null is returned without
		// consulting the controller.
		SelectiveCacheInvalidationEventEntry entry = mEventMap.get(pDeploymentID);
		if (entry != null) {
			events = entry.getAllEvents();
		}
		if (isLoggingDebug()) {
			logDebug("getEvents: pDeploymentID=" + pDeploymentID);
			logDebug("sciEvents=");
			logDebug(SelectiveCacheInvalidationEvent.dumpEvents(events));
		}

		//apply the threshold, could perform a full invalidation if needed
		if (events != null) {
			// The controller must be set by the time events exist, because it is not null-checked
			// here. getAllEvents returns the stored objects, so any change the controller makes in
			// place persists in the entry for later calls.
			events =  mSelectiveCacheInvalidationThresholdController.applyThreshold(pDeploymentID, events);
			if (isLoggingDebug()) {
				logDebug("applyThreshold: pDeploymentID=" + pDeploymentID);
				logDebug("sciEvents=");
				logDebug(SelectiveCacheInvalidationEvent.dumpEvents(events));
			}
		}
		return events;
	}
	
	/**
	 * Update events.
	 *
	 * @param pDeploymentID the deployment id
	 * @param pSCIEvents the SCI events
	 */
	public synchronized void updateEvents(String pDeploymentID, SelectiveCacheInvalidationEvent[] pSCIEvents) {
		if (isLoggingDebug()) {
			logDebug("updateEvents: pDeploymentID=" + pDeploymentID);
			logDebug("sciEvents=");
			logDebug(SelectiveCacheInvalidationEvent.dumpEvents(pSCIEvents));
		}
		// Calls for the same deployment accumulate, merging per repository path, until
		// removeEvents or clear.
		SelectiveCacheInvalidationEventEntry entry = mEventMap.get(pDeploymentID);
		
		//if no event entry for the deployment id, create one and add it to the event map
		if (entry == null) {
			entry = new SelectiveCacheInvalidationEventEntry();
			// An entry is created even when pSCIEvents is null. getEvents then returns an empty
			// array for that deployment instead of null.
			mEventMap.put(pDeploymentID, entry);
		}
		
		//update the entry with the events which is an array of SelectiveCacheInvalidationEvent
		entry.updateEvents(pSCIEvents);
	}
	
	/**
	 * Removes the events.
	 *
	 * @param pDeploymentID the deployment id
	 */
	public synchronized void removeEvents(String pDeploymentID) {
		if (isLoggingDebug()) {
			logDebug("removeEvents: pDeploymentID=" + pDeploymentID);
		}
		mEventMap.remove(pDeploymentID);
	}
	
	/**
	 * Clear.
	 */
	public synchronized void clear() {
		mEventMap.clear();
	}

	/**
	 * Called when a deployment is changing state.
	 *
	 * @param pEvent the deployment event
	 */
	public synchronized void deploymentEvent(DeploymentEvent pEvent) {
		// Only new states 7 and 3 drop the stored events. Any other state leaves them in place.
		int state = pEvent.getNewState();

		//for deployment states 7 and 3, clear the events of the deployment
		if (state == DeploymentEvent.DEPLOYMENT_DELETED || state == DeploymentEvent.ERROR) {
			// removeEvents locks the same object. The lock is reentrant, so this nested call does
			// not block.
			removeEvents(pEvent.getDeploymentID());
		}
	}

	/**
	 * Dump event map log debug.
	 */
	public synchronized void dumpEventMapLogDebug() {
		// The lock is taken here because dumpEventMap takes none while it iterates the map.
		logDebug(dumpEventMap());
	}
	
	/**
	 * Dump event map.
	 *
	 * @return the string
	 */
	String dumpEventMap() {
		// Returns null, not an empty string, when nothing is stored.
		if (mEventMap.isEmpty()) return null;

		StringBuffer buffer = new StringBuffer();
		Set<String> deploymentIDs = mEventMap.keySet();
		for (String pDeploymentID : deploymentIDs) {
			buffer.append("deploymentID=");
			buffer.append(pDeploymentID);
			buffer.append("\n{");
			SelectiveCacheInvalidationEventEntry entry = mEventMap.get(pDeploymentID);
			SelectiveCacheInvalidationEvent[] events = null;
			if (entry != null) {
				events = entry.getAllEvents();
			}
			buffer.append(SelectiveCacheInvalidationEvent.dumpEvents(events));
		}
		buffer.append("}\n");
		return buffer.toString();
	}
}
