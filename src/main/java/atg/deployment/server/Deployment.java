package atg.deployment.server;
import atg.core.jdbc.JDBCUtils;
import atg.deployment.adapter.DataTransferAdapter;
import atg.deployment.adapter.DirectSQLReplicationDeploymentAdapter;
import atg.deployment.adapter.DistributedDeploymentAdapter;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentMetaData;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.sci.SelectiveCacheInvalidationServerService;
import atg.deployment.server.queue.RescheduleQueueAction;
import atg.deployment.server.queue.RunNextQueueAction;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;
import atg.epub.remote.PublishingRMIService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.Snapshot;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;

/**
 * One deployment of content to one target, built from its persisted PendingDeployment. The first
 * constructor prepares a queued deployment; the second reloads one already known after a restart.
 * Progress lives in mStatus, and the data moves through one or two DataTransferAdapters.
 */
public class Deployment
  implements Constants, Runnable, TraceApplicationLogging {
    // =========================================================================
  // Class members
  // =========================================================================

  /** Marker text for deletion after a successful deployment. */
  private static final String AUTO_DELETE_ON_SUCCESS = "auto-delete on success";

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/Deployment.java#5 $$Change: 1192807 $";

  /** Message for a deployment that has to succeed without doing anything. */
  private static final String FAKE_SUCCESS =
    "This deployment must complete successfully even though nothing happened, sort of.";

  /** Name prefix of the snapshots made for full deployments. */
  public static final String FULL_DEP_SNAPSHOT_NAME_PREFIX = "FullDeploymentSnapshot-";

  // =========================================================================
  // Instance members
  // =========================================================================

  /**
   * Reference to the owning instance of DeploymentServer.
   */
  DeploymentServer mServer;
  
  /**
   * The thread on which this deployment is executing.
   */
  Thread mThread;

  /**
   * Flag indicating whether the thread has been started (or is in the process
   * of starting).
   */
  boolean mRunning;
  
  /**
   * Flag indicating whether this is an initial deployment.
   */
  boolean mInitDeployment = false;
  
  /**
   * Flag indicating whether this is a standard deployment.
   */
  boolean mStandardDeployment = false;
  
  /**
   * Flag indicating whether this is a back deployment.
   */
  boolean mBackDeployment = false;

  /**
   * Flag indicating whether this is a one-off deployment.
   */
  boolean mOneOffDeployment = false;

  /**
   * The persisted object representing this deployment.
   */
  PendingDeployment mPendingDeployment;
  
  /**
   * Adapter which transfers the data into the target.
   */
  DataTransferAdapter[] mDataTransferAdapters;
  /**
   * logger
   */
  TraceApplicationLogging mLogger = null;
  
  /**
   * The publishing RMI service. This is used to export objects to support
   * RMI connections into this instance.
   */
  private PublishingRMIService mPublishingRMIService = null;
  
  /** 
   * The DeploymentServer
   */
  private DeploymentServer mDeploymentServer = null;
  
  /**
   * SCI server service
   */
  private SelectiveCacheInvalidationServerService mSCIServerService = null;
  
  /**
   * Master deployment meta data
   */
  private DeploymentMetaData mDeploymentMetaData;
  
  /** Lookup name for the publishing RMI service */
  private static final String PUBLISHING_RMI_SERVICE =
    "/atg/epub/remote/PublishingRMIService";

  /** Current deployment asset states **/
  private Map mCurrentDeploymentAssetStates = new HashMap();
  
  /**
   * Default constructor.
   */
  Deployment() {
  }

  /**
   * Create a deployment representing a deployment of which ATG knows nothing,
   * but a PendingDeployment object does exist. This is called by the queue
   * fulfiller when it finds a deployment in the queue which must be executed.
   *
   * @param pDeploymentServer  The DeploymentServer that is instantiating this
   *   Deployment.
   * @param pPersistedDeployment  The PendingDeployment that represents this
   *   deployment in a persisted state.
   *
   * @throws DeploymentException  if the Deployment cannot
   *   be instantiated for some reason
   */
  Deployment(DeploymentServer          pDeploymentServer,
             PendingDeployment pPersistedDeployment)
    throws DeploymentException {
    mServer            = pDeploymentServer;
    mLogger = pDeploymentServer;
    mPendingDeployment = pPersistedDeployment;
    // Get the publishing RMI service
    mPublishingRMIService = (PublishingRMIService)Nucleus.getGlobalNucleus().
      resolveName(PUBLISHING_RMI_SERVICE);
    mDeploymentServer = pDeploymentServer;
    mSCIServerService = mDeploymentServer.getSCIServerService();
    
    String deploymentID = null;
    try {
      deploymentID = mPendingDeployment.getId();
      
      mTarget = mServer.
        getTargetByID(mPendingDeployment.getTargetID());
      // Later lines use mTarget directly (getName, getStatus), so this check must stay ahead of
      // them.
      if (mTarget == null)
        ResourceUtil.exception(
          "DEP_ERR_NO_INSTANTIATE_TARGET",
          deploymentID,
          mPendingDeployment.getTargetID());

      // With no stored deploy time, mDeployTime stays null.
      Timestamp time = mPendingDeployment.getDeployTime();
      if (time != null) {
        mDeployTime = Calendar.getInstance();
        mDeployTime.setTime(time);
      }

      // Each flag compares the stored type by identity with one PendingDeploymentType constant. A
      // type matching none of them leaves all five false.
      mInitDeployment =
        (mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget());
      
      mStandardDeployment =
        (mPendingDeployment.getType() == PendingDeploymentType.getStandardDeploy());
      
      mBackDeployment =
        (mPendingDeployment.getType() == PendingDeploymentType.getBackDeploy());
      
      mRevertDeployment =
        (mPendingDeployment.getType() == PendingDeploymentType.getRevertDeploy());
      
      mOneOffDeployment =
        (mPendingDeployment.getType() == PendingDeploymentType.getOneOffDeploy());

      // 0 = unspecified, 1 = true, 2 = false
      switch (mPendingDeployment.getStrictFileOps())
        {
        case 0: mStrictFileOps = null; break;
        case 1: mStrictFileOps = new Boolean(true);  break;
        case 2: mStrictFileOps = new Boolean(false); break;
        }

      switch (mPendingDeployment.getStrictRepoOps())
        {
        case 0: mStrictRepoOps =  null;               break;
        case 1: mStrictRepoOps =  new Boolean(true);  break;
        case 2: mStrictRepoOps =  new Boolean(false); break;
        }

      mStatus = StatusUtil.newStatus(mServer);
      mStatus.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));
      mStatus.setState(mPendingDeployment.getStatus());
      mStatus.setDeploymentInitial(mInitDeployment);
      mStatus.setDeploymentRevert(mRevertDeployment);
      mStatus.setDeploymentStandard(mStandardDeployment);
      mStatus.setDeploymentBack(mBackDeployment);
      mStatus.setDeploymentOneOff(mOneOffDeployment);
      mStatus.setUsingDirectSQLReplication(mUsingDirectSQLReplication);
      mStatus.setDeploymentID(mPendingDeployment.getId());
      
      // Marked as an absolute full deployment only when a standard deployment is forced full and
      // names no projects. For example, a forced full with project IDs {"p1"} stays an ordinary
      // full deployment.
      if (!mInitDeployment && mStandardDeployment) {
    	  if (mPendingDeployment.isForceFull()){
			  String[] projects = mPendingDeployment.getProjectIDs();
			  if (projects == null || projects.length == 0) {
				  mStatus.setAbsoluteFullDeployment(Boolean.TRUE);
			  }
		  }
      }
      
      // Set the server name of the initiator in status
      mStatus.setDeploymentServer(mServer.getServerNameService().serverName());
      mStatus.setTarget(mTarget.getName());
      mStatus.getClusterStatus().setDeploymentProjectIDs(
        mPendingDeployment.getProjectIDs());
      // 1 = full, 2 = incremental
      mStatus.setDeploymentType(
        mPendingDeployment.isForceFull() ?
          1 :
          2);
      mStatus.setDeploymentCreateInitiator(mPendingDeployment.getCreator());
      // The mode comes from the target's current status: 11 when it is switchable, 10 otherwise.
      // getMode returns this value.
      Status targetStatus = mTarget.getStatus();
      // 11 = switchable, 10 = increment
      mStatus.setDeploymentMode(
        targetStatus.isSwitchable() ?
          11 :
          10);
      mStatus.setDeploymentSwitched(false);
      mStatus.setDeploymentStrictFileOps(mPendingDeployment.getStrictFileOps());
      mStatus.setDeploymentStrictRepoOps(mPendingDeployment.getStrictRepoOps());
      // Must run after setDeploymentType above, because isUsingDirectSQLReplication reads whether
      // the status is incremental.
      mUsingDirectSQLReplication = isUsingDirectSQLReplication();
      // Runs last so that mTarget, mStatus and the replication flag are all in place; adapter
      // choice reads the target's database name and the status type.
      initializeDataTransferAdapters();
    } catch (EJBException ejbe) {
      // deploymentID is still null only if reading the ID itself failed, so the message key cannot
      // include it.
      if (deploymentID == null)
        ResourceUtil.exception(
          ejbe.getCausedByException(),
          "DEP_ERR_NO_INSTANTIATE_NOID");
      else
        ResourceUtil.exception(
          ejbe.getCausedByException(),
          "DEP_ERR_NO_INSTANTIATE_ID");
    }
  }

  /**
   * Create a deployment representing a deployment that the ATG system knows
   * about, and it is in some state or another. This is used in case of failure
   * when restarting to find the deployments that were in the process of being
   * fulfilled when the VM went away, and to instantiate them. This allows
   * access if someone wants to resume, or remove, or stop the deployment, etc.
   *
   * @param pServer  The DeploymentServer that is instantiating this
   *   Deployment.
   * @param pPersistedDeployment  The PendingDeployment that represents this
   *   deployment in a persisted state.
   * @param pStatus  A status object that represents this deployment
   *
   * @throws DeploymentException  if the Deployment cannot be instantiated for
   *   some reason
   */
  Deployment(DeploymentServer          pServer,
             PendingDeployment pPersistedDeployment,
             Status             pStatus)
    throws DeploymentException {
    mServer             = pServer;
    mLogger = pServer;
    mPendingDeployment  = pPersistedDeployment;
    mStatus             = pStatus;

    // Unlike the first constructor, the target, state and type come from the restored status, not
    // from the persisted deployment.
    mStandardDeployment =
      (mPendingDeployment.getType() ==
        PendingDeploymentType.getStandardDeploy());
    
    mBackDeployment =
      (mPendingDeployment.getType() ==
        PendingDeploymentType.getBackDeploy());

    mRevertDeployment =
      (mPendingDeployment.getType() ==
        PendingDeploymentType.getRevertDeploy());

    mOneOffDeployment =
      (mPendingDeployment.getType() ==
        PendingDeploymentType.getOneOffDeploy());

    // Get the publishing RMI service
    mPublishingRMIService = (PublishingRMIService)Nucleus.getGlobalNucleus().
      resolveName(PUBLISHING_RMI_SERVICE);
    mDeploymentServer = pServer;
    mSCIServerService = mDeploymentServer.getSCIServerService();
    // The restored flag is kept for reporting, but initializeDataTransferAdapters below decides
    // the adapters again from the current server settings. The two can differ if those settings
    // changed.
    mUsingDirectSQLReplication = mStatus.isUsingDirectSQLReplication();
    // A restored status may carry no cluster status, and begin() copies it into the new status, so
    // an empty one is created here.
    if (mStatus.getClusterStatus() == null) {
      mStatus.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));
    }

    // 0 = unspecified, 1 = true, 2 = false
    switch (mPendingDeployment.getStrictFileOps())
      {
      case 0: mStrictFileOps = null; break;
      case 1: mStrictFileOps = new Boolean(true);  break;
      case 2: mStrictFileOps = new Boolean(false); break;
      }
    
    switch (mPendingDeployment.getStrictRepoOps())
      {
      case 0: mStrictRepoOps = null;               break;
      case 1: mStrictRepoOps = new Boolean(true);  break;
      case 2: mStrictRepoOps = new Boolean(false); break;
      }
  
    // Looked up by the name saved in the status, not by the target ID as in the first constructor.
    mTarget = mServer.getTargetByName(mStatus.getTarget());
    if (mTarget == null)
      ResourceUtil.exception(
        "DEP_ERR_NO_INSTANTIATE_TARGET",
        mStatus.getDeploymentID(),
        mStatus.getTarget());

    mInitDeployment =
      (mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget());
    
    // A deployment found in an "active" state when it is reloaded is marked
    // as being in error.
    if (mStatus.isStateActive()) {
      // Only active states are rewritten here. A deployment that ended idle, stopped or in error
      // keeps its state.
      mStatus.setState(3);
      mStatus.setErrorMsgResourceKey("ODD_DEPLOYMENT_STATUS");
      mStatus.setErrorMsgResourceArguments(mStatus.getStateString());
      StatusUtil.update(mStatus);
    }
    
    initializeAccessibleLists();
    verifyAccessibleLists();
    // Comes after the target lookup and the list checks, because adapter choice reads the target's
    // database name.
    initializeDataTransferAdapters();
  }

  boolean mUsingDirectSQLReplication = false;

  /** The target of this deployment. */
  Target mTarget;

  /** The time this deployment is queued for. */
  Calendar mDeployTime;

  /** Flag indicating whether this is a revert deployment. */
  boolean mRevertDeployment;

  /** The status of this deployment. */
  Status mStatus;

  /**
   * Indicates whether the iterateTransfer() method will be using direct SQL
   * export and load as opposed to using the DAF interface to the repository.
   *
   * @return Boolean indicating whether direct SQL replication is being used
   */
  boolean isUsingDirectSQLReplication()
    throws DeploymentException {
    String databaseName = getTarget().getDatabaseName();
    // DAF is forced only when all four hold: the deployment is incremental, the server disables
    // direct SQL for incrementals on MSSQL, the target names a database, and that database is
    // MSSQL. A full deployment to MSSQL still uses direct SQL if the server enables it.
    boolean forceDAF = mStatus.isDeploymentIncremental() &&
      getDeploymentServer().isDisableDirectSQLReplicationForIncrementalsOnMSSQL() &&
      databaseName != null &&
      JDBCUtils.isMssql(databaseName);
    return 
      getDeploymentServer().isUseDirectSQLReplication()
      && !forceDAF;
  }

  /**
   * Creates the data transfer adapters for the deployment. With direct SQL
   * replication, repositories are transferred by a direct SQL adapter and
   * files by a distributed adapter; otherwise a single distributed adapter
   * transfers all data.
   */
  protected void initializeDataTransferAdapters() throws DeploymentException {
    // Adapters are created once. Later calls keep the existing array even if replication settings
    // change.
    if (mDataTransferAdapters == null) {
      // One slot is the default. It is replaced by a two-slot array only for direct SQL, and the
      // length decides which branch below fills the slots.
      mDataTransferAdapters = new DataTransferAdapter[1];

      if (isUsingDirectSQLReplication()) {
        // The direct SQL adapter excludes files
        mDataTransferAdapters = new DataTransferAdapter[2];
        mDataTransferAdapters[0] = new DirectSQLReplicationDeploymentAdapter(this,
          getVersionContainerIncludesChecker(true, false), mServer);
      }

      // The distributed adapter excludes repositories when a direct SQL adapter exists.
      if (mDataTransferAdapters.length == 2) {
        mDataTransferAdapters[1] = new DistributedDeploymentAdapter(this,
          getVersionContainerIncludesChecker(false, true), mServer);
      }
      else {
        mDataTransferAdapters[0] = new DistributedDeploymentAdapter(this,
          getVersionContainerIncludesChecker(false, false), mServer);
      }
    }
  }

  /**
   * Accessor method that returns a value indicating whether or not the current
   * deployment is a full or incremental deployment.
   *
   * @return The build type of the deployment
   */
  public int getType() {
    return mStatus.getDeploymentType();
  }

  /**
   * Accessor method that returns a value indicating whether or not the current
   * deployment built is in switchable mode or is in incremental mode.
   *
   * @return The deployment mode of the deployment
   */
  public int getMode() {
    return mStatus.getDeploymentMode();
  }

  /**
   * Accessor method for the deployment's id.
   *
   * @return The id of the deployment
   */
  public String getDeploymentID() {
    return mStatus.getDeploymentID();
  }

  /**
	 * @return deploymentServer
	 */  
  public DeploymentServer getDeploymentServer() {
	  return mDeploymentServer;
  }
  /**
   * Returns the selective cache invalidation service of the deployment
   * server.
   *
   * @return the SCI server service
   */
  public SelectiveCacheInvalidationServerService getSCIServerService () {
    return mSCIServerService;
  }

  /**
   * Accessor method that returns a <CODE>Target</CODE> object related to the
   * current deployment.
   *
   * @return The target on which the current deployment will be deployed
   */
  public Target getTarget() {
    return mTarget;
  }

  /**
   * Accessor method that returns the list of project IDs
   *
   * @return The array of project IDs or null if none were provided
   */
  public String[] getProjectIDs() {
    return mStatus.getDeploymentProjectIDs();
  }
  
  public void setDeployTime(Calendar pDeployTime)
    throws DeploymentException {
    
    try {
      // The queue is rescheduled first. mDeployTime changes only if that succeeds, and only then
      // is the fulfiller woken for the new time.
      RescheduleQueueAction action =
        new RescheduleQueueAction(
          mServer, mPendingDeployment, pDeployTime);
      mServer.getDeploymentQueueManager().performAction(
        SecurityManager.getPublishingSuperAdmin(), mTarget, action);
      mDeployTime = pDeployTime;
      mTarget.pokeFulfiller(
        new Timestamp(pDeployTime.getTime().getTime()));
    } catch (Exception e) {
      // Any failure, including one from the queue action, is reported under DEP_ERR_CHANGE_TIME
      // with the requested time.
      ResourceUtil.exception(e, "DEP_ERR_CHANGE_TIME", getDeploymentID(), pDeployTime);
    }
  }
  
  /**
   * Accessor method that returns the time the current deploy is queued for.
   *
   * @return The <CODE>Calendar</CODE> representation of the time the deploy
   *   will be staged for deployment to the target
   */
  public Calendar getDeployTime() {
    return mDeployTime;
  }
  
  /**
   * Returns <code>true</code> if this deployment represents a revert
   * deployment.  This is based on the type of the deployment.
   *
   * @return Flag indicating whether or not this is a revert deployment
   */
  public boolean isRevertDeployment() {
    return mRevertDeployment;
  }
  
  /**
   * Returns <code>true</code> if this deployment represents a back
   * deployment.  This is based on the type of the deployment.
   *
   * @return Flag indicating whether this is a back deployment
   */
  public boolean isBackDeployment() {
    return mBackDeployment;
  }
  /**
   * Accessor method which returns the Status object representing this
   * deployment. The status returned is a copy of the status held internally so
   * that callers cannot modify it.
   *
   * @return A safe copy of the status object
   */
  public Status getStatus() {
    // Only a persisted status gets live timings. Elapsed times are computed on the copy and
    // mStatus is unchanged. For example, last begin 5,000 ms ago with a stored total of 20,000 ms
    // gives last 5,000 and total 25,000.
    if (StatusUtil.isPersisted(mStatus)) {    	
      Status safeCopy = StatusUtil.getSafeCopy(mStatus);
      
      if (mRunning) {
        long lastDelta = (System.currentTimeMillis() -
          safeCopy.getDeploymentLastBeginTimestamp());
        
        safeCopy.setDeploymentLastExecutionTime(lastDelta);
        
        long totalDelta = (lastDelta + safeCopy.getDeploymentTotalExecutionTime());
        
        safeCopy.setDeploymentTotalExecutionTime(totalDelta);
      }

      return safeCopy;
    }
    
    // A status that is not persisted is copied without any timing adjustment.
    Status safeCopy = StatusUtil.getSafeCopy(mStatus);
    return safeCopy;
  }

  /**
   * Changes made through the returned object change this deployment's own status, unlike
   * getStatus().
   */
  public Status getStatusForUpdate() {
    // Returns the internal status itself, so callers can update it.
    return mStatus;
  }
  
  /**
   * Returns the timestamp for when the deployment began writing to the target.
   *
   * @return The begin timestamp at which the deployment started.
   */
  public long getBeginTimestamp() {
    return mStatus.getDeploymentBeginTimestamp();
  }
  
  /**
   * Returns the name of the user who is credited with creating the current
   * deployment.
   *
   * @return A <CODE>String</CODE> representation of the user's login name
   */
  public String getCreateInitiator() {
    return mStatus.getDeploymentCreateInitiator();
  }

    /**
   * Returns the name of the user who is credited with stopping the current
   * deployment.
   *
   * @return A <CODE>String</CODE> representation of the user's login name
   */
  public String getStopInitiator() {
    return mStatus.getDeploymentStopInitiator();
  }

    /**
   * Returns the list of agents available to this deployment
   *
   * @return An array of agents which are usable by this deployment
   */
  AgentRef[] mAccessibleAgents;
  public AgentRef[] getAccessibleAgents() {
    return mAccessibleAgents;
  }

    /**
   * Returns the list of agents which are not available to the
   * deployment.
   *
   * @return An array of agents which are unusable by this
   *   deployment.
   */
  AgentRef[] mInaccessibleAgents;
  public AgentRef[] getInaccessibleAgents() {
    return mInaccessibleAgents;
  }

   /**
   * Accessor method that obtains the <code>Snapshot</code> object with which
   * a snapshot version was installed on the target filesystem.
   *
   * @return Snapshot on the target
   */
  Snapshot mTargetInstalledSnapshot;
  public Snapshot getTargetInstalledSnapshot() {
    return mTargetInstalledSnapshot;
  }

  /**
   * Accessor method that returns the <code>Snapshot</code> object that
   * represents the snapshot version to which we are deploying.
   *
   * @return  Snapshot which this deployment process is installing
   */
  Snapshot mDeploymentToSnapshot;
  public Snapshot getDeploymentToSnapshot() {
    return mDeploymentToSnapshot;
  }

  /**
   * Accessor method that returns the <code>Snapshot</code> object that
   * represents the snapshot version <b>from</b> which we are transitioning
   * during this deployment (exists <b>prior</b> to the deployment)
   *
   * @return Snapshot which existed on the target before this deployment
   *   process took place
   */
  Snapshot mDeploymentFromSnapshot;
  public Snapshot getDeploymentFromSnapshot() {
    return mDeploymentFromSnapshot;
  }
  
  /**
   * Accessor method that returns the <CODE>Boolean</CODE> representing whether
   * file operation atomicity is required.
   *
   * @return File operation atomicity flag
   */
  Boolean mStrictFileOps = null;
  public Boolean isStrictFileOps() {
    return mStrictFileOps;
  }
  public void setStrictFileOps(Boolean pStrictFileOps) {
    mStrictFileOps = pStrictFileOps;
  }

  /**
   * Accessor method that returns the <CODE>Boolean</CODE> representing whether
   * repository operation atomicity is required.
   *
   * @return Repository operation atomicity flag
   */
  Boolean mStrictRepoOps = null;
  public Boolean isStrictRepoOps() {
    return mStrictRepoOps;
  }  
  public void setStrictRepoOps(Boolean pStrictRepoOps) {
    mStrictRepoOps = pStrictRepoOps;
  }  

  /**
   * Accessor method which indicates whether this is a resumed deployment.
   * @return If this is a resumed deployment.
   */
  boolean mResume = false;
  public boolean isResume() {
    return mResume;
  }
  
  /**
   * Determine if this deployment is a rollback.
   * @return True if it is a rollback.
   */
  public boolean isRollback() {
    return mStatus.isDeploymentRollback();
  }
  
  /**
   * Accessor method whiche indicates whether this is a stopped deployment.
   * @return Whether this is a stopped deployment.
   */
  boolean mStop = false;

  /** Checker for the version containers included in this deployment. */
  VersionContainerIncludeCheckerImpl mChecker;

  public boolean isStop() {
    return mStop;
  }

  public boolean isStoppable() {
    // States in which the deployment cannot be stopped
    if (mStatus.getState() != 152 &&
        mStatus.getState() != 151 &&
        mStatus.getState() != 1 &&
        mStatus.getState() != 203 &&
        mStatus.getState() != 901 &&
        mStatus.getState() != 902 &&
        mStatus.getState() != 803 &&
        mStatus.getState() != 1301 &&
        mStatus.getState() != 2 &&
        mStatus.getState() != 7) {
      return true;
    }
    
    return false;
  }

  public boolean isResumable() {
    // If this deployment ended with an error-state, and it's not a
    // rollback, then we can elect to resume the deployment from
    // wherever it stopped
    if (
        ((mStatus.isStateError()) && mStatus.getState() != 1303) ||
        (mStatus.getState() == 902) ||
        (mStatus.getState() == 402))
      if (!mRunning && !mStatus.isDeploymentRollback())
        return true;

    return false;
  }

  /**
   * Indicates whether the Deployment appears to be running the iterateTransfer
   * code. This does not mean the deployment may not be in the middle of
   * finalize or prepare.
   *
   * @return <code>true</code> if the deployment has been started and is in the
   *   process of running iterateTransfer, <code>false</code> otherwise
   */
  public boolean isRunning() {
    return mRunning;
  }

  public boolean isRollbackable() {
    Status deploymentStatus = getStatusForUpdate();

    // The rollback check runs only when the state is not 1303, the previous state is not 1302, and
    // the state is an error or 902.
    if (deploymentStatus.getState() != 1303 &&
        deploymentStatus.getPreviousState() != 1302 &&
        (
        (deploymentStatus.isStateError() && deploymentStatus.getState() != 1303) ||
        (deploymentStatus.getState()==902)
        )) {
      Status targetStatus = getTarget().getStatus();

      // A committed incremental deployment that has not been rolled back can
      // be rolled back while the target's status still points back to this
      // deployment's ID.
      if (getType()==2 &&
          deploymentStatus.isDeploymentCommitted() &&
          !deploymentStatus.isDeploymentRollback()) {
        String targetDeploymentID = targetStatus.getDeploymentID();
        if (targetDeploymentID!=null) {
          if (targetDeploymentID.equals(deploymentStatus.getDeploymentID())) {
            return true;
          }
        }
      }
    }

    return false;
  }

  public boolean isRemovable() {
    // Unlike isStoppable, removal is allowed only in the listed states.
    if (mStatus.getState() != 152 &&
        mStatus.getState() != 151 &&
        mStatus.getState() != 1 &&
        mStatus.getState() != 203 &&
        mStatus.getState() != 6 &&
        mStatus.getState() != 902 &&
        mStatus.getState() != 2)
      return false;

    return true;
  }

  /**
   * Begins this deployment if it is in the IDLE state, or forces it to begin
   * if the target is halted, and then starts the deployment.
   *
   * @throws DeploymentException if the deployment cannot be begun for some
   *   reason
   */
  public void begin()
    throws DeploymentException {
    if (isLoggingDebug())
      logDebug("Begin called.");

    // A halted target is forced to begin, which skips the IDLE check below.
    if (getTarget().isHalted()) {
      if (isLoggingDebug())
        logDebug("Target is halted. Forging a deployment to begin()");
      forceBegin();
    }
    else {
      if (isLoggingDebug())
        logDebug("Target is not halted. Normal begin.");
      // If we're not idle, we can't start (unless we've been halted)
      if (mStatus.getState() != 1) {
        if (isLoggingDebug())
          logDebug("Target is not in IDLE state. begin() cannot be called. Ending with error.");
        ResourceUtil.exception(
          "CANNOT_BEGIN",
          getDeploymentID(),
          mTarget.getName());
      }
    }

    // The URI is written to the persisted deployment before the deployment is installed on the
    // target. A write failure stops begin() at this point.
    if (mServer.getCurrentDeploymentURI() != null) {
      try {
        if (isLoggingDebug())
          logDebug(
            "Setting up RMI URI for remote discovery of this deployment.");
        mPendingDeployment.setURI(
          mServer.getCurrentDeploymentURI());
        mPendingDeployment.writeInstance();
      } catch (EJBException ejbe) {
        if (isLoggingDebug())
          logDebug(
            "There was an error setting up RMI URI for remote discovery " +
            "of this deployment.");
        ResourceUtil.exception(
          "DEP_ERR_REP_BEGIN",
          getDeploymentID(),
          mTarget.getName());
      }
    }

    // Install this deployment as the target's current one.
    mTarget.installCurrent(this);

		// Get the targetStatus
    Status targetStatus = mTarget.getStatus();

    // Build a new status in the server's data directory from the deployment
    // and target status.
    Status newStatus = StatusUtil.newStatus(mServer,
                                            mServer.getDataDirectory(),
                                            mServer);
    newStatus.setClusterStatus(mStatus.getClusterStatus());
    newStatus.setTarget(getTarget().getName());
    StatusUtil.fillInState(newStatus, mStatus);
    StatusUtil.fillInDeployment(newStatus, mStatus);
    // The deployed snapshot comes from the target's status, and the rest comes from this
    // deployment's current status.
    StatusUtil.fillInDeployedSnapshot(newStatus, targetStatus);

    newStatus.setDeploymentStrictFileOps(
      mPendingDeployment.getStrictFileOps());
    newStatus.setDeploymentStrictRepoOps(
      mPendingDeployment.getStrictRepoOps());
    // A full deployment to a target without an initial snapshot is an
    // initial deployment
    if(!mStatus.isDeploymentInitial())
    {
      newStatus.setDeploymentInitial(
        mStatus.getDeploymentType() == 1 && getTarget().getInitialSnapshotName() == null);
    }
    else
    {
      newStatus.setDeploymentInitial(getTarget().getInitialSnapshotName() == null);
    }
    
    //replace pointer to Status instance
    StatusUtil.update(newStatus);
    // From here getStatus() and the other status accessors read the new object, so anything held
    // from the old mStatus is stale.
    mStatus = newStatus;

    // Start the transfer of data.
    if (isLoggingDebug()) {
      if (getProjectIDs() == null || getProjectIDs().length == 0) {
        logDebug("No input projects for this deployment.");
      } else {
        String[] projectIDs = getProjectIDs();

        logDebug("Input project IDs for this deployment: " + 
          Arrays.asList(projectIDs));
      }
    }

    startDeployment();    
  }

  /**
   * Asks the deployment queue to run this deployment next.
   * 
   * @throws DeploymentException if the deployment is already running or the
   *   queue action fails
   */
  public void runNext() throws DeploymentException {
    // Reordering is allowed only in states 151 or 152. Every other state is rejected.
    if (getStatus().getState() != 151 &&
        getStatus().getState() != 152) {
      ResourceUtil.exception("ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT");
    }
    
    try {
      RunNextQueueAction action =
        new RunNextQueueAction(mServer, mTarget, mPendingDeployment);
      mServer.getDeploymentQueueManager().performAction(
        SecurityManager.getPublishingSuperAdmin(), mTarget, action);
    } catch (Exception e) {
      ResourceUtil.exception(
        e, "DEP_ERR_RUN_NEXT", getDeploymentID(), mTarget.getName());
    }    
  }
  
  /**
   * Issues a stop command for the deployment. If this deployment is currently
   * running, the stop flag is set and the data transfer adapters are told to
   * stop; otherwise the deployment is stopped directly.
   *
   * @throws DeploymentException if the deployment cannot be issued a stop
   *   command
   *
   */
  public void stop(String pStopInitiator)
    throws DeploymentException {

      if (isLoggingDebug())
        logDebug("stop called");
      
    // The stop initiator is recorded before either stop path runs.
    if (isStoppable()) {
      // Mark the status with who's stopping the deployment.
      mStatus.setDeploymentStopInitiator(pStopInitiator);

      // While running, setting mStop is not enough on its own: every adapter is also told to stop
      // its transfer. When not running, the deployment is stopped here directly.
      if (mRunning) {
        // The deployment is currently running. Set the stop flag then signal
        // all listening data transfer adapters so that they can stop the transfer.
        mStop = true;

        for (int i = 0; i < mDataTransferAdapters.length; i++) {
          mDataTransferAdapters[i].stopTransfer();
        }
      }
      else {
        stopDeployment();
      }
      }
      else
        ResourceUtil.exception("CANNOT_STOP", mStatus.getStateString());
  }

  /**
   * Return the percentage completed for this deployment in the form of a
   * string.
   *
   * @return The percentage completed as a String.
   */
  public String getPercentageComplete() {
    // with more than one adapter no percentage is reported
    if (mDataTransferAdapters.length > 1) {
      return "0";
    }
    if (mDataTransferAdapters != null) {
      // With one adapter, the server's progress figure is refreshed from that adapter's transfer
      // before it is read.
      mServer.updateDeploymentProgress(mDataTransferAdapters[0].getTransferId(),
        getStatus().getDeploymentMode(),
        getStatus().isDeploymentFirstPass());
    }

    return mServer.getDeploymentPercentageComplete(getDeploymentID());
  }

  /**
   * Attempt to resume this deployment. This requires that the deployment be
   * resumable. The resume flag is set and the deployment is started again.
   *
   * @throws DeploymentException if the deployment cannot be resumed for any
   *   reason
   */
  public void resume()
    throws DeploymentException {
    // We must be resumable
    if (!isResumable())
      ResourceUtil.exception("CANNOT_RESUME", mTarget.getName());
    // Set the flag for resume
    mResume = true;

    // Runs with mResume already true.
    startDeployment();
  }
}
