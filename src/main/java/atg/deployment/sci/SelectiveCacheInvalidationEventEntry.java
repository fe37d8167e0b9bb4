package atg.deployment.sci;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is responsible for storing selective cache invalidation events for a deployment.
 * the events for a deployment are stored in a Map and the map is keyed by repository path
 * 
 */
public class SelectiveCacheInvalidationEventEntry {
	/**
	 * Holds one merged event per repository path for a single deployment. Entries stay until
	 * removeEvent or clear.
	 */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/sci/SelectiveCacheInvalidationEventEntry.java#3 $$Change: 1174377 $";

	/** The repository path to event map. */
	Map<String, SelectiveCacheInvalidationEvent> mRepositoryToEventMap = new HashMap<String, SelectiveCacheInvalidationEvent>();

	/**
	 * Gets the event.
	 *
	 * @param pRepositoryPath the repository path
	 * @return the event
	 */
	public SelectiveCacheInvalidationEvent getEvent(String pRepositoryPath) {
		// Returns null when no event has been stored for the path.
		return mRepositoryToEventMap.get(pRepositoryPath);
	}
	
	/**
	 * Update event.
	 *
	 * @param pRepositoryPath the repository path
	 * @param pSCIEvent the sci event
	 */
	public void updateEvent(String pRepositoryPath, SelectiveCacheInvalidationEvent pSCIEvent) {
		SelectiveCacheInvalidationEvent event = mRepositoryToEventMap.get(pRepositoryPath);
		
		//if no event for the RepositoryPath, add it to map and just return
		if (event == null) {
			// The first event for a path is stored by reference, so later updates for the same
			// path change this caller-supplied object through update().
			mRepositoryToEventMap.put(pRepositoryPath, pSCIEvent);
			return;
		}

		//otherwise, update the event
		event.update(pSCIEvent);
	}
	
	/**
	 * Update events.
	 *
	 * @param pSCIEvents the sci events
	 */
	public void updateEvents(SelectiveCacheInvalidationEvent[] pSCIEvents) {
		// A null array is ignored. The elements themselves must be non-null.
		if (pSCIEvents == null) return;
		for (SelectiveCacheInvalidationEvent event : pSCIEvents) {
			// Events that share a repository path merge into one stored event. Two events for the
			// same path therefore yield one in getAllEvents().
			updateEvent(event.getRepositoryPath(), event);
		}
	}
	
	/**
	 * Removes the event.
	 *
	 * @param pRepositoryPath the repository path
	 */
	public void removeEvent(String pRepositoryPath) {
		mRepositoryToEventMap.remove(pRepositoryPath);
	}
	
	/**
	 * The event list contains all events for the deployment id.
	 *
	 * @return the all events
	 */
	public SelectiveCacheInvalidationEvent[] getAllEvents() {
		// The order follows HashMap iteration and is not stable. An empty map yields an empty
		// array, never null.
		int size = mRepositoryToEventMap.size();
		ArrayList<SelectiveCacheInvalidationEvent> eventList = new ArrayList<SelectiveCacheInvalidationEvent>(size);
		Iterator<String> it = mRepositoryToEventMap.keySet().iterator();
		while( it.hasNext() ) {
			String repositoryPath = it.next();
			SelectiveCacheInvalidationEvent event = mRepositoryToEventMap.get(repositoryPath);
			eventList.add(event);
		}
		return eventList.toArray(new SelectiveCacheInvalidationEvent[0]);
	}
	
	/**
	 * Clear.
	 */
	public void clear() {
		mRepositoryToEventMap.clear();
	}
}
