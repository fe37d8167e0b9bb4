package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.common.event.TopologyChangeEventListener;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.SecurityManager;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.ProjectConstants;
import atg.nucleus.ServiceException;
import atg.security.User;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.transaction.TransactionManager;

/**
 * <p>The DeploymentFulfiller is a scheduled service designed to run on a timer.
 * It runs one poller job per Target, which links the PendingDeployments whose
 * scheduled time has passed into the Target's deployment queue and then hands
 * the queue to the fulfilling action.</p>
 * <p>If no targets can be found, a rescuer job is scheduled instead.  It keeps
 * polling for targets and starts the per-target poller jobs once they exist.
 * When the topology changes, the poller jobs are rebuilt for the new topology.</p>
 */
public class DeploymentFulfiller 
  extends SchedulableService implements TopologyChangeEventListener
{
  //---------------------------------------------------------------------
  // property: version
  //---------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/DeploymentFulfiller.java#3 $$Change: 1174377 $";

  static final long NUCLEUS_CHECK_INTERVAL = 10000;
  
  /**
   * Poller job names are this prefix plus the target ID. performScheduledTask strips the prefix to
   * get the ID back, so both places must build names the same way.
   */
  protected static final String DEPLOYMENT_QUEUE_POLLER_JOB_NAME_PREFIX = "DeploymentQueuePoller-";

  /**
   * This is the default initial delay if we have to start a rescuer (if
   * somehow targets are missing). This is being set to one minute.
   */
  protected static final int RESCUER_DEFAULT_DELAY = 60000;
  /**
   * The period of repetition if we have to set up a rescuer job. The default
   * is one minute.
   */
  protected static final int RESCUER_DEFAULT_PERIOD = 60000;
  
  /**
   * When targets are missing, we have to start an eternal Rescuer. In that case,
   * this job id will be used.
   */
  private int mRescuerJobId = -1;
 
  /**
   * This map tracks the job IDs for each target's scheduled job.
   */
  private HashMap mTargetToJobIdMap = new HashMap();

  private User mSuperUser;
  
  /**
   * Indicates whether the component is activated.
   */
  boolean mEnable = true;

  /**
   * Returns whether the fulfiller service is enabled.
   * 
   * @return true if enabled
   */
  public boolean isEnable() {
    return mEnable;
  }

  /**
   * set the enable property.  When enabled, the fulfiller service actively
   * searches deployment queues for work based on the configured schedule.  
   * When disabled, the fulfiller services no longer looks for work and the 
   * schedule is removed.  
   * @param pEnable
   */
  public void setEnable(boolean pEnable) {
    // A repeated set with the same value returns here, so jobs are not stopped or started a second
    // time.
    if (this.mEnable == pEnable) return;
    if (mEnable && !pEnable) {
      //shutdown
      this.mEnable = pEnable;
      stopScheduledJob();      
    } else {
      //startup
      this.mEnable = pEnable;
      startScheduledJob();
    }
  }

  /**
   * Set the Lock name.  This is used for the deployment fulfiller locks.
   */
  String mLockName = "DeploymentQueueFulfillmentLock";
  public void setLockName(String pLockName) {
    mLockName = pLockName;
  }

  /**
   * return the Lock name.
   */
  public String getLockName() {
    return mLockName;
  }

  /**
   * Set the Lock timeout.  This is the total duration allowed for
   * the DeploymentFulfiller to attempt to acquire the deployment fulfillment
   * lock.  Default is 5 seconds.
   */
  long mLockTimeOut = 5000;
  public void setLockTimeOut(long pLockTimeOut) {
    mLockTimeOut = pLockTimeOut;
  }

  /**
   * return the Lock timeout value.
   */
  public long getLockTimeOut() {
    return mLockTimeOut;
  }

  /**
   * Thread method passed to every per-target poller job. The rescuer has its own setting in
   * mRescuerThreadMethod.
   */
  int mThreadMethod = 2;
  @Override
  public void setThreadMethod(int pThreadMethod) {
    mThreadMethod = pThreadMethod;
  }
  public int getThreadMethod() {
    return mThreadMethod;
  }

  /**
   * The rescuer first runs 60000 ms after it is scheduled, then repeats every 60000 ms.
   */
  Schedule mRescuerSchedule = new PeriodicSchedule(RESCUER_DEFAULT_DELAY, 
                                                   RESCUER_DEFAULT_PERIOD, false);
  public Schedule getRescuerSchedule() {
    return mRescuerSchedule;
  }
  
  public void setRescuerSchedule(Schedule pRescuerSchedule) {
    mRescuerSchedule = pRescuerSchedule;
  }
  
  int mRescuerThreadMethod = 3;
  DeploymentServer mDeploymentServer;
  ClientLockManager mClientLockManager;

  public int getRescuerThreadMethod() {
    return mRescuerThreadMethod;
  }
  public void setRescuerThreadMethod(int pRescuerThreadMethod) {
    mRescuerThreadMethod = pRescuerThreadMethod;
  }
  
  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }
  
  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    mDeploymentServer = pDeploymentServer;
  }
  
  public void setClientLockManager(ClientLockManager pClientLockManager) {
    mClientLockManager = pClientLockManager;
  }
  
  public ClientLockManager getClientLockManager() {
    return mClientLockManager;
  }

  /**
   * Routes a scheduler callback by job name. The rescuer name checked here must match the name
   * built in startScheduledJob, or the rescuer would be handled as a poller.
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
      String jobName = pJob.getJobName();
      //the scheduled job will be one of 2 things.
      // 1.) the rescuer (signified by the jobName being the component's
      //      full name + " Rescuer").
      // 2.) A target poller job.  the jobName contains the DEPLOYMENT_QUEUE_POLLER_JOB_NAME_PREFIX
      //     followed by the targetID.
      if (pJob.getJobName().equals(getAbsoluteName()+" Rescuer")) {
        //the rescuer's job.  Basically, this task restarts the real poller jobs.
        startScheduledJob();
      } else {
        int targetIdStartIndex = jobName.indexOf(DEPLOYMENT_QUEUE_POLLER_JOB_NAME_PREFIX);
        if (targetIdStartIndex == -1) {
          if (isLoggingError())
            logError("performScheduledTask(): Not my job: "+pJob.getJobName());
          return;
        }
        // The target ID is the text after the prefix, so "DeploymentQueuePoller-t1" yields "t1".
        String targetID = jobName.substring(DEPLOYMENT_QUEUE_POLLER_JOB_NAME_PREFIX.length());
        handleNextJobForTarget(targetID);
      }
  }
  
  /**
   * Returns true when the lock is granted. It also returns true when the grant fails but the lock
   * manager is not using a global lock server, in which case the local lock is accepted. If a lock
   * server is in use and the grant fails, the lock is released in finally and false is returned.
   * Deadlock and timeout exceptions reach the caller.
   */
  protected boolean acquireLock(long pLockTimeout, Serializable pLockKey, 
                      boolean pWriteLock) throws DeadlockException, TimeExceededException {
    ClientLockManager clm = this.getClientLockManager();
    boolean globalLock = false;
    boolean release = false;
    try {
      if (isLoggingDebug())
        logDebug("Requesting " + ((pWriteLock) ? "write" : "read") + " lock named " + pLockKey);
      if (pWriteLock)      
        globalLock = clm.acquireWriteLock(pLockKey, Thread.currentThread(), pLockTimeout);
      else             
        globalLock = clm.acquireReadLock(pLockKey, Thread.currentThread(), pLockTimeout);
      if (globalLock) {
        if (isLoggingDebug())
          logDebug("Obtained global lock");
        release = false;
        return true;
      } else if (!clm.getUseLockServer()) {
        if (isLoggingDebug())
          logDebug("ClientLockManager not using global lock server -- accepting local lock instead.");     
        release = false;
        return true;      
      } else {
        if (isLoggingDebug())
          logDebug("Could not obtain global lock.");
        // Flags the release in finally; both success paths above leave it false.
        release = true;
      }      
    } finally {
      //release the lock.
      try {
        if (release) {          
          clm.releaseWriteLock(pLockKey);
        }
      }
      catch(LockManagerException lme) {
        if (isLoggingError())
          logError(lme);
      }
    }
    return false;
  }
  
  /**
   * Lock manager errors are only logged, so this can be called from a finally block without hiding
   * the original exception.
   */
  protected void releaseLock(Serializable pLockKey, boolean pWriteLock) {
    try {
      ClientLockManager clm = getClientLockManager();
      if (pWriteLock)
        clm.releaseWriteLock(pLockKey, Thread.currentThread(), Boolean.TRUE.booleanValue());
      else
        clm.releaseReadLock(pLockKey, Thread.currentThread(), Boolean.TRUE.booleanValue());
    } catch(LockManagerException lme) {
      if (isLoggingError())
        logError(lme);
    }
  }
  
  /**
   * Super-user rights are dropped in finally even if the check throws. A DeploymentException is
   * logged and reported as not out of date.
   */
  protected boolean isPrimaryOutOfDate() {
    try {      
      SecurityManager.becomeTheSuperDood();
      if (getDeploymentServer().getTopologyManager().isPrimaryOutOfDate()) {
        if (isLoggingDebug())
          logDebug("DeploymentFulfiller.performScheduledTask(): DeploymentServer is not initialized or the topology is out of date. Nothing to do.");
        return true;
      } 
    } catch(DeploymentException exp) {
      if (isLoggingError())
        logError(exp);
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
    return false;
  }
  
  /**
   * Runs two steps under the fulfillment lock. First the due deployments are linked into the
   * target's queue, then the queue is handed to the fulfiller action. The lock is released only if
   * acquireLock returned true. A lock timeout returns quietly and the next scheduled run tries
   * again.
   */
  public void handleNextJobForTarget(String pTargetID) {
    if (!isEnable()) {
      if (isLoggingDebug()) 
        logDebug("DeploymentQueueFulfiller.handleNextJobForTarget(): ignoring poke. Deployment Fulfiller is disabled.");
        
      return;
    }
    
    boolean gotLock = false;
    try {
      gotLock = acquireLock(getLockTimeOut(), getLockName(), Boolean.TRUE);
      if (!gotLock) return;
      
      Target target = getDeploymentServer().getTargetByID(pTargetID);
      if (target == null) {
        if (isLoggingDebug())
          logDebug("performScheduledTask(): No such target: "+pTargetID);
        // The job keeps firing for a removed target until the next topology change rebuilds the
        // jobs.
        return; //the target may have been removed
      }
      
      if (isPrimaryOutOfDate()) {
        return;
      }
      if (isLoggingDebug())
        logDebug("Processing queue for target : "+target.getName());
      //queue the deployments whose scheduled time has passed.
      try {
        DeploymentQueueAction action = new QueueConductorAction(target);
        getDeploymentServer().getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(),
                                                    target, action);
      } catch(Throwable t) {
        if (isLoggingError()) 
          logError(t);
      }

        
      // Agents are initialized before the fulfiller action runs against this target.
      target.initializeAgents();
      DeploymentQueueAction action = new QueueFulfillerAction(getDeploymentServer(), target);
      PendingDeployment dep = (PendingDeployment) getDeploymentServer().getDeploymentQueueManager().
         performAction(SecurityManager.getPublishingSuperAdmin(), target, action);
    } catch(DeadlockException de) {
      if (isLoggingError())
        logError(de);
      return;
    } catch(TimeExceededException te) {
      if (isLoggingDebug())
        logDebug("performScheduledTask(): Timeout looking to acquire the lock. Another service may be preventing deployments. Will try again on next schedule.");
      //the next scheduled run will try again.
      return;
    } catch(Exception e) {
      if (isLoggingError()) 
        logError(e);
    } finally {
      if (gotLock) releaseLock(getLockName(), Boolean.TRUE);
    }
  }
  
  /**
   * Synchronized with stopScheduledJob so the job map and the rescuer id change together. A poller
   * is added only for targets not yet in the map, so the rescuer can call this every period
   * without creating duplicates.
   */
  protected synchronized void startScheduledJob() {
    if (!isEnable()) return;
    //first, get all targets.
    Target[] targets = this.getDeploymentServer().getTargets();
    //if no targets, then we will add our rescuer as a scheduled job.
    if (targets != null && targets.length > 0) {
      for (int i = 0; i < targets.length; i++) {
        Target target = targets[i];
        // Without a scheduler the target is not recorded, so a later call can still add its job.
        if (getScheduler() != null && 
              mTargetToJobIdMap.get(target.getID()) == null) {
          String jobName = DEPLOYMENT_QUEUE_POLLER_JOB_NAME_PREFIX + target.getID();
          String jobDescription = "Deployment queue poller for target "+target.getName();
          if (isLoggingDebug())
            logDebug("startScheduledJob(): Starting scheduled job: "+jobName);
          
          ScheduledJob job = new ScheduledJob(
                                jobName,
                                jobDescription, 
                                this.getAbsoluteName(),
                                getSchedule(), 
                                this, 
                                getThreadMethod(),
                                false);
          // Stores the scheduler's job id so stopScheduledJob can remove the job later.
          mTargetToJobIdMap.put(target.getID(), 
                                new Integer(getScheduler().addScheduledJob(job)));
        } else {
          if (isLoggingDebug())
            logDebug("startScheduledJob(): NOT starting. scheduler: "+
                getScheduler()+", schedule: "+getSchedule()+", job id: "+mJobId);
        }
      }
      
      // Once pollers exist the rescuer is removed. When the rescuer itself called this method,
      // that run is its last.
      if (mRescuerJobId != -1) {
        getScheduler().removeScheduledJob(mRescuerJobId);
        mRescuerJobId = -1;
      }
    } else {
      //setup rescuer if not already setup.
      if (mRescuerJobId == -1) {
        ScheduledJob job = new ScheduledJob(getAbsoluteName()+" Rescuer", 
                        "Rescuer scheduled job for deplolyment queue pollers.", 
                        this.getAbsoluteName(),
                        getRescuerSchedule(), 
                        this, 
                        getRescuerThreadMethod());
        mRescuerJobId = getScheduler().addScheduledJob(job);
        if (isLoggingDebug())
          logDebug("startScheduledJob(): Targets could not be read or found. Created rescuer job.");
      }
    }
  }
  
  /**
   * Removes the rescuer and every poller job, then empties the map so the next start rebuilds all
   * of them. Does nothing when there is no scheduler.
   */
  protected synchronized void stopScheduledJob() {
    if (getScheduler() != null) {
      
      if (mRescuerJobId != -1) {
        getScheduler().removeScheduledJob(mRescuerJobId);
        mRescuerJobId = -1;
      }

      //iterate over a copy of the keys since entries are removed in the loop.
      Iterator iter = (new HashSet(mTargetToJobIdMap.keySet())).iterator();
      while (iter.hasNext()) {
        String key = (String)iter.next();
        Integer jobId = (Integer)mTargetToJobIdMap.get(key);
        if (jobId != null) {
          if (isLoggingDebug())
            logDebug("stopScheduledJob(): Stopping scheduled job: "+
              getScheduler().findScheduledJob(jobId.intValue()).getJobName());
          getScheduler().removeScheduledJob(jobId);
          mTargetToJobIdMap.remove(key);
        } else {
          if (isLoggingDebug())
            logDebug("stopScheduledJob(): NOT stopping. scheduler: "+getScheduler()+", job id: "+mJobId);
        }
      }
    }
  }
  
  @Override
  public void doStartService() throws ServiceException {
    try {
      // The base start runs with super-user rights, which are dropped in finally even if the start
      // throws.
      SecurityManager.becomeTheSuperDood();
      super.doStartService();
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
  }
  
  //- topologyChanged -----------------------------------
  /**
   *   Rebuilds the poller jobs when the deployment topology changes.
   **/
  @Override
  public void topologyChanged()
  {
    if (!isEnable()) {
      if(isLoggingDebug())
        logDebug("DeploymentQueueFulfiller.topologyChanged(): ignoring topology change event. the component is disabled."); 
        
      return;
    }
    
    // Stop must come first. Start skips targets already in the map, so without clearing it the
    // poller jobs of removed targets would remain and nothing would be rebuilt.
    stopScheduledJob();
    startScheduledJob();
  }
  
  /**
   * This class performs the actual work of taking a set of pending deployments 
   * and adding these to the deployment queue of a given target.
   */
  class QueueConductorAction implements DeploymentQueueAction
  {
    private Target mTarget;

    public QueueConductorAction(Target pTarget) {
      mTarget = pTarget;
    }


    /**
     * Runs inside the queue manager's performAction and always returns null.
     */
    @Override
    public Object execute() throws Exception {

      if (isLoggingDebug())
        logDebug( "performing scheduled task.");

      processPendingDeploymentJobs(mTarget);

      //print the queue for debugging 2 purposes.. one, so devs can view the queue.
      //and two, to double-check the integrity of the queue.
      if (isLoggingDebug()) {
        printQueue(mTarget);
      }

      return null;

    }

    /**
     * Links the deployments scheduled for the target before now into the
     * target's deployment queue and marks them as queued.
     *
     * @param pTarget the target whose deployment queue is being processed.
     */
    protected void processPendingDeploymentJobs(Target pTarget) {
      // Stays false unless the whole loop completes, so td.end(!success) rolls back the status
      // changes and links on any exception.
      boolean success = false;
      TransactionDemarcation td = new TransactionDemarcation();
      TransactionManager tm = getDeploymentServer().getTransactionManager();

      try {
        td.begin(tm, TransactionDemarcation.REQUIRED);

        String targetId = pTarget.getID();

        PendingDeploymentHome depHome = 
            ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

        // Deployments scheduled before this moment are taken.
        Timestamp ts = new Timestamp(System.currentTimeMillis());

        // Find the deployments scheduled before now that need to be put in the queue.
        Collection notQueued = 
            depHome.findScheduledDeploymentsAfterTime(targetId, ts, 0, -1);


        // Nothing to queue here. 
        if (notQueued.size() == 0 && isLoggingDebug()) {
          logDebug("Nothing to do for target : " + pTarget.getName());
          return;
        }

        // The last job linked into the queue so far.
        PendingDeployment lastJobHandled = null;

        // Add the deployment jobs after setting up the links 
        // with the previous deployment job in the incoming collection.
        // The first job is linked to the last job in the existing target queue.
        Iterator jobIter = notQueued.iterator();
        while (jobIter.hasNext()) {
          // Linking example: with an existing queue A,B and incoming C,D, the result is B.next=C,
          // C.previous=B, C.next=D and D.previous=C.
          PendingDeployment deploymentJob = (PendingDeployment) jobIter.next();

          if (isLoggingDebug())
            logDebug("Processing job : " + deploymentJob.getId());

          // Update the status of the job to show that it is in the target's queue
          deploymentJob.setStatus(Status.WAITING_QUEUED);

          if (lastJobHandled != null) {
            if (isLoggingDebug())
              logDebug("Putting deployment job :" + 
                          deploymentJob.getId() + " into the queue.");

              // Failsafe -- never link a job to itself, as that creates a loop in the queue.
              if (deploymentJob.equals(lastJobHandled)) {
                if (isLoggingError()) 
                    logError("QueueConductorAction.processPendingDeploymentJobs(): PendingDeployment-" 
                                        + deploymentJob.getId()
                                         + " is the same as the last PendingDeployment on the queue for target " 
                                         + pTarget.getName()
                                         + ". Not adding to queue to avoid circular reference.");
              } else {
                deploymentJob.setPrevious(lastJobHandled);
                lastJobHandled.setNext(deploymentJob);
              }
          } else {
            // This is the 1st job we are handling
            if (isLoggingDebug())
              logDebug("Handling first job:" + deploymentJob.getId());

            // Get the last job in the target's existing queue.
            PendingDeployment lastInCurrentQueue = null;
            try {
              // ObjectNotFoundException means the queue is empty, and the first job then has no
              // previous link.
              lastInCurrentQueue = depHome.findLastDeploymentInQueue(targetId);
            } catch (ObjectNotFoundException exp) {
              if (isLoggingDebug())
                logDebug("No element in current queue.");
            }

            if (lastInCurrentQueue != null) {
              //possible infinite loop if the next is being set on same job.
              if (lastInCurrentQueue.equals(deploymentJob)) {
                if (isLoggingError())
                    logError("QueueConductorAction.processPendingDeploymentJobs(): PendingDeployment-"
                                        + deploymentJob.getId()
                                         + " is the same as the last PendingDeployment on the queue for target "
                                         + pTarget.getName()
                                         + ". Not adding to queue to avoid circular reference.");
              } else {
                // Set the next pointer of the last job in the current queue 
                // to be the 1st job in the incoming set of deployment jobs.
                lastInCurrentQueue.setNext(deploymentJob);

                if (isLoggingDebug())
                  logDebug("Current end of queue :" + lastInCurrentQueue.getId());

                if(!deploymentJob.equals(lastInCurrentQueue))
                  deploymentJob.setPrevious(lastInCurrentQueue);
              }
            }
          }
          // This advances even when a link was skipped, so the next job links to this one.
          lastJobHandled = deploymentJob;
        }
        success = true;

      } catch (Exception e) {
        if (isLoggingError())
          logError(e);
      } finally {
        try {
          td.end(!success);
        } catch (TransactionDemarcationException tde) {
          if (isLoggingError())
            logError(tde);
        }
      }
    }

    /**
     * Prints the queue for the specified target. This is used for development/debugging purposes.
     *
     */
    private void printQueue(Target pTarget) {

      PendingDeploymentHome depHome =
          ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

      PendingDeployment dep;
      try {
        // Both EJBException and FinderException are treated as an empty queue.
        dep = depHome.findFirstDeploymentInQueue(pTarget.getID());
      } catch(EJBException exp) {
        logDebug("QueueConductorAction.printQueue(): Queue is empty.");
        return;
      } catch (FinderException exp) {
        logDebug("QueueConductorAction.printQueue(): Queue is empty.");
        return;
      }
      PendingDeployment next = dep;
      StringBuffer queue = new StringBuffer();
      boolean first = true;
      while (next != null) {

        // The separator goes only between IDs, giving for example "1--->2--->3".
        if (!first) {
          queue.append("--->");
          queue.append(next.getId());
        } else {
          logDebug("QueueConductorAction.printQueue(): Printing queue");
          queue.append(next.getId());
          first = false;
        }
        next = next.getNext();
      }
      logDebug(queue.toString());
    }

  }  // End of QueueConductorAction class.

}
