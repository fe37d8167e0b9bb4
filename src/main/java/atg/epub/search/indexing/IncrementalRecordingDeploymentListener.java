package atg.epub.search.indexing;

import atg.deployment.common.event.DeploymentEvent;

/**
 * This deployment listener reacts to deployment events, and starts change event recording, or starts synchronization when appropriate.
 * 
 * <ul>
 * <li>Starts change event recording, and the indexing jobs, when a deployment enters state 2.
 * 
 * <li>Begins synchronization when a deployment enters state 402.
 * </ul>
 */
public class IncrementalRecordingDeploymentListener extends IndexingDeploymentListener {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/search/indexing/IncrementalRecordingDeploymentListener.java#3 $$Change: 1174377 $";

	// -------------------------------------
	// FrameworkListener method(s)
	// -------------------------------------

	/**
	 * Reacts to the new state of the incoming deployment event.
	 * 
	 * @param pEvent
	 *            - the incoming DeploymentEvent
	 */
	public void deploymentEvent(DeploymentEvent pEvent) {

		if (isLoggingDebug()) {

			logDebug("deploymentEvent() pEvent = " + pEvent);
		}
		// Only the new state is examined. States other than 2 and 402 are ignored. Recording is
		// switched on only for the output configs that apply to this event's deployment, and their
		// indexing jobs are started as the base listener does.
		switch (pEvent.getNewState()) {
		case DeploymentEvent.DEPLOYMENT_COMPLETE:
			deploymentComplete(pEvent);
			break;
		case DeploymentEvent.DONE_CREATE:
			beginSynchronization(pEvent);
			break;
		default:
			break;
		}
	}
}
