package atg.deployment.server;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.StringUtils;
import atg.deployment.adapter.DataTransferAdapter;
import atg.deployment.adapter.DeploymentMetaDataImpl;
import atg.deployment.adapter.DeploymentSourceAssetState;
import atg.deployment.adapter.DirectSQLReplicationDeploymentAdapter;
import atg.deployment.adapter.DistributedDeploymentAdapter;
import atg.deployment.adapter.Operation;
import atg.deployment.adapter.TargetDeploymentOperation;
import atg.deployment.agent.Switchable;
import atg.deployment.common.AffectedAsset;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentMetaData;
import atg.deployment.common.EventInterruptException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.common.event.TargetInitializationEventListener;
import atg.deployment.sci.SelectiveCacheInvalidationServerService;
import atg.deployment.server.queue.DeleteDeploymentAction;
import atg.deployment.server.queue.GraduateToCurrentAction;
import atg.deployment.server.queue.RescheduleQueueAction;
import atg.deployment.server.queue.RunNextQueueAction;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.epub.remote.PublishingRMIService;
import atg.epub.remote.PublishingRemoteException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.service.lockmanager.TimeExceededException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.Snapshot;
import atg.versionmanager.SnapshotDiff;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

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
        case STRICT_OP_DEFAULT: mStrictFileOps = null; break;
        case STRICT_OP_OVERRIDE_TRUE: mStrictFileOps = new Boolean(true);  break;
        case STRICT_OP_OVERRIDE_FALSE: mStrictFileOps = new Boolean(false); break;
        }

      switch (mPendingDeployment.getStrictRepoOps())
        {
        case STRICT_OP_DEFAULT: mStrictRepoOps =  null;               break;
        case STRICT_OP_OVERRIDE_TRUE: mStrictRepoOps =  new Boolean(true);  break;
        case STRICT_OP_OVERRIDE_FALSE: mStrictRepoOps =  new Boolean(false); break;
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
      mStatus.setUsingDirectSQLReplication(mUsingDirectSQLReplication);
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
          "DEP_ERR_NO_INSTANTIATE_ID",
          deploymentID);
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
      case STRICT_OP_DEFAULT: mStrictFileOps = null; break;
      case STRICT_OP_OVERRIDE_TRUE: mStrictFileOps = new Boolean(true);  break;
      case STRICT_OP_OVERRIDE_FALSE: mStrictFileOps = new Boolean(false); break;
      }
    
    switch (mPendingDeployment.getStrictRepoOps())
      {
      case STRICT_OP_DEFAULT: mStrictRepoOps = null;               break;
      case STRICT_OP_OVERRIDE_TRUE: mStrictRepoOps = new Boolean(true);  break;
      case STRICT_OP_OVERRIDE_FALSE: mStrictRepoOps = new Boolean(false); break;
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
      mStatus.setState(Status.ERROR);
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
    if (mStatus.getState() != Status.WAITING_SCHEDULED &&
        mStatus.getState() != Status.WAITING_QUEUED &&
        mStatus.getState() != Status.IDLE &&
        mStatus.getState() != Status.ERROR_LOCK &&
        mStatus.getState() != Status.ACTIVE_STOP &&
        mStatus.getState() != Status.DONE_STOP &&
        mStatus.getState() != Status.DONE_ACTIVATE &&
        mStatus.getState() != Status.ACTIVE_ROLLBACK &&
        mStatus.getState() != Status.DEPLOYMENT_COMPLETE &&
        mStatus.getState() != Status.DEPLOYMENT_DELETED) {
      return true;
    }
    
    return false;
  }

  public boolean isResumable() {
    // If this deployment ended with an error-state, and it's not a
    // rollback, then we can elect to resume the deployment from
    // wherever it stopped
    if (
        ((mStatus.isStateError()) && mStatus.getState() != Status.ERROR_ROLLBACK) ||
        (mStatus.getState() == Status.DONE_STOP) ||
        (mStatus.getState() == Status.DONE_CREATE))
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
    if (deploymentStatus.getState() != Status.ERROR_ROLLBACK &&
        deploymentStatus.getPreviousState() != Status.DONE_ROLLBACK &&
        (
        (deploymentStatus.isStateError() && deploymentStatus.getState() != Status.ERROR_ROLLBACK) ||
        (deploymentStatus.getState()==Status.DONE_STOP)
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
    if (mStatus.getState() != Status.WAITING_SCHEDULED &&
        mStatus.getState() != Status.WAITING_QUEUED &&
        mStatus.getState() != Status.IDLE &&
        mStatus.getState() != Status.ERROR_LOCK &&
        mStatus.getState() != Status.ERROR_EVENT_INTERRUPT &&
        mStatus.getState() != Status.DONE_STOP &&
        mStatus.getState() != Status.DEPLOYMENT_COMPLETE)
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
      if (mStatus.getState() != Status.IDLE) {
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
    if (getStatus().getState() != Status.WAITING_QUEUED &&
        getStatus().getState() != Status.WAITING_SCHEDULED) {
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

    /**
     * This hook is registered only while run() executes. If the JVM shuts down mid-deployment, the
     * hook stops the deployment when it is stoppable.
     */
    private class DeploymentShutdownHook extends Thread {

        /* (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
           
           // A failure to stop is only logged, since nothing else can handle it during shutdown.
           try {
               if(Deployment.this.isStoppable()){
                   Deployment.this.stop(getClass().getName());
               }
           } catch (DeploymentException e) {
               if(Deployment.this.isLoggingError()) Deployment.this.logError(
                       "Error stopping deploment in shutdown hook", e);
           }            
        }
        
    }
    
    //-------------------------------------
    /**
     * Causes the deployment to roll back. This marks the status as a rollback
     * and starts the deployment again.
     * @param pRollbackInitiator String of who initiaited this rollback
     */
    public void rollback(String pRollbackInitiator) throws DeploymentException
    {
        if (!isRollbackable())
            ResourceUtil.exception("CANNOT_ROLLBACK", mTarget.getName());
        // Resume if a rollback was already under way
        mResume = mStatus.isDeploymentRollback();
        // The resume flag is read before the rollback flag is set. Swapping these two lines would
        // make every rollback look like the continuation of an earlier one.
        mStatus.setDeploymentRollback(true);
        mStatus.setDeploymentRollbackInitiator(pRollbackInitiator);

        startDeployment();
    }
    
    //-------------------------------------
    /**
     * Method to delete the deploymet from the deployment queue.
     */
    public void delete(String pDeleteInitiator) throws DeploymentException
    {
        if (!isRemovable())
            ResourceUtil.exception("CANNOT_REMOVE", 
                                    getDeploymentID(), mTarget.getName());
        // This is read before the delete runs. Only a persisted status clears the target's current
        // entry afterwards.
        boolean local = StatusUtil.isPersisted(mStatus);

        // Get a transaction for this op; we will be updating the project's
        // deployment status fields
        TransactionDemarcation td = new TransactionDemarcation();

        // This stays true unless the whole body completes. Any exception, checked or not, leaves
        // it true, so td.end rolls the transaction back.
        boolean rollbackTransaction = true;
        
        // Kept so they can be rethrown if ending the transaction fails
        DeploymentException innerDE = null;
        // innerDE and innerEJBE keep the first failure, so if the transaction then also fails, the
        // caller gets that original cause instead of the transaction error.
        EJBException innerEJBE = null;

        try {
            try {
                try {
                    // The queue delete and every project status update below share this one
                    // transaction.
                    td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);

                    //-------------------------------------
                    // Get the QM and user to do the delete
                    try {
                        DeleteDeploymentAction action = 
                            new DeleteDeploymentAction(mServer, mPendingDeployment);
                            
                        // The queue action runs as the publishing super admin, so it does not
                        // depend on the calling user's rights.
                        mServer.getDeploymentQueueManager().
                            performAction(SecurityManager.getPublishingSuperAdmin(),
                                          mTarget, action);
                    }
                    catch (Exception e)
                    {
                        ResourceUtil.exception(e, "DEP_ERR_DELETE", 
                                               getDeploymentID(), mTarget.getName());
                    }
                    
                    // These flags are read once, before any project is touched, so all branches
                    // below see the status as it was when the delete began.
                    boolean isRollback = mStatus.isDeploymentRollback();
                    boolean isRevert = mStatus.isDeploymentRevert();
                    // State 2 is what run() records just before its auto-delete.
                    boolean isCompleted = (mStatus.getState() == Status.DEPLOYMENT_COMPLETE);
                    boolean isBack = mStatus.isDeploymentBack();
                    boolean isInitial = mStatus.isDeploymentInitial();
                    boolean isStandard = mStatus.isDeploymentStandard();
                    boolean isOneOff = mStatus.isDeploymentOneOff();
                    boolean snapshotsCreated = 
                        StatusUtil.isProjectDeploymentSnapshotsCreated(mStatus);
                    
                    //if initial is completed
                    if(isInitial && isCompleted){
                    	// The listener array may be null, and the loop then does nothing.
                    	TargetInitializationEventListener[] targetInitializationEventListeners = mServer.getTargetInitializationEventListeners();
                    	Target target = getTarget();
                    	//Process TargetInitializationEventListeners after initial deployment is completed
                    	for(int i=0; (targetInitializationEventListeners!=null && i<targetInitializationEventListeners.length); i++){
                    		TargetInitializationEventListener listener = 
                    			targetInitializationEventListeners[i];
                    		listener.postInitialization(target, this);
                    	}
                    	//If target is one-off update deployment status to null
                    	if( target != null && target.isOneOff()) {
    	                	// For a one-off target, every initially deployed project loses its
    	                	// status and time history for this target.
    	                	Project[] projects = target.getInitDeployedProjects(0, -1);
    	                	for( int i = 0; projects != null && i < projects.length; ++i ) {     
    		                	projects[i].updateDeploymentStatuses(target.getID(), null );
    		                	// Also clear the deployment times history
    		                	projects[i].updateDeploymentTimes(target.getID(), null );
    		                }
    	                }
                    }

                    // Fetch our projects out so that we can update their deployment
                    // status
                    Project[] projects = mServer.fetchProjects(getProjectIDs());
                    
                    // With completed standard, a rollback cleans up metadata; otherwise projects
                    // become DEPLOYED_TO_TARGET. With completed revert (not rolled back), status,
                    // snapshot and time are cleared and the ID is set. A completed one-off that
                    // was not backed out goes by type. Anything not completed, unless back or
                    // revert, gets cleanup.
                    if( isCompleted ) {
                    	//for standard, update the project to indicate it was deployed to this target
                    	if( isStandard ) {
    	                	//If a rollback was successful, cleanup metadata that has been set during deployment
    	                	if( isRollback ) {
    	                		cleanUpProjectDeploymentMetadata(projects, snapshotsCreated);
    	                	}
    	                	//Otherwise update deployment statuses
    	                	else {
    		                	for( int i = 0; projects != null && i < projects.length; ++i ) {     
    			                	projects[i].updateDeploymentStatuses
    			                		 (getTarget().getID(), DEPLOYED_TO_TARGET);                
    			                }
    	                	}
                    	}
                    	else if( isRevert ) {
                    		//If we're rolling back a revert operation, don't update anything.  
                    		//Maintain state as is.
                    		if( !isRollback ) {
    		                	for( int i = 0; projects != null && i < projects.length; ++i ) {     
    			                	//set as not deployed
    			                	projects[i].updateDeploymentStatuses
    			                		 (getTarget().getID(), null);                
    			                	
    			                	//also reset the snapshot
    			                	projects[i].updateDeploymentSnapshots
    			                		 (getTarget().getID(), null);                
    			                	
    			                	//also clear the deployment time history
    			                	projects[i].updateDeploymentTimes
    								 (getTarget().getID(), null);       
    			                	
    			                	//also update deployment id to the current one
    			                	projects[i].updateDeploymentIds
    			                		 (getTarget().getID(), getDeploymentID());                
    			                }
    		                } 
                    	}
                    	else if( !isBack ) {
                    		//for one-off, update the status unless it got "reverted" or "backed out"
                    		if( isOneOff ) {
                    			// For type 1 the fetched projects are replaced by every project
                    			// deployed to this one-off target, and all of them lose their
                    			// status and time.
                    			if( this.getType() == 1) {
    	                			//Get the deployed projects from this one-off target
    	                			projects = getTarget().getDeployedProjects(0, -1);
    	                			for(int i=0;projects !=null && i<projects.length;++i) {
    	                				//set both the project status and the time to null
    	                				projects[i].updateDeploymentStatuses(getTarget().getID(), null);
    	                				projects[i].updateDeploymentTimes( getTarget().getID(), null);
    	                			}
                    			} else {
    			                	for( int i = 0; projects != null && i < projects.length; ++i ) {   
    			                		projects[i].updateDeploymentStatuses
    			                		 	(getTarget().getID(), DEPLOYED_TO_TARGET);     
    			                	}
                    			}
    		                }
                    		//everything else doesn't need anything update.
                    	}
                    } else {
                    	//Call for clean-up in case something went wrong
    	                //If back or revert, don't do anything.
        	            if( isBack || isRevert ) {
        	                //do nothing.
        	            }
        	            else {
        	            	cleanUpProjectDeploymentMetadata(projects, snapshotsCreated);
                    	}
                    }

                   
    				//Purge all of the deployment data store 
    				//Note; we ignore errors occurred here to make sure they don't stop
    				//the deployment mechnism cleanup
    				 try {
    					 // One failing adapter skips the purge of the adapters after it, but the
    					 // failure is only logged, so the delete can still commit.
    					 for( int i=0;i<mDataTransferAdapters.length; ++i) {
    						 mDataTransferAdapters[i].purgeDeploymentData();	  
    					 }
    				 }
    				 catch (Throwable t) {
    					 if(mServer.isLoggingWarning())mServer.logWarning(t);
    				 }
    				 //Done with purging data.
                }
                catch (EJBException ejbe) {
                    // Save the EJBE for later retranslation
                    innerEJBE = ejbe;
                    throw innerEJBE;
                }
                catch (DeploymentException de) {
                    // Save the DE for later retranslation
                    innerDE = de;
                    throw innerDE;
                }

                // All is (still?) well; complete the transaction
                rollbackTransaction = false;
            }
            finally {
                // If we had a DE or an EJBE or some other Throwable, the tx is
                // rolled back; otherwise it is committed
                try {
                    // A failure to end the transaction is swallowed here. When the body completed,
                    // the status below is still marked deleted.
                    td.end(rollbackTransaction);
                }
                catch (TransactionDemarcationException tde0) {
                    // In this case, we do *not* rollback the deletion, we just
                    // punt 
                }
                finally {
                    // On success, mark the status as deleted
                    if (! rollbackTransaction)
                    {
                        mStatus.setDeploymentDeleteInitiator(pDeleteInitiator);
                        // This is reached only when the transaction body completed, and it records
                        // who deleted the deployment.
                        StatusUtil.update(mStatus, Status.DEPLOYMENT_DELETED);
                        // synch the target table with pending deploys
                        if (local) {
                            // The target's current entry is cleared and the target is poked with
                            // the current time, so it matches the pending deployments.
                            mTarget.removeCurrent();
                            mTarget.pokeFulfiller(
                                    new Timestamp(System.currentTimeMillis()));
                        }
                    }
                }
            }
        }
        //-------------------------------------
        // If the transaction fails, we rethrow whatever exception had
        // gotten us into this entire mess in the first place
        catch (TransactionDemarcationException tde) {
            // The transaction error becomes DEP_ERR_DEPLOY_TRANSACTION only when no inner failure
            // was saved. Otherwise it is just logged and the saved exception is rethrown.
            if (innerDE == null && innerEJBE == null) {
                ResourceUtil.exception(tde, "DEP_ERR_DEPLOY_TRANSACTION", getDeploymentID(), mTarget.getName());
            }
            else {
                if (mServer.isLoggingError())
                    mServer.logError(ResourceUtil.format(
                            RConstants.DEP_ERR_DEPLOY_TRANSACTION, getDeploymentID(), mTarget.getName()),
                                     tde);
                if (innerDE != null)
                    throw innerDE;
                else if (innerEJBE != null)
                    throw innerEJBE;
            }
        }
    }
    
	//-------------------------------------
	/**
	 * Clean up the project deployment metadata.  This should only be used for rollbacks and general clean up
	 * @param projects
	 * @param snapshotsCreated
	 * @throws DeploymentException
	 */
	private void cleanUpProjectDeploymentMetadata(Project[] projects,
			boolean snapshotsCreated) throws DeploymentException {
		// A null project array is allowed and leaves only the initial snapshot step below.
		for( int i = 0; projects != null && i < projects.length; ++i ) {      
			Project project = projects[i];
		    // Only clear the status if it was ACCEPTED_FOR_TARGET.
		    Map statuses = project.getDeploymentStatuses();
		    Object object = statuses.get( getTarget().getID() );
		    if ( object != null ) {
		    	// The stored value may be of any type, so its string form is parsed. For example,
		    	// "5" becomes 5, and a non-numeric value throws NumberFormatException.
		    	Integer approvalState = new Integer(object + "");
		    	if( ACCEPTED_FOR_TARGET.equals(approvalState) ) 
		    		project.updateDeploymentStatuses(getTarget().getID(), null );
	        }
		    // Clear the deployment id, snapshot, status and time if the project
			// was deployed after the current deployment began
			Map deploymentTimes = projects[i].getDeploymentTimes();
			Timestamp deploymentTime = (Timestamp)deploymentTimes.get(mTarget.getID());
			// Without a positive begin time, no project is cleared here. For example, with begin
			// 1,000 ms, a project deployed at 1,500 is cleared and one at 900 is kept.
			if( deploymentTime != null && 
				mStatus.getDeploymentBeginTimestamp() > 0 && //force a check in case someting wacky happened
				deploymentTime.getTime() > mStatus.getDeploymentBeginTimestamp() ) {
				projects[i].updateDeploymentStatuses( getTarget().getID(), null);
				projects[i].updateDeploymentSnapshots(getTarget().getID(), null);
				projects[i].updateDeploymentTimes(getTarget().getID(), null);      
				projects[i].updateDeploymentIds(getTarget().getID(), getDeploymentID());    
			}      
		}
		
		// An initial deployment also drops the target's initial snapshot name.
		if(mStatus.isDeploymentInitial())
			getTarget().setInitialSnapshotName(null);
	}
	
    //-------------------------------------
    /**
     * Clears the deployment data of every data transfer adapter.
     */
    public void remove() throws DeploymentException
    {
        // Every adapter's deployment data is cleared, in array order.
        for (int i = 0; i < mDataTransferAdapters.length; ++i) {
            mDataTransferAdapters[i].clearDeploymentData();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Runnable Interface
    //
    ////////////////////////////////////////////////////////////////////////////

    //-------------------------------------
    @Override
    public void run()
    {          
    	// The hook is declared outside the try so the outer finally can remove it.
    	DeploymentShutdownHook shutdownHook=null;
        try {

        //-------------------------------------
        // Get ready to go!  First insert a shutdown hook to allow 
        // clean shutdown of the run of the deployment when it is  
        // interrupted by the server being shutdown.
        	PerformanceMonitor.startOperation("Deployment","Total");
    		shutdownHook = new DeploymentShutdownHook();
    		addShutdownHook(shutdownHook);
    		
            // Any other state returns at once, but the outer finally still removes the hook and
            // ends the performance operation.
            if (mStatus.getState() != Status.DONE_LOCK) return;                
            try {              
                // mRunning is set only after the state check and is reset in the inner finally.
                mRunning = true;  
                
                // Elevate behind the scenes to become the superdood so that we have full access rights
                SecurityManager.becomeTheSuperDood();
                
                try {
                	//build a message for the deployment depending on the status
                	if (   mStatus.isDeploymentBack() ||
                			    mStatus.isDeploymentRevert() ||
                			    mStatus.isDeploymentInitial()||
                			    mStatus.isDeploymentRollback() ) {

                		if(isLoggingDebug()){                	
                			logDebug("This is a " + (
                				mStatus.isDeploymentBack() ? "BACK" :
                				mStatus.isDeploymentRevert() ? "REVERT" :
                				mStatus.isDeploymentInitial() ? "INITIAL" :
                				mStatus.isDeploymentRollback() ? "ROLLBACK" :
                					"") + " deployment.");
                		}
                	}
                    //-------------------------------------
                    // Validate accessible lists

                    verifyAccessibleLists();

                    //-------------------------------------
                    // Sanity and config checks
                    
                    verifyParameters();
                    readTargetSnapshot();
                    // Adapters are built only when the run becomes a full deployment and is not
                    // resuming. Direct SQL replication means more than one adapter: 1 gives false
                    // and 2 gives true.
                    boolean upgradedToFull = verifyIncrementalAllowed();
                    verifyFullAllowed();
                    if (upgradedToFull && !mResume) // if not resumable
                    {
                        initializeDataTransferAdapters();
                        mStatus.setUsingDirectSQLReplication(
                                mDataTransferAdapters.length > 1);
                        mUsingDirectSQLReplication = mDataTransferAdapters.length > 1;
                    }
                    // On a resume this keeps whatever value this object already holds (false by
                    // default).
                    if (mUsingDirectSQLReplication)
                        getTarget().validateRepositoryTableMappings();
                    
                    //-------------------------------------

                    prepareAgents();

                    // Old failure messages are cleared before the status moves to 401, so a
                    // resumed run does not report stale failures.
                    Status deploymentStatus = getStatusForUpdate();
                    
                    // Make sure any Failure messsages from previous deployment passes have been cleared out.
                    deploymentStatus.setFailureMessages(null);
                                                            
                    StatusUtil.update(deploymentStatus, Status.ACTIVE_CREATE);

                    //-------------------------------------
                    
                    updateStatusWithAffectedDestinations(deploymentStatus);
                    
                    updateStatusWithAffectedTypes(deploymentStatus);
                    
                    StatusUtil.update(deploymentStatus);
                    
                    // Tell each accessible agent that creation is done.
                    AgentRef[] agents = getAccessibleAgents();
                    // A stop request ends the loop early, and the remaining agents get no
                    // doneCreate call.
                    for(int aIdx = 0; !isStop() && aIdx < agents.length; aIdx++){
                        
                        AgentRef a = agents[aIdx];

                        Status s = a.doneCreate(getDeploymentID(), deploymentStatus.getAffectedItemTypes());
                              
                        if(skipNonEssentialAgent(a, s));
                     }      
                   
                    deploymentStatus.setState(Status.DONE_CREATE);
                    StatusUtil.update(deploymentStatus);

                    //-------------------------------------                    
                    // If in rollback phase, reset the last completed stage
                    if( deploymentStatus.isDeploymentRollback() )
                    	deploymentStatus.setLastCompletedStage
                        	( 0 );
                    
                    //-------------------------------------
                    // First Apply Phase
                    //-------------------------------------
                    if (runFirstApplyPhase()) {
                    	
                    	//Deployment has started and is in the first pass.  no switching has happened.
                    	deploymentStatus.setDeploymentFirstPass(true);
                    	// The first-pass flags are set before the local data sources switch.
                    	deploymentStatus.setDeploymentTargetSwitched(false);
                    	
                       	// Switch the local data source pointers before the first pass
                    	switchLocalDataSources(true, false);
                    	
                        // Only the first switchable data source in list order is recorded, and
                        // this happens before any data is transferred.
                        if(deploymentStatus.getDeploymentMode() == 11 ) {
                        	
                        	//Record the live data store of the first switchable data source
                        	Switchable switchables = null;
                        	List list = getSwitchableDataSources();
                        	if( list != null && !list.isEmpty() ) {
	                        	switchables = (Switchable)list.iterator().next();
	                        	deploymentStatus.setDeploymentServerInitialLiveDataStore( switchables.getLiveDataStoreName() );
                        	}
                        }
                        StatusUtil.update(deploymentStatus); 
                        // The status is persisted first and then forced, so both hold the updated
                        // pass flags.
                        forceStatus( 701 );
                    	
                    	// transfer all of the data to incoming locations
						for (int i = 0; (mDataTransferAdapters != null && i < mDataTransferAdapters.length); ++i) {
							// Stop is checked after each adapter, so the adapter in progress
							// finishes its transfer and the later ones are skipped.
							mDataTransferAdapters[i].transferData(1);
		                    // Break!!!
							if( mStop ) break;
						}                        
                        
                    }
                    
                    //Don't run completion handlers if a hard stop has been requested
                    if( !mStop ) {
                    	// transferComplete returns at once for a phase already marked successful,
                    	// so a resumed run does not repeat it.
                    	transferComplete(true);
                    }
                    
                    if (!mStop)
                       activateDeployment(true);

                    //Don't run completion handlers if a hard stop has been requested
                    // Second Apply Phase
                    if (!mStop && runSecondApplyPhase()) {
                    	//Switch back the data sources if still in the first pass
                    	if( deploymentStatus.isDeploymentFirstPass() ) {
                    		// The data sources switch back only if the run is still in the first
                    		// pass. The flags then change so a resumed run does not switch twice.
                    		switchLocalDataSources(true,true);
                    		//indicate that we have finished the first pass
                    		deploymentStatus.setDeploymentFirstPass(false);
                    		deploymentStatus.setDeploymentSwitched(true);
                    	}
                    	
                        StatusUtil.update(deploymentStatus);
		                forceStatus( 701 );
                    	
                    	// transfer all of the data to incoming locations
						for (int i = 0; (mDataTransferAdapters != null && i < mDataTransferAdapters.length); ++i) {
							mDataTransferAdapters[i].transferData(2);
		                    //Break!!!
							if( mStop ) break;
						}
                    }
                    // The second completion step runs only in mode 11.
                    if (!mStop && getMode() == 11)
                      transferComplete(false);         
                    
                    // Done
                    
                }
                // A DeploymentException with the break message ends processing early
                catch (DeploymentException de)
                {
                    if (de.getMessage() != "This deployment must complete successfully even though nothing happened, sort of.")
                        //This is a regular DE that we need to catch later
                        throw de;
                }
                
                //-------------------------------------
                // Cleanup

                if(!mStop) {
                    // Order matters: the state must be 2 before delete() runs, because delete()
                    // treats only state 2 as completed when it decides how to update the projects'
                    // deployment fields.
                    unlockTarget();
                    StatusUtil.update(mStatus, Status.DEPLOYMENT_COMPLETE);
                    //Auto delete upon success
                    delete("auto-delete on success");
                } else {
                	
                	//Stop the deployment
                	stopDeployment();
                }
            }
            // Hey what do you know, a deployment exception!
            catch (DeploymentException de)
            {  
                // If it is not an error state go ahead and set its status to 
                // the error state.
                if (!mStatus.isStateError())
                {
                    // An error state already recorded keeps its own key and arguments; only a
                    // non-error state is overwritten with this exception.
                    mStatus.setState(Status.ERROR);
                    mStatus.setErrorMsgResourceKey(de.getResourceKey());
                    mStatus.setErrorMsgResourceArguments(de.getResourceParameters());
                    mStatus.setErrorCausedByException(de);          
                    StatusUtil.update(mStatus);
                  
                }
                // Log it but otherwise we're hosed at this point.
                if(mServer.isLoggingError())mServer.logError( de );
            }
            catch (EventInterruptException eie)
            {
                // Handle the event by updating the status object.
                eie.handleInterrupt(mStatus);
            }
            // Catch 'em all
            catch (Throwable t)
            {
                // Do not handle thread deaths
                if (t instanceof ThreadDeath) throw (ThreadDeath) t;                
                // log the uncaught exception if it was not a ThreadDeath
                if(mServer.isLoggingError())mServer.logError( t );


                // An uncaught failure gets the ERROR_UNCAUGHT key with no arguments, even when an
                // error state was already set.
                mStatus.setState                  (3);
                mStatus.setErrorMsgResourceKey    ("ERROR_UNCAUGHT");
                mStatus.setErrorCausedByException (t);                
                StatusUtil.update(mStatus);  
            }
            finally {
                mRunning = false;
                // For example, a begin time of 10,000 ms and a current time of 12,500 give a last
                // time of 2,500. With 4,000 already recorded, the total becomes 6,500. This runs
                // on success and failure alike.
                long lastDelta = System.currentTimeMillis() - mStatus.getDeploymentLastBeginTimestamp();
                mStatus.setDeploymentLastExecutionTime(lastDelta);
                long totalDelta = lastDelta + mStatus.getDeploymentTotalExecutionTime();
                mStatus.setDeploymentTotalExecutionTime(totalDelta);
                
                // The deployment is no longer running.
                SecurityManager.becomeNOTTheSuperDood();
            }
        } finally {
        	// This runs on every path, including the early return for a state other than 202.
        	removeShutdownHook(shutdownHook);
        	PerformanceMonitor.endOperation();
        }
    }

	/**
	 * The destinations are built only when none exist yet, so a resumed run keeps the earlier
	 * lists. The TreeMap orders the keys REPOSITORY before VFS.
	 */
	private void updateStatusWithAffectedDestinations(
			Status deploymentStatus) throws DeploymentException {
		if ( deploymentStatus.getAssetDestinations() == null ) {
		    // If we don't have a list of affected repositories yet, get
		    // this list from the deployment meta-data object.
		    DeploymentMetaData metaData = getDeploymentMetaData();
		    Collection affectedRepositories = new LinkedList<String>();
		    Collection affectedVFSs = new LinkedList<String>();
		    affectedRepositories.addAll( metaData.getAffectedRepositoryContainers() );
		    affectedVFSs.addAll( metaData.getAffectedFileContainers() );
		    Map assetDestinations = new TreeMap<String, Collection<String>>();
		    assetDestinations.put( "REPOSITORY", affectedRepositories );
		    assetDestinations.put( "VFS", affectedVFSs );
			deploymentStatus.setAssetDestinations( assetDestinations );
		}
	}

    //-------------------------------------
    /**
     * Called after the first and after the second apply phase to tell the
     * agents that the phase has completed.
     */
    private void transferComplete(boolean pFirstApply) throws DeploymentException
    {
        // Each phase runs at most once per status. The success flags at the end are the guard.
        Status deploymentStatus = getStatusForUpdate();
        // This phase   has been   completed already; 
        if ((deploymentStatus.isTransferCompleteFirstPhaseSuccess()  && pFirstApply) ||
            (deploymentStatus.isTransferCompleteSecondPhaseSuccess() && !pFirstApply))
            return;

        // The stage, 10 or 20, is recorded before the agents are told anything.
        if(pFirstApply)
        	deploymentStatus.setLastCompletedStage(Status.FIRST_APPLY_STAGE);
        else
        	deploymentStatus.setLastCompletedStage(Status.SECOND_APPLY_STAGE);
        
        // Selective cache invalidation events are sent only after the first apply phase.
        if(pFirstApply)
        	updateSCIServer(deploymentStatus);

		// Set the completed phase flag in the deployment.
		if(pFirstApply)
			StatusUtil.update(deploymentStatus, Status.DONE_APPLY, new Boolean(true));
		else
			StatusUtil.update(deploymentStatus, Status.DONE_APPLY, new Boolean(false));
		
        // Convey to the agents that we're done.
        Hashtable agentStatus = new Hashtable();
        agentStatus.put( "DPLY_CMD_SET_AGENT_STATUS", new Integer(Status.DONE_APPLY));
        
        // If we need to switch first, convey this to agents.
        if(pFirstApply && deploymentStatus.getDeploymentMode() == 11)
        	agentStatus.put( "DPLY_CMD_SWITCH_FIRST", new Boolean(true));
        else
        	agentStatus.put( "DPLY_CMD_SWITCH_FIRST", new Boolean(false));

        // With selective cache invalidation on the first pass, the agent
        // status update also covers the SCI events.
        if ( deploymentStatus.isSelectiveCacheInvalidationEnabled() && pFirstApply )
        {
        	// When selective cache invalidation is enabled on the first pass, the two-argument
        	// form is used. The second pass always uses the plain form.
        	setAgentStatus( agentStatus, true );
        }
        else
        {
        	setAgentStatus( agentStatus );
        }

        // The phase is marked successful only after this call, so any exception up to here leaves
        // the phase unmarked and it is repeated on a resume.
        invalidateDestinationRepositoryCaches();
        
		// We're done for this pass.
		if( pFirstApply )
			deploymentStatus.setTransferCompleteFirstPhaseSuccess(true);
		else 
			deploymentStatus.setTransferCompleteSecondPhaseSuccess(true);
    }

	/**
	 * This builds one event per affected repository, mapping each affected item type to its set of
	 * asset identifiers. For example, assets x, x and y of type a give {a: {x, y}}.
	 */
	private void updateSCIServer(Status pDeploymentStatus) throws DeploymentException {
        ArrayList<SelectiveCacheInvalidationEvent> sciEventList = new ArrayList<SelectiveCacheInvalidationEvent>();
        boolean sciEnabled = pDeploymentStatus.isSelectiveCacheInvalidationEnabled();
        if(sciEnabled){
        	DeploymentMetaData metaData = getDeploymentMetaData();
            Collection<String> affectedRepositories = metaData.getAffectedRepositoryContainers();
            Iterator iter = affectedRepositories.iterator();
            while ( iter.hasNext() ){
                String sourceRepositoryPath = (String) iter.next();
                Nucleus.getGlobalNucleus().resolveName( sourceRepositoryPath );
                Collection<String> affectedTypes = metaData.getAffectedTypes(sourceRepositoryPath);
                Map descToIdMap = new HashMap();
                Iterator innerIter = affectedTypes.iterator();
                while( innerIter.hasNext() ){
                    String desc = (String) innerIter.next();
                    Collection<AffectedAsset> affectedAssets = metaData.getAffectedAssets(sourceRepositoryPath, desc);
                    Iterator<AffectedAsset> assetIter = affectedAssets.iterator();
                    Collection IDs = new HashSet();
                    while( assetIter.hasNext() ){
                        AffectedAsset aa = assetIter.next();
                        String id = aa.getIdentifier();
                        IDs.add(id);
                    }
                descToIdMap.put(desc, IDs);
                }
                SelectiveCacheInvalidationEvent sciEvent = new SelectiveCacheInvalidationEvent(sourceRepositoryPath,descToIdMap);
                sciEventList.add(sciEvent);
            }

            // A failure while sending the events is printed but does not fail the deployment.
            try {
                getSCIServerService().updateEvents(getDeploymentID(), sciEventList.toArray(new SelectiveCacheInvalidationEvent[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
	}

	/*
	 * Intended to update any Affected Repositories and Item Types to the passed in Status object if none were found previously
	 */
	 private void updateStatusWithAffectedTypes(Status pDeploymentStatus) throws DeploymentException{
		 // Add the affected SR's and item descriptors if not already added
		 // Try and resolve the SR's to their component Repository's AbsoluteName
		 if(pDeploymentStatus.getAffectedItemTypes().isEmpty() || pDeploymentStatus.getAffectedRepositories().isEmpty()) {
			 // This runs when either set is empty, and it walks all affected repositories, not
			 // only the missing ones.
			 DeploymentMetaData metaData=this.getDeploymentMetaData();
			 Collection<String> affectedRepositories = metaData.getAffectedRepositoryContainers();
			 Iterator  iter = affectedRepositories.iterator();
			 while(iter.hasNext()){
				 String sourceContainerPath = (String) iter.next();
				 Object sr = Nucleus.getGlobalNucleus().resolveName(sourceContainerPath);
				 Collection<String> affectedTypes = metaData.getAffectedTypes(sourceContainerPath);
				 pDeploymentStatus.addAffectedRepository(sourceContainerPath);
				 if(sr instanceof atg.adapter.secure.GenericSecuredRepository) {
					Repository gsr = ((GenericSecuredRepository)sr).getRepository();
					if(gsr!=null) {
						// The secured repository has already been recorded under its own path, and
						// its types were read with that path. Only the item types are keyed by the
						// underlying repository's absolute name. The cast requires that underlying
						// repository to be a GenericService.
						sourceContainerPath = ((GenericService)gsr).getAbsoluteName();
					}
				 }
				 Iterator innerIter = affectedTypes.iterator();
				 while(innerIter.hasNext()) {
					 String desc = (String) innerIter.next();
					 pDeploymentStatus.addAffectedItemType(sourceContainerPath,desc);
				 }
			 }
		 }
	 }

    /**
     * <p>The <code>DeploymentMetaData</code> is used to determine the set of 
     * affected item descriptors for a given deployment.</p>
     *
     * <p>The meta data is retrieved in the following master sequence:</p>
     *
     * <ol>
     *   <li>The set of deployment asset states are gathered via
     *       <code>Deployment.getDeploymentAssetStates(VersionContainerIncludeChecker)</code>.</li>
     *   <li>The affected item descriptors are collected via
     *       <code>Deployment.collectAffectedItems(Collection)</code>.</li>
     * </ol>
     *
     * @return a DeploymentMetaData object with the set of affected item 
     * descriptors.
     * @exception DeploymentException if an error occurrs.
     * @see #collectAffectedItems
     * @see atg.deployment.common.Status#getAffectedItemTypes
     */
	public DeploymentMetaData getDeploymentMetaData()
		throws DeploymentException
	{
		// The meta data is computed once and cached. If an exception is thrown, the cache stays
		// null and the next call tries again.
		if (mDeploymentMetaData == null)
        {
            try
            {
                Collection deploymentAssetStates = 
                    getDeploymentAssetStates(getVersionContainerIncludesChecker(false, false));
                DeploymentMetaData metaData = collectAffectedItems(deploymentAssetStates);
                
                if (isRevertDeployment()) 
                {
                    // The reversal happens before caching, so callers of a revert deployment
                    // always get the reversed data and it is never reversed twice.
                    metaData.reverse();
                }
                
                mDeploymentMetaData = metaData;
            }
            catch (VersionException ve) 
            {
                throw new DeploymentException(ve);
            }
            catch (RepositoryException re)
            {
                throw new DeploymentException(re);
            }
        }

		return mDeploymentMetaData;
    }

    /**
     * Iterate through the given collection of source asset states and
     * stuff all the affected item names into a repository name keyed
     * hash.
     * 
     * @param pSourceAssetStates a collection of the source asset objects
     * to find the item descriptors affected.
     * @return a DeploymentMetaData object with the set of affected item 
     * descriptors.
     * @exception DeploymentException if an error occurrs.
     */
    DeploymentMetaData collectAffectedItems (Collection pSourceAssetStates)
        throws DeploymentException, 
               RepositoryException,
               VersionException
    {
        DeploymentMetaData metaData = new DeploymentMetaDataImpl();
        
        getDeploymentServer().getVersionManager();
        
        Iterator i = pSourceAssetStates.iterator();
        
        while (i.hasNext())
        {
            DeploymentSourceAssetState as = (DeploymentSourceAssetState)i.next();

            TargetDeploymentOperation targetOperation = as.getTargetOperation();
            
            targetOperation.addToLocalDeploymentData(metaData);
        }
        
        return metaData;
    }

    /**
	 * forceStatus sets the Status state to input parameter.
     *
	 * @param pDeploymentStatus int - deployment status to set
	 *
	 * @see atg.deployment.common.Status for legal values
     */
	public void forceStatus(int pDeploymentStatus)
		throws DeploymentException
	{
		// set agents to pDeploymentStatus by forcing updates to their deployment status.
		Status deploymentStatus = getStatusForUpdate();
		// The deployment's own status is updated first. Then the agents get the same value through
		// the command table.
		StatusUtil.update(deploymentStatus, pDeploymentStatus);

		Hashtable agentStatus = new Hashtable();
		agentStatus.put("DPLY_CMD_SET_AGENT_STATUS", new Integer(pDeploymentStatus));

		setAgentStatus(agentStatus);
	}
	
	/**
	 * createPrerequisiteSnapshots create prerequisite snapshots.
	 * <ul><li>Deployment Snapshot
	 * <li>Project Snapshots</ul>
	 */
	protected void createPrerequisiteSnapshots()
		throws DeploymentException
	{
		// If Prerequsite Snapshots are already created,
		// do not attempt to create ever again.
		if (StatusUtil.isPrerequisiteSnapshotsCreated(mStatus)) return;

		Project[] projects = mServer.fetchProjects(getProjectIDs());

		if (mStatus.isDeploymentInitial())
		{
			try
			{
				initializeTarget(getCreateInitiator(), false);
				StatusUtil.initialDeployment(mStatus);
			}
			catch (DeploymentException de)
			{
				mStatus.setState(Status.ERROR_PREPARE);
				mStatus.setErrorMsgResourceKey("ERR_PREPARE_INIT_TARGET");
				mStatus.setErrorCausedByException(de);
				StatusUtil.update(mStatus);
				
				throw (de);
			}
			catch (Throwable t)
			{
				// ThreadDeath is rethrown untouched so a stopped thread is not turned into a
				// deployment error.
				if (t instanceof ThreadDeath)
					throw (ThreadDeath)t;
					
				mStatus.setState(Status.ERROR_PREPARE);
				mStatus.setErrorMsgResourceKey("ERR_PREPARE_INIT_TARGET");
				mStatus.setErrorCausedByException(t);
				StatusUtil.update(mStatus);
				
				ResourceUtil.exception(t, "ERR_PREPARE_INIT_TARGET");
			}
		}
		else
		{
			// The target is already initialized. Snapshots are marked created before the
			// exception, so a rerun returns at the first check instead of reaching this branch
			// again.
			if (mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget())
			{
				if (isLoggingWarning())
					logWarning("Initial deployment attempted on a target which is already initialized. Deployment will end without doing aything.");
				StatusUtil.prerequisiteSnapshotsCreated(mStatus);
				throw(new DeploymentException("This deployment must complete successfully even though nothing happened, sort of."));
			}
		}
				
		// These deployment types take no project snapshots but are still marked done. For an
		// initial deployment the target was already initialized above.
		if (mStatus.isDeploymentBack() ||
			mStatus.isDeploymentRevert() ||
			mStatus.isDeploymentInitial() ||
			mStatus.isDeploymentRollback())
		{
			if (isLoggingDebug()) logDebug("Not creating project snapshot since this is a " +
										   (mStatus.isDeploymentBack()     ? "BACK" :
											(mStatus.isDeploymentRevert()   ? "REVERT" :
											 (mStatus.isDeploymentInitial() ? "INITIAL" :
											  (mStatus.isDeploymentRollback() ? "ROLLBACK" : "")))) + " deployment.");
			StatusUtil.prerequisiteSnapshotsCreated(mStatus);
			return;
		}

		VersionManager versionManager = mServer.getVersionManager();

		TransactionDemarcation td = new TransactionDemarcation();
		TransactionManager tm = mServer.getTransactionManager();

		boolean success = false;
		try
		{
			try
			{
				td.begin(tm, TransactionDemarcation.REQUIRED);

				if (mStatus.isAbsoluteFullDeployment())
				{
					// acquire the checkin lock first
					try
					{
						long before = System.currentTimeMillis();
						// The checkin lock is taken before the full deployment snapshot is
						// created. Failure to get it ends preparation with an error state.
						versionManager.acquireCheckinLock(true);
						long after = System.currentTimeMillis();
						if (isLoggingDebug()) logDebug("Waited '"+(after-before)+"' milliseconds for checkin lock.");
					}
					catch (VersionException ex)
					{
						mStatus.setState(Status.ERROR_PREPARE);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}
					catch (TimeExceededException ex)
					{
						mStatus.setState(Status.ERROR_PREPARE);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}


					// attempt to create the Full Deployment Snapshot
					try
					{
						String snapshotName = getAbsoluteFullDeploymentSnapshotName(getTarget(), getDeploymentID());
						Snapshot ss = null;
						// Any snapshot left under this name by an earlier attempt of the same
						// deployment is removed first, so the create call always starts from a
						// free name.
						if ((ss = versionManager.getSnapshotByName(snapshotName))!=null)
						{
							versionManager.removeSnapshot(ss);
						}
						versionManager.createSnapshot(snapshotName);
					}
					catch (VersionException ex)
					{
						mStatus.setState(Status.ERROR_PREPARE);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}
				}

				if (getStatus().isDeploymentRevert() ||
					getStatus().isDeploymentRollback() ||
					getStatus().isDeploymentInitial() ||
					getStatus().isDeploymentBack())
				{
					// no prerequisite projects are added for these deployment types
				}
				else
				{
					Project[] deploymentProjects = mServer.fetchProjects(getProjectIDs());

					// Only here are prerequisite projects added. For back, revert, initial and
					// rollback deployments the projects fetched at the start are used unchanged.
					projects = addPrerequisiteProjects(deploymentProjects);	
				}

				if (projects !=null && projects.length > 0)
				{
					// Arrays.asList is backed by the array, so the sort reorders projects in
					// place. A null or empty array is left as it is.
					List asList = Arrays.asList(projects);
					Collections.sort(asList, new ProjectCheckinDateComparator(mServer));
					projects = (Project[])asList.toArray(new Project[0]);
				}

				// One-off deployments do not store their project IDs on the cluster status.
				if (!mStatus.isDeploymentOneOff())
				{
					mStatus.getClusterStatus().setDeploymentProjectIDs(toIDs(projects));
				}

				// The status, with the sorted project IDs, is saved before any project is changed.
				StatusUtil.update(mStatus);

				for (int jjj = 0; projects != null && jjj < projects.length; jjj++)
				{
					boolean markedDeployed = false;
					Project project = projects[jjj];

					Map statuses = project.getDeploymentStatuses();
					statuses.get(getTarget().getID());

					markedDeployed = Utils.isMarkedDeployed(project,
															getTarget());

					if (project.isCheckedIn())
					{
						Map depSnapshots = project.getDeploymentSnapshots();
						Object object = depSnapshots.get(getTarget().getID());

						// A snapshot is only made once per project and target. Projects that
						// already have one, or are marked deployed, are skipped, so a resumed
						// deployment does not redo them.
						if ((object == null) && !markedDeployed)
						{
							try
							{
								if (isLoggingDebug()) logDebug("Creating deployment snapshot for project: ID: "+project.getId()+"' Name: '"+project.getDisplayName());
								Snapshot snapshot = getTarget().createOrGetDeploymentSnapshot(versionManager, project);
								project.updateDeploymentSnapshots(getTarget().getID(), snapshot.getID());
								project.updateDeploymentTimes(getTarget().getID(), new Timestamp(System.currentTimeMillis()));
								project.updateDeploymentIds(getTarget().getID(), getDeploymentID());

								if (isLoggingDebug()) logDebug("Created snapshot: ID: '"+snapshot.getID()+"' Name: '"+snapshot.getName()+" for project ID: "+project.getId()+"' Name: '"+project.getDisplayName());
								
								StatusUtil.projectDeploymentSnapshotCreated(mStatus);
							}
							catch (VersionException e)
							{
								mStatus.setState(Status.ERROR_PREPARE);
								mStatus.setErrorMsgResourceKey("ERR_PREPARE_CREATING_PROJECT_SNAPSHOT");
								mStatus.setErrorCausedByException(e);
								StatusUtil.update(mStatus);
								
								throw new DeploymentException(e);
							}
						}
					}
					else
					{
						// Projects that are not checked in get no snapshot, but their time and
						// deployment ID for this target are still recorded unless they are marked
						// deployed.
						if (!markedDeployed)
						{
							project.updateDeploymentTimes(getTarget().getID(), new Timestamp(System.currentTimeMillis()));
							project.updateDeploymentIds(getTarget().getID(), getDeploymentID());
						}
					}
				}
				
				// This uses the same name as the earlier full deployment snapshot. That snapshot
				// is removed and taken again, now after the project snapshots above have been
				// created.
				if (mStatus.isAbsoluteFullDeployment())
				{
					// attempt to create the Full Deployment Snapshot
					try
					{
						String snapshotName = getAbsoluteFullDeploymentSnapshotName(getTarget(), getDeploymentID());
						Snapshot ss = null;
						if ((ss = versionManager.getSnapshotByName(snapshotName))!=null)
						{
							versionManager.removeSnapshot(ss);
						}
						versionManager.createSnapshot(snapshotName);
					}
					catch (VersionException ex)
					{
						mStatus.setState(Status.ERROR_PREPARE);
						mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT");
						mStatus.setErrorCausedByException(ex);
						StatusUtil.update(mStatus);
						
						throw new DeploymentException(ex);
					}
				}
			}
			catch (TransactionDemarcationException ex)
			{
				mStatus.setState(Status.ERROR_PREPARE);
				mStatus.setErrorMsgResourceArguments(getTarget().getName());
				mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
				mStatus.setErrorCausedByException(ex);
				StatusUtil.update(mStatus);
				
				throw new DeploymentException(ex);
			}
		}
		catch (Throwable e)
		{
			// roll back the transaction before passing the failure on
			try
			{
				// The success flag is still false here, so the transaction is rolled back. A
				// failure of the rollback itself is only recorded and logged. The original
				// throwable is always the one passed on.
				td.end(!success);
			}
			catch (TransactionDemarcationException ex)
			{
				success = false;
				mStatus.setState(Status.ERROR_PREPARE);
				mStatus.setErrorMsgResourceArguments(getTarget().getName());
				mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
				mStatus.setErrorCausedByException(ex);
				StatusUtil.update(mStatus);
				
				if (mServer.isLoggingError()) mServer.logError(ResourceUtil.format(RConstants.ERR_TXN_ERROR_PREPARING_DEPLOYMENT, mTarget.getName()));
			}
			throw e;
		}

		try
		{
			// Setting success before end(!success) makes this call commit rather than roll back.
			// If the commit fails, success goes back to false and the snapshots are not marked
			// created, so a later run repeats this work. The failure is recorded on the status but
			// not thrown.
			success = true;
			td.end(!success);
		}
		catch (TransactionDemarcationException ex)
		{
			success = false;
			mStatus.setState(Status.ERROR_PREPARE);
			mStatus.setErrorMsgResourceArguments(getTarget().getName());
			mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
			mStatus.setErrorCausedByException(ex);
			StatusUtil.update(mStatus);
			
			if (mServer.isLoggingError()) mServer.logError(ResourceUtil.format(RConstants.ERR_TXN_ERROR_PREPARING_DEPLOYMENT, mTarget.getName()));
		}

		if (success) StatusUtil.prerequisiteSnapshotsCreated(mStatus);
	}

	/**
	 * forceBegin performs the pending graduate in the Deployment Queue.
	 * forceBegin relies on the PendingDeployment to exist.
	 */
	void forceBegin()
		throws DeploymentException
	{
		// Calling this again in that state does nothing. Only the two states checked below may
		// graduate, and only while the target has no current deployment.
		if (mStatus.getState() == Status.IDLE)
			return;

		if ((mStatus.getState() == Status.WAITING_QUEUED) ||
			(mStatus.getState() == Status.WAITING_SCHEDULED))
		{
			if (getTarget().getCurrentDeployment() != null)
				ResourceUtil.exception("DEP_ERR_CURRENT_EXISTS", getDeploymentID(), mTarget.getName());
		}
		else
		{
			ResourceUtil.exception("DEP_ERR_ALREADY_STARTED", getDeploymentID(), mTarget.getName());
		}

		try
		{
			GraduateToCurrentAction action = new GraduateToCurrentAction(mServer, getTarget(), mPendingDeployment);
			// The graduate runs as the publishing super admin. Any exception it raises is reported
			// as a force graduate error.
			mServer.getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(), mTarget, action);
		}
		catch (Exception e)
		{
			ResourceUtil.exception(e, "DEP_ERR_FORCE_GRADUATE", getDeploymentID(), getTarget().getName());
		}
	}

	/**
	 * startDeployment starts the deployment in a separate thread.
	 */
	void startDeployment()
		throws DeploymentException
	{
		if (isLoggingDebug()) logDebug("Deployment.startDeployment()");

		initializeAccessibleLists();

		mStop = false;
		mStatus.setDeploymentStopInitiator(null);
		
		// The begin timestamp is kept on resume and on rollback, while the last begin timestamp is
		// always refreshed.
		if (!mResume)
			if (!mStatus.isDeploymentRollback())
				mStatus.setDeploymentBeginTimestamp(System.currentTimeMillis());

		mStatus.setDeploymentLastBeginTimestamp(System.currentTimeMillis());

		try
		{
			// The target is locked before the thread starts and unlocked again if locking or
			// starting fails.
			lockTarget();
			mThread = new Thread(this);
			// The new thread inherits this thread's priority. The configured delta must keep the
			// sum within Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, or setPriority throws
			// IllegalArgumentException.
			mThread.setPriority(mThread.getPriority() + mServer.getDeploymentThreadPriorityDelta());
			mThread.start();
		}
		catch (DeploymentException de)
		{
			unlockTarget();
			throw(de);
		}
		catch (EventInterruptException eie)
		{
			unlockTarget();
			// The interrupt writes its error onto the status, and that key and those arguments are
			// then used to report it.
			eie.handleInterrupt(mStatus);
			ResourceUtil.exception(eie, mStatus.getErrorMsgResourceKey(), mStatus.getErrorMsgResourceArguments());
		}
	}

	/**
	 * Checks the request against the target before the deployment runs. Each failed check sets
	 * state 3, saves the status with an error key and reports that key.
	 */
	void verifyParameters()
		throws DeploymentException
	{
		if (isLoggingDebug()) logDebug("Deployment.verifyParameters()");

		if (mStatus.isDeploymentOneOff())
		{
			if (!getTarget().isOneOff())
			{
				mStatus.setState(Status.ERROR);
				mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE");
				mStatus.setErrorMsgResourceArguments(getDeploymentID(), getTarget().getName());
				StatusUtil.update(mStatus);
				ResourceUtil.exception("DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE",
										getDeploymentID(), getTarget().getName());
			}
			if (isLoggingDebug())
				logDebug("A one off deployment is being attempted to Target: "+getTarget().getName());
			// A one-off deployment is only checked against the target type. None of the checks
			// below apply to it.
			return;
		}

		// A revert needs exactly one project, and a null ID array counts as zero.
		if (mStatus.isDeploymentRevert() && ((getProjectIDs() == null) || (getProjectIDs().length != 1)))
		{
			boolean projectsNone = ((getProjectIDs() == null) || (getProjectIDs().length == 0));
			
			if (isLoggingDebug())
			{
				logDebug("A revert deployment must have one and only one project. "+(projectsNone ? "None" : getProjectIDs().length + " ")+" found. Ending with error.");
			}

			mStatus.setState(Status.ERROR);
			mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT");
			String noOrProjects = (projectsNone ? "0" : getProjectIDs().length+"");
			mStatus.setErrorMsgResourceArguments(getDeploymentID(), noOrProjects);
			StatusUtil.update(mStatus);
			
			ResourceUtil.exception("DEP_ERR_INVALID_REVERT", getDeploymentID(), noOrProjects);
		}

		if (mStatus.isDeploymentBack() && ((getProjectIDs() == null) || (getProjectIDs().length != 1)))
		{
			if (isLoggingDebug())
			{
				if ((getProjectIDs() == null) || (getProjectIDs().length == 0))
				{
					logDebug("A back deployment must have one and only one project. None found. Ending with error.");
				}
				else
				{
					logDebug("A back deployment must have one and only one project. More than one found. Ending with error.");
				}
			}

			mStatus.setState(Status.ERROR);
			mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS");
			mStatus.setErrorMsgResourceArguments(getDeploymentID());
			StatusUtil.update(mStatus);
			ResourceUtil.exception("DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS", getDeploymentID());
		}

		Project[] projects = this.mServer.fetchProjects(getProjectIDs());
		
		// This loop only runs for revert deployments. Any checked-in project rejects the revert.
		for (int iii = 0; (projects != null) && (mStatus.isDeploymentRevert()) && (iii < projects.length); iii++)
		{
			if (projects[iii].isCheckedIn())
			{
				if (isLoggingDebug()) logDebug("A revert deployment can not contain a checked in project. Ending with error.");
				
				mStatus.setState(Status.ERROR);
				mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT_PROJECT");
				mStatus.setErrorMsgResourceArguments(getDeploymentID());
				StatusUtil.update(mStatus);
				ResourceUtil.exception("DEP_ERR_INVALID_REVERT_PROJECT", getDeploymentID());
			}
		}

		if (mStatus.isDeploymentRevert() && mStatus.isDeploymentFull())
		{
			if (isLoggingDebug()) logDebug("A revert deployment cannot be a full deployment. Ending with error.");
			
			mStatus.setState(Status.ERROR);
			mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT_FULL");
			mStatus.setErrorMsgResourceArguments(getDeploymentID());
			StatusUtil.update(mStatus);
			ResourceUtil.exception("DEP_ERR_INVALID_REVERT_FULL", getDeploymentID());
		}

		// A rollback is exempt from this check on switchable targets.
		if (!mStatus.isDeploymentRollback() && (getMode() == 10) && (mTarget.getStatus().isSwitchable()))
		{
			if (isLoggingDebug()) logDebug("Cannot do an online deployment to a switch configured target. This is only possible if a deployment was stopped in the middle target "+mTarget.getName()+" was reconfigured for switch deployment and deployment was resumed.");
			
			mStatus.setState(Status.ERROR);
			mStatus.setErrorMsgResourceKey("ONLINE_NOT_ON_SWITCH");
			mStatus.setErrorMsgResourceArguments(mTarget.getName());
			StatusUtil.update(mStatus);
			ResourceUtil.exception("ONLINE_NOT_ON_SWITCH", mTarget.getName());
		}

		if (mStatus.isDeploymentBack())
		{
			if (isLoggingDebug()) logDebug("mStatus.isDeploymentBack() = true");

			// A back deployment also requires the target to report itself back deployable.
			if (!getTarget().isBackDeployable())
			{
				mStatus.setState(Status.ERROR);
				mStatus.setErrorMsgResourceKey("CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST");
				mStatus.setErrorMsgResourceArguments(mTarget.getName());
				StatusUtil.update(mStatus);
				ResourceUtil.exception("CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST", mTarget.getName());
			}
		}
	}

  //-------------------------------------
  /**
   * Read the snapshot currently installed on the target.
   */
  void readTargetSnapshot()
    throws DeploymentException
  {
    // The snapshot is read only once. A null result is left null, so a later call tries again and
    // verifyIncrementalAllowed can also look it up.
    if (mTargetInstalledSnapshot == null) {

      if (isLoggingDebug()) {
        logDebug("mTargetInstalledSnapshot == null");
      }

      // Read the current snapshot ID of the target
      String targetSnapshotID = null;
      // A resumed or rollback deployment first uses the snapshot ID stored in its status, so it
      // works against the snapshot recorded earlier. Otherwise, or when no ID was stored, the
      // target's currently deployed snapshot is used.
      if (mResume || mStatus.isDeploymentRollback()) {
        targetSnapshotID = mStatus.getTargetSnapshotID();
      }
      if (targetSnapshotID == null)
        targetSnapshotID = mTarget.getStatus().getDeployedSnapshot();


      if (targetSnapshotID != null) {

        if (isLoggingDebug()) {
          logDebug("targetSnapshotID != null");
        }

        try {

          // The snapshot found must contain the target ID somewhere in its name. For example,
          // target ID "prod" accepts the name "prod_42" and rejects "stage_42". The status is set
          // to state 3 and saved before the error is raised.
          Snapshot targetSnapshot = mServer.getVersionManager().getSnapshotByID(targetSnapshotID);


          // check to make sure the snapshot is valid for the target

          if ((targetSnapshot!=null)&&(!targetSnapshot.getName().contains(mTarget.getID()))){
                                // fail deployment because snapshot is not valid for this target configuration
                                mStatus.setState(Status.ERROR);
                                mStatus.setErrorMsgResourceKey("ERR_INVALID_SNAPSHOT_ID");
                                mStatus.setErrorMsgResourceArguments(targetSnapshot.getID(),mTarget.getName());
                                StatusUtil.update(mStatus);

                                ResourceUtil.exception("ERR_INVALID_SNAPSHOT_ID",targetSnapshot.getID(),mTarget.getName());
                }


          // Cached even when null; nothing below treats a null snapshot as an error.
          mTargetInstalledSnapshot = targetSnapshot;
          if (mTargetInstalledSnapshot != null) {

            if (isLoggingDebug()) {
              logDebug("mTargetSnapshot != null, mTargetSnapshot.ID="
                       + mTargetInstalledSnapshot.getID() +
                       " mTargetSnapshot.Name=" +
                       mTargetInstalledSnapshot.getName());
            }

            // Only the first ID is stored, so a later resume or rollback reads the same snapshot
            // even if the target's deployed snapshot has changed since.
            if (mStatus.getTargetSnapshotID() == null) {
              mStatus.setTargetSnapshotID(targetSnapshotID);
              StatusUtil.update(mStatus);
            }


          } else {
            // An unknown snapshot is only logged here. The field stays null, and
            // verifyIncrementalAllowed decides whether that fails the deployment or upgrades it to
            // full.
            if (isLoggingDebug())
              logDebug("Snapshot with ID='" + targetSnapshotID +
                       "' could not be found in the version manager.");

            if (mServer.isLoggingInfo())
                mServer.logInfo(ResourceUtil.
                format(RConstants.UNKNOWN_TARGET_SNAPSHOT,
                       targetSnapshotID,
                       mTarget.getName()));

          }
        }

        catch (VersionException ve) {
          // The VersionException is logged and not rethrown, so the deployment goes on with no
          // installed snapshot.
          if (isLoggingDebug())
            logDebug("VersionException. Error reading snapshot. Deployment may end in error.");

          if (mServer.isLoggingInfo())
            mServer.logInfo(ResourceUtil.
            format(RConstants.UNKNOWN_TARGET_SNAPSHOT,
            targetSnapshotID,
            mTarget.getName()), ve);
        }
      }
      else {
        //no snapshot available.
        if (mServer.isLoggingDebug()){
          mServer.logDebug("Target snapshot could not be read.");
        }
      }
    }
  }


  /**
   * Two rules skip the first apply phase: the resume rule below, and a recorded last completed
   * stage of 10 or more. For example, stage 9 runs it and stage 10 skips it.
   */
  boolean runFirstApplyPhase(){
    Status deploymentStatus = getStatusForUpdate();
    boolean runFirstApply = true;
    // skip the first apply phase when resuming a deployment that was already switched (and is not a rollback)
    if(runFirstApply && isResume() && !deploymentStatus.isDeploymentRollback() &&
        deploymentStatus.isDeploymentSwitched()) {
      runFirstApply = false;
    }
    if(runFirstApply && (deploymentStatus.getLastCompletedStage() >= Status.FIRST_APPLY_STAGE)){
      runFirstApply = false;
    }
    mLogger.logDebug("Run first apply phase: " +runFirstApply);
    return runFirstApply;
  }
  /**
   * Runs only in mode 11. It is skipped for a rollback that was never switched, and once the last
   * completed stage has reached 20.
   */
  boolean runSecondApplyPhase(){
    Status deploymentStatus = getStatusForUpdate();
    boolean runSecondApply = true;
    if(getMode() != 11)
      runSecondApply = false;
    if(runSecondApply && getMode() == 11 &&
        deploymentStatus.isDeploymentRollback() && !deploymentStatus.isDeploymentSwitched())
      runSecondApply = false;
    if(runSecondApply && (deploymentStatus.getLastCompletedStage() >= Status.SECOND_APPLY_STAGE)){
      runSecondApply = false;
    }
    mLogger.logDebug("Run second apply phase: " +runSecondApply);

    return runSecondApply;
  }

  /**
   * Switch CA datasources and/or verify that LiveDatasourceName is consistent across
   * all switchable datasources.
   */
  public void switchLocalDataSources(boolean pShouldSwitch, boolean pShouldVerify)
    throws DeploymentException{
       // Mode 10 returns before anything is read, so neither switching nor verifying happens.
       if (getMode() == 10){
         mLogger.logDebug("Target not configured for switch. Skipping switchable datasource verification.");
         return;
       }//end if mode 10

        Status deploymentStatus =getStatusForUpdate();

        List switchables = getSwitchableDataSources();
        // An empty list is only logged. The loops below then do nothing, but a switch still sends
        // the remote request.
        if(switchables == null || switchables.isEmpty())
          mLogger.logDebug("No switchable CA datasources configured.");

        try{//Begin outer try block
        if (pShouldSwitch){//Begin outer if-switch
            mLogger.logDebug("Switch switchable CA datasources:");
            mLogger.logDebug("  isDeploymentRollback(): " + deploymentStatus.isDeploymentRollback());

            String targetLive = getTargetLiveDataStoreName();
            mLogger.logDebug("  Current Target live datasource name: " + targetLive);

            // Mode 10 has already returned, so a null here comes from having no accessible agents.
            // It fails with state 704 before any datasource is touched.
            if(targetLive == null){
              deploymentStatus.setState(Status.ERROR_APPLY);
              deploymentStatus.setErrorMsgResourceKey("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE");
              deploymentStatus.setErrorMsgResourceArguments(getTarget().getName(), "null");
              StatusUtil.update(deploymentStatus);

              ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE", getTarget().getName(), "null");
            }

            Iterator sItr = switchables.iterator();
            while(sItr.hasNext()){//Begin inner while

              Switchable s = (Switchable) sItr.next();
              String dsName = logSwitchable(s);
              // Every CA datasource must have the target live name as either its live or its
              // staging name. Otherwise the whole switch fails.
              verifyTargetLiveDataStoreName(targetLive, s);

              // only switch when the CA live datasource still matches the target live one;
              // otherwise the live and staging names have already been swapped

                if(s.getLiveDataStoreName().equals(targetLive)){//Begin inner switch
                  mLogger.logDebug("    The current CA live datasource is not pointing at the Target offline datasource");
                  mLogger.logDebug("    Switching CA datasource : " + dsName);

                  s.prepareSwitch();
                  s.performSwitch();

                  mLogger.logDebug("    Pop! CA datasource switched.");
                  logSwitchable(s);
                }//end inner switch
                else{//this is in case the switches overlap
                  mLogger.logDebug("    The current CA live datasource is pointing at the Target offline datasource. No CA switch necessary.");
                }


            }//end inner while

            // Remote servers are asked to switch only after every local datasource has been
            // handled, and with the same target live name.
            Target t = getTarget();
            Map destinationRepositories = t.getDestinations();
            Collection targetRepos = destinationRepositories.values();
            if (mPublishingRMIService != null) {
               mPublishingRMIService.requestSwitchRemoteDataSources(targetLive, targetRepos);
            }else {
              // With no RMI service the local switch still stands, and only a warning is logged.
              mLogger.logWarning("The PublishingRMIService may not have been properly configured. Datasources in the remote servers of the DAF deployment cluster may not have have been switched.");
            }
            mLogger.logDebug("Switchable CA datasources switched.");


        }//End outer if-switch


        if (pShouldVerify){//Begin outer if-verify
            mLogger.logDebug("Verify switchable CA datasources:");

            String targetLive = getTargetLiveDataStoreName();
            mLogger.logDebug("  Current Target live datasource name: " + targetLive);

            if(targetLive == null){
              deploymentStatus.setState(Status.ERROR_APPLY);
              deploymentStatus.setErrorMsgResourceKey("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE");
              deploymentStatus.setErrorMsgResourceArguments(getTarget().getName(), "null");
              StatusUtil.update(deploymentStatus);

              ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE", getTarget().getName(), "null");
            }

            // After a switch, no CA datasource may still report the target live name as its own
            // live name. One that does was not switched and fails with PUB_AGENT_SWITCH_MISMATCH.
            Iterator sItr = switchables.iterator();
            while(sItr.hasNext()){//Begin inner while
              Switchable s = (Switchable) sItr.next();
              logSwitchable(s);
              verifyTargetLiveDataStoreName(targetLive, s);

              //Agent still hasnt been switched.
              if(targetLive != null && targetLive.equals(s.getLiveDataStoreName())){
                deploymentStatus.setState(Status.ERROR_APPLY);
                deploymentStatus.setErrorMsgResourceKey("PUB_AGENT_SWITCH_MISMATCH");
                deploymentStatus.setErrorMsgResourceArguments(getTarget().getName(), s.getLiveDataStoreName(), targetLive);
                StatusUtil.update(deploymentStatus);

                ResourceUtil.exception("PUB_AGENT_SWITCH_MISMATCH", getTarget().getName(), s.getLiveDataStoreName(), targetLive);
              }
            }//end inner while
            mLogger.logDebug("Switchable CA datasources verified.");

        }//end outer if-verify
        }//End outer try block
        catch(PublishingRemoteException pre) {
          // Remote failures get their own resource key. Any other exception is recorded with state
          // 704 and reported as AGENT_ERR_SWITCHING.
          deploymentStatus.setState(Status.ERROR_APPLY);
          deploymentStatus.setErrorCausedByException(pre);
          deploymentStatus.setErrorMsgResourceKey("ERROR_SWITCHING_REMOTE_CA_SERVER");
          StatusUtil.update(deploymentStatus);
          throw new DeploymentException(pre.getMessage(),pre);
        } catch(Exception e){
          deploymentStatus.setState(Status.ERROR_APPLY);
          deploymentStatus.setErrorCausedByException(e);
          StatusUtil.update(deploymentStatus);
          ResourceUtil.exception(e, "AGENT_ERR_SWITCHING");
        }


    }//End method

     /**
     * Invalidates the caches of the destination repositories affected by this
     * deployment, and reloads dynamic types and properties where they changed.
     * Errors are logged and not thrown.
     */
    public void invalidateDestinationRepositoryCaches() {

      try {

        // get the target repositories
        Target target = getTarget();
        Map destinations = target.getDestinations();
        if (destinations == null) {
          return;
        }

        // determine if data will result in dynamic types or dynamic properties
        Status deploymentStatus = getStatusForUpdate();
        boolean dynamicTypeChanges = false;
        boolean dynamicPropertyChanges = false;
        // Values are sets of item type names. They are merged across all keys, and the two dynamic
        // type names below turn on the reload step.
        Map affectedItemTypes = deploymentStatus.getAffectedItemTypes();
        if (affectedItemTypes != null) {
          Collection<Set> itemTypeNameSetCollection = affectedItemTypes.values();
          if (itemTypeNameSetCollection != null) {
            Collection<String> affectedItemTypeNames = new HashSet<String>();
            for (Set itemTypeNameSet : itemTypeNameSetCollection) {
              affectedItemTypeNames.addAll(itemTypeNameSet);
            }
            if (affectedItemTypeNames.contains("das_gsa_dynamic_type")) {
              dynamicTypeChanges = true;
            }
            if (affectedItemTypeNames.contains("das_gsa_dynamic_prop")) {
              dynamicPropertyChanges = true;
            }
          }
        }

        // determine which source repositories had content changes
        // (only looking at ones affected by the deployment of this target),
        // then determine the destination and perform an invalidate caches on those destinations
        List affectedRepositories = (List) deploymentStatus.getAssetDestinations().get("REPOSITORY");
        Iterator i = affectedRepositories.iterator();
        while (i.hasNext()) {
          // get the affected source
          String affectedSource = (String) i.next();
          // get the mapping to the target repository
          Set<Map.Entry> entries = destinations.entrySet();
          for (Map.Entry entry : entries) {
            String src = (String) entry.getKey();
            // A key may name a secured wrapper. Its underlying repository's absolute name is
            // compared instead, so such a mapping matches a source recorded under that name.
            Object srcRepo = Nucleus.getGlobalNucleus().resolveName(src);
            if (srcRepo instanceof GenericSecuredRepository) {
              Repository gsr = ((GenericSecuredRepository)srcRepo).getRepository();
              if (gsr != null) {
                src = ((GenericService)gsr).getAbsoluteName();
              }
            }
            // check if changes occurred in this source
            if (affectedSource.equals(src)) {
              String affectedTargetRepo = (String) entry.getValue();
              // if we have a non-null target
              if (affectedTargetRepo != null) {
                // get the target component
                Object targetRepo = Nucleus.getGlobalNucleus().resolveName(affectedTargetRepo);
                if (targetRepo != null) {
                  // invalidate caches
                  if (targetRepo instanceof GSARepository) {
                    ((GSARepository)targetRepo).invalidateCaches();
                    // Only the first matching GSARepository for this source is invalidated.
                    // Matches that are not GSA repositories let the search go on.
                    break;
                  }
                }
              }
            }
          }
        }

        // if dynamic types or properties are going to change then must halt and reload affected repositories
        if (dynamicTypeChanges || dynamicPropertyChanges) {
          // Holds only the repositories actually reloaded, and this is what is sent to the remote
          // servers.
          Set<String> repositoriesReloaded = new HashSet<String>();
          Set keySet = destinations.keySet();
          Iterator itr = keySet.iterator();
          while (itr.hasNext()) {
            String srcRepoPath = (String) itr.next();
            String tgtRepoPath = (String) destinations.get(srcRepoPath);
            GSARepository tgtRepo = (GSARepository) Nucleus.getGlobalNucleus().resolveName(tgtRepoPath);

            if (tgtRepo == null) {
              if (isLoggingError()) {
                logError("Please check the configuration. The target repository component was not found for the mapping:  src-: " + srcRepoPath + " target-: " + tgtRepoPath);
              }
              ResourceUtil.exception(RConstants.NO_TRGT_FOUND_IN_MAPPING,srcRepoPath, tgtRepoPath);
            }
            else {
              // A repository is reloaded only where the deployment touched that kind of dynamic
              // data and the repository has it enabled. Each is halted before it is loaded.
              if (dynamicTypeChanges && tgtRepo.getDynamicTypesEnabled()) {
                if (isLoggingDebug()) {
                  logDebug("Reloading dynamic types on destination repository '" + tgtRepoPath + "'");
                }
                tgtRepo.haltDynamicTypes();
                tgtRepo.loadDynamicTypes();
                repositoriesReloaded.add(tgtRepoPath);
              }
              if (dynamicPropertyChanges && tgtRepo.getDynamicPropertiesEnabled()) {
                if (isLoggingDebug()) {
                  logDebug("Reloading dynamic properties on destination repository '" + tgtRepoPath + "'");
                }
                tgtRepo.haltDynamicProperties();
                tgtRepo.loadDynamicProperties();
                repositoriesReloaded.add(tgtRepoPath);
              }
            }
          }
          if (mPublishingRMIService != null) {
            mPublishingRMIService.requestReloadDynamicTypesAndProperties(repositoriesReloaded, dynamicTypeChanges, dynamicPropertyChanges);
          }else{
            mLogger.logWarning("The PublishingRMIService may not have been properly configured. Dynamic Types/Properties in the remote servers of the DAF deployment cluster may not have have been reloaded.");
          }
        }
      }
      catch (Throwable t) {
        // Throwable is caught, so errors here, including missing target components, are logged and
        // never leave this method.
        if (mLogger.isLoggingError()) {
          mLogger.logError(ResourceUtil.format("ERROR_DURING_CACHE_INVALIDATION"), t);
        }
      }
    }


  private String logSwitchable(Switchable pSwitchableDatastore){
    // log the name of the datasource first, in case reading its datastore names fails
    String dsName; 
    if (pSwitchableDatastore instanceof GenericService) {
      dsName = ((GenericService)pSwitchableDatastore).getAbsoluteName();
    }else {
      dsName = pSwitchableDatastore.toString();
    }
    mLogger.logDebug("  CA switching datasource: " + dsName);
    mLogger.logDebug("    Current live datasource name: " + pSwitchableDatastore.getLiveDataStoreName());
    mLogger.logDebug("    Current offline datasource name: " + pSwitchableDatastore.getStagingDataStoreName());
    return dsName;
  }
  private void verifyTargetLiveDataStoreName(String pTargetLive, Switchable pSwitchableDatastore)
    throws  DeploymentException{


    // Passes when the target live name equals either name. For example, with live A and staging B,
    // a target of A or B passes and C fails. A null target name never matches.
    if(!pSwitchableDatastore.getLiveDataStoreName().equals(pTargetLive) && !pSwitchableDatastore.getStagingDataStoreName().equals(pTargetLive)){
      Status deploymentStatus = getStatusForUpdate();
              deploymentStatus.setState(Status.ERROR_APPLY);
              deploymentStatus.setErrorMsgResourceKey("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE");
              deploymentStatus.setErrorMsgResourceArguments(getTarget().getName(), pTargetLive);
              StatusUtil.update(deploymentStatus);

              ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE", getTarget().getName(), pTargetLive);
    }
  }
  /**
   * Get the target's expected live datasource name.
   * We get this from an agent-- and ensure that all accessible agents are reporting
   * the same live datasource
   *
   * @return Target's Live datasource name
   */
  public String getTargetLiveDataStoreName() throws DeploymentException
  {

    // With deployment mode 10 there is no live name, and agents are not consulted.
    if(getStatus().getDeploymentMode() == 10)
      return null;

    AgentRef[] agents = getAccessibleAgents();
    String targetLive = null;
    // No accessible agents returns null with a warning rather than an error. Callers then fail on
    // the null.
    if ( (agents == null) || (agents.length <= 0) ) {
      // There is no way for us to tell what the TargetLiveDataSourceName is because no agents are accessible
      mLogger.logWarning("There were no accessible agents during this switch configured deployment. getTargetLiveDataStoreName() returning null.");
      return null;
    }

    for (int aItr=0; aItr<agents.length; aItr++){

      Status agentStatus = agents[aItr].getCurrentStatus();
      // Only the first entry of each agent's live datastores is compared, and agents reporting
      // none are skipped. For example, [A], none and [A] give A, while [A] and [B] fail.
      if(agentStatus.getLiveDatastores() != null){
        if(targetLive == null){
          targetLive = agentStatus.getLiveDatastores()[0];
        }else{
          // all agents must report the same live datasource
          if(!targetLive.equals(agentStatus.getLiveDatastores()[0])){
            ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE", getTarget().getName(), agentStatus.getLiveDatastores()[0]);
          }
        }
      }
    }
    // Agents were reachable but none reported a live datasource. Unlike the no-agents case, this
    // is an error.
    if(targetLive == null){
        ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE", getTarget().getName(), "null");
    }
    return targetLive;
  }


  /**
   * Get all switchable datasources for this deployment target.
   * Will return an empty list if there are no switchable datasources.
   */
  public List getSwitchableDataSources() throws DeploymentException
  {
    List s = new ArrayList();

    Target t = getTarget();
    Map destinationRepositories = t.getDestinations();
    Collection targetRepos = destinationRepositories.values();


    Iterator i = targetRepos.iterator();
    while(i.hasNext()){


      String targetPath = (String)i.next();
      GSARepository gsa = (GSARepository) Nucleus.getGlobalNucleus().resolveName(targetPath);


      if (gsa != null){
        DataSource ds = gsa.getDataSource();

       // Repositories sharing one datasource add it only once, so each is switched only once.
       if ( (ds instanceof Switchable ) && !s.contains(ds) ){
            s.add(ds);
       }
      }else{
        // An unresolved repository is skipped with a warning instead of failing the deployment.
        logWarning("Unable to resolve repository by name: " + targetPath + " repository will be skipped for deployment.");
      }
    }
    return s;
  }

  /**
   * Verifies that this deployment should be allowed to run
   * in incremental deployment mode for the target.  Throws an exception
   * if it can be determined that incremental deployment is not a
   * viable option.
   *
   * @return true if the deployment type field was upgraded from
   *  incremental to full.
   */
  protected boolean verifyIncrementalAllowed()
      throws DeploymentException
  {
    // Returns false in every case except the auto-upgrade below.
    boolean upgradedToFull = false;

    // Deployment type may have been converted to one-off already
    // Therefore we don't need to do any checks
    if (mStatus.isDeploymentOneOff())
      return upgradedToFull;

    // for rollbacks, do nothing - we trust that the previous deployment
    // was a success
    //
    // for full deployments, we don't care that much about whether
    // the current snapshot is known - it doesn't matter whether it
    // was already deployed or not we just deploy whatever is there
    //
    // for initial deployments we assume the snapshot is unknown, therefore
    // disabling checks because we know immediately it cannot be incremental
    //
    // this if check is to maintain readability.
    if ((mStatus.isDeploymentRollback()) ||
        (mTargetInstalledSnapshot != null) ||
        (mStatus.isDeploymentFull()) ||
        (mStatus.isDeploymentInitial())) {
      ;
    } else {
      // Reads the target's deployed snapshot directly and ignores any ID stored in the status.
      String targetSnapshotID = mTarget.getStatus().getDeployedSnapshot();
      if (targetSnapshotID != null) {

        try {
          mTargetInstalledSnapshot = mServer.getVersionManager().getSnapshotByID(targetSnapshotID);
          // A missing snapshot fails here only when auto-upgrade is off. When it is on, control
          // falls through to the upgrade below.
          if (mTargetInstalledSnapshot == null &&
                    !mServer.getAutoUpgradeIncrementalDeployments()) {
            mStatus.setState(Status.ERROR);
            mStatus.setErrorMsgResourceKey("UNKNOWN_TARGET_SNAPSHOT");
            mStatus.setErrorMsgResourceArguments(targetSnapshotID,
                      mTarget.getName());
            StatusUtil.update(mStatus);
            ResourceUtil.exception("UNKNOWN_TARGET_SNAPSHOT", targetSnapshotID,
                    mTarget.getName());
          }
        }
        catch (VersionException ve) {
          // The same rule applies to a lookup error. With auto-upgrade on, it is ignored and the
          // deployment is upgraded below.
          if (!mServer.getAutoUpgradeIncrementalDeployments()) {
            mStatus.setState(Status.ERROR);
            mStatus.setErrorMsgResourceKey("UNKNOWN_TARGET_SNAPSHOT");
            mStatus.setErrorMsgResourceArguments(targetSnapshotID,
                      mTarget.getName());
            mStatus.setErrorCausedByException(ve);
            StatusUtil.update(mStatus);
            ResourceUtil.exception(ve, "UNKNOWN_TARGET_SNAPSHOT",
                    targetSnapshotID, mTarget.getName());
          }
        }
      }
      if (mTargetInstalledSnapshot == null) {
        if (mServer.getAutoUpgradeIncrementalDeployments()) {
          // We can "upgrade" the deployment to full.
          mStatus.setDeploymentType(1);
          upgradedToFull = true;
        }
        else if (mPendingDeployment.getType() != PendingDeploymentType.getInitializeTarget()) {
          mStatus.setState(Status.ERROR);
          mStatus.setErrorMsgResourceKey("NOT_INCREMENTALLY_DEPLOYABLE");
          mStatus.setErrorMsgResourceArguments(mTarget.getName());
          StatusUtil.update(mStatus);
          ResourceUtil.exception("NOT_INCREMENTALLY_DEPLOYABLE",
                    mTarget.getName());
        }
      }
    }

    return upgradedToFull;
  }

  /**
   * Verifies that a full deployment is allowed.
   * This method will set the deployment status to error and throw a
   * {@link DeploymentException} if it verifies that a full is not allowed.
   * @throws DeploymentException
   */
  void verifyFullAllowed()
    throws DeploymentException
  {
    Project[] projects = mServer.fetchProjects(getProjectIDs());

    // The check applies only to full, non-back deployments with no active project, and it stops at
    // the first checked-in project already marked deployed.
    if ( mStatus.isDeploymentFull()
        &&
        !mStatus.isDeploymentBack()
        &&
        ! Utils.hasActiveProject(projects)
       )
      {
        for(int i=0; projects!=null && i<projects.length; i++)
          {
            if( projects[i].isCheckedIn() &&
                Utils.isMarkedDeployed(projects[i], getTarget()) )
              {
                if ( isLoggingDebug() )
                  {
                    logDebug("A full deployment can not contain a " +
                             "checked in project which is already deployed. Ending with error." );
                  }

                // The status is set and saved before the exception, so the error state is recorded
                // even though the caller only sees the exception.
                mStatus.setState(Status.ERROR);

                // The key is built by concatenation and must match the key passed to the exception
                // below.
                mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_"+
                                               "FULL_DEPLOYMENT_"+
                                               "WITH_DEPLOYED_PROJECT");

                mStatus.setErrorMsgResourceArguments(getDeploymentID());

                StatusUtil.update(mStatus);

                ResourceUtil.exception("DEP_ERR_INVALID_"+
                                       "FULL_DEPLOYMENT_"+
                                       "WITH_DEPLOYED_PROJECT", getDeploymentID());
              }
          }
      }
  }

  /**
   * Gets the Target's initial snapshot and throws a DeploymentException if it
   * is null.
   * @throws DeploymentException
   */
  private Snapshot getTargetInitialSnapshot()
    throws DeploymentException
  {
    String initialSnapshotName = mTarget.getInitialSnapshotName();

    Snapshot s = mTarget.getInitialSnapshot();

    if ( s == null )
      {
        if ( isLoggingDebug() )
          {
            logDebug("Target's initial snapshot is invalid. " +
                     "Snapshot: " + initialSnapshotName + " " +
                     "Ending with error." );
          }

        // This signals the error, so a null snapshot is never returned.
        ResourceUtil.exception("DEP_ERR_BAD_INITIAL",
                              initialSnapshotName,
                              mTarget.getName() );
      }

    return s;
  }

  /**
   * Calculate the deployment snapshots and store them in mDeploymentToSnapshot
   * and mDeploymentFromSnapshot.
   * @throws DeploymentException
   * @throws FinderException
   */
  protected void calculateDeploymentSnapshots()
    throws DeploymentException, FinderException
  {
    // Once calculated, the snapshot IDs live in the cluster status, and a rerun reloads them by ID
    // instead of recalculating. This keeps the same 'from' and 'to' even if projects were checked
    // in or deployed since. A null ID yields a null snapshot.
    if ( StatusUtil.isDeploymentSnapshotsCalculated(mStatus) )
      {
        //Read out snapshots from the status instead of recalculating.
        try
          {
            String deploymentToSnapshotID =
              mStatus.getClusterStatus().getDeploymentToSnapshot();

            if ( deploymentToSnapshotID != null )
              {
                mDeploymentToSnapshot =
                  mServer.getVersionManager().getSnapshotByID(
                                                              deploymentToSnapshotID);
              }
            else
              {
                mDeploymentToSnapshot = null;
              }

            String deploymentFromSnapshotID =
              mStatus.getClusterStatus().getDeploymentFromSnapshot();

            if ( deploymentFromSnapshotID != null )
              {
                mDeploymentFromSnapshot =
                  mServer.getVersionManager().getSnapshotByID(
                                                              deploymentFromSnapshotID);
              }
            else
              {
                mDeploymentFromSnapshot = null;
              }
          }
        catch (VersionException e)
          {
            // Only a bare DeploymentException leaves here; the VersionException is not attached.
            throw new DeploymentException();
          }
      }
    else
      {
        // Index 0 is 'from' and index 1 is 'to', the order every branch of the calculation
        // returns.
        Snapshot ss [] = calculateDeploymentSnapshotsInternal();
        mDeploymentFromSnapshot = ss [0];
        mDeploymentToSnapshot = ss [1];

        if (isLoggingDebug())
          {
            if (mDeploymentToSnapshot != null)
              {
                logDebug("Using 'To' snapshot: ID='" + mDeploymentToSnapshot.getID() + "' Name='" + mDeploymentToSnapshot.getName() + "'") ;
              }
            else
              {
                logDebug("Using null 'To' snapshot. This should never be the case.");
              }
          }

        if (isLoggingDebug())
          {
            if (mDeploymentFromSnapshot != null)
              {
                logDebug("Using 'From' snapshot: ID='" + mDeploymentFromSnapshot.getID() + "' Name='" + mDeploymentFromSnapshot.getName() + "'") ;
              }
            else
              {
                logDebug("Using null 'From' snapshot.");
              }
          }
        // Both IDs are stored before the status is marked calculated, so a status flagged as
        // calculated always carries the IDs that the branch above reads back.
        mStatus.getClusterStatus().setDeploymentToSnapshot(mDeploymentToSnapshot == null ? null : mDeploymentToSnapshot.getID() );
        mStatus.getClusterStatus().setDeploymentFromSnapshot(mDeploymentFromSnapshot == null ? null : mDeploymentFromSnapshot.getID() );
        StatusUtil.deploymentSnapshotsCalculated(mStatus);
      }
  }

  /**
   * Runs the actual calculation.
   * @return An array of 2 snapshots: 'from' and 'to'.
   * @throws DeploymentException
   * @throws FinderException
   */
  Snapshot [] calculateDeploymentSnapshotsInternal()
    throws DeploymentException, FinderException
  {
    // Initial, revert and one-off deployments are decided first, and each uses one snapshot as
    // both 'from' and 'to'. Only other kinds reach the back or forward calculation.
    if ( mStatus.isDeploymentInitial() )
      {
        Snapshot targetInitialSnapshot = getTargetInitialSnapshot();

        if ( isLoggingDebug() )
          {
            logDebug("Target's initial snapshot is valid. " +
                     "Using it as 'to' and 'from' snapshots. " +
                     "Snapshot: " + targetInitialSnapshot.getName() + " for " +
                     "this initial deployment.");
          }

        return new Snapshot [] { targetInitialSnapshot,
                                targetInitialSnapshot };
      }
    else
      if ( mStatus.isDeploymentRevert() )
        {
          if ( isLoggingDebug() )
            {
              logDebug("Using target effective snapshot as 'to' and " +
                       "'from' snapshots for this revert deployment.");
            }

          Snapshot editeffSS = getTarget().getEffectiveDeployedSnapshot();

          return new Snapshot [] {editeffSS,
                                  editeffSS};
        }
      else
        if ( mStatus.isDeploymentOneOff() )
          {
            //Use the deployment snapshot of the latest checked-in project,
            //or the target's initial snapshot if there is none.

            Snapshot ss = null;

            Project project = findLatestCheckedInProject();

            // The project's snapshot is used only if the project has a deployment snapshot entry
            // for this target. Otherwise the target's initial snapshot is used, which raises
            // DeploymentException when it is null.
            if ( project != null &&
                 project.getDeploymentSnapshots().get(getTarget().getID()) != null )
              {
                ss = Utils.getNonNullProjectSnapshot(
                                                     project,
                                                     mTarget,
                                                     getDeploymentID(),
                                                     mServer);
              }
            else
              {
                ss = getTargetInitialSnapshot();
              }

            if ( isLoggingDebug() )
              {
                logDebug("Using a snapshot created for the latest checked-in " +
                         "project for this one off deployment. " +
                         "Snapshot: " + ss.getName() );
              }

            return new Snapshot [] { ss, ss };
          }

    Project[] deploymentProjects = mServer.fetchProjects(
                                                         mStatus.getDeploymentProjectIDs());

    // A back deployment expects exactly one project. The asserts only run when assertions are
    // enabled.
    if ( mStatus.isDeploymentBack() )
      {
        //Found the one project to deploy back.
        assert deploymentProjects != null;
        assert deploymentProjects.length == 1;

        Project project = deploymentProjects[0];

        Snapshot projectss = Utils.getNonNullProjectSnapshot(
                                                             project,
                                                             mTarget,
                                                             getDeploymentID(),
                                                             mServer);

        Snapshot effeditc = getTarget().getEffectiveDeployedSnapshot();

        // If there is no effective deployed snapshot, or the deployment is full, the project
        // snapshot is used as both 'from' and 'to'.
        if ( effeditc != null && !mStatus.isDeploymentFull() )
          {
            //Back deployment without the full marker: deploy from the
            //target's effective deployed snapshot to the project snapshot.

            if ( isLoggingDebug() )
              {
                // The direction compares creation times only; equal times are reported as
                // BACKWARD.
                logDebug("For this back deployment, " +
                         "deployment marker is moving " +
                         (
                          projectss.getDateCreated() > effeditc.getDateCreated()
                          ?
                          "FORWARD"
                          :
                          "BACKWARD"
                         ) +
                         ".");
              }


            Snapshot from = effeditc;
            Snapshot to = projectss;

            //This is a back deployment. deploy to 'to' iff full.
            Snapshot backss =
              mStatus.isDeploymentFull()
              ? to
              : from;

            // Within this branch the deployment is never full, so 'from' is always the target's
            // effective deployed snapshot and 'to' is the project snapshot. The project snapshot
            // may be older than 'from', which is the BACKWARD case logged above.
            return new Snapshot [] {
              backss,
              to
            };
          }
        else
          {
            if ( isLoggingDebug() )
              {
                logDebug("effectiveDeployedSnapshot=" + "'" +
                         effeditc + "'"+". " +
                         "mStatus.isDeploymentFull()=" + "'" +
                         mStatus.isDeploymentFull() +"'" + ". " +
                         "To Snapshot: " + projectss.getName() + " " +
                         "From Snapshot: " + projectss.getName() );
              }

            return new Snapshot [] { projectss, projectss };
          }
      }
    else
      {
        //Not a back or a one-off deployment is required. Just proceed with
        //normal merge logic.
       List<Project> projectQueue =
              createForwardDeploymentSnapshotCalculationProjectQueue(
                                                                     deploymentProjects,
                                                                     mTargetInstalledSnapshot,
                                                                     getTarget(),
                                                                     mStatus.isDeploymentFull() );

        if ( isLoggingDebug() )
          {
            printSnapshotCalculationProjectQueue(projectQueue);
          }

        Snapshot[] snapshots =
          calculateForwardDeploymentSnapshots(
                                              projectQueue,
                                              mTarget,
                                              mStatus.isDeploymentFull(),
                                              mStatus.isAbsoluteFullDeployment(),
                                              getDeploymentID() );

        return snapshots;
      }
  }

  /**
   * Create the project queue for the {@link #calculateDeploymentSnapshotsInternal()
   * snaphot calculation}.
   * @param deploymentProjects
   * @param pTargetInstalledSnapshot
   * @param pTarget
   * @param pFullDeployment
   * @return The projects sorted by check-in date.
   * @throws FinderException
   */
  static List<Project> createForwardDeploymentSnapshotCalculationProjectQueue
      (
       Project [] deploymentProjects,
       Snapshot pTargetInstalledSnapshot,
       Target pTarget,
       boolean pFullDeployment
      )
    throws FinderException
  {
    Collection<Project> candidates = new ArrayList();

    // A full deployment only adds the latest checked-in project when there are no deployment
    // projects or one of them is active. Otherwise the candidates are just the deployment projects
    // added below.
    if ( pFullDeployment )
      {
        //Full deployment with no deployment projects or with an active one:
        //use the latest checked-in project.

        if ( deploymentProjects == null ||
             Utils.hasActiveProject(deploymentProjects)
           )
          {
            Project lastCheckedinProject = findLatestCheckedInProject();

            if ( lastCheckedinProject != null )
              {
                candidates.add(lastCheckedinProject);
              }
          }
      }
    else
      {
        //If it is not a full deployment, get all projects checked in since
        //the target's installed snapshot.

        Collection projectsCheckedInSince =
          Utils.getProjectsCheckedInSince(
                                          new Timestamp(pTargetInstalledSnapshot.getDateCreated()));

        // Non-full deployments need pTargetInstalledSnapshot, whose creation time bounds the
        // check-in query above.
        if ( deploymentProjects != null &&
             !Utils.hasActiveProject(deploymentProjects)
           )
          {
            //Only add the ones below the last checked-in deployment project
            //in candidates.

            Project latestCheckedinProject =
              Utils.getLatestCheckedInProject(deploymentProjects);

            // Candidates keep only projects checked in before the newest deployment project's
            // check-in. The deployment projects themselves are added after this branch.
            candidates = Utils.getCheckedinBefore(
                                                  projectsCheckedInSince,
                                                  latestCheckedinProject.getCheckinDate());
          }
        else
          {
            //There was an active project or we have no deployment projects.
            candidates = projectsCheckedInSince;
          }
      }

    if ( deploymentProjects != null )
      {
        candidates.addAll(Arrays.asList(deploymentProjects));
      }

    // The set drops projects that were both checked in since the installed snapshot and named for
    // deployment, relying on Project equality. It loses order, so the list is sorted again below.
    HashSet set = new HashSet(candidates);

    // The queue is sorted by check-in date. The first/last/before finders used for the forward
    // calculation read "first" and "last" in this order.
    List<Project> projectQueue =
      new ArrayList(set);

    //Sort the queue by check-in date.
    Collections.sort(projectQueue, new ProjectCheckinDateComparator(pTarget.mServer));

    return projectQueue;
  }

  /**
   *
   * @param pProjectQueue
   * @param pTarget
   * @param pFullDeployment
   * @throws DeploymentException
   * @return An array of 2 snapshots. The first one is the 'from'
   *         and the second one is the 'to' snapshot.
   */
  static Snapshot [] calculateForwardDeploymentSnapshots(
                                                         List pProjectQueue,
                                                         Target pTarget,
                                                         boolean pFullDeployment,
                                                         boolean pAbsoluteFullDeployment,
                                                         String pDeploymentID
                                                        )
    throws DeploymentException
  {
    VersionManager versionManager  = pTarget.mServer.getVersionManager();

    Snapshot fromSnapshot = null;

    Snapshot toSnapshot = null;

    Project firstNonDeployed =
      findFirstNonDeployedCheckedInProject(pProjectQueue, pTarget);

    Project fromSnapshotProject = null;

    Project lastCheckedInDeployedProject =
      findLastCheckedInDeployedProject(pProjectQueue, pTarget);

    if ( firstNonDeployed != null )
      {
        // 'From' is the queue entry just before the first non-deployed project, whatever that
        // entry's state. Example: queue A(deployed), B(deployed), C(not), D(not) gives 'from' =
        // B's snapshot and 'to' = D's snapshot. If the first non-deployed project heads the queue,
        // this is null and 'from' falls back to the effective deployed snapshot.
        fromSnapshotProject = findTheOneBefore(
                                               firstNonDeployed,
                                               pProjectQueue);
      }
    else
      {
        //All of them are deployed.
        fromSnapshotProject = lastCheckedInDeployedProject;
      }

    // If every checked-in project is deployed, 'to' is the last deployed one. If none is checked
    // in, both project picks stay null and the effective deployed snapshot is used.
    Project toSnapshotProject = findLastCheckedInNonDeployedProject(pProjectQueue, pTarget);

    if (toSnapshotProject == null)
      {
        //All of the projects are deployed.
        toSnapshotProject = lastCheckedInDeployedProject;
      }

    Snapshot targetEffectiveDeployedSnapshot = pTarget.getEffectiveDeployedSnapshot();

    if (fromSnapshotProject == null)
      {
        fromSnapshot = targetEffectiveDeployedSnapshot;
      }
    else
      {
        fromSnapshot = Utils.getNonNullProjectSnapshot(
                                                       fromSnapshotProject,
                                                       pTarget,
                                                       pDeploymentID,
                                                       pTarget.mServer);
      }

    if (toSnapshotProject == null)
      {
        toSnapshot = targetEffectiveDeployedSnapshot;
      }
    else
      {
        toSnapshot = Utils.getNonNullProjectSnapshot(
                                                     toSnapshotProject,
                                                     pTarget,
                                                     pDeploymentID,
                                                     pTarget.mServer);
      }

    // A full deployment sends the whole 'to' snapshot, so 'from' equals 'to'. On a back-deployed
    // target, a non-full deployment instead starts from the effective deployed snapshot.
    if ( pFullDeployment )
      {
        //Full deployment, from == to
        if ( toSnapshot == null )
          {
        //If nothing is planned for deployment, go to the initial.
            toSnapshot = pTarget.getInitialSnapshot();
          }

        fromSnapshot = toSnapshot;
      }
    else
      if ( pTarget.isBackDeployed() )
        {
          if ( pTarget.mServer.isLoggingDebug() )
            {
              pTarget.mServer.logDebug("Target is back deployed. Recalculated 'from' snapshot: " + "'" + targetEffectiveDeployedSnapshot + "'" +
                                       " It was " + "'" + fromSnapshot + "'");
            }

          //For back deployed targets, start from the target's effective
          //deployed snapshot.
          fromSnapshot = targetEffectiveDeployedSnapshot;
        }

    // Orphan workspaces are looked for from the 'to' snapshot's creation time onward, so 'to' must
    // be non-null here. In the full case it falls back to the target's initial snapshot.
    Collection<Workspace> danglingWorkspaces =
          findWorkspacesWithoutProject(
                                       versionManager,
                                       toSnapshot.getDateCreated());

      if ( danglingWorkspaces.isEmpty() )
        {
          // With no orphans, an absolute full deployment removes any leftover snapshot under the
          // absolute-full name, and the calculated 'from' and 'to' stay as they are.
          if ( pAbsoluteFullDeployment )
            {
              //Cleanup ONLY in the case that there are no orphan dangling
              // workspaces and we are
              //expected to do an absolute full deployment
              String absoluteFullDeploymentSnapshotName =
                getAbsoluteFullDeploymentSnapshotName(
                                                      pTarget,
                                                      pDeploymentID);

              try
                {
                  Snapshot snapshot =
                    versionManager.
                    getSnapshotByName(
                                      absoluteFullDeploymentSnapshotName);

                  if ( snapshot != null )
                    {
                      //snapshot is no longer needed. Delete.
                      versionManager.removeSnapshot(snapshot);
                    }
                }
              catch (VersionException ex)
                {
                  throw new DeploymentException(ex);
                }
            }
        }
      else
        {
          if ( pTarget.mServer.isLoggingWarning() )
            {
              pTarget.mServer.logWarning(
                                         "Found workspace(s) not wrapped by a project." +
                        "'" + danglingWorkspaces + "'." +
                               (
                                !pAbsoluteFullDeployment
                        ?
                        " An absolute full deployment is recommended. " +
                        "You can do an absolute full deployment using" +
                        " the Full Deployment button in Admin Console."
                        :
                        ""
                       ));
            }

          // With orphans present, an absolute full deployment replaces both 'from' and 'to' with
          // the snapshot under the absolute-full name for this target and deployment.
          if ( pAbsoluteFullDeployment )
            {
              //Absolute full deployment, use the absolute full deployment
              //snapshot.
              if ( pTarget.mServer.isLoggingDebug() )
                {
                  pTarget.mServer.logDebug("Using special full deployment snapshot since " +
                                           "this is an absolute full deployment and orphan " +
                                           "(not wrapped by a project) workspaces were found.");
                }

              String snapshotName = getAbsoluteFullDeploymentSnapshotName(
                                                                          pTarget,
                                                                          pDeploymentID);

              Snapshot absoluteFullDeploymentSnapshot =
                Utils.getNonNullSnapshot(
                                         snapshotName,
                                         pTarget,
                                         pDeploymentID,
                                         pTarget.mServer);

              //If doing an absolute full deployment, this snapshot is used
              //in place of both 'to' and 'from' snapshots.

              fromSnapshot = absoluteFullDeploymentSnapshot;
              toSnapshot = absoluteFullDeploymentSnapshot;
            }
        }

    //Done. check reasonsness of the results.
    assert toSnapshot != null;
    assert fromSnapshot.getDateCreated() <= toSnapshot.getDateCreated();

    if (pTarget.mServer.isLoggingDebug())
      {
        pTarget.mServer.logDebug(
          "Calculated FROM Snapshot: " + (fromSnapshot == null ? "null" : fromSnapshot.getID()));

        pTarget.mServer.logDebug(
                                 "Calculated TO Snapshot: " + (toSnapshot == null ? "null" : toSnapshot.getID()));
      }

    return new Snapshot [] {
      fromSnapshot,
      toSnapshot
    };
  }

  /**
   * Find any workspace commited since pSnapshotTime that is not wrapped by
   * a project (orphan workspaces).
   * @param pVersionManager A version manager reference.
   * @param pSnapshotTime timestamp
   * @return A non null collection of references to orphan workspaces
   * @throws DeploymentException If something goes wrong.
   */
   private static Collection<Workspace> findWorkspacesWithoutProject
     (
      VersionManager pVersionManager,
      long pSnapshotTime
     )
     throws DeploymentException
   {
     Set<Workspace> returns = new HashSet();

     try
       {
         // It is paired with the call in the finally block, so the mode ends even when the lookup
         // throws.
         SecurityManager.becomeTheSuperDood();
         Set workspacesCheckedInSince =
           pVersionManager.getWorkspacesCheckedInSince(pSnapshotTime);

         Iterator iter = workspacesCheckedInSince.iterator();

         while ( iter.hasNext() )
           {
             Workspace ws = (Workspace) iter.next();

             ProjectHome home =
               ProjectConstants.getPersistentHomes().getProjectHome();

             // A workspace counts as orphan only when the finder throws ObjectNotFoundException.
             // Any other FinderException aborts the whole search as a DeploymentException.
             try
               {
                 home.findProjectByWorkspaceId(ws.getID());
               }
             catch (ObjectNotFoundException ex)
               {
                 //This workspace is NOT wrapped by a project.
                 returns.add(ws);
               }
           }
       }
     catch (VersionException ex)
       {
         throw new DeploymentException(ex);
       }
     catch (FinderException ex)
       {
         throw new DeploymentException(ex);
       }
     finally
       {
         SecurityManager.becomeNOTTheSuperDood();
       }

     return returns;
   }

  /**
   * Print the snpshot calculation project queue.
   * @param asList
   */
  private void printSnapshotCalculationProjectQueue(List<Project> asList)
    throws DeploymentException
  {
    if ( !asList.isEmpty() )
      {
        StringBuffer queue = new StringBuffer();

        final Iterator iter = asList.iterator();

        // Padding uses this character, and the padded headers act as placeholders in the row
        // format. Every '|' becomes a space at the end, including any that appear in project
        // names.
        final char pPadChar = '|';

        final int nameWidth = 40;
        final String nameHeader = padOrTruncate("PROJECT_NAME", nameWidth, pPadChar);

        final int idWidth = 40;
        final String idHeader = padOrTruncate("PROJECT_ID", idWidth, pPadChar);

        final int stateWidth = 15;
        final String stateHeader = padOrTruncate("ACTIVE_COMPLETE", stateWidth, pPadChar);

        final int checkinWidth = 23;
        final String checkinHeader = padOrTruncate("CHECKIN_TIME", checkinWidth, pPadChar);

        final int snapshotWidth = 40;
        final String snapshotHeader = padOrTruncate("SNAPSHOT_ID", snapshotWidth, pPadChar);

        final int deployedWidth = 9;
        final String deployedHeader = padOrTruncate("DEPLOYED?", deployedWidth, pPadChar);

        final int workspaceWidth = 40;
        final String workspaceHeader = padOrTruncate("WORKSPACE_ID", workspaceWidth, pPadChar);

        String queueFormat = " ---> "
            + nameHeader + "T_A_B"
            + idHeader + "T_A_B"
            + stateHeader + "T_A_B"
            + checkinHeader + "T_A_B"
            + snapshotHeader + "T_A_B"
            + deployedHeader + "T_A_B"
            + workspaceHeader + "";

        while ( iter.hasNext() )
          {
            Project prj = (Project) iter.next();

            final String displayName = prj.getDisplayName();

            Workspace prjWorkspace = null;

            boolean errorReadingWs = false;
            try
              {
                prjWorkspace = mServer.getVersionManager().getWorkspaceByName(prj.getWorkspace());
              }
            catch (EJBException ex)
              {
                if ( isLoggingError() )
                  {
                    logError(ex);
                  }

                errorReadingWs = true;
              }
            catch (VersionException ex)
              {
                if ( isLoggingError() )
                  {
                    logError(ex);
                  }

                errorReadingWs = true;
              }

            // The entries are laid out as placeholder/value pairs, in the same form as the
            // two-element arrays below.
            String replacements[] =
            {
                         nameHeader,
                         padOrTruncate(displayName, nameWidth, pPadChar),
                         idHeader,
                         padOrTruncate(prj.getId(), idWidth, pPadChar),
                         stateHeader,
                         prj.isCheckedIn()
                         ? padOrTruncate("Complete", stateWidth, pPadChar)
                         : padOrTruncate("Active", stateWidth, pPadChar),
                         checkinHeader,
                         prj.isCheckedIn()
                         ? padOrTruncate(prj.getCheckinDate().toString(), checkinWidth, pPadChar)
                         : padOrTruncate("NA", checkinWidth, pPadChar),
                        snapshotHeader,
                        padOrTruncate(prj.getDeploymentSnapshots().get(getTarget().getID()) + "", snapshotWidth, pPadChar),
                        deployedHeader,
                        Utils.isMarkedDeployed(prj, getTarget())
                        ? padOrTruncate("Yes", deployedWidth, pPadChar)
                        : padOrTruncate("No", deployedWidth, pPadChar),
                        workspaceHeader,
                        prjWorkspace == null
                        ? padOrTruncate(errorReadingWs ? "Error!" : "NULL", workspaceWidth, pPadChar)
                        : padOrTruncate(prjWorkspace.getID(), workspaceWidth, pPadChar),
                        };


            queue.append("\n");

            String replaceSubstrings = StringUtils.replaceSubstrings(queueFormat, replacements);

            replaceSubstrings = StringUtils.replaceSubstrings(replaceSubstrings, new String [] { "T_A_B", "    " });

            replaceSubstrings = StringUtils.replaceSubstrings(replaceSubstrings, new String [] { pPadChar + "", " " });

            queue.append(replaceSubstrings);
          }

        // The header row is converted only after the rows are built, since each row needs the
        // unconverted placeholders. replaceSubstrings returns a new string, so the loop never
        // changed queueFormat.
        queueFormat = StringUtils.replaceSubstrings(queueFormat, new String [] { "T_A_B", "    " });

        queueFormat = StringUtils.replaceSubstrings(queueFormat, new String [] { pPadChar + "", " " });

        logDebug
          (
        "Snapshot Calculation Queue: \n" +
        queueFormat +
        "" +
        queue.toString()
          );
      }
    else
      {
        logDebug("Snapshot Calculation Queue is empty.");
      }
  }

  /**
   * This method either truncates or pads <code>pIn</code> to the pad length.
   * @param pIn
   * @param pLen
   * @param pPadChar
   * @return either truncated or padded <code>pIn</code> string. If the length
   *         of <code>pIn</code> is exactly <code>pLen</code>, then
   *         <code>pIn</code> is returned.
   */
  private String padOrTruncate(String pIn, int pLen, char pPadChar)
  {
    // Example: ("Yes", 9, '|') gives "Yes||||||", while "DEPLOYED?" is exactly 9 characters and is
    // returned unchanged. A pLen of 0 yields an empty string for any non-empty input.
    if ( pIn.length() > pLen )
      {
        return pIn.substring(0, pLen);
      }
    else
    if ( pIn.length() < pLen )
      {
        int padCount = pLen - pIn.length();

        StringBuffer buff = new StringBuffer(pIn);

        for (int index=1; index <= padCount; index++)
          {
            buff.append(pPadChar);
          }

        return buff.toString();
      }

    return pIn;
  }

  /**
   * Find the first checked-in but not deployed project in the {@link List}.
   *
   * @param pAsList The list of projects to search. This may be
   *        an empty list.
   * @return The first non-deployed and checked-in project and
   *         null if no such project is found.
   */
  private static Project findFirstNonDeployedCheckedInProject(
                                                              List<Project> pAsList,
                                                              Target pTarget
                                                             )
  {
    //Find the first non-deployed project.
    Project output = null;

    for (Iterator iter = pAsList.iterator(); iter.hasNext();)
      {
        Project project = (Project) iter.next();

        if ( !project.isCheckedIn() )
          {
            continue;
          }

        Map deploymentStatuses = project.getDeploymentStatuses();

        Object status = deploymentStatuses.get(pTarget.getID());

        // A project with no status entry for this target counts as not deployed.
        if ( status == null )
          {
            output = project;
            break;
          }

        // The status is converted through its string form, so it must be a decimal integer. Unlike
        // the other finders, this one decides "deployed" from the raw status map rather than
        // Utils.isMarkedDeployed.
        Integer depState = new Integer(status + "");

        boolean deployed = DEPLOYED_TO_TARGET.equals(depState);

        if (!deployed)
          {
            output = project;
            break;
          }
      }

    return output;
  }

  /**
   * Returns the entry immediately before pProject by equality. It returns null when pProject is
   * first or not in the list.
   */
  private static Project findTheOneBefore(
                                          Project pProject,
                                          List<Project> pList
                                         )
  {
    Project last = null;

    Iterator iter = pList.iterator();
    Project output = null;
    while ( iter.hasNext() )
      {
        Project loopObject = (Project) iter.next();

        if ( pProject.equals(loopObject) )
          {
            output = last;
            break;
          }

        last = loopObject;
      }

    return output;
  }

  /**
   * Find the last checked-in but not deployed project in the {@link List}.
   * @param pAsList The list of projects to search.
   * @param pTarget The target deployed to.
   * @return The last checked in but not deployed project in <b>pAsList</b>
   */
  static Project findLastCheckedInNonDeployedProject(List<Project> pAsList, Target pTarget)
  {
    Project output = null;

    Iterator iter = pAsList.iterator();
    while ( iter.hasNext() )
      {
        Project project = (Project) iter.next();

        if ( !project.isCheckedIn() )
          {
            continue;
          }

        // Matches keep overwriting output, so the result is the last match in list order.
        if ( !Utils.isMarkedDeployed(project, pTarget) )
          {
            output = project;
          }
      }

    return output;
  }

  /**
   * Find the last checked-in and deployed project in the {@link List}.
   * @param pAsList The list of projects to search.
   * @param pTarget The target deployed to.
   * @return The last checked in and deployed project in <b>pAsList</b>
   */
  private static Project findLastCheckedInDeployedProject(List<Project> pAsList, Target pTarget)
  {
    Project output = null;

    Iterator iter = pAsList.iterator();
    while ( iter.hasNext() )
      {
        Project project = (Project) iter.next();

        if ( !project.isCheckedIn() )
          {
            continue;
          }

        if ( Utils.isMarkedDeployed(project, pTarget) )
          {
            output = project;
          }
      }

    return output;
  }

  /**
   * Callers treat a null result as meaning there is no checked-in project.
   */
  static Project findLatestCheckedInProject()
    throws FinderException
  {
    ProjectHome home =
      ProjectConstants.getPersistentHomes().getProjectHome();

    return home.findLastestCheckedIn();
  }

  /**
   * Never returns null. A null finder result becomes an empty set so callers can iterate without a
   * check.
   */
  Collection findCheckedInDeployed()
    throws FinderException
  {
    ProjectHome projectHome
      = ProjectConstants.getPersistentHomes().getProjectHome();
    Collection projects
      = projectHome.findCheckedInDeployedToTarget(getTarget().getID(), 0, -1); 
    
    if (projects == null) {
      return Collections.EMPTY_SET;
    } else {
      return projects;
    }
  }

  void verifyAccessibleLists()
    throws DeploymentException
  {
    // Throws only when missing non-essential agents are allowed and none are left accessible.
    // State 3 is persisted before the exception so the failure is recorded.
    if(mServer.getAllowMissingNonEssentialAgents()
     &&(mAccessibleAgents == null || mAccessibleAgents.length < 1)) {
      mStatus.setState(Status.ERROR);
      mStatus.setErrorMsgResourceKey("ERR_NO_RESPONSIBLE_AGENTS");
      mStatus.setErrorMsgResourceArguments(mTarget.getName());
      StatusUtil.update(mStatus);
      ResourceUtil.exception("ERR_NO_RESPONSIBLE_AGENTS", mTarget.getName());
    }
  }

  void initializeAccessibleLists() {
    // In this mode non-essential agents go to the inaccessible list even when they answer.
    // Otherwise every agent of the target counts as accessible.
    if(mServer.getAllowMissingNonEssentialAgents()) {
      if(isLoggingDebug())logDebug("Deployment server is allowing a missing non essential agent.");
      Status[] agentStatus = mTarget.initializeAgents(true);
      initializeAccessibleLists(agentStatus, true);
    } else {
      if(isLoggingDebug())logDebug("Deployment server is NOT allowing a missing non essential agent (The default).");
      mTarget.initializeAgents();
      mAccessibleAgents = mTarget.getAgents();
      mInaccessibleAgents = null;
    }
  }

  /**
   * pAgentStatus must be index-aligned with mTarget.getAgents() and at least as long. An agent is
   * inaccessible on state 4 or 5, or when pMakeNonEssentialsInaccessible is set and it has no
   * deployment responsibilities.
   */
  void initializeAccessibleLists(Status[] pAgentStatus,
				 boolean pMakeNonEssentialsInaccessible) 
  {
    AgentRef[] agents  = mTarget.getAgents();
    int accessibleCount = 0;
    int inaccessibleCount = 0;
    int aIdx;
    // The first pass only counts so both arrays are sized exactly. The second pass must use the
    // same test or its fill indexes run past the arrays.
    for (aIdx = 0; aIdx < agents.length; aIdx++) {
      Status s = pAgentStatus[aIdx];
      if ((s.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED) || 
	  (s.getState() == Status.ERROR_TRANSPORT) || 
	  (pMakeNonEssentialsInaccessible && !agents[aIdx].hasDeploymentResponsibilities())) {
	inaccessibleCount++;
      } else {
	accessibleCount++;
      }
    }
    AgentRef[] accessibleAgents = new AgentRef[accessibleCount];
    AgentRef[] inaccessibleAgents = new AgentRef[inaccessibleCount];
    accessibleCount = 0;
    inaccessibleCount = 0;
    for (aIdx = 0; aIdx < agents.length; aIdx++) {
      Status s = pAgentStatus[aIdx];
      if ((s.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED) || 
	  (s.getState() == Status.ERROR_TRANSPORT) || 
	  (pMakeNonEssentialsInaccessible && !agents[aIdx].hasDeploymentResponsibilities())) {
	inaccessibleAgents[inaccessibleCount++] = agents[aIdx];
      } else {
	accessibleAgents[accessibleCount++] = agents[aIdx];
      }
    }

    /**
     * Agents that have become accessible since the last check are recovered.
     * Those that fail to recover into sync are flagged inaccessible again.
     */
    LinkedList stillInaccessible = new LinkedList();
    // Recovery is skipped when there is no previous accessible list. Agents are compared by
    // reference, so only an AgentRef instance absent from the old list counts as newly accessible.
    if(mAccessibleAgents != null && mAccessibleAgents.length > 0) {
      for (int aIdx2 = 0; aIdx2 < accessibleAgents.length; aIdx2++) {
	AgentRef a = accessibleAgents[aIdx2];
	boolean recovered = true;
	for(int oldaIdx = 0; oldaIdx < mAccessibleAgents.length; oldaIdx++) {
	  if(a == mAccessibleAgents[oldaIdx]) recovered = false;
	}
	if(recovered) {
	  try {
	    // Any state other than 202, or a DeploymentException, moves the agent back out of the
	    // accessible list below.
	    Status s = recoverAgent(a);
	    if(s.getState() != Status.DONE_LOCK) {
	      stillInaccessible.add(a);
	    } 
	  } catch (DeploymentException de) {
	    stillInaccessible.add(a);
	  }
	}
      }
    }
    // The new lists must be stored before reflagging, because flagAgentInaccessible rebuilds
    // mAccessibleAgents from the stored array.
    mAccessibleAgents = accessibleAgents;
    mInaccessibleAgents = inaccessibleAgents;
    
    //Reflag the still-to-be-inaccessible agents if there were any.
    if(stillInaccessible.size() > 0) {
      Iterator i = stillInaccessible.iterator();
      while(i.hasNext()) {
	flagAgentInaccessible((AgentRef)i.next());
      }
    }
  }

  /**
   * pAgent must appear exactly once in mAccessibleAgents, since the new array is one shorter.
   * Example: accessible [A,B,C], inaccessible [] and flagging B gives [A,C] and [B].
   */
  void flagAgentInaccessible(AgentRef pAgent) {
    // Move agent from accessible to inaccessible.
    if(isLoggingDebug())logDebug("Flagging agent " + pAgent.getName() + " inaccessible");
    int accessibleCount = 0;
    AgentRef[] accessibleAgents = new AgentRef[mAccessibleAgents.length - 1];
    for (int aIdx = 0; aIdx < mAccessibleAgents.length; aIdx++) {
      if (mAccessibleAgents[aIdx] != pAgent) {
	accessibleAgents[accessibleCount++] = mAccessibleAgents[aIdx];
      } 
    }
    mAccessibleAgents = accessibleAgents;
    // A null inaccessible list is treated as empty so the append below works.
    if (mInaccessibleAgents == null) {
      mInaccessibleAgents = new AgentRef[0];
    }
    
    // Append the agent to the inaccessible list.
    AgentRef[] inaccessibleAgents = new AgentRef[mInaccessibleAgents.length+1];
    System.arraycopy(mInaccessibleAgents,0,inaccessibleAgents,0,mInaccessibleAgents.length);
    inaccessibleAgents[inaccessibleAgents.length-1] = pAgent;
    mInaccessibleAgents = inaccessibleAgents;
  }

  void lockTarget()
    throws DeploymentException
  {
    // State 201 is recorded before any agent is asked to lock. State 202 is recorded only when
    // every agent passed and no stop was requested.
    StatusUtil.update(mStatus, Status.ACTIVE_LOCK);
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.lockAgent(
        getDeploymentID(),
        mStatus.getDeploymentServer(),
        mStatus.getDeploymentCreateInitiator(),//request for lock is consider creator of deployment
        mResume || mStatus.isDeploymentRollback());
      // A non-essential agent that skipNonEssentialAgent accepts is ignored whatever its state.
      // Any other agent must return 202 or the phase fails with 203.
      if (!skipNonEssentialAgent(a, s) &&
          (s.getState() != Status.DONE_LOCK)) {
        agentException(Status.ERROR_LOCK, s, a);
      }
    }
    if (!mStop) {
      StatusUtil.update(mStatus, Status.DONE_LOCK);
    }
  }			


  void prepareAgents()
    throws DeploymentException, FinderException
  {
    // A stop requested during locking skips preparation entirely and leaves the status where it
    // was.
    if (mStop) {
      return;
    }

    StatusUtil.update(mStatus, Status.ACTIVE_PREPARE);

    // Create deployment prerequisite snapshots. On failure an 
    // exception is thrown.
    createPrerequisiteSnapshots();
    
    // Calculate the deployment snapshots.
    VersionManager versionManager = mServer.getVersionManager();
    // Must run before checkForNoop, which compares the FROM and TO snapshots and reads the TO
    // snapshot's ID.
    calculateDeploymentSnapshots();

    // Throws if the deployment is a noop, so no assets get loaded.
    checkForNoop();

    //Session mode only
    if(getMode() == 11 && mServer.getAllowMissingNonEssentialAgents() && getInaccessibleAgents() != null && getInaccessibleAgents().length > 0){
      //Check to see if the previously inaccessible agents have returned. If so we need to recalculate all of the Status values
      Status[] agentStatus = mTarget.initializeAgents();
      //make sure to pass false instead of true here!!!
      initializeAccessibleLists(agentStatus, false);
    }

    // Read after the session-mode refresh above, which passes false so that returning
    // non-essential agents become accessible, go through recovery and also get the prepare
    // command.
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      // A new map for each agent, because principal assets and include and exclude destinations
      // differ per agent.
      Map info = new TreeMap();
      info.put("DPLY_CMD_TYPE", new Integer(getType()));
      info.put("DPLY_CMD_MODE", new Integer(getMode()));
      info.put("DPLY_CMD_PROJECTS", getProjectIDs());
      // For a rollback the agents get the snapshot installed on the target. If it is not loaded,
      // the ID comes from the status, and a failed lookup is only logged so the ID is still sent.
      if(mStatus.isDeploymentRollback()) {
	if(getTargetInstalledSnapshot() != null) {
	  info.put("DPLY_CMD_SNAPSHOT", getTargetInstalledSnapshot().getID());
	} else {
	  info.put("DPLY_CMD_SNAPSHOT", mStatus.getTargetSnapshotID());
	  //Look up the installed snapshot from the ID recorded in the status.
	  try{
	    mTargetInstalledSnapshot = versionManager.getSnapshotByID(mStatus.getTargetSnapshotID());
	    if(mTargetInstalledSnapshot == null && mServer.isLoggingInfo()){
	      mServer.logInfo(ResourceUtil.format(RConstants.UNKNOWN_TARGET_SNAPSHOT, mStatus.getTargetSnapshotID(), mTarget.getName()));
	    }
	  } catch (VersionException ve){
	    if(mServer.isLoggingInfo()){
	      mServer.logInfo(ResourceUtil.format(RConstants.UNKNOWN_TARGET_SNAPSHOT, mStatus.getTargetSnapshotID(), mTarget.getName()), ve);
	    }
	    
	  }
	}
      } else {
	info.put("DPLY_CMD_SNAPSHOT", mStatus.getDeploymentToSnapshot());
      }
      info.put("DPLY_CMD_RESUME", mResume ? Boolean.TRUE : Boolean.FALSE);
      info.put("DPLY_CMD_ROLLBACK",
	       mStatus.isDeploymentRollback() ? Boolean.TRUE : Boolean.FALSE);
      info.put("DPLY_CMD_PRINCIPAL", a.getPrincipalAssets());
      info.put("DPLY_CMD_EXCLUDE_ASSET ", a.mapDestinations(a.getExcludeAssetDestinations()));
      info.put("DPLY_CMD_INCLUDE_ASSET ", a.mapDestinations(a.getIncludeAssetDestinations()));

      if (mTarget.getDestinations() != null) {
        Set destinations = new HashSet(mTarget.getDestinations().keySet());
        info.put("DPLY_CMD_ASSET_DESTINATIONS", destinations);
      }

      info.put("DPLY_CMD_ONEOFF", mStatus.isDeploymentOneOff() ? Boolean.TRUE : Boolean.FALSE);

      Status s = a.prepareDeployment(getDeploymentID(), info);
      // Same rule as locking: an essential agent must return 302, otherwise the phase fails with
      // 303.
      if (!skipNonEssentialAgent(a, s) &&
          (s.getState() != Status.DONE_PREPARE)) {
        agentException(Status.ERROR_PREPARE, s, a);
      }
    }

    // Get the initial live data store from the switchable agents.
    // All initial live data stores should be the same.
    // Once we get the live data store, set it to the status.
    if (mStatus.getDeploymentMode() == 11 &&
	mStatus.getDeploymentAgentInitialLiveDataStore() == null &&
	!mStatus.isDeploymentRollback()) {
      // Runs once per session-mode deployment: skipped for rollbacks and once the status already
      // holds an initial live data store. The first switchable agent sets the reference store. Any
      // other store sets state 303, persists it and throws SWITCH_MISMATCH.
      agents = getAccessibleAgents();
      String live = null;
      String liveOwner = null;
      boolean isSelectiveCacheInvalidationEnabled = false;
      for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus();
        if(!skipNonEssentialAgent(a, s)){
	  if (s.isSwitchable()) {
	    if (live == null) {
	      live = s.getDeploymentAgentInitialLiveDataStore();
	      liveOwner = a.getName ();
	    } else {
	      if (!live.equals(s.getDeploymentAgentInitialLiveDataStore())) {
	        mStatus.setState(Status.ERROR_PREPARE);
	        mStatus.setErrorMsgResourceKey("SWITCH_MISMATCH");
	        mStatus.setErrorMsgResourceArguments(mTarget.getName(),
	          liveOwner, a.getName(), live, s.getDeploymentAgentInitialLiveDataStore());
	        StatusUtil.update(mStatus);
	        ResourceUtil.exception("SWITCH_MISMATCH",
	          mTarget.getName(), liveOwner,
	          a.getName(), live, s.getDeploymentAgentInitialLiveDataStore());
	      }
	    }
	    // Enabled for the whole deployment if any switchable agent has it enabled.
	    if (s.isSelectiveCacheInvalidationEnabled()) {
	      isSelectiveCacheInvalidationEnabled = true;
	    }
	  }
        }
      }
      // live stays null when no switchable agent was found.
      mStatus.setDeploymentAgentInitialLiveDataStore(live);
      mStatus.setSelectiveCacheInvalidationEnabled(isSelectiveCacheInvalidationEnabled);
    }

    if (!mStop) {
      StatusUtil.update(mStatus, Status.DONE_PREPARE);
    }
  }

  /*
   * Check if this is a NoOP deployment (Deploying nothing to nowhere !).
   * A DeploymentException is thrown if the deployment has nothing to transfer.
   */
  protected void checkForNoop() 
    throws DeploymentException{

    //This if block handles the case of an initial deployment to target that is already initialized
    if(getTarget().isInitialized() && mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget() && getTarget().getStatus().getDeployedSnapshotTimestamp() != 0){
      if(isLoggingDebug()){
        logDebug("WARN: Initial deployment attempted on an initialized target. This deployment will succeed without data transfer to get out of the queue.");
      }
      if (isLoggingWarning()) {
	logWarning(
	  "Initial deployment attempted on an initialized target '" +
	  getTarget().getName()  + "'. This deployment will succeed " +
	  "without doing any data transfer.");
      }
      // Every no-op path ends by throwing, so prepareAgents stops before any agent receives a
      // prepare command.
      throw new DeploymentException("This deployment must complete successfully even " +
                                          "though nothing happened, sort of.");    
    }
    //An initial, non-full deployment only flags the target's agents
    boolean flagAgents = mStatus.isDeploymentInitial() && !mStatus.isDeploymentFull();
    if(flagAgents && mStatus.isDeploymentInitial()){
      // Flags the agents with the TO snapshot's ID, so mDeploymentToSnapshot must already be set.
      getTarget().flagAgents(mDeploymentToSnapshot.getID());
      throw new DeploymentException("This deployment must complete successfully even " +
                                          "though nothing happened, sort of."); 
    }

    // inbound NOOP incremental deployment check
    if(!mStatus.isDeploymentFull() &&
       (mStatus.isDeploymentStandard() || mStatus.isDeploymentBack()) &&
       mDeploymentFromSnapshot != null &&
       mDeploymentFromSnapshot.equals(mDeploymentToSnapshot) &&
       !Utils.hasActiveProject(mServer.fetchProjects(mStatus.getDeploymentProjectIDs()))) {
      if (isLoggingDebug() && mStatus.isDeploymentStandard()) {
	logDebug(
	  "A forward incremental deployment with no active projects with same " +
	  "'TO' and 'FROM' snapshots. Deployment will succeed without any " +
	  "data transfer.");
      }
      if (isLoggingDebug() && mStatus.isDeploymentBack()) {
	logDebug(
	  "A back deployment with same " +
	  "'TO' and 'FROM' snapshots. Deployment will succeed without any " +
	  "data transfer.");
      }
      throw new DeploymentException("This deployment must complete successfully even " +
                                          "though nothing happened, sort of.");
    }

    //revert NOOP check
    if(mStatus.isDeploymentRevert() && !Utils.isMarkedDeployed(mServer.fetchProjects(mStatus.getDeploymentProjectIDs())[0], getTarget())){
      if (isLoggingWarning()) {
	logWarning(
	  "A revert deployment of a project which " +
	  "is not deployed or is already reverted." +
	  " Deployment will succeed without any data transfer.");
      }
      // Only the first fetched project is checked. An empty project array would throw
      // ArrayIndexOutOfBoundsException at that index.
      throw new DeploymentException("This deployment must complete successfully even " +
                                          "though nothing happened, sort of.");
    }
  }

  /**
   * Creates a fresh initial snapshot of the main branch for the target and,
   * if requested, flags the target's agents with it.
   **/
  void initializeTarget(String pInitiatorID, boolean pFlagAgents) throws DeploymentException{
    VersionManager vm = mServer.getVersionManager();
    TransactionManager tm = mServer.getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    
    boolean success = false;

    try {
      String sourceID = "main";
      Branch br = vm.getMainBranch();
      if(br == null){
	ResourceUtil.exception("ERR_BAD_MAIN_BRANCH_NAME");
      } 
      
      // Listener calls and snapshot work share one transaction. success is set only at the end, so
      // any exception makes td.end(!success) pass true.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      
      TargetInitializationEventListener [] targetInitializationEventListeners = mServer.getTargetInitializationEventListeners();
      Target target = getTarget();
      for (int i = 0; ((targetInitializationEventListeners != null) &&
		       (i < targetInitializationEventListeners.length)); i++) {
	TargetInitializationEventListener listener = targetInitializationEventListeners[i];
	listener.preInitialization(target, this);
      }

      // Always try to recreate the InitialTargetSnapshot.
      String newSSName = "InitialTargetSnapshot-" + target.getID();
      // The name is fixed per target, for example target ID "t1" gives "InitialTargetSnapshot-t1",
      // so an existing snapshot is removed to get a new timestamp.
      Snapshot ss = vm.getSnapshotByName(newSSName);
      if(ss != null) {
	if(isLoggingDebug())logDebug("Deployment initialization snapshot exists. Recreating it with new timestamp.");
	vm.removeSnapshot(ss);
      }
      ss = vm.createSnapshot(newSSName, br);
      target.setInitialSnapshotName(ss.getName());

      if (pFlagAgents) {
        //Set the agents' snapshot ID to the newly created snapshot
        target.flagAgents(ss.getID());       
      }

      success = true;
      
    }catch(TransactionDemarcationException e){
      throw new DeploymentException(e);
    }catch(Exception e){
      throw new DeploymentException(e);
    }finally{
      try{
	td.end(!success);
      } catch(TransactionDemarcationException exp){
	// A failure ending the transaction is only logged, so it never replaces the exception thrown
	// from the try block.
	if(mServer.isLoggingError())mServer.logError(exp);
      }
    }
  }
  
  void prepareSwitch()
    throws DeploymentException
  {
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s;
      // When selective cache invalidation was enabled during prepare, the events recorded for this
      // deployment go with the request.
      if ( getStatus().isSelectiveCacheInvalidationEnabled() ) {
          s =
	    a.prepareSwitch(getDeploymentID(),
                            mServer.getSCIServerService().getEvents(getDeploymentID()));
      } else {
          s = a.prepareSwitch(getDeploymentID());
      }
      // States 801, 802 and 803 are accepted. Any other state from an essential agent first aborts
      // the switch on all accessible agents, then reports with the code abortPrepareSwitch
      // returns.
      if (!skipNonEssentialAgent(a, s) &&
          (s.getState() != Status.ACTIVE_ACTIVATE) &&
          (s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED) &&
	    (s.getState() != Status.DONE_ACTIVATE)){
        int errorCode = abortPrepareSwitch();
        agentException(errorCode, s, a);
      }
    }
    pollTillSwitchPrepared();
  }

  void pollTillSwitchPrepared()
    throws DeploymentException
  {
    boolean keepPolling = true;
    // Repeats until no essential agent reports 801. The agent list is reread each round because it
    // can change.
    while (!mStop && keepPolling) {
      keepPolling = false;
      AgentRef[] agents = getAccessibleAgents();
      for (int aIdx = 0; aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus(false);
        if(!skipNonEssentialAgent(a, s)){
	  if (s.getState() == Status.ACTIVE_ACTIVATE) {
	    keepPolling = true;
	  } else if (s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED) {
	    int errorCode = abortPrepareSwitch();
	    agentException(errorCode, s, a);
	  }
        }
      }
      try { 
	// The setting is in seconds, for example 5 gives 5000 ms. Interrupts are ignored, so only
	// mStop or completion ends polling.
	Thread.sleep(mServer.getDeploymentPollSleepTime() * 1000);
      } catch (InterruptedException ie) { }
    }
    if (!mStop) {
      StatusUtil.update(mStatus, Status.ACTIVE_ACTIVATE_SWITCH_PREPARED);
    }
  }

  int abortPrepareSwitch()
    throws DeploymentException
  {
    // Always 804; the loops below only log or throw.
    int returnCode = Status.ERROR_ACTIVATE;

    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.abortSwitch(getDeploymentID());
      if (!skipNonEssentialAgent(a, s)) {
        // Unexpected states are only logged here so every agent still gets the abort request.
        if ((s.getState() != Status.ACTIVE_ACTIVATE) && 
	    (s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED) && 
	    (s.getState() != Status.ERROR_ACTIVATE)) {
	  if (mServer.isLoggingError()) {
	    mServer.logError(
	      ResourceUtil.format(
		RConstants.UNEXPECTED_SWITCH_STATE, mTarget.getName(), a.getName()));
	  }
        }
      }
    }
    // Poll till all the agents are done processing the switch.
    boolean keepPolling = true;
    // This loop does not check mStop. It ends only when no essential agent reports 801, or an
    // unexpected state throws.
    while (keepPolling) {
      keepPolling = false;
      for (int aIdx = 0; aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus(false);
        if(!skipNonEssentialAgent(a, s)){
	  if (s.getState() == Status.ACTIVE_ACTIVATE) {
	    keepPolling = true;
	  } else if ((s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED) &&
	    (s.getState() != Status.ERROR_ACTIVATE)) {
	    if (mServer.isLoggingError()) {
	      mServer.logError(
	        ResourceUtil.format(RConstants.UNEXPECTED_SWITCHABORT_STATE,
				    mTarget.getName(), a.getName()));
	    }
	    agentException(returnCode, s, a);
	  }
        }
      }
      try { 
	Thread.sleep(mServer.getDeploymentPollSleepTime() * 1000);
      } catch (InterruptedException ie) { }
    }
    return returnCode;
  }


  void unlockTarget() {
    // Refreshed with false so agents that came back are unlocked too.
    if(mServer.getAllowMissingNonEssentialAgents() && getInaccessibleAgents() != null && getInaccessibleAgents().length > 0){
      //Check to see if the previously inaccessible agents have returned. If so we need to recalculate all of the Status values
      Status[] agentStatus = mTarget.initializeAgents();
      //make sure to pass false instead of true here!!!
      initializeAccessibleLists(agentStatus, false);
    }
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.unlockAgent(getDeploymentID());
      if(!skipNonEssentialAgent(a, s)){
	// A state of 4 is only logged; unlocking continues with the remaining agents.
	if ( (s.getState() == Status.ERROR_TRANSPORT)
	     && mServer.isLoggingError() ) {
	  mServer.logError(ResourceUtil.format(RConstants.ERROR_UNLOCKING,
					       mTarget.getName(),
					       a.getName(),
					       s.getStateString()));
	}
      }
    }

    // After unlocking, non-essential agents go back to the inaccessible list.
    if(mServer.getAllowMissingNonEssentialAgents()){
      //Rebuild the accessible lists from the current agent statuses
      Status[] agentStatus = mTarget.getAgentStatuses();
      initializeAccessibleLists(agentStatus, true);
    }
  }

  // ----------------------------------------------------------------------------
  /**
   * Stop the deployment, sending a stop notification to all Agents.
   **/
  void stopDeployment ()
  throws DeploymentException
  {
    StatusUtil.update(mStatus, Status.ACTIVE_STOP);

    // Inform all Agents that the deployment is being stopped.
    Status s = null;
    boolean errorsStopping = false;
    // The agent array is read once, so an agent flagged inaccessible during this loop is still in
    // the array being iterated.
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx=0; aIdx < agents.length; ++aIdx)
    {
      AgentRef a = agents[aIdx];
      s = a.stopDeployment(getDeploymentID(), mStatus.getDeploymentStopInitiator());
      // Only errors from agents that cannot be skipped count. Every agent is still told to stop,
      // even after one has failed.
      if (!skipNonEssentialAgent(a, s))
      {
        if (s.getState() != Status.DONE_STOP)
        {
          errorsStopping = true;
          if (mServer.isLoggingError())
            mServer.logError
              (ResourceUtil.format(RConstants.ERROR_STOPPING,
                                   mTarget.getName(),
                                   a.getName(),
                                   s.getStateString(),
                                   s.getErrorMessage()));
        }
      }
    }

    // Update status with updated target deployed Snapshot.
    Status targetStatus = mTarget.getStatus();
    StatusUtil.fillInDeployedSnapshot(mStatus, targetStatus);

    StatusUtil.update(mStatus, Status.DONE_STOP);

    // The exception is raised only after the deployed snapshot was filled in and the status
    // reached 902. The stop is therefore recorded even when agents reported errors.
    if (errorsStopping)
      ResourceUtil.exception("AGENT_ERRORS_STOPPING");
  }

  //---------------------------------------------------------------------
  /**
   * Recover a certain Agent to the latest known state.
   **/
  Status recoverAgent (AgentRef pRecoveredAgent)
    throws DeploymentException
  {
    // TreeMap keeps the keys sorted. The adapters below may replace this map entirely, since each
    // adapter's result becomes the info passed to the next one.
    Map info = new TreeMap();

    // Add "standard" information:
    info.put("DPLY_CMD_SERVER_NAME", mStatus.getDeploymentServer());
    info.put("DPLY_CMD_USER_ID", mStatus.getDeploymentCreateInitiator());
    info.put("DPLY_CMD_TYPE", new Integer(getType()));
    info.put("DPLY_CMD_MODE", new Integer(getMode()));
    info.put("DPLY_CMD_PROJECTS", getProjectIDs());

    // Fix up snapshot information (depends on whether this is a rollback...):
    if (mStatus.isDeploymentRollback())
    {
      // Rollback must use same Snapshot from Target as originally checked:
      if (getTargetInstalledSnapshot() != null)
        info.put("DPLY_CMD_SNAPSHOT", getTargetInstalledSnapshot().getID());
      // If we don't have a target installed Snapshot just yet, then use
      // the target Snapshot from the Status:
      else
      {
        // This snapshot ID is sent even when the lookup below fails or finds nothing.
        info.put("DPLY_CMD_SNAPSHOT", mStatus.getTargetSnapshotID());

        try
        {
          // The snapshot found here is kept, so later recoveries take the first branch. If the
          // lookup fails or returns null, the field stays null and the next call looks it up
          // again.
          mTargetInstalledSnapshot =
            mServer.getVersionManager().getSnapshotByID(mStatus.getTargetSnapshotID());
          if (mTargetInstalledSnapshot == null)
          {
            if (mServer.isLoggingInfo())
              mServer.logInfo
                (ResourceUtil.format
                   (RConstants.UNKNOWN_TARGET_SNAPSHOT,
                    mStatus.getTargetSnapshotID(),
                    mTarget.getName()));
          }
        }
        catch (VersionException ve)
        {
          if (mServer.isLoggingInfo())
            mServer.logInfo
              (ResourceUtil.format
                 (RConstants.UNKNOWN_TARGET_SNAPSHOT,
                  mStatus.getTargetSnapshotID(),
                  mTarget.getName()),
               ve);
        }
      }
    }
    else
      info.put("DPLY_CMD_SNAPSHOT", mStatus.getDeploymentToSnapshot());

    info.put("DPLY_CMD_RESUME", mResume?Boolean.TRUE:Boolean.FALSE);
    info.put("DPLY_CMD_ROLLBACK", mStatus.isDeploymentRollback()?Boolean.TRUE:Boolean.FALSE);
    info.put("DPLY_CMD_PRINCIPAL", pRecoveredAgent.getPrincipalAssets());
    info.put("DPLY_CMD_EXCLUDE_ASSET ", pRecoveredAgent.mapDestinations(pRecoveredAgent.getExcludeAssetDestinations()));
    info.put("DPLY_CMD_INCLUDE_ASSET ", pRecoveredAgent.mapDestinations(pRecoveredAgent.getIncludeAssetDestinations()));
    info.put("DPLY_CMD_ASSET_DESTINATIONS", mStatus.getAssetDestinations());
    info.put("DPLY_CMD_AFFECTED_TYPES", mStatus.getAffectedItemTypes());

    // Add information for the DataTransferAdapters:
    for (int i=0; i < mDataTransferAdapters.length; ++i)
      info = mDataTransferAdapters[i].getAgentRecoverInfo(info);

    // The asset destinations, as left by the DataTransferAdapters,
    // are mapped for this particular agent here.
    Map destinations = (Map) info.get("DPLY_CMD_ASSET_DESTINATIONS");
    // The asset destinations are read back only after all adapters ran. They are mapped only when
    // a value is present; a missing entry stays absent.
    if (destinations != null)
    {
      destinations = pRecoveredAgent.mapDestinations(destinations);
      info.put("DPLY_CMD_ASSET_DESTINATIONS", destinations);
    }

    // Unlike the other parameters, the following param is left unmapped.
    info.put("DPLY_CMD_SWITCH_LIVE", mStatus.getDeploymentAgentInitialLiveDataStore());

    // Call the agent to start the deployment recovery:
    return pRecoveredAgent.recoverAgent(getDeploymentID(), info);
  }


  //---------------------------------------------------------------------
  /**
   * Do a critical reset of this Deployment: if it was saved, it is
   * deleted, otherwise the current entry of the Target is removed.
   * The transaction is only committed if this succeeds.
   **/
  void criticalReset ()
    throws DeploymentException
  {
    // A status that was never persisted needs no reset, so in that case the method does nothing.
    if (StatusUtil.isPersisted(mStatus))
    {
      TransactionDemarcation td = new TransactionDemarcation();
      // Stays true on every path except normal completion. Both a rethrown DeploymentException and
      // a logged exception therefore roll the transaction back in the finally block.
      boolean rollbackTransaction = true;

      try
      {
        try
        {
          td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);

          // The lookup decides between deleting the saved deployment and clearing the Target's
          // current entry. Both actions happen inside the same transaction.
          Deployment savedDeployment = mServer.getDeploymentByID(getDeploymentID());

          if (savedDeployment != null)
            // We are critically resetting a Deployment that was persisted once: delete it!
            delete("CriticalReset");
          else
            // We are critically resetting a Deployment that never got persisted: Clear Target Status
            mTarget.removeCurrent();

          rollbackTransaction = false;
        }
        catch (DeploymentException de)
        {
          // Just pass it on
          throw de;
        }
        catch (Exception e)
        {
          // Exceptions other than DeploymentException are logged and not rethrown. The caller sees
          // a normal return even though the transaction was rolled back.
          if (mServer.isLoggingError())
            mServer.logError
              (ResourceUtil.format
                 (RConstants.DEP_ERR_DELETE,
                  getDeploymentID(),
                  mTarget.getName()),
               e);
        }
        finally
        {
          td.end(rollbackTransaction);
        }
      }
      catch (TransactionDemarcationException tde)
      {
        // Failures to begin or end the transaction are only logged; criticalReset does not throw
        // for them.
        if (mServer.isLoggingError())
          mServer.logError
            (ResourceUtil.format
               (RConstants.DEP_ERR_DELETE,
                getDeploymentID(),
                mTarget.getName()));
      }
    }
  }

  //---------------------------------------------------------------------
  /**
   * Check if this is a non essential Agent and the Deployment should
   * continue even if this Agent has failures.
   **/
  public boolean skipNonEssentialAgent (AgentRef pAgent, Status pAgentStatus)
  {
    // An agent is skipped only when three things hold: the server allows missing non-essential
    // agents, the agent's state is 4 or 5 (the codes agentException reports as transport errors),
    // and the agent has no deployment responsibilities. A true result also flags the agent
    // inaccessible.
    if (!mServer.getAllowMissingNonEssentialAgents())
      return false;

    // Can only skip agent if failure.
    if (pAgentStatus.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED &&
        pAgentStatus.getState() != Status.ERROR_TRANSPORT)
      return false;

    // Can only skip non essential agent.
    if (pAgent.hasDeploymentResponsibilities())
      return false;

    // Remove agent from further processing in this deployment.
    flagAgentInaccessible(pAgent);

    if (mServer.isLoggingWarning())
    {
      if (getMode() == 11)
        mServer.logWarning(ResourceUtil.format(RConstants.SKIP_AGENT_SWITCH,
                                               mTarget.getName(),
                                               pAgent.getName(),
                                               getDeploymentID()));
      else
        mServer.logWarning(ResourceUtil.format(RConstants.SKIP_AGENT_NONSWITCH,
                                               mTarget.getName(),
                                               pAgent.getName(),
                                               getDeploymentID()));
    }
    return true;
  }

  //---------------------------------------------------------------------
  public void agentException (int pNewCode, Status pStatus, AgentRef pAgent)
    throws DeploymentException
  {
    // Set error message resource key.
    String errorKey = null;
    // Maps the new state to a resource key. Any code not listed falls back to ERROR_DEFAULT.
    switch (pNewCode)
    {
    case Status.ERROR_TRANSPORT:
    case Status.ERROR_TRANSPORT_UNINSTANTIATED:
      errorKey = "ERROR_TRANSPORT";
      break;

    case Status.ERROR_EVENT_INTERRUPT:
      errorKey = "ERROR_INTERRUPT";
      break;

    case Status.ERROR_LOCK:
      errorKey = "ERROR_LOCK";
      break;

    case Status.ERROR_PREPARE:
      errorKey = "ERROR_PREPARE";
      break;

    case Status.ERROR_INSTALL:
      errorKey = "ERROR_INSTALL";
      break;

    case Status.ERROR_LOAD:
      errorKey = "ERROR_LOAD";
      break;

    case Status.ERROR_APPLY:
    case Status.ERROR_APPLY_COMMITTED:
      errorKey = "ERROR_APPLY";
      break;

    case Status.ERROR_ACTIVATE:
      errorKey = "ERROR_ACTIVATE";
      break;

    default:
      errorKey = "ERROR_DEFAULT";
      break;
    }

    // Populate our status.
    mStatus.setState(pNewCode);

    //Use the resource key of the agent if this information is present.
    if (pStatus.getUseAgentErrorMsgResourceKey())
    {
      mStatus.setErrorMsgResourceKey(pStatus.getErrorMsgResourceKey());
      mStatus.setErrorMsgResourceArguments(pStatus.getErrorMsgResourceArguments());
    }
    else
    {
      //Generate the ErrorMessageKey and Arguments.
      mStatus.setErrorMsgResourceKey(errorKey);
      mStatus.setErrorMsgResourceArguments(mTarget.getName(),
                                           pAgent.getName(),
                                           pStatus.getStateString(),
                                           pStatus.getErrorMessage());
    }

    mStatus.setErrorCausedByException(pStatus.getErrorCausedByException());

    // The status is saved before the exception is raised, so the error state is recorded even
    // though the caller unwinds.
    StatusUtil.update(mStatus);

    // The exception always uses the key chosen by the switch, even when the status above took the
    // agent's own key and arguments.
    ResourceUtil.exception(pStatus.getErrorCausedByException(),
                           errorKey,
                           mTarget.getName(),
                           pAgent.getName(),
                           pStatus.getStateString(),
                           pStatus.getErrorMessage());
  }

  //---------------------------------------------------------------------
  public void setAgentStatus (Map pToStatus)
    throws DeploymentException
  {
    Status s = null;
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx=0; aIdx < agents.length; ++aIdx)
    {
      AgentRef a = agents[aIdx];
      // This overload and the next do not check the returned state. The skip check is kept for its
      // side effect of flagging a failed non-essential agent.
      s = a.setAgentStatus(getDeploymentID(), pToStatus);
      // A failed non-essential Agent is removed from further processing:
      if (skipNonEssentialAgent(a, s))
        continue;
    }
  }

  //---------------------------------------------------------------------
  public void setAgentStatus (Map pToStatus, boolean pUpdateSCIEvents)
    throws DeploymentException
  {
    Status s = null;
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx=0; aIdx < agents.length; ++aIdx)
    {
      AgentRef a = agents[aIdx];
      s = a.setAgentStatus(getDeploymentID(), pToStatus);

      // Events are forwarded before the skip check, so a failed non-essential agent's events are
      // still passed on when present.
      if (pUpdateSCIEvents)
      {
        SelectiveCacheInvalidationEvent[] events =
          s.getSelectiveCacheInvalidationEvents();

        if (events != null)
          mServer.getSCIServerService().updateEvents(getDeploymentID(), events);
      }

      // A failed non-essential Agent is removed from further processing:
      if (skipNonEssentialAgent(a, s))
        continue;
    }
  }

  //---------------------------------------------------------------------
  public void setAgentStatus (Map pToStatus, int status)
    throws DeploymentException
  {
    Status s = null;
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx=0; aIdx < agents.length; ++aIdx)
    {
      AgentRef a = agents[aIdx];
      s = a.setAgentStatus(getDeploymentID(), pToStatus);
      // Skipped agents are exempt from the state check. The first other agent with a different
      // state throws, and the agents after it are not updated.
      if (skipNonEssentialAgent(a, s))
        continue;

      if (s.getState() != status)
      {
        String errorMessage =
          "Expected status=" + Status.stateToString(status) + ", " +
          "returned status=" + Status.stateToString(s.getState()) + " " +
          "from Agent: " + a.getId() + ".";
        throw new DeploymentException(errorMessage);
      }
    }
  }

  //---------------------------------------------------------------------
  public void activateDeployment (boolean pRefreshAffectedRepositoryCaches)
    throws DeploymentException
  {
    // A stop requested before activation returns without touching the status.
    if (mStop)
      return;

    StatusUtil.update(mStatus, Status.ACTIVE_ACTIVATE);

    // If not all agents are accessible, reinitialize the Agent lists.
    if (mServer.getAllowMissingNonEssentialAgents() &&
        getInaccessibleAgents() != null &&
        getInaccessibleAgents().length > 0)
    {
      // Agents skipped in earlier phases are reinitialized here, so they take part in activation
      // again.
      Status[] agentStatus = mTarget.initializeAgents();
      initializeAccessibleLists(agentStatus, false);
    }

    // Finish the preparation for a live-switch:
    if (getMode() == 11)
      prepareSwitch();

    // Activate the deployment for each agent:
    String[] vfsUpdateOrder = mServer.getActivateVFSOrder();
    Status s = null;
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx=0; aIdx < agents.length; ++aIdx)
    {
      AgentRef a = agents[aIdx];

      // In a live switch, sleep the configured time before switching each further agent.
      if (getMode() == 11
          && mServer.getDataSourceSwitchingSleepTimeMilliSeconds() > 0
          && aIdx != 0)
      {
        // The first agent (aIdx 0) switches at once, and each later agent waits the configured
        // time. For example, three agents and 2000 ms give two waits, about 4000 ms before the
        // last agent switches.
        try
        {
          if (isLoggingDebug()) {
            logDebug("Sleeps " + mServer.getDataSourceSwitchingSleepTimeMilliSeconds() + " milliseconds" +
                                 " before Agent(" + a.getName() + ") switching data source");
          }
          Thread.currentThread();
          Thread.sleep(mServer.getDataSourceSwitchingSleepTimeMilliSeconds());
        }
        catch (InterruptedException e)
        {
          /* IGNORE */
        }
      }

      s = a.activateDeployment(getDeploymentID(), vfsUpdateOrder, mStatus.getAssetDestinations(), pRefreshAffectedRepositoryCaches);
      // A failed non-essential Agent is removed from further processing:
      if (skipNonEssentialAgent(a, s))
        continue;

      // A skipped non-essential agent never reaches this check. Any other agent not reporting 803
      // ends activation through agentException.
      if (s.getState() != Status.DONE_ACTIVATE)
      {
        if (getMode() == 11)
        {
          // Every agent from the failed one back to the first is told to abort, in reverse order.
          // This includes the failed agent itself and any agent skipped as non-essential earlier
          // in this loop.
          for (int i=aIdx; i >= 0; --i)
            agents[i].abortSwitch(getDeploymentID());
        }
        agentException(Status.ERROR_ACTIVATE, s, a);
      }
    }

    // Update status with updated target deployed Snapshot.
    Status targetStatus = mTarget.getStatus();
    StatusUtil.fillInDeployedSnapshot(mStatus, targetStatus);

    // Fix up status for target switched flag.
    if (getMode() == 11)
      mStatus.setDeploymentTargetSwitched(true);

    // After activation, the accessible lists are rebuilt from the Target's current agent statuses.
    if (mServer.getAllowMissingNonEssentialAgents())
    {
      Status[] agentStatus = mTarget.getAgentStatuses();
      initializeAccessibleLists(agentStatus, true);
    }

    // If deployment is stopping, skip the activated state update.
    if (!mStop)
      StatusUtil.update(mStatus, Status.DONE_ACTIVATE);
  }

  //---------------------------------------------------------------------
  public VersionContainerIncludeChecker getVersionContainerIncludesChecker (
    boolean pExcludeFiles,
    boolean pExcludeRepositories)
    throws DeploymentException
  {
    return new VersionContainerIncludeCheckerImpl(pExcludeFiles,
                                                  pExcludeRepositories);
  }


  // ----------------------------------------------------------------------------
  /**
   * Returns the transfer id for this Deployment. Returns null
   * unless this Deployment uses exactly one transfer adapter.
   */
  public String getTransferId ()
  {
    if (mDataTransferAdapters != null && mDataTransferAdapters.length == 1)
      return mDataTransferAdapters[0].getTransferId();
    else
      return null;
  }

  // ----------------------------------------------------------------------------
  /**
   * Returns true if a percent complete is available for this Deployment, that is
   * if the Deployment uses exactly one transfer adapter.
   */
  public boolean isPercentCompleteAvailable()
  {
    return mDataTransferAdapters != null && mDataTransferAdapters.length == 1;
  }


  // ----------------------------------------------------------------------------
  /**
   * Get the workspaces of the projects in this deployment that are
   * not checked in.
   */
  public Collection getActiveWorkspaces ()
    throws DeploymentException
  {
    try
    {
      // Elevation is undone in the finally block on every exit, including the exceptions thrown
      // below.
      SecurityManager.becomeTheSuperDood();
      // A set, so a workspace shared by several projects is returned once. Null projects give an
      // empty collection.
      Collection workspaces = new HashSet ();
      Project[] projects = mServer.fetchProjects(getProjectIDs());

      VersionManager versionManager = mServer.getVersionManager();

      for (int i=0; projects != null && i < projects.length; ++i)
      {
        Project project = projects[i];

        // Checked-in projects are ignored. Each remaining project must have a workspace that
        // exists and is not checked in, or the whole call fails.
        if (!project.isCheckedIn())
        {
          if (project.getWorkspace() == null)
          {
            throw new DeploymentException("No workspace found for project: " + project);
          }

          Workspace projectWorkspace = null;
          try
          {
            projectWorkspace =
              versionManager.getWorkspaceByName
                (project.getWorkspace());
          }
          catch (VersionException e)
          {
            throw new DeploymentException (e);
          }

          if (projectWorkspace == null)
          {
            throw new DeploymentException("Invalid workspace associated with the project: " + project);
          }

          if (projectWorkspace.isCheckedIn())
          {
            throw new DeploymentException("Project is active but its workspace is checked in : " + project);
          }

          workspaces.add (projectWorkspace);
        }
      }

      return workspaces;
    }
    finally
    {
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  // ----------------------------------------------------------------------------
  /**
   * Builds the name of the full deployment snapshot for the given Target
   * and deployment id.
   *
   * @return The derived name.
   */
  public static String getAbsoluteFullDeploymentSnapshotName (
    Target pTarget,
    String pDeploymentID)
  {
    // Example: target ID "t1" and deployment ID "42" give "FullDeploymentSnapshot-t1-42".
    return "FullDeploymentSnapshot-" + pTarget.getID() + "-" + pDeploymentID;
  }

  // ----------------------------------------------------------------------------
  /**
   * Returns the given Project(s) together with their prerequisite
   * projects for the Target.
   */
  Project[] addPrerequisiteProjects (Project[] pDeploymentProjects)
    throws DeploymentException 
  {
    try
    {
      boolean forceFull = mStatus.isDeploymentFull ();

      Project[] projects = null;

      // A one-off deployment ignores the prerequisite search and forceFull. It uses only the
      // latest checked-in project, if there is one.
      if (getStatus().isDeploymentOneOff())
      {
        Project latestCheckedIn = Deployment.findLatestCheckedInProject();

        if (latestCheckedIn != null)
        {
          projects = new Project[] { latestCheckedIn };
        }
      }
      else
      {
        projects = 
          Utils.findDeploymentPrerequisites
            (getTarget ().getID (),
             pDeploymentProjects, 
             forceFull,
             mLogger);
      }

      // Merging through a HashSet drops duplicates between prerequisites and requested projects,
      // and loses any order. The result is never null; it is empty when both inputs are empty.
      HashSet candidates = new HashSet ();

      if (projects != null && projects.length != 0)
      {
        candidates.addAll (Arrays.asList (projects));
        if (isLoggingDebug ())
        {
          logDebug ("Adding following prerequisite projects "
                       + "to this deployment: " + candidates);
        }
      }

      if (pDeploymentProjects != null && pDeploymentProjects.length != 0)
      {
        candidates.addAll (Arrays.asList (pDeploymentProjects));
      }

      projects = (Project[]) candidates.toArray(new Project [0]);
      return projects;
    }
    catch (EJBException e)
    {
      throw new DeploymentException (e);
    }
    catch (FinderException e)
    {
      throw new DeploymentException (e);
    }
  }

  // ----------------------------------------------------------------------------
  /**
   * Translates an array of projects to an array of project ids.
   *
   * @param pProjects for translation
   * @return An array of project ids (Strings)
   */
  static String[] toIDs (Project[] pProjects)
  {
    // A null array gives null, not an empty array. Elements must be non-null, and the IDs keep
    // their order.
    if (pProjects == null)
      return null;

    String[] IDs = new String[pProjects.length];

    for (int i=0; i<pProjects.length; i++)
    {
      Project project = pProjects[i];
      IDs[i] = project.getId();
    }
    return IDs;
  }

  //--------------------------------------------------------------
  @Override
  public boolean isLoggingDebug () { return mLogger.isLoggingDebug() || mLogger.isLoggingTrace(); }

  @Override
  public boolean isLoggingError () { return mLogger.isLoggingError(); }

  @Override
  public boolean isLoggingInfo () { return mLogger.isLoggingInfo(); }

  @Override
  public boolean isLoggingWarning () { return mLogger.isLoggingWarning(); }

  @Override
  public void logDebug (Throwable pThrowable) { mLogger.logDebug(pThrowable); }

  @Override
  public void logError (String pMessage) { mLogger.logError(pMessage); }

  @Override
  public void logError (Throwable pThrowable) { mLogger.logError(pThrowable); }

  @Override
  public void logError (String pMessage, Throwable pThrowable) { mLogger.logError(pMessage, pThrowable); }

  @Override
  public void logInfo (String pMessage) { mLogger.logInfo(pMessage); }

  @Override
  public void logInfo (Throwable pThrowable) { mLogger.logInfo(pThrowable); }

  @Override
  public void logInfo (String pMessage, Throwable pThrowable) { mLogger.logInfo(pMessage, pThrowable); }

  @Override
  public void logWarning (String pMessage) { mLogger.logWarning(pMessage); }

  @Override
  public void logWarning (Throwable pThrowable) { mLogger.logWarning(pThrowable); }

  @Override
  public void logWarning (String pMessage, Throwable pThrowable) { mLogger.logWarning(pMessage, pThrowable); }

  /**
   * Logging levels come from mLogger and cannot be changed through this object; all four setters
   * always throw.
   */
  public void setLoggingDebug (boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }

  public void setLoggingError (boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }

  public void setLoggingInfo (boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }

  public void setLoggingWarning (boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }

  @Override
  public boolean isLoggingTrace () { return mLogger.isLoggingTrace(); }

  //---------------------------------------------------------------------
  @Override
  public void logTrace (String pMessage)
  {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer);
    mLogger.logTrace(prefix + pMessage);
  }

  //---------------------------------------------------------------------
  public void logTrace (Throwable pThrowable)
  {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer);
    // The prefix is passed as the message, so the trace line carries only the prefix and the
    // throwable.
    mLogger.logTrace(prefix, pThrowable);
  }

  //---------------------------------------------------------------------
  @Override
  public void logTrace (String pMessage, Throwable pThrowable)
  {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer);
    mLogger.logTrace(prefix + pMessage, pThrowable);
  }


  //---------------------------------------------------------------------
  /** Prefix format; DI, TN and TI are replaced by deployment id, target name and code pointer. **/
  String prefixLoggingFormat = "DI:TN:TI ";

  //---------------------------------------------------------------------
  @Override
  public void logDebug (String pMessage)
  {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer);
    mLogger.logDebug(prefix + pMessage);
  }

  //---------------------------------------------------------------------
  @Override
  public void logDebug (String pMessage, Throwable pThrowable)
  {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer);
    mLogger.logDebug(prefix + pMessage, pThrowable);
  }

  //---------------------------------------------------------------------
  private String getCallingCodePointer()
  {
    Exception e = new Exception();
    StackTraceElement[] stackTrace = e.getStackTrace();
    StackTraceElement element = null;

    for(int i = 0; i < stackTrace.length; i++)
    {
      element = stackTrace[i];
      // Stops at the first frame whose method is none of the logging helpers named here, so the
      // prefix names the code that called logDebug or logTrace. If every frame matches, element is
      // left at the last frame; it is null only when the stack trace is empty.
      if(!element.getClass().equals(Deployment.class) &&
          !element.getMethodName().equals("logDebug") &&
          !element.getMethodName().equals("<init>") &&
          !element.getMethodName().equals("logTrace") &&
          !element.getMethodName().equals("getCallingCodePointer"))
      {
        break;
      }
    }

    if(element != null)
    {
      return element.toString();
    }

    return null;
  }

  //---------------------------------------------------------------------
  private String encodedPrefix(String pTraceInidicator)
  {
    // A missing Target shows as "Unknown Target" in the prefix.
    String[] replacements = new String[] {"TN",  (getTarget() == null ? "Unknown Target" : getTarget().getName()),
                                          "DI",  getDeploymentID(),
                                          "TI",  pTraceInidicator};
    // Example: deployment ID "42", target "prod" and code pointer "Foo.bar(Foo.java:10)" turn
    // "DI:TN:TI " into "42:prod:Foo.bar(Foo.java:10) ".
    String output = StringUtils.replaceSubstrings(prefixLoggingFormat, replacements);
    return output;
  }


  /**
   * Changing the tracing level of a deployment is not supported.
   */
  public void setLoggingTrace(boolean pLogging) {
    // This always throws, whatever the argument.
    throw new UnsupportedOperationException("Sorry. Can't do this.");
  }

  /**
   * An appropriate implementation of VersionContainerIncludeChecker for use during a live deployment. 
   * Checks whether the target's agents deploy file assets and then the deployment mappings.
   * Extends equals() and hashCode() contract so that VersionContainerIncludeCheckerImpl objects
   * can be used as keys in Maps.
   */
  public class VersionContainerIncludeCheckerImpl implements VersionContainerIncludeChecker {
    
    /** The one and only VersionManager */
    private VersionManager mVersionManager;
    
    /** Whether or not the target should deploy file assets. */
    private boolean mTargetDeploysFiles = false;

    /** The repository deployment mappings for the target. */
    private Map mRepositoryMappings = Collections.EMPTY_MAP;
    
    /** Indicates whether assets not part of repositories should be excluded. */
    private final boolean mExcludeFiles;
    
    /** Indicates whether assets inside repositories should be excluded. */
    private final boolean mExcludeRepositories;

    /**
     * @param pExcludeFiles
     * @param pExcludeRepositories
     * @throws DeploymentException
     */
    public VersionContainerIncludeCheckerImpl( boolean pExcludeFiles, boolean pExcludeRepositories ) throws DeploymentException {
      mExcludeFiles = pExcludeFiles;
      mExcludeRepositories = pExcludeRepositories;
      
      // See if any of the agents for the target have destinations specified for asset inclusion.
      AgentRef[] agents = mTarget.getResponsibleAgents();
      // A null agent array leaves mTargetDeploysFiles false. The first agent with a non-empty
      // destination list is enough to set it.
      for ( int i = 0; (agents != null) && (i < agents.length); i++ ) {
        AgentRef ref = agents[i];
        String[] destinations = ref.getIncludeAssetDestinations();
        if ( (destinations != null) && (destinations.length > 0) ) {
          mTargetDeploysFiles = true;
          break;  // If any agent in the target has a non-empty includeAssetDestinations list we assume all do
        }
      }
      // The mapping keys are compared against absolute Nucleus names in shouldInclude.
      mRepositoryMappings = mTarget.getDestinations();
      mVersionManager = mTarget.mServer.getVersionManager();
    }
    
    /**
     * Determine whether a checked out RepositoryVersionContainer is valid and should be included in this Deployment.
     * 
     * If the supplied RepositoryVersionContainer is a VVFSRepository it is excluded when file assets are excluded,
     *   and otherwise included only if any agent of the target has include asset destinations.
     * Otherwise, unless repository assets are excluded, we compare the absolute path name of the repository 
     *     against the repository deployment mappings. If there is a mapping then the repository should be included.
     *     Otherwise the repository should be excluded.
     *     
     * @param pRepositoryVersionContainer The RepositoryVersionContainer to check.
     * @return true if the repository should be included in this Deployment and false if it should not be included.
     * 
     * @throws VersionException If VersionManager throws an exception. 
     */
    public boolean shouldInclude( RepositoryVersionContainer pRepositoryVersionContainer ) throws VersionException {
      if ( isLoggingDebug() ) {
        logDebug("VersionContainerIncludeChecker: Input=" + getContainerDisplayName(pRepositoryVersionContainer));
      }
      // The VVFS check comes first, so mExcludeRepositories never affects file containers and
      // mExcludeFiles never affects repositories.
      if ( mVersionManager.isVVFSRepository(pRepositoryVersionContainer) ) {
        //  Exclude file Assets from version container if excludeFiles
        if (mExcludeFiles) 
        	{
        		if ( isLoggingDebug() ) {
                      logDebug("VersionContainerIncludeChecker: NOT including file assets in '" +
                               getContainerDisplayName(pRepositoryVersionContainer) + "' version container.");
                    }
        		return false;
        	}
        if ( isLoggingDebug() ) {
          logDebug("VersionContainerIncludeChecker: " + 
              ( mTargetDeploysFiles ? "" : "NOT ") + 
              "including file assets in '" + 
              getContainerDisplayName(pRepositoryVersionContainer) + 
              "' version container.");
        }
        // File containers are included only if some agent of the target has include asset
        // destinations.
        return mTargetDeploysFiles;
      }
      //  Exclude repository Assets from version container if excludeRepositories
      if (mExcludeRepositories) 
      	{
      		if ( isLoggingDebug() ) {
                    logDebug("VersionContainerIncludeChecker: NOT including assets in '" +
                             getContainerDisplayName(pRepositoryVersionContainer) + "' version container.");
                  }
      		return false;
      	}
      if ( pRepositoryVersionContainer instanceof GenericService ) {
        GenericService service = (GenericService) pRepositoryVersionContainer;
        String path = service.getAbsoluteName();
        String unsecurePath = path;
        if (pRepositoryVersionContainer instanceof GenericSecuredRepository) {
          // A secured repository's name may not match the deployment destination name,
          // so the name of the wrapped repository is checked as well.
          GenericSecuredRepository securedRepository = (GenericSecuredRepository) pRepositoryVersionContainer;
          Repository unsecuredRep = securedRepository.getRepository();
          if (unsecuredRep instanceof GenericService) {
            unsecurePath = ((GenericService)unsecuredRep).getAbsoluteName(); 
          }
        }
        // Both names are tried. When the container is not secured, or its wrapped repository is
        // not a GenericService, unsecurePath equals path.
        if ( mRepositoryMappings.containsKey(path) || mRepositoryMappings.containsKey(unsecurePath) ) {
          if ( isLoggingDebug() ) {
            logDebug("VersionContainerIncludeChecker: including assets in '" +
                     getContainerDisplayName(pRepositoryVersionContainer) + "' version container.");
          }
          return true;
        }
        if ( isLoggingDebug() ) {
          logDebug("VersionContainerIncludeChecker: NOT including assets in '" +
                   getContainerDisplayName(pRepositoryVersionContainer) + "' version container.");
        }
        return false;
      }
      // Any container that is neither VVFS nor a GenericService ends here with an unchecked
      // exception rather than a false result.
      throw new RuntimeException("RepositoryVersionContainer supplied does not implement " +
                                 "GenericService. There is no way to find its deployment mapping.");
    }
    
    /**
     * This is used only for debug messages. A null container yields null.
     */
    private String getContainerDisplayName(RepositoryVersionContainer pContainer) {
      if (pContainer == null) return null;
      if (pContainer instanceof GenericService) {
        return ((GenericService)pContainer).getAbsoluteName();
      }
      return pContainer.toString();
    }

    /**
     * Generate a hash code for this object based on its members.
     * @return The hash code for this object.
     */
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // The enclosing Deployment is part of the hash, so checkers from different deployments never
      // collide. mVersionManager is left out of both hashCode and equals. The 1231/1237 pair
      // hashes a boolean the same way Boolean.hashCode does.
      result = prime * result + getOuterType().hashCode();
      result = prime * result + (mExcludeFiles ? 1231 : 1237);
      result = prime * result + (mExcludeRepositories ? 1231 : 1237);
      result = prime * result + ((mRepositoryMappings == null) ? 0 : mRepositoryMappings.hashCode());
      result = prime * result + (mTargetDeploysFiles ? 1231 : 1237);
      return result;
    }

    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      VersionContainerIncludeCheckerImpl other = (VersionContainerIncludeCheckerImpl) obj;
      if ( !getOuterType().equals(other.getOuterType()) )
        return false;
      if ( mExcludeFiles != other.mExcludeFiles )
        return false;
      if ( mExcludeRepositories != other.mExcludeRepositories )
        return false;
      if (mRepositoryMappings == null) {
        if (other.mRepositoryMappings != null)
          return false;
      } else if ( !mRepositoryMappings.equals(other.mRepositoryMappings) )
        return false;
      if ( mTargetDeploysFiles != other.mTargetDeploysFiles )
        return false;
      return true;
    }

    /**
     * Internal method used to ensure that the outer type is part of the inner type's hashCode() and equals().
     * @return The outer Deployment instance.
     */
    private Deployment getOuterType() {
      return Deployment.this;
    }
  }

  /**
   * Obtain collection of DeploymentSourceAssetStates based on enclosed snapshots 
   */
  public Collection getDeploymentAssetStates(VersionContainerIncludeChecker pIncludeChecker) throws DeploymentException, VersionException
  {
    Snapshot toSnapshot = getDeploymentToSnapshot();
    Snapshot fromSnapshot = getDeploymentFromSnapshot();
    // A getType() of 1 is treated as a full deployment; every other value is incremental.
    boolean isFull = getType() == 1;
    Status deploymentStatus = getStatusForUpdate();

    Collection activeWorkspaces = getActiveWorkspaces();

    if (!activeWorkspaces.isEmpty())  
    {
      mLogger.logDebug((isRevertDeployment() ?"Revert":"Forward") + " deploying following active workspaces: " + activeWorkspaces);
    }
    
    // States are computed once per include checker and cached for the life of this Deployment.
    // Later calls return the same collection even if the active workspaces have changed since.
    if (mCurrentDeploymentAssetStates.get(pIncludeChecker) == null)
    {
      // Create collection of source asset states
      try
      {
        PerformanceMonitor.startOperation("Deployment", "Create source asset states " + (isFull ?"for full deployment." :"for incremental deployment."));
        // The snapshots are swapped when deploying back to an older snapshot. That way the earlier
        // snapshot is passed first and the date-order check in createSourceAssetStates passes.
        if (deploymentStatus.isDeploymentBack() && (fromSnapshot != null) && (toSnapshot.getDateCreated() < fromSnapshot.getDateCreated()))
        {
          mCurrentDeploymentAssetStates.put(pIncludeChecker, createSourceAssetStates(toSnapshot, fromSnapshot, activeWorkspaces, getDeploymentServer().getVersionManager(),
            pIncludeChecker, isFull));
        }
        else
        {
          // A full deployment passes no from-snapshot, so no diff is computed and only the current
          // versions of toSnapshot are used.
          mCurrentDeploymentAssetStates.put(pIncludeChecker, createSourceAssetStates(isFull ?null :fromSnapshot, toSnapshot, activeWorkspaces, getDeploymentServer().getVersionManager(),
            pIncludeChecker, isFull));
        }
      }
      finally
      {
        PerformanceMonitor.endOperation();
      }
    }
    return (Collection) mCurrentDeploymentAssetStates.get(pIncludeChecker);
  } 

  // @param pFullDeployment a boolean flag to indicate full or incremental deployment.
  Collection<DeploymentSourceAssetState> createSourceAssetStates(
    Snapshot pFromSnapshot, Snapshot pToSnapshot, 
    Collection<Workspace> pActiveWorkspaces,
    VersionManager pVersionManager,
    VersionContainerIncludeChecker pIncludeChecker,
    boolean pFullDeployment) 
  throws VersionException, DeploymentException {     
    Set<DeploymentSourceAssetState> sourceAssetStates = new HashSet<DeploymentSourceAssetState>();

    // For Full deployment create asset state for each asset of current asset configuration
    if (pFullDeployment)
    {
      // A full deployment builds from one snapshot only. A different from-snapshot is rejected
      // rather than ignored.
      if (pFromSnapshot != null && !pFromSnapshot.equals(pToSnapshot))  
      {
        throw new IllegalArgumentException("pFromSnapshot should be either null or same as pToSnapshot when pFullDeployment is true");
      }

      Set currentAssetVersions = pToSnapshot.getCurrentAssetVersions(pIncludeChecker);  

      Iterator cavIter = currentAssetVersions.iterator();
      while (cavIter.hasNext())
      {
        AssetVersion av = (AssetVersion) cavIter.next();
        // States are keyed by versionless URI, so different versions of one asset map to the same
        // entry.
        VersionManagerURI versionlessURI = av.getURI().getVersionlessURI();
        DeploymentSourceAssetState sourceState = new DeploymentSourceAssetState(
            versionlessURI, null, null,
            pToSnapshot, pToSnapshot, null, pVersionManager, mLogger);
        sourceAssetStates.add(sourceState);
      }
    }
    // This runs after the full-deployment block and is skipped when either snapshot is null. A
    // from-snapshot created later than the to-snapshot is rejected.
    if( pFromSnapshot != null && pToSnapshot != null && 
       (pFromSnapshot.getDateCreated() > pToSnapshot.getDateCreated()) )
    {
      Timestamp fromDateCreated = (pFromSnapshot !=null ?new Timestamp(pFromSnapshot.getDateCreated()) :null);        
      Timestamp toDateCreated = (pToSnapshot !=null ?new Timestamp(pToSnapshot.getDateCreated()) :null);        
      throw new IllegalArgumentException("pFromSnapshot with date '" + fromDateCreated + "' " +
          "should be before pToSnapshot with date '" + toDateCreated + "'.");    
    }

    // These start as empty sets so the contains checks in the workspace loop work when no diff is
    // taken.
    Set<VersionManagerURI> added = Collections.emptySet();
    Set<VersionManagerURI> changed = Collections.emptySet();
    Set<VersionManagerURI> deleted = Collections.emptySet();
    // Equal snapshots yield no diff, so only the workspace states below are produced.
    if ((pFromSnapshot != null) && (!pFromSnapshot.equals(pToSnapshot)))  
    {
      // Obtain snapshot diffs between given snapshots
      SnapshotDiff diff = pFromSnapshot.createSnapshotDiff(pToSnapshot, pIncludeChecker);
      added = convertToURIs( diff.getAdded() );
      changed = convertToURIs( diff.getChanged() );
      deleted = convertToURIs( diff.getDeleted() );
    
      // Create source asset states for diffs
      Iterator<VersionManagerURI> addIter = added.iterator();
      while (addIter.hasNext())
      {
        VersionManagerURI vmURI = addIter.next();
        DeploymentSourceAssetState sourceState = new DeploymentSourceAssetState(
               vmURI, 
               Operation.ADD, 
               null, 
               pFromSnapshot, 
               pToSnapshot, 
               null, 
               pVersionManager, 
               mLogger);
        sourceAssetStates.add(sourceState);
      }

      Iterator<VersionManagerURI> changeIter = changed.iterator();
      while (changeIter.hasNext())
      {
        VersionManagerURI vmURI = changeIter.next();
        DeploymentSourceAssetState sourceState = new DeploymentSourceAssetState(
               vmURI, 
               Operation.UPDATE, 
               null, 
               pFromSnapshot, 
               pToSnapshot, 
               null, 
               pVersionManager, 
               mLogger);
        sourceAssetStates.add(sourceState);
      }

      Iterator<VersionManagerURI> deleteIter = deleted.iterator();
      while (deleteIter.hasNext())
      {
        VersionManagerURI vmURI = deleteIter.next();
        DeploymentSourceAssetState sourceState = new DeploymentSourceAssetState(
               vmURI, 
               Operation.DELETE, 
               null, 
               pFromSnapshot, 
               pToSnapshot, 
               null, 
               pVersionManager, 
               mLogger);
        sourceAssetStates.add(sourceState);
      }
    } 

    // For each working version in the list of active workspaces create
    // source asset states.
    Iterator<Workspace> iter = pActiveWorkspaces.iterator();
    while (iter.hasNext())
    {
      Workspace workspace = iter.next();

      Set allAssetVersions = workspace.getAllAssetVersions(0, pIncludeChecker, Boolean.TRUE);
      Iterator versionIter = allAssetVersions.iterator();
      while (versionIter.hasNext())
      {
        WorkingVersion wv = (WorkingVersion) versionIter.next();
        VersionManagerURI uri = wv.getURI();
        VersionManagerURI versionlessURI = uri.getVersionlessURI();
        // This stays null when the URI is in no diff set. For a full deployment it is always null,
        // because the diff sets stay empty.
        Operation diffOperation = null;
        // Determine diff operation
        if (added.contains(versionlessURI)) 
          diffOperation = Operation.ADD;
        else if (changed.contains(versionlessURI)) 
          diffOperation = Operation.UPDATE;
        else if (deleted.contains(versionlessURI)) 
          diffOperation = Operation.ADD; // Meaning add on revert.
        
        Operation lineOperation = null;
        if (!pFullDeployment)
        {
          // Determine line operation based on the working version
          if (wv.isAdded()) 
            lineOperation = Operation.ADD;
          else if (wv.isDeleted()) 
            lineOperation = Operation.DELETE;
          else 
            lineOperation = Operation.UPDATE;
          
          DeploymentSourceAssetState sourceState = new DeploymentSourceAssetState(
              versionlessURI, 
              diffOperation, 
              lineOperation,
              pFullDeployment ?pToSnapshot :pFromSnapshot, 
              pToSnapshot, 
              workspace, 
              pVersionManager, 
              mLogger);
          // Delete if same state was created already   
          sourceAssetStates.remove(sourceState);
          // HashSet.add keeps an existing equal element, so the remove just before this is what
          // lets this workspace's state replace one from the snapshot diff or from an earlier
          // workspace. When several active workspaces hold the same asset, the last one iterated
          // wins.
          sourceAssetStates.add(sourceState);
        }
        else 
        {
          // In a full deployment a deleted working version adds nothing. It only removes any state
          // already built for that asset.
          if (wv.isDeleted()) 
            lineOperation = Operation.NOOP;
          else 
            lineOperation = Operation.ADD;

          // For full deployment a deleted working version removes the asset state,
          // any other working version replaces it.
          DeploymentSourceAssetState sourceState = new DeploymentSourceAssetState(
              versionlessURI, 
              diffOperation, 
              lineOperation,
              pFullDeployment ?pToSnapshot :pFromSnapshot, 
              pToSnapshot, 
              workspace, 
              pVersionManager, 
              mLogger);

          if (lineOperation == Operation.NOOP) 
          { 
            sourceAssetStates.remove(sourceState);
          }
          else
          {
            // Delete if same state was created already   
            sourceAssetStates.remove(sourceState);
            sourceAssetStates.add(sourceState);
          }
        }
      }
    }
    return sourceAssetStates;
  }
  
  /**
   * URIs are made versionless so they match the versionless URIs of working versions. Versions of
   * the same asset collapse into one entry.
   */
  private Set<VersionManagerURI> convertToURIs(Set<AssetVersion> pInput) {
    Set<VersionManagerURI> output = new HashSet<VersionManagerURI>(pInput.size());
    Iterator<AssetVersion> iter = pInput.iterator();
    while (iter.hasNext()) {
      AssetVersion element = iter.next();
      output.add(element.getURI().getVersionlessURI());
    }
    return output;
  }

  /**
   * Set the Deployment as committed in the database and notify agents as well.
   * @throws DeploymentException
   */
  public void setDeploymentCommitted() throws DeploymentException
  {
    setDeploymentCommitted(true);
  }
  
  /**
   * Set the Deployment as committed in the database and notify agents as well.
   * 
   * @param pCommitted true/false
   * @throws DeploymentException
   */
  public void setDeploymentCommitted(boolean pCommitted) throws DeploymentException
  {
    // The committed flag is persisted through StatusUtil before the agents are told. If the update
    // throws, no agent event is sent.
    Status deploymentStatus = getStatusForUpdate();
    deploymentStatus.setDeploymentCommitted(pCommitted);
    StatusUtil.update(deploymentStatus);

    // Send event to agents
    Hashtable statusProperties = new Hashtable();
    // Hashtable needs object values, so the flag is boxed.
    statusProperties.put("DPLY_CMD_ACTIVE_APPLY_COMMITTED", new Boolean(pCommitted));
    setAgentStatus(statusProperties);
  }

  private void addShutdownHook(Thread hook) {
    Runtime.getRuntime().addShutdownHook(hook);
  }
  
  private void removeShutdownHook(Thread hook) {
    // Runtime.removeShutdownHook throws IllegalStateException once the JVM is already shutting
    // down.
    Runtime.getRuntime().removeShutdownHook(hook);
  }
}
