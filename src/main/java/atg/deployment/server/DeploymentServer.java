package atg.deployment.server;

import atg.core.net.URLUtils;
import atg.core.util.StringUtils;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentProgress;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.EventInterruptException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.common.event.DeploymentEventSender;
import atg.deployment.common.event.TargetInitializationEventListener;
import atg.deployment.common.event.TopologyChangeEventListener;
import atg.deployment.manifest.Util;
import atg.deployment.sci.SelectiveCacheInvalidationServerService;
import atg.deployment.server.queue.DeploymentFulfiller;
import atg.deployment.server.queue.DeploymentQueueManager;
import atg.deployment.server.topology.TopologyManager;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.security.User;
import atg.server.rmi.RmiServer;
import atg.service.ServerName;
import atg.service.clustername.ClusterName;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.VersionManager;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * The Deployment Server is the core component of the Dynamo Application
 * Framework deployment system.  A Deployment Server is responsible for managing
 * Targets and their subordinate Agents, remotely controlling these agents, 
 * notifying components of changes to the topology, and hosting deployment
 * services.
 * In addition, the Deployment Server is the central authority for server-
 * level settings within the deployment system.
 * 
 */
public class DeploymentServer
  extends GenericService
  implements Constants, DeploymentEventSender
{
  //-------------------------------------
  // class static variables
  //-------------------------------------
  /**
   * The class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/DeploymentServer.java#5 $$Change: 1192807 $";
  
  /**
   * A zero-length template for toArray calls. Only its type is used, and being empty it holds no
   * state.
   */
  static Deployment[] sDeploymentArray = new Deployment[0];

  
  //-------------------------------------
  // class variables
  //-------------------------------------  
  // The superuser from security service
  private User mSuperUser;

  
  //-------------------------------------
  // member variables
  //-------------------------------------  
  /**
   * The doStartService() method was called successfully to start the deployment
   * server.  If this is false, the deployment server is not fully initialized 
   * yet, have a problem, or have been stopped.
   */ 
  boolean mCleanStart = false;
  
  /**
   * The current deployment topology
   */
  Topology mTopology;
  
  /**
   * The collection of listeners interested in Deployment-related
   * event notification.  Synchronize on this before modification.
   */
  LinkedList mEventListeners = new LinkedList();
  
  /**
   * The collection of listeners interested in Target Initialization
   * event notifications.  Synchronize on this before modification.
   */
  LinkedList mTargetInitializationEventListeners = new LinkedList();

 
  /**
   * Listeners interested in topology change notifications.
   */
  ArrayList mToplogyChangeEventListeners = new ArrayList();
  
  /**
   * This is a template for array creation to be used by the 
   * addDeploymentEventListener and removeDeploymentEventListener methods.
   */
  DeploymentEventListener[] mTemplateListeners = new DeploymentEventListener[0];
  
  /**
   * This is a template for Array creation to be used by the 
   * addTargetInitializationEventListener and 
   * removeTargeInitializationEventListener methods.
   */
  TargetInitializationEventListener[] mTargetInitializationTemplateListeners = 
    new TargetInitializationEventListener[0];
  
  /**
   * An array version of mEventListeners.  Empty when there are none.  This
   * should be populated in an atomic fashion any time mEventListeners is 
   * modified.
   */
  DeploymentEventListener[] mEventListenersArray = mTemplateListeners;
  
  /**
   * An array version of mTargetInitializationEventListeners.  Empty when
   * there are none.  This should be populated in an atomic fashion any
   * time mTargetInitializationEventListeners is modified.
   */
  TargetInitializationEventListener[] mTargetInitializationEventListenersArray = 
    mTargetInitializationTemplateListeners;
  
      
  /**
   * True indicates that the server should use direct SQL for content replication.
   */
  boolean mUseDirectSQLReplication = Boolean.FALSE.booleanValue();

  public void setUseDirectSQLReplication(boolean pUseDirectSQLReplication) {
    mUseDirectSQLReplication = pUseDirectSQLReplication;
  }

  /**
   * Polling interval for new replication requests;
   */
  private long mReplicationPollingInterval = 5000;

  /**
   * @return the mReplicationPollingInterval
   */
  public long getReplicationPollingInterval() {
    return mReplicationPollingInterval;
  }

  /**
   * @param pReplicationPollingInterval the replicationPollingInterval to set
   */
  public void setReplicationPollingInterval(long pReplicationPollingInterval) {
    this.mReplicationPollingInterval = pReplicationPollingInterval;
  }

  public boolean isUseDirectSQLReplication() {
    return mUseDirectSQLReplication;
  }
  
  
  /**
   * True disables direct SQL replication for incremental deployments on MSSQL.
   */
  boolean mDisableDirectSQLReplicationForIncrementalsOnMSSQL = 
    Boolean.TRUE.booleanValue();  

  public void setDisableDirectSQLReplicationForIncrementalsOnMSSQL(
      boolean pDisableDirectSQLReplicationForIncrementalsOnMSSQL) {
    mDisableDirectSQLReplicationForIncrementalsOnMSSQL = pDisableDirectSQLReplicationForIncrementalsOnMSSQL;
  }

  public boolean isDisableDirectSQLReplicationForIncrementalsOnMSSQL() {
    return mDisableDirectSQLReplicationForIncrementalsOnMSSQL;
  }
  
  /**
   * Flag for replication debugging.
   */
  boolean loggingReplicationDebug = false;

  public boolean isLoggingReplicationDebug() {
    return loggingReplicationDebug;
  }

  public void setLoggingReplicationDebug(boolean pLoggingReplicationDebug) {
    this.loggingReplicationDebug = pLoggingReplicationDebug;
  }
  
  SelectiveCacheInvalidationServerService mSCIServerService;

  public void setSCIServerService(SelectiveCacheInvalidationServerService pSCIServerService) {
    mSCIServerService = pSCIServerService;
  }

  public SelectiveCacheInvalidationServerService getSCIServerService() {
    return this.mSCIServerService;
  }

  
  /**
   * The length of time (milliseconds) to sleep while switching data sources.
   */
  int mDataSourceSwitchingSleepTimeMilliSeconds = 0;
  
  public void setDataSourceSwitchingSleepTimeMilliSeconds(
      int pDataSourceSwitchingSleepTimeMilliSeconds) {
    mDataSourceSwitchingSleepTimeMilliSeconds = pDataSourceSwitchingSleepTimeMilliSeconds;
  }

  public int getDataSourceSwitchingSleepTimeMilliSeconds() {
    return mDataSourceSwitchingSleepTimeMilliSeconds;
  }
  
  /**
   * 
   * Map Deployment Id against deployment progress percentage. This map is populated from
   * DeploymentServer.updateDeploymentProgress()
   * 
   */
  DeploymentProgressMap mDeploymentProgress = new DeploymentProgressMap(10);

  public DeploymentProgressMap getDeploymentProgress() {
    return mDeploymentProgress;
  }

  public void setDeploymentProgress(DeploymentProgressMap pDeploymentProgress) {
    mDeploymentProgress = pDeploymentProgress;
  }

  /**
   * the approx time that a deployment thread should sleep so the progress percentage
   * can get updated properly.
   */
  private int mProgressUpdatePollSleepTime = 12;

  public int getProgressUpdatePollSleepTime() {
    return mProgressUpdatePollSleepTime;
  }

  public void setProgressUpdatePollSleepTime(int pProgressUpdatePollSleepTime) {
    mProgressUpdatePollSleepTime = pProgressUpdatePollSleepTime;
  }

  /**
   * Whether to actively poll for deployment completion.
   */
  private boolean mActivelyPollForDeploymentCompletion = false;
  
  public boolean getActivelyPollForDeploymentCompletion() {
    return mActivelyPollForDeploymentCompletion;
}

  public void setActivelyPollForDeploymentCompletion(
      boolean pActivelyPollForDeploymentCompletion) {
    mActivelyPollForDeploymentCompletion = pActivelyPollForDeploymentCompletion;
  }

  private boolean mAutoRollbackDeploymentOnFailure = true;

  public boolean isAutoRollbackDeploymentOnFailure() {
    return mAutoRollbackDeploymentOnFailure;
  }

  public void setAutoRollbackDeploymentOnFailure(
      boolean pAutoRollbackDeploymentOnFailure) {
    this.mAutoRollbackDeploymentOnFailure = pAutoRollbackDeploymentOnFailure;
  }

  /**
   * the commit threshold for autorollback.
   */
  private int mAutoRollbackCommittedThresholdCount = 50000;

  public int getAutoRollbackCommittedThresholdCount() {
    return mAutoRollbackCommittedThresholdCount;
  }

  public void setAutoRollbackCommittedThresholdCount(
      int pAutoRollbackCommittedThresholdCount) {
    mAutoRollbackCommittedThresholdCount = pAutoRollbackCommittedThresholdCount;
  }
  
  
  /**
   * Set to true when the doStartService() method is called.  Set to false when
   * doStopService() is called.
   */
  public void setCleanStart(boolean pCleanStart)
  {
    mCleanStart = pCleanStart;
  }
  
  /**
   * Returns true iff doStartService was called but doStopService has not yet 
   * been called.
   */
  public boolean isCleanStart()
  {
    return mCleanStart;
  }

  
 
  /**
   * Server name service
   */
  ServerName mServerNameService;
  public void setServerNameService(ServerName pServerNameService)
  {
    mServerNameService = pServerNameService;
  }
  public ServerName getServerNameService()
  {
    return mServerNameService;
  }
  

  /**
   * The reference to the local JTA tranasction manager.
   */
  TransactionManager mTransactionManager;
  public void setTransactionManager(TransactionManager pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  }
  public TransactionManager getTransactionManager()
  {
    return mTransactionManager;
  }
  
  
  
  /**
   * The reference to the version manager.
   */
  VersionManager mVersionManager;
  public void setVersionManager(VersionManager pVersionManager)
  {
    mVersionManager = pVersionManager;
  }
  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }
  
  
  
  /**
   * The RMI server.
   */
  RmiServer mRmiServer;
  public void setRmiServer(RmiServer pRmiServer)
  {
    mRmiServer = pRmiServer;
  }
  public RmiServer getRmiServer()
  {
    return mRmiServer;
  }
  
  
  /**
   * The cache of agent status.
   */
  AgentStatusCache mAgentStatusCache;
  public void setAgentStatusCache(AgentStatusCache pAgentStatusCache)
  {
    mAgentStatusCache = pAgentStatusCache;
  }
  public AgentStatusCache getAgentStatusCache()
  {
    return mAgentStatusCache;
  }
  
  
  
  /**
   * The directory in which the Deployment Server persists deployment status.
   * If null, deployment status is not persisted.
   */
  File mDataDirectory;
  public void setDataDirectory(File pDataDirectory)
  {
    mDataDirectory = pDataDirectory;
  }
  public File getDataDirectory()
  {
    return mDataDirectory;
  }
  
  
  /**
   * When true, the data directory is created on startup if it does not exist.
   */
  boolean mCreateDirectory = true;
  public void setCreateDirectory(boolean pCreateDirectory)
  {
    mCreateDirectory = pCreateDirectory;
  }
  public boolean isCreateDirectory()
  {
    return mCreateDirectory;
  }
  
  
  /**
   * The Nucleus name of the PublishingRepository.
   */
  String mPublishingRepositoryServiceName = "/atg/epub/PublishingRepository";
  public void setPublishingRepositoryServiceName(String pPublishingRepositoryServiceName)
  {
    mPublishingRepositoryServiceName = pPublishingRepositoryServiceName;
  }
  public String getPublishingRepositoryServiceName()
  {
    return mPublishingRepositoryServiceName;
  }
  
  
  /**
   * The manager for all aspects of the deployment topology, targets, agents, etc
   */
  TopologyManager mTopologyManager;
  public void setTopologyManager(TopologyManager pTopologyManager)
  {
    mTopologyManager = pTopologyManager;
  }
  public TopologyManager getTopologyManager()
  {
    return mTopologyManager;
  }
  
  
  /**
   * The file from which the topology definition is to be retrieved.  If null, the 
   * topology is only reinitialized on startup.
   */
  XMLFile mTopologyDefinitionFile;
  public void setTopologyDefinitionFile(XMLFile pTopologyDefinitionFile)
  {
    mTopologyDefinitionFile = pTopologyDefinitionFile;
  }
  public XMLFile getTopologyDefinitionFile()
  {
    return mTopologyDefinitionFile;
  }
  
  
  /**
   * When true, the deployment server will reimport and reinitialize the
   * topology coincident with service startup.
   */
  boolean mImportAndInitializeTopologyOnStartup;
  public boolean isImportAndInitializeTopologyOnStartup()
  {
    return mImportAndInitializeTopologyOnStartup;
  }
  public void setImportAndInitializeTopologyOnStartup(boolean pImportAndInitializeTopologyOnStartup)
  {
    mImportAndInitializeTopologyOnStartup = pImportAndInitializeTopologyOnStartup;
  }
  
  
  /**
   * The queue manager to which deployments destined for execution go.
   */
  DeploymentQueueManager mDeploymentQueueManager;
  public void setDeploymentQueueManager(DeploymentQueueManager pDeploymentQueueManager)
  {
    mDeploymentQueueManager = pDeploymentQueueManager;
  }
  public DeploymentQueueManager getDeploymentQueueManager()
  {
    return mDeploymentQueueManager;
  }
  
  
  //deployment fulfiller management
  /**
   * The fulfilling thread that takes items from the Deployment Queue Manager and 
   * gets them deployed.
   */
  DeploymentFulfiller mDeploymentFulfiller;
  public DeploymentFulfiller getDeploymentFulfiller()
  {
    return mDeploymentFulfiller;
  }
  public void setDeploymentFulfiller(DeploymentFulfiller pDeploymentFulfiller)
  {
    mDeploymentFulfiller = pDeploymentFulfiller;
  }
  
  
  /**
   * The delta to apply to the priority of deploy threads.
   */
  int mDeploymentThreadPriorityDelta;
  public void setDeploymentThreadPriorityDelta(int pDeploymentThreadPriorityDelta)
  {
    mDeploymentThreadPriorityDelta = pDeploymentThreadPriorityDelta;
  }
  public int getDeploymentThreadPriorityDelta()
  {
    return mDeploymentThreadPriorityDelta;
  }


  /**
   * The interval of time between scans of the Deployment queue for new deployments to 
   * fulfill.
   */
  int mDeploymentPollSleepTime = 5;
  public void setDeploymentPollSleepTime(int pDeploymentPollSleepTime)
  {
    mDeploymentPollSleepTime = pDeploymentPollSleepTime;
  }
  public int getDeploymentPollSleepTime()
  {
    return mDeploymentPollSleepTime;
  }


  /**
   * The Map of repositories to Destinations for the repositories.
   */
  Map mRepositoryDestinationMappings;
  public Map getRepositoryDestinationMappings() {
    return mRepositoryDestinationMappings;
  }

  public void setRepositoryDestinationMappings(Map pRepositoryDestinationMappings) {
    mRepositoryDestinationMappings = pRepositoryDestinationMappings;
  }

  /**
   * Whether non-essential Agents on a Target are allowed to be missing.
   */
  boolean mAllowMissingNonEssentialAgents;
  public void setAllowMissingNonEssentialAgents(boolean pAllowMissingNonEssentialAgents) {
    mAllowMissingNonEssentialAgents = pAllowMissingNonEssentialAgents;
  }
  public boolean getAllowMissingNonEssentialAgents() {
    return mAllowMissingNonEssentialAgents;
  }

  /**
   * The complete list of VFS destinations that are to be activated, in order, during activation of the VFS destination.
   */
  String[] mActivateVFSOrder;
  public void setActivateVFSOrder(String[] pActivateVFSOrder) {
    mActivateVFSOrder = pActivateVFSOrder;
    
  }
  public String[] getActivateVFSOrder() {
    return mActivateVFSOrder;
  }
  
  boolean mAutoUpgradeIncrementalDeployments = false;

  public void setAutoUpgradeIncrementalDeployments(
  		boolean pAutoUpgradeIncrementalDeployments) {
  	mAutoUpgradeIncrementalDeployments = pAutoUpgradeIncrementalDeployments;
  }

  public boolean getAutoUpgradeIncrementalDeployments() {
  	return mAutoUpgradeIncrementalDeployments;
  }
  
  //clear defunct references
  /**
   * True indicates that user-interface elements should detect defunct target
   * and agent references and deal with them.
   */
  private boolean mClearDefunctReferences = true;
  public void setClearDefunctReferences(boolean pClearDefunctReferences)
  {
    mClearDefunctReferences = pClearDefunctReferences;
  }
  /**
   * Returns true if user interfaces should clear defunct target and agent
   * references, false otherwise.
   * @return true if defunct references should be cleared, false otherwise
   */
  public boolean isClearDefunctReferences()
  {
    return mClearDefunctReferences;
  }

  boolean mExpertAdmin = true;
  public void setExpertAdmin(boolean pExpertAdmin)
  {
  	mExpertAdmin = pExpertAdmin;
  }
  public boolean isExpertAdmin()
  {
  	return mExpertAdmin;
  }
  		
  
  /**
   * Flag indicating whether we should skip source repositories which are 
   * scheduled to be updated when an agent is down.
   */
  private boolean mSkipUndeployableRepositories = true;

  public void setSkipUndeployableRepositories(boolean pSkipUndeployableRepositories) {
    mSkipUndeployableRepositories = pSkipUndeployableRepositories;
  }

  public boolean isSkipUndeployableRepositories() {
    return mSkipUndeployableRepositories;
  }
  
  /* ************************ START-CI SUPPORT ************************ */
  
  /**
   * The cluster name service.
   */
  private ClusterName mClusterName;
  
  /**
   * @param pClusterName the clusterName to set
   */
  public void setClusterName(ClusterName pClusterName) {
    mClusterName = pClusterName;
  }

  /**
   * @return the clusterName
   */
  public ClusterName getClusterName() {
    return mClusterName;
  }
  
  /* ************************ END-CI SUPPORT ************************ */

  /**
   * Factory for creation of Deployments.
   */
  DeploymentFactory mDeploymentFactory = new DeploymentFactoryImpl();

  /**
   *
   *  @return DeploymentFactory mDeploymentFactory
   */
  public DeploymentFactory getDeploymentFactory() {
    return mDeploymentFactory;
  }

  /**
   *
   *  @param pDeploymentFactory the DeploymentFactory to set
   */
  public void setDeploymentFactory(DeploymentFactory pDeploymentFactory) {
    mDeploymentFactory = pDeploymentFactory;
  }

  boolean mDisplayAutoRollbackFailures = false;

  public boolean isDisplayAutoRollbackFailures() {
    return mDisplayAutoRollbackFailures;
  }

  public void setDisplayAutoRollbackFailures(boolean pDisplayAutoRollbackFailures) {
    this.mDisplayAutoRollbackFailures = pDisplayAutoRollbackFailures;
  }


  //-------------------------------------
  // member functions
  //-------------------------------------


  //-------------------------------------
  /**
   * This is a convenience method for diagnosing the current topology version.
   * Returns -1 if the topology is not instantiated.
   */
  public int getTopologyVersion() 
  {
    if (mTopology != null) 
      return mTopology.getVersion();
    
    return -1;
  }
  
  
  //-------------------------------------
  /**
   * Set up the deployment server for operation.  Checks for available service
   * and sets up the deployment data area.
   */
  @Override
  public void doStartService()
    throws ServiceException
  {
    //check for service object sanity
    if (mServerNameService == null)
      throw new ServiceException(RConstants.NO_SERVER_NAME_SERVICE);
    
    // A missing collaborator fails startup with ServiceException before mCleanStart is set. Every
    // call guarded by insureCleanStartup() then throws.
    if (mVersionManager == null)
      throw new ServiceException(RConstants.NO_VERSION_MANAGER);

    if (mTransactionManager == null)
      throw new ServiceException(RConstants.NO_TRANSACTION_MANAGER);

    if (mRmiServer == null)
      throw new ServiceException(RConstants.NO_RMI_SERVER);
    
    if (mTopologyManager == null)
      throw new ServiceException(RConstants.NO_TOPOLOGY_MANAGER);
    
    if (mDeploymentQueueManager == null)
      throw new ServiceException(RConstants.NO_DEPLOYMENT_QUEUE_MANAGER);


    if (mDataDirectory == null)
    {
      if (isLoggingWarning())
        logWarning("dataDirectory property is not set. " +
                   "Deployment status will not be persisted. " +
                   "This can limit the ability to resume a deployment after a server restart.");
    }
    else
    {
      //now check for data sanity
      if (isCreateDirectory())
        mDataDirectory.mkdirs();
      
      // The result of mkdirs() is not checked, so a directory that could not be created is caught
      // here instead. With createDirectory false, the directory must already exist.
      if (!mDataDirectory.isDirectory())
        throw new ServiceException(Util.format(RConstants.DATA_DIR_NOT_A_DIRECTORY));
      
      if (!mDataDirectory.canRead())
        throw new ServiceException(Util.format(RConstants.DATA_DIR_UNREADABLE));
      
      if (!mDataDirectory.canWrite())
        throw new ServiceException(Util.format(RConstants.DATA_DIR_UNWRITABLE));
    }
    
    //pull in and initialize the topology
    try
    {
      // Privilege is raised inside the outer try, so the finally drops it on every exit path,
      // including unchecked exceptions from the import.
      try
      {
        //start as if we're the admin dude
        SecurityManager.becomeTheSuperDood();
      
        // Importing needs both the flag and a configured file. Otherwise the existing topology is
        // only rebuilt, through this class's reinitializeTopology().
        if ((isImportAndInitializeTopologyOnStartup()) && 
            (getTopologyDefinitionFile() != null))
        {
          //import from the configured location
          if (isLoggingDebug())
            logDebug("Importing and Initializing Topology from configured location.");
          
          InputStream inputStream = null;
          try
          {
            inputStream = getTopologyDefinitionFile().getAsStream();
            getTopologyManager().importTopology(inputStream);
          }
          //catch-log-continue any issues importing the file; we'll initialize the topology next
          catch (XMLFileException exp)
          {
            if (isLoggingWarning())
              logWarning(exp);
          }
          finally
          {
            try
            {
              if (inputStream != null)
                inputStream.close();
            }
            catch (IOException ioe)
            {
              if (isLoggingWarning())
                logWarning(RConstants.ERROR_CLOSING_FILE_NONAME, ioe);
            }
          }
      
          //initialize the topology and due recovery of deployments
          getTopologyManager().reinitializeTopology();
        }
        else
        //just initialize the topology
          reinitializeTopology();

      }
      catch (DeploymentException de)
      {
        // A topology failure is only logged. Startup continues and mCleanStart still becomes true,
        // so the server runs with whatever topology state was reached.
        if (isLoggingWarning())
          logWarning(RConstants.SERVER_STARTING_UNINITIALIZED, de);
      }
    }
    finally
    {
      //drop the power of the admin dude
      SecurityManager.becomeNOTTheSuperDood();
    }

    // the service is a running still in a half baked configuration. 
    mCleanStart = true;
  }

  //-------------------------------------
  /**
   * Stops this service: stops current local deployments and closes the
   * agent transports.
   */  
  public void doStopService()      
    throws ServiceException
  {    
    //handle a couple of formalities; we're done and the start didn't work
    mCleanStart = false;

    //give all current deployments the stop
    Target[] targets = getTargets();
    // mCleanStart has already been cleared, so guarded lookups fail while shutdown proceeds. Only
    // local, stoppable current deployments are stopped; RemoteDeployment instances are left alone.
    // A failure on one target does not end the loop.
    for (int tIdx = 0; (targets != null) && (tIdx < targets.length); tIdx++)
    {
      try
      {
        //signal agents of the stopping
        Target t = targets[tIdx];
        //find any deployment that needs to be stopped
        Deployment d = t.getCurrentDeployment();
        if ((d != null) && (!(d instanceof RemoteDeployment)) && (d.isStoppable()))
          d.stop("DeploymentServer.doStopService()");
      }
      catch (DeploymentException de)
      {
        //well,this was basically attempted
      }
    }
    
    //now clean up transports
    for (int tIdx = 0; (targets != null) && (tIdx < targets.length); tIdx++)
    {
      // Transports are closed in a second pass, so none is closed before the stop of every
      // target's deployment has been issued.
      Target t = targets[tIdx];
      AgentRef[] agents = t.getAgents();
      for (int aIdx = 0; (agents != null) && (aIdx < agents.length); aIdx++)
      {
        AgentRef a = agents[aIdx];
        try
        {
          if (a.mTransport != null)
            a.mTransport.close();
        }
        catch (DeploymentException de)
        {
          //ignored; we're shutting down
        }
      }
    }
  }

  
  /**
   * @return An array of the registered <code>DeploymentEventListener</code>s;
   * empty if no listeners are registered.
   */
  @Override
  public DeploymentEventListener[] getDeploymentEventListeners()
  {
    // The shared array itself is returned, not a copy, so callers must treat it as read-only.
    return mEventListenersArray;
  }
  /**
   * Inserts the passed DeploymentEventListener into the listener collection.
   * Does nothing if the listener is already registered.
   * @param pListener The listener to be added.
   */
  @Override
  public void addDeploymentEventListener(DeploymentEventListener pListener)
  {
    synchronized (mEventListeners)
    {
      if (!mEventListeners.contains(pListener))
      {
        mEventListeners.add(pListener);
        // Each change replaces the array with a fresh copy instead of modifying it.
        // getDeploymentEventListeners() can therefore hand the array out without locking, and a
        // caller already iterating it is unaffected by later changes.
        mEventListenersArray = (DeploymentEventListener[])mEventListeners.toArray(mTemplateListeners);
      }
    }
  }
  /**
   * Removes the passed DeploymentEventListener, if it exists in the listener 
   * collection.
   * @param pListener The listener to be removed.
   */
  @Override
  public void removeDeploymentEventListener(DeploymentEventListener pListener)
  {
    synchronized (mEventListeners)
    {
      if (mEventListeners.contains(pListener))
      {
        mEventListeners.remove(pListener);
        mEventListenersArray = (DeploymentEventListener[])mEventListeners.toArray(mTemplateListeners);
      }
    }
  }
  /**
   * Returns an array of the currently registered TargetInitializationEventListeners.
   * @return the registered listeners; empty if there are none
   */
  public TargetInitializationEventListener[] getTargetInitializationEventListeners()
  {
    // The shared array itself is returned, so callers must not write into it.
    return mTargetInitializationEventListenersArray;
  }
  /**
   * Adds the provided TargetInitializationEventListener to the collection.
   * @param pListener The listener to be added to the collection.
   */
  public void addTargetInitializationEventListener(TargetInitializationEventListener pListener)
  {
    synchronized (mTargetInitializationEventListeners)
    {
      if (!mTargetInitializationEventListeners.contains(pListener))
      {
        mTargetInitializationEventListeners.add(pListener);
        // As with deployment listeners, the array is replaced rather than modified, so readers
        // holding the old one keep a consistent snapshot.
        mTargetInitializationEventListenersArray = 
          (TargetInitializationEventListener[])
          mTargetInitializationEventListeners.toArray(mTargetInitializationTemplateListeners);
      }
    }
  }
  /**
   * Removes the provided TargetInitializationEventListener from the collection.
   * @param pListener The listener to be removed from the collection.
   */
  public void removeTargetInitializationEventListener(TargetInitializationEventListener pListener)
  {
    synchronized (mTargetInitializationEventListeners)
    {
      if (mTargetInitializationEventListeners.contains(pListener))
      {
        mTargetInitializationEventListeners.remove(pListener);
        mTargetInitializationEventListenersArray = 
        (TargetInitializationEventListener[])
        mTargetInitializationEventListeners.toArray(mTargetInitializationTemplateListeners);
      }
    }
  }
  
  /**
   * @return The list of TopologyEventListeners registered to listen for topology
   * events in this deployment server.  The list will be an empty array if not listeners exist.
   */
  public TopologyChangeEventListener[] getTopologyChangeEventListeners() {
	  // A new array is built on every call, in registration order.
	  synchronized (mToplogyChangeEventListeners) {
		  return (TopologyChangeEventListener[]) mToplogyChangeEventListeners.toArray(new TopologyChangeEventListener[mToplogyChangeEventListeners.size()]);
	  }
  }
  
  /**
   * Adds this listener to the collection of listeners for Topology change events.
   * @param pListener The TopologyChangeEventListener to add.
   */
  public void addTopologyChangeEventListener(TopologyChangeEventListener pListener) {
	  synchronized (mToplogyChangeEventListeners) {
		  if (!mToplogyChangeEventListeners.contains(pListener))
			  mToplogyChangeEventListeners.add(pListener);
	  }
  }
  
  /**
   * Removes this listener from the collection of listeners for Topology change events.
   * @param pListener The TopologyChangeEventListener to remove.
   */
  public void removeTopologyChangeEventListener(TopologyChangeEventListener pListener) {
	  synchronized (mToplogyChangeEventListeners) {
		  if (mToplogyChangeEventListeners.contains(pListener))
			  mToplogyChangeEventListeners.remove(pListener);
	  }
  }
  
  /**
   * Fires the topology changed event on listeners.
   */
  public void fireTopologyChangedEvent() {
	  // Unlike fireDeploymentEvent, there is no interruption check here. Every listener is called,
	  // and a RuntimeException is only logged.
	  TopologyChangeEventListener[] listeners = getTopologyChangeEventListeners();
	  if (listeners != null && listeners.length > 0) {
		  for (int i = 0; i < listeners.length; i++) {
			  TopologyChangeEventListener listener = listeners[i];
			  try {
				  listener.topologyChanged();
			  } catch (RuntimeException re) {
				  if (isLoggingError())
					  logError(RConstants.EVENT_RUNTIME, re);
			  }
		  }
	  }
  }
  
  /**
   * Fires the provided <code>DeploymentEvent</code> on any and all registered
   * <code>DeploymentEventListener</code>s.
   * @param pEvent The <code>DeploymentEvent</code> to be handled by potential
   * <code>DeploymentEventListener</code>s. 
   */
  @Override
  public void fireDeploymentEvent(DeploymentEvent pEvent)
  {
    // Delivery uses a snapshot of the listener array, so a listener added or removed during
    // delivery only affects later events. A RuntimeException from one listener is logged and the
    // next listener still runs. Once any listener marks the event interrupted,
    // EventInterruptException is thrown and the remaining listeners never see the event.
    DeploymentEventListener[] listeners = getDeploymentEventListeners();
    if (listeners != null && listeners.length > 0)
    {
      for (int i = 0; i < listeners.length; i++)
      {
        DeploymentEventListener listener = listeners[i];
        try
        {
          listener.deploymentEvent(pEvent);
        }
        catch (RuntimeException re)
        {
          if (isLoggingError())
            logError(RConstants.EVENT_RUNTIME, re);
        }
        //check for interruption
        if (pEvent.isInterrupted())
          throw new EventInterruptException(pEvent);
      }
    }
  }

  //-------------------------------------
  // Begin Deployment Management Operations
  //-------------------------------------
  
  //
  //topology management operations
  //
  
  //-------------------------------------
  /**
   * Loads the Deployment Server's topology with data from the specified XML
   * file.  This method does not reinitialize the topology; the external caller
   * must call reinitializeTopology().
   * @param pDefinitionStream the source XML data
   */
  public void importTopologyFromXML(InputStream pDefinitionStream)
    throws DeploymentException
  {
    try
    {
      //start as the admin dude
      SecurityManager.becomeTheSuperDood();
      
      if (pDefinitionStream == null)
        throw new IllegalArgumentException("pDefinitionStream can not be null");
      
      getTopologyManager().importTopology(pDefinitionStream);
    }
    finally
    {
      //stop being the admin dude
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  
  //-------------------------------------
  /**
   * Writes the current topology definition as XML.
   * @param pOutStream the destination for the XML
   */
  public void exportTopologyToXML(OutputStream pOutStream)
    throws DeploymentException
  {
    try
    {
      //start as the admin dude
      SecurityManager.becomeTheSuperDood();
      
      if (pOutStream == null)
        throw new IllegalArgumentException("pOutStream can not be null");
      
      getTopologyManager().exportTopology(pOutStream);
    }
    finally
    {
      //stop being the admin dude
      SecurityManager.becomeNOTTheSuperDood();
    }
  }
  
  
  //-------------------------------------
  /**
   * Flush and rebuild the topology.  On the first initialization, attempt
   * recovery of deployments from persisted status.
   */
  public void reinitializeTopology()
    throws DeploymentException
  {
    try
    {
      //become the admin dude
      SecurityManager.becomeTheSuperDood();
  
      //take the lock and flush the existing toppology
      synchronized (this)
      {
        //is this the first time we've reinitialized? 
        boolean recover = (mTopology == null);
        
        //spin through all the targets and make sure there's nothing in play
        Target[] targets = getTargets();
        // The recover flag was decided before anything is touched. Recovery runs only on the first
        // call, when no topology exists yet.
        for (int tIdx = 0; (targets != null) && (tIdx < targets.length); tIdx++)
        {
          Target t = targets[tIdx];
          Deployment d = t.getCurrentDeployment();
          if (d != null)
          {
            Status s = d.getStatus();
            // Only a current deployment whose status state is 2 is removed from its target before
            // the rebuild. Other current deployments are left as they are.
            if (s.getState() == Status.DEPLOYMENT_COMPLETE)
            {
              try
              {
                t.removeCurrent();
              }
              catch (DeploymentException de)
              {
                ResourceUtil.exception(de, "REINIT_DEPLOYMENT_REMOVAL", d.getDeploymentID(),
                  t.getName());
              }
            }
          }
        }
        
        //go through the bit were we flush and rebuild the topology
        //clear the agents from the existing topology
        for (int tIdx = 0; (targets != null) && (tIdx < targets.length); tIdx++)
        {
          Target t = targets[tIdx];
          AgentRef[] agents = t.getAgents();
          for (int aIdx = 0; (agents != null) && (aIdx < agents.length); aIdx++)
          {
            AgentRef a = agents[aIdx];
            try
            {
              if (a.mTransport != null)
                a.mTransport.close();
            }
            catch (DeploymentException de)
            {
              //log the error, and nothing more; we're taking things down now
              if (isLoggingError())
                logError(ResourceUtil.format(RConstants.ERROR_CLOSING_TRANSPORT, 
                  t.getName(), a.getName()));
            }
          }
        }

        
        // Ensure the AgentStatus cache no longer has residual data
        // associated with previous topology. We are about to build up
        // new  topology hierarchy.
        if(getAgentStatusCache() != null)
        	getAgentStatusCache().invalidateAll();
         
        
        
        //tie in a new topology
        Topology tempTop = new Topology(this);
        // mTopology must be replaced before the getTargets() call below, because getTargets()
        // reads it. From here on, targets come from the new topology.
        mTopology = tempTop;
        
        //now run through and ask all targets to rebuild agents
        targets = getTargets();
        for (int tIdx = 0; (targets != null) && (tIdx < targets.length); tIdx++)
        {
          Target t = targets[tIdx];
          // Agents are rebuilt only after the status cache has been invalidated, so no status left
          // over from the old topology is served for the new agents.
          t.initializeAgents();
        }
        
        //now take a look at the recover flag and attempt any necessary recovery
        if ((mTopology != null) && (recover))
          recoverDeployments();
      }
      
      // The event is fired outside the synchronized block, so listeners run without holding the
      // server lock. It fires on every rebuild, whether or not anything changed.
      fireTopologyChangedEvent();
    }
    finally
    {
      //drop the privilege
      SecurityManager.becomeNOTTheSuperDood();
    }
  }

  
  //-------------------------------------
  /**
   * Retrieves the current full set of deployment targets.
   * @return the target list (null if there is no topology)
   */
  public Target[] getTargets()
  {
    // Null means no topology has been built yet, which is distinct from a topology with no
    // targets.
    if (mTopology == null)
      return null;
    
    return mTopology.getTargets();
  }
  
  //-------------------------------------
  /**
   * Retrieves the current full set of deployment targets.
   * @return the target list (null if there is no topology)
   */
  public Target[] getDeploymentTargets()
  {
    return getTargets();
  }
  
  /**
   * Retrieves the current set of targets of the designated type.
   * @return the targets of the designated type (null if no targets at all
   * are defined, an empty array if none is of the designated type)
   */
  public Target[] getTargets(int pTargetType)
  {
    Target[] allTargets = getTargets();
    // Both "no topology" and "no targets" give null. A topology whose targets simply don't match
    // the type gives an empty array.
    if (allTargets == null || allTargets.length == 0)
      return null;
    
    List<Target> targets = new ArrayList<Target>();
    for (int tItr=0; tItr < allTargets.length; tItr++) 
    {
    	int type = allTargets[tItr].getType().getOrdinalValue();
    	if (type == pTargetType)
    		targets.add(allTargets[tItr]);
    }
    return targets.toArray(new Target[targets.size()]);
  }
  
  /**
   * Return list of in memory One Off targets. The list may be empty; null if
   * there is no topology.
   */
  public List getOneOffTargets()
  {
  	Target[] targets = getTargets();
  	// Unlike getTargets(int), a topology with no targets gives an empty list. Only a missing
  	// topology gives null.
  	if(targets == null)
  		return null;
  	
  	List oneOffTargets = new ArrayList();
  	
  	for(int tItr = 0; tItr < targets.length; tItr++)
  		if(targets[tItr].isOneOff())
  			oneOffTargets.add(targets[tItr]);
  	
  	return oneOffTargets;
  }
  
  
  //-------------------------------------
  /**
   * Retrieves the named target, if it exists.
   * @param pTargetName the name of the target to retrieve
   * @return the current data on the named target (null if no target with this 
   * name exists)
   */
  public Target getTargetByName(String pTargetName)
  {
    if (mTopology == null)
      return null;
    
    return mTopology.getTargetByName(pTargetName);
  }
    
  
  //-------------------------------------
  /**
   * Retrieves the identified target, if it exists.
   * @param pTargetID the ID of target to retrieve
   * @return the current data on the identified target (null if no target with 
   * this ID exists)
   */
  public Target getTargetByID(String pTargetID)
  {
    if (mTopology == null)
      return null;
    
    return mTopology.getTargetByID(pTargetID);
  }
    
  
  //-------------------------------------
  // end topology management operations
  //-------------------------------------
  
  //
  //deployment and deployment job management operations
  //
  /**
   * Retrieves the specific Deployment when provided the String ID of 
   * that Deployment.
   * @param pDeploymentID the ID of the Deployment to retrieve
   */
  public Deployment getDeploymentByID(String pDeploymentID)
    throws DeploymentException
  {
    // Throws unless doStartService() completed.
    insureCleanStartup();
    
    //first get the pending deployment from the repository
    PendingDeploymentHome pendingHome = 
      ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
    
    PendingDeployment pd = null;
    try
    {
      // A missing record maps to null through ObjectNotFoundException below. Other finder failures
      // become DeploymentException.
      pd = pendingHome.findById(pDeploymentID);
      
      //the returned deployment depends on what it is
      //first we'll ask the target what's up; if the deployment matches then it gets the glad hand
      Target t = getTargetByID(pd.getTargetID());
      if (t == null)
      //drop out; there's nothing we can do with this
        return null;
      
      Deployment current = t.getCurrentDeployment();
      // When the target is currently running this deployment, its live instance is returned
      // instead of a new one built from the stored record. Callers therefore see in-flight status.
      if ((current != null) && (current.getDeploymentID().equals(pd.getId())))
        return current;
      
      //otherwise just make one
      return getDeploymentFactory().createDeployment(t.mServer, pd);
    }
    catch (ObjectNotFoundException onfe)
    {
      //if we don't have it, null it
      return null;
    }
    catch (FinderException fe)
    {
      throw new DeploymentException(fe);
    }
    catch (EJBException ejbe)
    {
      // The exception carried inside the EJBException is wrapped, not the EJBException itself.
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }


  //-------------------------------------
  /**
   * Retrieves the list of all available deployments -- pending and otherwise --
   * for the provided Projects.
   */
  public Deployment[] getDeploymentsForProjects(Project[] pProjects)
    throws DeploymentException
  {
    insureCleanStartup();
    // This public form returns null for null input, whereas the private overload would give an
    // empty array.
    if (pProjects == null)
      return null;
    
    return getDeploymentsForProjects(getProjectIDs(pProjects));
  }
  
//-------------------------------------
  /**
   * Given a pROJECT will return all the deployments made for it.
   */
  public Deployment[] getDeploymentsForProject(Project pProject)
    throws DeploymentException
  {
    insureCleanStartup();
    if (pProject == null)
    return null;
  
    Project[] projectArr = {pProject};
    return getDeploymentsForProjects(getProjectIDs(projectArr));
  }
  /**
   * Updates the progress of an in-flight deployment.
   * @param pDafDeploymentId DAF message deployment Id
   */
  public void updateDeploymentProgress(String pDafDeploymentId, int pDeploymentMode, boolean pIsDeploymentFirstPass)
  {
        // The DeploymentManager is resolved by its Nucleus path on every call. Progress for an id
        // it no longer reports as running is dropped, and the map is left untouched.
        DeploymentManager dm = (DeploymentManager) Nucleus.getGlobalNucleus().resolveName(
            "/atg/deployment/DeploymentManager");

        // if we are not expecting progress notificaitons for this id, then lose it
        if (!dm.isDeploymentRunning(pDafDeploymentId)) {
          return;
        }

        DeploymentProgress dp = dm.getDeploymentProgress(pDafDeploymentId);
        double pctDone = 0.0;
        if (dp != null) {
          // Work done is scaled to at most 90, not 100, and rounded to a whole number. Example: 45
          // of 100 units gives round(40.5) = 41.
          pctDone = Math.round((double) dp.getWorkCompleted() / dp.getTotalWork() * 90);

          // Assume first half is activation, second half is flip
          if (pDeploymentMode == 11) {
            pctDone = pctDone / 2;

            // The "-switch" deployment is the second half
            if (pDafDeploymentId.indexOf("-switch") != -1) {
              pctDone = pctDone + 50;
            }
          }
        }

        // If the progress is null and it is not the first update then assume that the flip has started.
        else if (dp == null && !pIsDeploymentFirstPass) {
          // A missing progress object after the first pass is reported as 50, the midpoint between
          // the two halves. On the first pass it stays at 0.
          pctDone = 50.0;
        }

        // Use the truncated integer part of the percentage.
        String[] pctDoneTrunc = StringUtils.splitStringAtString(Double.toString(pctDone), ".");

        // We want to set the dep status based on the dep Id sent to us from the
        // target which may contain "-activate" or "-switch"
        String[] deployIdParts = StringUtils.splitStringAtString(pDafDeploymentId, "-");
        // The key is the text before the first "-", so the "-activate" and "-switch" ids of one
        // deployment update the same entry. A publishing id that itself contains "-" would be cut
        // at that point. The value keeps only the digits before the "." of the double, so 70.5 is
        // stored as "70".
        setDeploymentPercentageComplete(deployIdParts[0], pctDoneTrunc[0]);
  }
  
  /**
   * Records the completion percentage for the given publishing deployment id.
   */
  public void setDeploymentPercentageComplete(String pPubDeploymentId, String pPercentageComplete) {
      // Keys are publishing deployment ids without any "-activate" or "-switch" suffix. Values are
      // whole-number percentage strings such as "70".
      mDeploymentProgress.put(pPubDeploymentId, pPercentageComplete);
  }

  /**
   * Returns the completion percentage recorded for the given publishing deployment id.
   */
  public String getDeploymentPercentageComplete(String pPubDeploymentId) {
    return (String) mDeploymentProgress.get(pPubDeploymentId);
  }
  
  /**
   * Returns the cluster name.
   */
  public String clusterName() {
    // Requires the clusterName property to be set.
    return mClusterName.getClusterName();
  }
  
  //-------------------------------------    
  /**
   * Throws a DeploymentException if the Deployment Server has not 
   * successfully started-up it's external services.
   */
  void insureCleanStartup()
    throws DeploymentException
  {
    if (!mCleanStart)
        ResourceUtil.exception("SVR_ERR_FAILED_STARTUP");
  }
  /**
* Returns the Servlet to be served up by the SimpleAdminServlet.
*/
  protected Servlet createAdminServlet() 
  {
    return new DeploymentServerAdminServlet(this, getNucleus());
  }

  //
  //Deployment Infrastructure
  //
    // returns the URI for CurrentDeployment MBean for the same server
  String mCurrentDeploymentURI;
    
  String getCurrentDeploymentURI()
  {
    if ((mCurrentDeploymentURI == null) && 
        (getNucleus().resolveName("/atg/epub/deployment/CurrentDeployment", true) != null))
      mCurrentDeploymentURI = "rmi://" + 
        URLUtils.getAddressForUrl(
            getRmiServer().getHostName()) + ":" + 
            getRmiServer().getPort() + 
            "/atg/epub/deployment/CurrentDeployment"; 
    return mCurrentDeploymentURI;
  }
  

  //-------------------------------------
  /**
   * Set in motion a process for recovering defuct deployments which occured 
   * on the local host during initialization.
   */
  void recoverDeployments()
  {
    //attempt to read in current status for each defined target
    Status[] statuses = StatusUtil.read(this, mDataDirectory, this);
    //spin through the list and allow the targets to pick up the statuses and
    //act appropriately.
    for (int i=0; (statuses != null) && (i < statuses.length); i++)
    {
      // A persisted status is handed back only when this server wrote it (matched by server name)
      // and its target still exists. Statuses from other servers or for removed targets are only
      // logged.
      if ((statuses[i].getDeploymentServer() != null) 
        && (statuses[i].getDeploymentServer().equals(mServerNameService.serverName())) 
        && (getTargetByName(statuses[i].getTarget()) != null))
      {
        Target t = getTargetByName(statuses[i].getTarget());
        t.recoverDeployment(statuses[i]);
      }
      else if (isLoggingWarning())
        logWarning(ResourceUtil.format(RConstants.UNKNOWN_RECOVERED_STATUS, statuses[i]));
    }
  }


  //-------------------------------------
  /**
   * Reaches back to the datastore and extracts the named project.  If the project is 
   * not found, throws DeploymentException.
   * @param pProjectID the ID of the project to extract
   * @return the requested project, with all the trimmings
   * @throws DeploymentException if thrown if the project is not found or doesn't 
   * exist
   */
  Project fetchProject(String pProjectID)
    throws DeploymentException
  {
    try
    {
      ProjectHome home = 
        ProjectConstants.getPersistentHomes().getProjectHome();
      
      Project p = home.findById(pProjectID);
      // A null from findById is treated the same as a project that is not found.
      if (p == null)
        ResourceUtil.exception("ERR_PROJECT_NOT_FOUND", pProjectID);
      
      return p;
    }
    catch (ObjectNotFoundException onfe)
    {
      ResourceUtil.exception(onfe, "ERR_PROJECT_NOT_FOUND", pProjectID);
    }
    catch (FinderException fe)
    {
      ResourceUtil.exception(fe, "ERR_SYSTEM_FINDING_PROJECT", pProjectID);
    }
    catch (EJBException ejbe)
    {
      ResourceUtil.exception(ejbe.getCausedByException(), 
        "ERR_SYSTEM_FINDING_PROJECT", pProjectID);
    }
    
    //tricky bit: it's not possible to fall through this block, but Java can't determine that
    return null;
  }
  
  
  //-------------------------------------
  Project[] fetchProjects(String[] pProjectIDs)
    throws DeploymentException
  {
    if ((pProjectIDs == null) || (pProjectIDs.length == 0))
      return null;
    
    // The result is parallel to pProjectIDs. Null or empty input gives null.
    Project[] projects = new Project[pProjectIDs.length];
    for (int i=0; i < pProjectIDs.length; i++)
      projects[i] = fetchProject(pProjectIDs[i]);
    
    return projects;
  }

  /**
   * Returns total count of the "Pending/Queued/Scheduled" deployments 
   * enqueued for all topology targets.
   * @return int total count 
   * @throws DeploymentException  if error.
   */
  public int getCountOfPendingDeployments() throws DeploymentException {
    try {
      // Get the persistent home.
      PendingDeploymentHome pendingHome = 
        ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      
      // Get the target IDs and get the count.
      String[] targetIDs = getTargetIDs();
      
      // No targets defined in the topology.
      if(targetIDs == null)
      	return 0;
      
      // Both counts come from the repository, restricted to the current topology's target IDs.
      // With no topology, 0 is returned before any query.
      int countOfQueued = pendingHome.countOfQueuedDeployments(targetIDs);
      int countOfScheduled = pendingHome.countOfScheduledDeployments(
                                                        targetIDs);
      return (countOfQueued + countOfScheduled);
    } catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    } catch (FinderException exp) {
      throw new DeploymentException(exp);
    }    
  }
  
  

  /** 
   * Return the list of pending deployments for all targets.  Pending 
   * deployments include those which are expected to execute -- either in the 
   * queue or as a scheduled job. Queued deployments come first.
   * @param pStartIndex int index where the caller wants the results to start
   * @param pCount int length of the desired results set
   * @return Deployment[] List of Deployments that matched the criteria
   * @throws DeploymentException  if an error has occurred.
   */  
  public Deployment[] getPendingDeployments(int pStartIndex, int pCount) 
  	throws DeploymentException
  {
  	// A count of 0 gives null rather than an empty array. Null is also the result whenever nothing
  	// matches or there is no topology.
  	if(pCount == 0)
  		return null;
  	
  	// Get the target IDs and their count.
    try {
      // The counts come from the repository, but the queued list is gathered from the in-memory
      // targets. The branch chosen below relies on the two agreeing.
      String[] targetIDs = getTargetIDs();
      // No targets defined in the topology.
      if(targetIDs == null)
      	return null;

      Collection scheduled = Collections.EMPTY_LIST;
      Collection queued = Collections.EMPTY_LIST;
    	
      // Get the persistent home.
      PendingDeploymentHome pendingHome = 
        ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

      // Get the counts and decide.
      int countOfQueued = pendingHome.countOfQueuedDeployments(targetIDs);
      int countOfScheduled = pendingHome.countOfScheduledDeployments(targetIDs);
      
      if(isLoggingDebug())
      	logDebug("Target.getPendingDeployments(): Count of QUEUED: " + countOfQueued + 
      		" Count of SCHEDULED: " + countOfScheduled);
      
      // Only a start of 0 with a count of -1 means "everything", returned queued first and then
      // scheduled. Any other combination falls into the paging branches below.
      if((pStartIndex == 0) && (pCount == -1)) {
	    	// client wants all the scheduled and queued; return the union.
        if(isLoggingDebug())
        	logDebug("Target.getPendingDeployments(): get all QUEUED and SCHEDULED " + 
	    			"ones. pStartIndex: " + pStartIndex + " pCount:" + pCount + 
	    			" queued size:" + countOfQueued);

      	Deployment[] queuedDeployments = getQueuedDeployments(0, -1);
      	if(queuedDeployments != null)
      		queued = Arrays.asList(queuedDeployments);
      	
      	Deployment[] scheduledDeployments = getScheduledDeployments(0, -1);
      	if(scheduledDeployments != null)
      		scheduled = Arrays.asList(scheduledDeployments);
          
      	Collection allDeployments = new ArrayList(queued);
      	allDeployments.addAll(scheduled);
      	
      	// If there are no deployments.
      	if(allDeployments.size() == 0)    		
      		return null;

      	return (Deployment[])allDeployments.toArray(new Deployment[0]);
      } 
      else if(pStartIndex + 1 >  countOfQueued) {
    		// start index is greater than the known count of queued deployments!
    		// So just get the scheduled ones.
	    	if(isLoggingDebug())
	    		logDebug("Target.getPendingDeployments(): start index is beyond queued, " + 
	    			"looking at SCHEDULED ones only. pStartIndex: " + pStartIndex + 
	    			" pCount:" + pCount + " queued size:" + countOfQueued);
      	// the index into the scheduled set is the start index less the queued count
	    	Deployment[] scheduledDeployments = 
	    		getScheduledDeployments(pStartIndex - countOfQueued, pCount);

	    	// The start index is past every queued entry, so it is shifted into the scheduled set.
	    	// Example: with 3 queued, a start of 5 and a count of 4 asks for 4 scheduled entries
	    	// from scheduled index 2.
	    	return scheduledDeployments;
    	} else {
	     	// start index is within the queued set; scheduled ones may be
	     	// needed to fill up the requested count.
    		if(isLoggingDebug())
    			logDebug("Target.getPendingDeployments(): start index is within queued, " + 
	    			"looking at both SCHEDULED (perhaps) and QUEUED ones. pStartIndex: " + 
	    			pStartIndex + " pCount:" + pCount + " queued size:" + countOfQueued);
	    	
	    	// All queued deployments are loaded and the page is cut in memory below. This lets the
	    	// start index run across the boundary between queued and scheduled entries.
	    	Deployment[] queuedDeployments = getQueuedDeployments(0, -1);
	     	if(queuedDeployments != null)
	     		queued = Arrays.asList(queuedDeployments);
	     	
	     	// howManyMore is the number of requested elements left over after
	     	// the queued ones from pStartIndex on have been used.

	    	if(pStartIndex + 1 + pCount > countOfQueued) {
					// Example: with 5 queued, a start of 3 and a count of 4, the queued set
					// supplies indexes 3 and 4. That leaves howManyMore = 4 - (5 - 3) = 2
					// scheduled entries to fetch from scheduled index 0. When start plus count
					// equals the queued count exactly, howManyMore is 0 and
					// getScheduledDeployments returns null, so no scheduled entries are added.
					int howManyMore = pCount - (countOfQueued - pStartIndex);

					if(isLoggingDebug())
		    			logDebug("Target.getPendingDeployments(): querying for scheduled ones. " + 
			    				"howManyMore: " + howManyMore);
					
	     		Deployment[] scheduledDeployments = getScheduledDeployments(0, howManyMore);
	     		if(scheduledDeployments != null)
	     			scheduled = Arrays.asList(scheduledDeployments);
	    		}    	
		    	else if(isLoggingDebug())
		    		logDebug("Target.getPendingDeployments(): start index and count do not " + 
		    			"take us beyond QUEUED deployments. Not querying for scheduled ones. " + 
		    			"pStartIndex: " + pStartIndex + " pCount:" + pCount + " queued size:" + countOfQueued);
	    	
    		Collection allDeployments = new ArrayList(queued);
    		allDeployments.addAll(scheduled);
    		
    		// The combined list starts at queued index 0, so the caller's original start index and
    		// count apply to it unchanged.
    		Collection subset = Utils.subset(allDeployments, pStartIndex, pCount);
    		if(subset.size() == 0)    		
	      	return null;
    		
    		return (Deployment[])subset.toArray(new Deployment[0]);
	    } 
    } catch (EJBException e) {
      throw new DeploymentException(e.getCausedByException());
    } catch (ObjectNotFoundException e) {
      return null;
    } catch (FinderException e) {
      throw new DeploymentException(e);
    }
    
  }

  /**
   * Returns count of queued deployments for all targets.
   * @return int total count 
   * @throws DeploymentException  if error.
   */
  public int getCountOfQueuedDeployments() throws DeploymentException {
    try {
      // Get the persistent home.
      PendingDeploymentHome pendingHome = 
        ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      
      // Get the target IDs and get the count.
      String[] targetIDs = getTargetIDs();
      
      // No targets defined in the topology.
   	  if(targetIDs == null)
   	  	return 0;
   	  
      int countOfPending = pendingHome.countOfQueuedDeployments(targetIDs);
      return countOfPending;
    } catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
    } catch (FinderException exp) {
      throw new DeploymentException(exp);
    }    
  }

  /** 
   * Returns the queued deployments of all targets.
   * @param pStartIndex int index where the caller wants the results to start
   * @param pCount int length of the desired results set
   * @return Deployment[] List of Deployments that matched the criteria
   * @throws DeploymentException  if an error has occurred.
   */  
  public Deployment[] getQueuedDeployments(int pStartIndex, int pCount) 
  	throws DeploymentException {
  	if(pCount == 0)
  		return null;

  	ArrayList deployments = new ArrayList();
  	Target[] targets = getTargets();
  	// No topology.
  	if(targets == null)
  		return null;
  	
  	// Each target is asked for all of its queued deployments, and the page is cut from the
  	// combined list. Indexes therefore run across targets in target order. Example: for targets
  	// with 2 and 3 queued, a start of 1 and a count of 3 returns the second entry of the first
  	// target and the first two of the second.
  	for(int i = 0; i < targets.length; i++) {
  		Deployment[] deploymentsForTarget = 
  			targets[i].getQueuedDeployments(0, -1);
  		
  		if(deploymentsForTarget != null)
  			deployments.addAll(Arrays.asList(deploymentsForTarget));
  	}
  	
  	Collection subset = Utils.subset(deployments, pStartIndex, pCount);
  	if(subset.size() == 0)    		
      return null;
  	
  	return (Deployment[])subset.toArray(new Deployment[0]);
  }


  /**
   * Returns count of scheduled deployments for all targets.
   * @return int count of scheduled deployments
   */
	public int getCountOfScheduledDeployments() throws DeploymentException {
		try {
			// Get the persistent home.
			PendingDeploymentHome pendingHome = 
					ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      
			// Get the target IDs and get the count.
			String[] targetIDs = getTargetIDs();
			// No targets defined in the topology.
      if(targetIDs == null)
      	return 0;
      
    	int countOfPending = pendingHome.countOfScheduledDeployments(targetIDs);
    	return countOfPending;
		} catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}		
	}

  /** 
   * Return the list of scheduled deployments for all targets.
   * @param pStartIndex int index where the caller wants the results to start
   * @param pCount int length of the desired results set
   * @return Deployment[] List of Deployments that matched the criteria
   * @throws DeploymentException  if an error has occurred.
   */  
  public Deployment[] getScheduledDeployments(int pStartIndex, int pCount) 
  	throws DeploymentException
  {
  	if(pCount == 0)
  		return null;

    // Get the persistent home.
    PendingDeploymentHome pendingHome = 
      ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
    
    // Get the target IDs and get the count.
    String[] targetIDs = getTargetIDs();
    // No targets defined in the topology.
    if(targetIDs == null)
    	return null;
    
    try {
      // Paging is applied by the repository query itself, unlike the queued list, which is paged
      // in memory.
      Collection scheduledDeps = 
				pendingHome.findScheduledDeployments(targetIDs, pStartIndex, pCount);
    	
      ArrayList deployments = new ArrayList(scheduledDeps.size());
			
      Iterator iter = scheduledDeps.iterator();
      while(iter.hasNext()) {
      	PendingDeployment pending = (PendingDeployment)iter.next();
      	deployments.add(getDeploymentFactory().createDeployment(this, pending));
      }
      
      // An empty page gives null rather than an empty array.
      if(deployments.size() == 0)
	  		return null;
      
  		return (Deployment[]) deployments.toArray(new Deployment[0]);
    } catch (EJBException exp) {
      throw new DeploymentException(exp.getCausedByException());
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (FinderException exp) {
			throw new DeploymentException(exp);
		}    
  }


  /**
   * It is possible that project could be simultaneously deployed to multiple
   * targets
   * @return A list of these targets
 * @throws FinderException 
   */
  public Set<Target> getDeployedTargets(Project pProject) throws FinderException {
	  Set<Target> deployedTargets = new HashSet<Target>();
	  Target[] targets = getTargets();
	  if(targets == null || targets.length == 0) {
		  return deployedTargets;
	  }
	  else {
		for(int t=0; t < targets.length; t++)  {
			Map statuses = pProject.getDeploymentStatuses();
			// A project without a deployment status map counts as deployed nowhere. The returned
			// set is never null.
			if(statuses != null) {
				statuses.get(targets[t].getID());
				if(Utils.isMarkedDeployed(pProject, targets[t])) {
					deployedTargets.add(targets[t]);
				}
			}
		  }
		  return deployedTargets;
	  }
  }
  
  
  /**
   *    "With locked assets" - these are the assets of the pCurrentProject which are being
   * locked by the pLockingProject.
   * 
   * With locked assets by the pLockingProject is derived by taking the
   * intersection of the assets of pCurrentProject with assets of pLockingProject
   * (both based on their versionless uris).
   * @param pCurrentProjectId The current project id which is locked by inference.
   * @param pLockingProjectId The project id that is locking the current project.
   * @return Set of ManagedElement 
   * @throws DeploymentException 
   */
  public Set<ManagedElement> getLockedAssets(String pCurrentProjectId, String pLockingProjectId) throws DeploymentException {
	  Project currentProject = fetchProject(pCurrentProjectId);
	  Project lockingProject = fetchProject(pLockingProjectId);

	  Set<ManagedElement> projectAssets = currentProject.getAssets();
	  Set currentProjectAssetURIs = new HashSet();

	  // Store the uri's of assets of the current project first.
	  for(ManagedElement asset : projectAssets) {
		  currentProjectAssetURIs.add(asset.getURI().getVersionlessURI());
	  }

	  Set<ManagedElement> lockingProjectAssets = lockingProject.getAssets();
	  
	  Set<ManagedElement> intersectingAssets = new HashSet<ManagedElement>();
	  
	  // Intersect the locking project with the current project to figure
	  // out which assets of the current project could be changed by the 
	  // locking project.
	  for(ManagedElement lockingProjectAsset : lockingProjectAssets) {
		  // Assets are matched by versionless URI. The returned elements are the locking project's
		  // versions, not the current project's.
		  if(currentProjectAssetURIs.contains(lockingProjectAsset.getURI().getVersionlessURI())) {
			  intersectingAssets.add(lockingProjectAsset);
		  }
	  }

	  return intersectingAssets;
  }
  
  /**
   * For any given pProject, this method returns all the Deployments (pending and current)
   * (SORRY, NO FUTURES!).  pProjectIDs can be null.
   * @return the Deployments array (may be empty)
   */
  private Deployment[] getDeploymentsForProjects(String[] pProjectIDs)
    throws DeploymentException
  {
    //go grab the pending deployments first.
    Deployment[] pendingDeps = getPendingDeploymentsForProjects(pProjectIDs);
    
    //in the case where there weren't pending deployments it's necessary to create a header
    List outputDeployments = new ArrayList(0);
    if (pendingDeps != null)
      outputDeployments.addAll(Arrays.asList(pendingDeps));
    
    //now traverse all targets and ask what current deployments they have for thepROJECTs
    Target[] targets = getTargets();

    String[] pids = null;
    for (int tIdx = 0; (targets != null) && (tIdx < targets.length); tIdx++)
    {
      Deployment cd = targets[tIdx].getCurrentDeployment();
      if (cd != null)
      {
        pids = cd.getProjectIDs();
        for (int pIdx = 0; (pids != null) && (pIdx < pids.length); pIdx++)
        {
          //do we insert it to the outputs?
          for (int pInIdx = 0; (pProjectIDs != null) && (pInIdx < pProjectIDs.length); pInIdx++)
          {
            if ((pids[pIdx].equals(pProjectIDs[pInIdx])) && (!outputDeployments.contains(cd)))
            {
              // Current deployments go to the front of the list, ahead of the pending ones. Each
              // is added at most once, even when several of its projects match.
              outputDeployments.add(0, cd);
            }
          }
        }
      }
    }
    // The result is never null. It is an empty array when nothing matches, including when
    // pProjectIDs is null.
    return (Deployment[])outputDeployments.toArray(sDeploymentArray);
  }


  //-------------------------------------
  /**
   * Retrieves deployments for the specified project that are queued for
   * agent deployment.  Can return null.
   */
  public Deployment[] getPendingDeploymentsForProjects(String[] pProjectIDs)
    throws DeploymentException
  {
    if (pProjectIDs == null)
      return null;
    
    try
    {
      PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      // All matches are fetched (start 0, count -1). An empty result gives an empty array, while
      // null input or ObjectNotFoundException gives null.
      Collection pendingDeps = pendingHome.findAllPendingDeploymentsForProjects(pProjectIDs, 0, -1);
      
      ArrayList deployments = new ArrayList(pendingDeps.size());
      
      Iterator iter = pendingDeps.iterator();
      while(iter.hasNext()) {
        PendingDeployment pending = (PendingDeployment)iter.next();
        deployments.add(getDeploymentFactory().createDeployment(this, pending));
      }
      
      return (Deployment[]) deployments.toArray(new Deployment[0]);

    }
    catch (EJBException exp)
    {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (ObjectNotFoundException e){
      return null;
    }
    catch (FinderException exp)
    {
      throw new DeploymentException(exp);
    }
  }

  /**
   * Retrieves the count of all deployments for the specified project(s) that are queued for
   * any deployment.  Can return zero.  
   * @param pProjectIDs list of project IDs.
   * @return number of pending deployments for the specified project(s).
   * @throws DeploymentException on errors 
   */
  public int  getCountOfPendingDeploymentsForProjects(
      String[] pProjectIDs) throws DeploymentException 
  {
    if (pProjectIDs == null) { return 0;} 
    
    try
    {
      PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
      int pendingDeps = pendingHome.countOfAllPendingDeploymentsForProjects(pProjectIDs);
      
      return pendingDeps;

    }
    catch (EJBException exp)
    {
      throw new DeploymentException(exp.getCausedByException());
    }
    catch (FinderException exp)
    {
      throw new DeploymentException(exp);
    }
  }
  //-------------------------------------
  /** 
   * Return the list of pending deployments for the specified project.  Pending 
   * deployments include those which are expected to execute -- either in the queue
   * or as a scheduled job.
   * @param pProjectID the project for which the deployment information is to be retrieved
   * @return the list of deployments
   * @throws DeploymentException if an error has occurred.
   */  
  public Deployment[] getPendingDeploymentsForProject(String pProjectID) 
    throws DeploymentException
  {
    String[] projectIDs = {pProjectID};
    return getPendingDeploymentsForProjects(projectIDs);
  }     

  private String[] getTargetIDs() {
    // Get all the targets.
    Target[] targets = getTargets();
    // This is null only when there is no topology. A topology with no targets yields an empty
    // array, which callers pass to the repository as it is.
    if(targets == null)
    	return null;
    
    String[] targetIDs = new String[targets.length];
    
    // Populate their IDs.
    for(int i=0; i < targets.length; i++) 
    	targetIDs[i] = targets[i].getID();
    
    return targetIDs;
  }

  
  /**
   * Convenience method that maps an array of Projects into their resulting IDs.
   * @return the array of ID, with each ID at the same index as the corresponding 
   * Project. null is returned if pProjects is null.
   */
  public static String[] getProjectIDs(Project[] pProjects)
  {
    if (pProjects == null)
      return null;
    
    String[] projectIDs = new String[pProjects.length];
    for (int i=0; i < pProjects.length; i++)
      projectIDs[i] = pProjects[i].getId();
    
    return projectIDs;
  }

}
