package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.common.event.TopologyChangeEventListener;
import atg.deployment.server.topology.TopologyManager;
import atg.nucleus.GenericService;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * AgentStatusCache caches agent status. The cached statuses are
 * refreshed by a scheduled job, and the cache can be taken out of
 * use by disabling this service.
 * <p>
 * If the topology service says its topology is out of date, the cache
 * will be cleared.
 */
public class AgentStatusCache
  extends GenericService
  implements Schedulable, TopologyChangeEventListener {

  /* CVS Static Information */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/AgentStatusCache.java#3 $$Change: 1174377 $";

  /**
   * Hashtable from agent transport URI to CacheEntry objects holding
   * cached statuses.
   **/
  Hashtable mKeyToEntry = new Hashtable();

  /**
   * job id returned from scheduler. Useful for removing the job
   * again, if you care.
   **@see {@link Scheduler#addScheduledJob(ScheduledJob)}
   **@see {@link Scheduler#removeScheduledJob(int)}
   **/
  int mJobId = 0;

  /**
   * is there a job currently running?
   **/
  boolean mJobRunning = false;

  /**
  *  This refers to this service and is the scheduler that runs this service
  *  on the schedule it looks at.
  */
  private Scheduler mScheduler = null;

  //-------------------------------------

  /**
   * This refers to this service and is the scheduler that runs this service
   * on the schedule it looks at.
   *@beaninfo description: the scheduler to which this service should use for
   executing the  refresh schedule
   */
  public Scheduler getScheduler () {
    return mScheduler;
  }

  //-------------------------------------

  /**
   * This refers to this service and is the scheduler that runs this service
   * on the schedule it looks at.
   */
  public void setScheduler (Scheduler pScheduler) {
    mScheduler = pScheduler;
  }

  /**
   *  This holds the Schedule that the scheduler operates on for this service.
   *  This can be set to whatever time interval the user needs.
   */
  private Schedule mRefreshSchedule = null;

  //-------------------------------------

  /**
   *  This holds the Schedule that the scheduler operates on for this service.
   *  This can be set to whatever time interval the user needs.
   *@beaninfo description: the schedule on which this service should be executed.
   */
  public Schedule getRefreshSchedule () {
    return mRefreshSchedule;
  }

  //-------------------------------------

  /**
   *  This holds the Schedule that the scheduler operates on for this service.
   *  This can be set to whatever time interval the user needs.
   *@beaninfo description: the schedule on which this service should be executed.
   */
  public void setRefreshSchedule (Schedule pRefreshSchedule) {
    mRefreshSchedule = pRefreshSchedule;
  }

  //-------------------------------------

  /**
   * enable/disable the cache. If disabled, get statuses are answered
   * with null.  put stasuses are ignored.
   */
  private boolean mEnabled = true;

  //-------------------------------------

  /**
   * enable/disable the cache. If disabled, get statuses are answered
   * with null.  put stasuses are ignored.
   */
  public boolean getEnabled () {
    return mEnabled;
  }

  //-------------------------------------

  /**
   * enable/disable the cache. If disabled, get statuses are answered
   * with null.  put stasuses are ignored.
   */
  public void setEnabled (boolean pEnabled) {
    // Only a real change of the flag touches the job. startJob and stopJob also check mJobRunning,
    // so repeated calls add or remove at most one scheduled job.
    boolean oldEnabled = mEnabled;
    mEnabled = pEnabled;
    if (oldEnabled && !pEnabled)
      stopJob();
    if (!oldEnabled && pEnabled)
      startJob();
  }

  //-------------------------------------

  /**
   * how many milliseconds old should a cache entry be before it's stale?
   * 0 or negative means it's never stale.
   */
  private long mCacheTimeout = 0;

  //-------------------------------------

  /**
   * how many milliseconds old should a cache entry be before it's stale?
   *
   *@beaninfo description: how many milliseconds old should a cache entry
   be before it's stale? 0 or negative means it's never stale. The
   cache DOES NOT periodically clean itself out of stale entries.
   */
  public long getCacheTimeout () {
    return mCacheTimeout;
  }

  //-------------------------------------

  /**
   * how many milliseconds old should a cache entry be before it's stale?
   */
  public void setCacheTimeout (long pCacheTimeout) {
    mCacheTimeout = pCacheTimeout;
  }

  /**
   * debug method only -returns the actual number of entries in the cache. Some entries may be stale, but until
   * gotten, they don't go away.
   *
   */
  public int getCacheSize () {
    return mKeyToEntry.size();
  }

  //-------------------------------------

  /**
   * returns an array of keys for the agent refs currently cached
   *
   */
  public synchronized String[] getCachedAgents () {
    // The result includes stale entries. Nothing removes an entry for being old; only invalidate,
    // invalidateAll or a topology change do.
    java.util.Enumeration keyEnum = mKeyToEntry.keys();
    ArrayList agents = new ArrayList();
    while (keyEnum.hasMoreElements())
      agents.add(keyEnum.nextElement());
    return (
      (
        String[])
      (
        String[])
      agents.toArray(
        new String[agents.size()]));
  }

  //-------------------------------------

  // starts the scheduler
  /**
   * Called by {@link GenericService#doStartService()},
   * starts the scheduler for this service.
   *
   */
  public void doStartService () {
    // The job is scheduled only while enabled. A cache that starts disabled gets its job later
    // from setEnabled(true).
    if (getEnabled())
      startJob();
  }

  //-------------------------------------

  // stops the scheduler
  /**
   * Called when the service stops,
   * stops the scheduler for this service.
   *
   */
  public void doStopService () {
    // When disabled, setEnabled(false) has already removed the job, so there is nothing to stop
    // here.
    if (getEnabled())
      stopJob();
  }

  //-------------------------------------

  // lazy-starts the scheduler if it's not already;
  public synchronized void startJob () {
    // getScheduler() is dereferenced, so a Scheduler must be set before the job starts.
    // mJobRunning keeps a second job from being added.
    if (!mJobRunning) {
      ScheduledJob job =
        new ScheduledJob(
          getAbsoluteName() + "-refresh",
          "refresh entries in the CA agent status cache",
          getAbsoluteName(),
          getRefreshSchedule(),
          this,
          3
        );
      // removeScheduledJob needs this id to drop the job again.
      mJobId = getScheduler().addScheduledJob(job);
      mJobRunning = true;
    }
  }

  //-------------------------------------

  // lazy-stops the scheduler if it's running
  public synchronized void stopJob () {
    if (mJobRunning) {
      getScheduler().removeScheduledJob(mJobId);
      mJobRunning = false;
    }
  }

  //-------------------------------------

  /**
   * returns the cached status if there is one.  If not,
   * or if the entry isn't fresh enough, returns null.
   */
  public Status getStatus (AgentRef pAgentRef) {
    // A disabled cache answers like a miss, so callers fall back to asking the agent.
    if (!getEnabled()) // if disabled return null;
      return null;

    // If the cache is out of sync with the topology, invalidate everything.
    if (isTopologyOutOfDate(pAgentRef.mServer.getTopologyManager ())) {
      invalidateAll();
      return null;
    }

    String key = getAgentRefKey(pAgentRef);
    // If the transport URI can't be read (already logged in getAgentRefKey), this is treated as a
    // miss.
    if (key == null) return null;
    AgentStatusCache.CacheEntry entry = (AgentStatusCache.CacheEntry)mKeyToEntry.get(key);
    // With a timeout of 5000 ms, an entry cached at t=1000 is returned up to and including t=6000
    // and missed from t=6001. A timeout of 0 or less never expires. A stale entry stays in the
    // table until putStatus overwrites it.
    if (
      entry != null
    &&
      (
        (getCacheTimeout() <= 0)
      || System.currentTimeMillis()
      <= entry.getCacheTime() + getCacheTimeout()
      )
    ) {

      if (isLoggingDebug())
        logDebug(
          "returning cached status with state "
            + entry.getStatus().getStateString()
            + " for agent "
            + key);
      return entry.getStatus ();
    }
    return null;
  } /* getStatus(AgentRef) */

  //-------------------------------------

  /**
   *  Checks to see if a topology is out of date. If an error occurs
   *  when checking the topology, then this method returns false.
   */
  protected boolean isTopologyOutOfDate (TopologyManager pTopologyManager) {
    try {
      // The finally block always calls becomeNOTTheSuperDood, whether isPrimaryOutOfDate returns
      // or throws.
      SecurityManager.becomeTheSuperDood();
      return pTopologyManager.isPrimaryOutOfDate();
    } catch (DeploymentException ex) {
      if (isLoggingDebug())
        logDebug("There was an error reading topology state.");

      if (isLoggingError())
        logError(ex);

      // assume it's valid.
      return false;
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  //-------------------------------------

  /**
   * remember a status for this AgentRef.
   */
  public synchronized void putStatus (AgentRef pAgentRef, Status pStatus) {
    if (!getEnabled()) //if disabled, ignore
      return;
    // Null statuses are never stored, so getStatus can call entry.getStatus() in its debug message
    // without a check.
    if (pStatus == null)
      return;

    if (isTopologyOutOfDate(pAgentRef.mServer.getTopologyManager())) {
      // If the topology is out of sync, perhaps the agent's URI has
      // changed, and any status we're trying to put into the cache
      // will just sit there forever.  Start the cache over again.
      invalidateAll();
      return;
    }

    String key = getAgentRefKey(pAgentRef);
    if (key == null)
      return;
    if (isLoggingDebug())
      logDebug(
        "caching status with state "
          + pStatus.getStateString()
          + " for agent "
          + key);
    CacheEntry entry = (CacheEntry)mKeyToEntry.get(key);
    // An existing entry keeps its original AgentRef; only the status and the timestamp change.
    if (entry != null) {
      entry.setStatus(pStatus);
      entry.setCacheTime(System.currentTimeMillis());
    } else {
      // The AgentRef is recorded so the refresh job can query this agent again.
      CacheEntry putEntry = new CacheEntry();
      putEntry.setAgentRef(pAgentRef);
      putEntry.setStatus(pStatus);
      putEntry.setCacheTime(System.currentTimeMillis());
      mKeyToEntry.put(key,putEntry);
    }
  } /* putStatus(AgentRef, Status) */

  //-------------------------------------

  //-------------------------------------

  /**
   * Immediately remove the status info for this agent
   */
  public synchronized void invalidate (AgentRef pAgentRef) {

    // If the cache is out of sync with the topology, invalidate everything.
    if (isTopologyOutOfDate(pAgentRef.mServer.getTopologyManager ())) {
      invalidateAll();
      return;
    }

    String key = getAgentRefKey(pAgentRef);
    // Without a key there is nothing to remove.
    if (key == null)
      return;
    mKeyToEntry.remove(key);
  } /* invalidate(AgentRef) */

  //-------------------------------------

  /**
   * Dump out all your cached data immediately. Cold cache!
   */
  public synchronized void invalidateAll () {
    mKeyToEntry.clear();
  } /* invalidateAll() */

  //-------------------------------------

  String getAgentRefKey (AgentRef pAgentRef) {
    try {
      // Returns null on DeploymentException, and every caller takes null to mean "ignore this
      // agent".
      return pAgentRef.getTransportURI();
    } catch (DeploymentException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
      return null;
    }
  }

  //-------------------------------------

  // this is for Schedulable.  Allows a scheduler object to use
  // a separate thread to periodically refresh all your cached
  // statuses.
  /**
   * Runs the refresh job. This method is automatically invoked by the scheduler.
   */
  public void performScheduledTask (Scheduler pScheduler, ScheduledJob pJob) {
    // Entries are copied under the lock and the agents are queried outside it, so putStatus and
    // invalidate are not held up while agents answer.
    Set entries = new HashSet(mKeyToEntry.size());
    synchronized(this) {
      Enumeration entryEnum = mKeyToEntry.elements();
      while(entryEnum.hasMoreElements())
        entries.add(entryEnum.nextElement());
    }
    Iterator entryIter = entries.iterator();
    AgentRef agent;
    CacheEntry entry;
    while(entryIter.hasNext()) {
      entry = (CacheEntry)entryIter.next();
      // send status request, disregard result
      agent = entry.getAgentRef();
      // Agents whose transport isn't initialized are skipped rather than contacted.
      if (agent.isTransportInitialized())
        agent.getStatus(false);
    }
  }

  //-------------------------------------

  /**
   * Method that is called by the TopologyManager when the topology
   * changes.  Invalidates this cache.
   *
   *@see atg.deployment.common.event.TopologyChangeEventListener
   */
  public void topologyChanged( ) {
    // Any topology change empties the cache; entries come back only through putStatus.
    invalidateAll();
  }


  //-------------------------------------
  class CacheEntry {

    /**
     * One entry per transport URI. mCacheTime is the putStatus time in milliseconds, which
     * getStatus compares against cacheTimeout.
     */
    private AgentRef mAgentRef = null;

    //-------------------------------------

    public AgentRef getAgentRef () {
      return mAgentRef;
    }

    //-------------------------------------

    public void setAgentRef (AgentRef pAgentRef) {
      mAgentRef = pAgentRef;
    }

    private Status mStatus = null;

    //-------------------------------------

    public Status getStatus () {
      return mStatus;
    }

    //-------------------------------------

    public void setStatus (Status pStatus) {
      mStatus = pStatus;
    }

    private long mCacheTime = 0;

    //-------------------------------------

    public long getCacheTime () {
      return mCacheTime;
    }

    //-------------------------------------

    public void setCacheTime (long pCacheTime) {
      mCacheTime = pCacheTime;
    }


  } /* CacheEntry class */




} /* AgentStatusCache */
