package atg.deployment.adapter;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.core.util.StringUtils;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentFailure;
import atg.deployment.DeploymentListener;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.DeploymentProgress;
import atg.deployment.DeploymentReporter;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.agent.Switchable;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.file.FileDeploymentData;
import atg.deployment.file.FileDeploymentDestination;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.deployment.server.AgentRef;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.naming.NameUnresolver;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.RemovedItemException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

/**
 * DistributedDeploymentAdapter uses the Distributed Apply Framework to deploy content specified with a
 * Deployment object.
 * 
 */
public class DistributedDeploymentAdapter extends DataTransferAdapter implements Constants, DeploymentListener 
{

  //---------------------------------------
  //
  // Member constants.
  //
  //---------------------------------------

    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/DistributedDeploymentAdapter.java#3 $$Change: 1174377 $";
 
    /**
    * Suffix appended to the deployment id of a rollback deployment.
    */
    public static final String ROLLBACK_ID_SUFFIX = "-rb";
      
    /**
    * Suffix appended to deployment id of an automatic rollback.
    */
    public static final String AUTO_ROLLBACK_ID_SUFFIX = "-auto_rb";
      
  //---------------------------------------
  //
  // Member variables.
  //
  //---------------------------------------

  /**
   * The map of deployment data used when deploying data.
   * key: source Repository, or a VFS/agent key String for file data
   * value: DeploymentData
   */
  private Map mDeploymentDataMap;

  /**
   * The map of rollback deployment data.
   * key: source Repository, or a VFS/agent key String for file data
   * value: DeploymentData
   */
  private Map mRollbackDeploymentDataMap;

  /** Member boolean to signify whether the data transfer is running. **/
  private boolean mDeploying;

  /**
   * Member variable to signify whether the deployment has completed
   * successfully.
   */
  private boolean mDeploymentCompleted;

  /**
   * Member variable to signify whether the deployment has failed.
   */
  private boolean mDeploymentFailed;

  /**
   * Member variable to signify whether the deployment has been cancelled.
   */
  private boolean mDeploymentCancelled;

  /** Our cached reference to the DeploymentReporter. **/
  private DeploymentReporter mReporter;

  /** The DistributedDeploymentManager we will use to send off our data. */
  private DeploymentManager mDeploymentManager;

  /**
   * The String->DeployableType mapping.
   */
  private Map mDeployableTypes;

  /**
   * The set of unmapped repositories that have been logged already
   */
  private Set mLoggedUnmappedRepositories;

    /**
    * Suffix appended to deployment id of the second Apply for a switch deployment.
    */
  public static final String SWITCH_ID_SUFFIX = "-switch";
  
    /**
   * Separator between the VFS path and the agent host in data map keys.
   */
  private static final String KEY_SEPARATOR = "::";

    /**
   * Separator between the agent host name and port.
   */
  public static final String HOST_PORT_SEPARATOR = ":";

  /**
   * Components are resolved by this absolute Nucleus path. The constructor dereferences the result
   * at once, so a component must exist here before any adapter is built.
   */
  private static final String DEPLOYMENT_MANAGER =
    "/atg/deployment/DeploymentManager";

  //---------------------------------------
  //
  // Constructor.
  //
  //---------------------------------------

  /**
   * Main constructor.
   */
  public DistributedDeploymentAdapter(Deployment pDeployment,
      VersionContainerIncludeChecker pIncludeChecker, 
      TraceApplicationLogging pLogger) throws DeploymentException
  {
    super(pDeployment, pIncludeChecker, pLogger);
    mDeploymentDataMap = new Hashtable();
    mRollbackDeploymentDataMap = new Hashtable();

    mDeploying = false;
    mDeploymentCompleted = false;
    mDeploymentFailed = false;
    mDeploymentCancelled = false;

    mReporter = null;

    mDeployableTypes = new Hashtable();

    mLoggedUnmappedRepositories = new HashSet();

    mDeploymentManager = (DeploymentManager)Nucleus.getGlobalNucleus().
                            resolveName(DEPLOYMENT_MANAGER);

    // The reporter is cached once here. A manager set later through setDeploymentManager does not
    // replace it, so failure, modified-item and commit queries still go to this reporter.
    mReporter = mDeploymentManager.getDeploymentReporter ();
  }

  //---------------------------------------
  //
  // Other methods.
  //
  //---------------------------------------

  /**
   * Return the current deployment manager.
   */
  public DeploymentManager getDeploymentManager() 
  {
    return mDeploymentManager;
  }

  /**
   * Set the current deployment manager.
   */
  public void setDeploymentManager(DeploymentManager pDeploymentManager) 
  {
    // Only this field changes; mReporter keeps the reporter of the manager resolved in the
    // constructor.
    mDeploymentManager = pDeploymentManager;
  }

  /**
   * Move the data to the agents.
   * 
   */
  public void transferData(final int pPhase)
      throws DeploymentException
  {
    if (getLogger().isLoggingDebug()) {
        getLogger().logDebug("DistributedDeploymentAdapter:Transfer data called.");
    }
    Status deploymentStatus = getDeployment().getStatusForUpdate();

    //Determine if we've resumed a failed deployment.  We do this by sending 
    //the Deployment ID to the DeploymentManager and see if it has any knowledge of it.
    boolean previouslyDeployed = false;
    // The id used here comes from the current status flags, so a rollback or second-pass status
    // checks for the suffixed DAF id, not the bare deployment id.
    previouslyDeployed = isPreviouslyDeployed(getDafDeploymentId());
    
    // Resetting the last completed stage makes a rollback run from the start on every call.
    if (deploymentStatus.isDeploymentRollback()) {
      // Automatically continue rollbacks.
      deploymentStatus.setLastCompletedStage(0);
    }

    // Only phases 1 and 2 do anything; any other value returns without deploying. Phase 1 is the
    // first apply, phase 2 the switch apply.
    if (pPhase == 1) {
      // If a previous deployment doesn't exist, create new DeploymentData objects.
      // Otherwise the previously started Distributed Apply Framework deployment
      // is resumed.
      if (!previouslyDeployed) {
        // Fresh data is built only for a new DAF deployment. A resumed one reuses what the
        // Distributed Apply Framework already holds for that id.
        createDeploymentData();
      }

      // Deploy the data.
      deployData(previouslyDeployed, true);
    }

    // Phase 2 works out on its own whether the "-switch" deployment was started before; the flag
    // passed here is replaced inside deployData.
    if (pPhase == 2) {
      deployData(previouslyDeployed, false);
    }
  }

  /**
   * Clear the deployment data as we no longer need it.
   * 
   */
  public void clearDeploymentData() 
      throws DeploymentException
  {
    // Later readers of the map (startDafDeployment, createSwitchDeploymentData,
    // createRollbackDeploymentDataMapFromOriginal) treat null like empty and rebuild the data.
    mDeploymentDataMap = null;
  }
  
  /**
   * Purge all of the deployment data that pertains to this transfer.
   * 
   */
  public void purgeDeploymentData()
  {
    // Every id variant this deployment may have used is tried, and only those the manager knows
    // are purged.
    List<String> potentialIDs = getPotentialDafDeploymentIds();
    for (String potentialID : potentialIDs) {
      if (mDeploymentManager.deploymentExists(potentialID)) {
        mDeploymentManager.purgeDeploymentData(potentialID, true);
      }
    }  
  }
  
  /**
   * Build the list of DAF deployment ids this deployment may have used.
   * 
   * @return the potential DAF deployment ids
   */
  protected List<String> getPotentialDafDeploymentIds()
  {

    // For deployment "d1" that is a rollback on its second pass the list is "d1", "d1-rb",
    // "d1-switch", "d1-rb-switch", "d1-auto_rb".
    List<String> ids = new ArrayList<String>();
    Status status = getDeployment().getStatus();
    
    ids.add(status.getDeploymentID());
    
    if (status.isDeploymentRollback()) 
    {
      ids.add(status.getDeploymentID() + ROLLBACK_ID_SUFFIX);
    }
    
    if (!status.isDeploymentFirstPass()) 
    {
      // The size is fixed before the loop so the entries added here are not suffixed again.
      for (int i = 0, size = ids.size(); i < size; i++) 
      {
        ids.add(ids.get(i) + SWITCH_ID_SUFFIX);
      }
    }
    
    // The auto-rollback id is always listed because it does not depend on the rollback or pass
    // flags.
    ids.add(status.getDeploymentID() + AUTO_ROLLBACK_ID_SUFFIX);    
    
    return ids;
  }
  
  /**
   * Return the agent recover info. No additional recover info is
   * supplied by this adapter.
   * 
   * @param pRecoverInfo the recover info map
   * @return the given recover info map, unchanged
   * @throws DeploymentException 
   */
  public Map getAgentRecoverInfo(final Map pRecoverInfo) throws DeploymentException
  {
    return pRecoverInfo;
  }
  /**
   * Stops the data transfer to the destinations (if necessary).
   */
  public synchronized void stopTransfer()
      throws DeploymentException
  {
    try {
        // If deploying, then stop it.
        if(!mDeploying) {
            return;
        }

        // Cancels under the id the current status maps to, which is the same id the listener
        // callbacks match against.
        mDeploymentManager.cancel(getDafDeploymentId(), true);
    } 
    catch (DistributedDeploymentException dde) {
        throw new DeploymentException(dde);
    }
  }
    
  /**
   * Return the transfer id for this deployment adapter.
   * 
   * @return the transfer id for this deployment adapter.
   */
  public String getTransferId() 
  {
    return getDafDeploymentId();
  }

  /**
   * Return the deployment status object.
   */
  public Status getDeploymentStatus()
  {
    return getDeployment().getStatusForUpdate();
  }

  /**
   * Return whether or not the deployment is running.
   */
  public synchronized boolean isDeploymentRunning()
  {
    return mDeploying;
  }

  /**
   * Query the DeploymentManager and update the percentage complete
   * value in the Status object.
   */
  public void updateDeploymentProgress()
  {
    DeploymentProgress dp = mDeploymentManager.getDeploymentProgress(
                            getDafDeploymentId());
    Status deploymentStatus = getDeployment().getStatusForUpdate();
    double pctDone = 0;

    if (dp != null ) {
      // Example: 30 of 120 units done gives 25. In a switched deployment the first apply shows
      // 12.5 and the switch apply 62.5. With zero total and zero done the ratio is NaN and
      // Math.round gives 0.
      pctDone = Math.round((((double)dp.getWorkCompleted()/(double)dp.getTotalWork())*100.0));
      // A switched deployment has two applies, each counted as half of the work.
      if (getDeployment().getMode() == 11) {
        pctDone = pctDone / 2;
          
        // The half is picked from the DAF id. Only the second apply carries the "-switch" suffix.
        if (getDafDeploymentId().indexOf(SWITCH_ID_SUFFIX) != -1) {
          pctDone = pctDone + 50;
        }
      }
    } else {
      // With no progress yet on the second pass, the first half is taken as finished.
      if (dp == null && !deploymentStatus.isDeploymentFirstPass()) { 
        pctDone = 50;
      }
    }
    getDeployment().getDeploymentServer().setDeploymentPercentageComplete(
        deploymentStatus.getDeploymentID(), Double.toString(pctDone));
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Internal methods.
  //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Check to see if we've continued a previously failed deployment.
   *
   * @param pDeploymentID the deployment id to test
   *
   * @return true if previously deployed, false otherwise
   */
  private boolean isPreviouslyDeployed(String pDeploymentID) 
  {
    boolean resume = false;

    // Resume is considered only when the deployment was asked to resume. Otherwise existing DAF
    // data under this id is ignored and a new deployment is started.
    if (getDeployment().isResume()) {
        resume = mDeploymentManager.deploymentExists(pDeploymentID);
        if (resume) {
            getLogger().logDebug("DistributedDeploymentAdapter:DAF Deployment with ID: " + pDeploymentID + " previously deployed.");
        } 
        else {
            getLogger().logDebug("DistributedDeploymentAdapter:DAF Deployment with ID: " + pDeploymentID + " not previously deployed.");
        }
        return resume;
    }
    else {
      return false;
    }
  }

  /**
   * Create the DeploymentData used to transfer data.  This method uses
   * the VersionManager to get all of the data.
   */
  public void createDeploymentData()
    throws DeploymentException
  {
      // If we're not deploying, just exit.
      if(getDeployment().isStop()) {
          return;
      }

    Status deploymentStatus = getDeployment().getStatusForUpdate();

    // The status is updated before building, so observers see this stage even if building fails
    // below.
    StatusUtil.update(deploymentStatus, Status.ACTIVE_CREATE);
    //If its a rollback deployment, the DeploymentData objects are converted
    // into rollback DeploymentData objects whose actions are the opposite
    // of the original ones, via the convertToRollbackData api.
    
    if (deploymentStatus.isDeploymentRollback()) {
         // The rollback map is filled here and the forward map is left to the standard path.
         // startDafDeployment picks one of the two maps from the same rollback flag.
         this.createRollbackDeploymentData();
    } else {
         this.createStandardDeploymentData();
    }

    if (getLogger().isLoggingDebug()) {
       getLogger().logDebug("DistributedDeploymentAdapter:Deployment destinations:");
       Set keys = Collections.EMPTY_SET;
        
       // The rollback map is listed only when it exists; otherwise the forward map is listed,
       // which must not be null here.
       if (deploymentStatus.isDeploymentRollback() && mRollbackDeploymentDataMap!=null) {
           keys = mRollbackDeploymentDataMap.keySet();
       } else {
           keys = mDeploymentDataMap.keySet();
       }
        
       Iterator keyItr = keys.iterator();
       while(keyItr.hasNext()) {
           Object key = keyItr.next();
           // Keys for repository deployment data are Repositories,
           // keys for filesystem data are Strings (VFS/agent keys)
           if (key instanceof String) {
               getLogger().logDebug("    " + key);
           }
           else if (key instanceof Repository) {
               Repository r = (Repository) key;
               getLogger().logDebug("    " + r.getRepositoryName());
           }
       }
    }
  }
   
  /**
   * This method converts the deployment data for a target_switched_mode deployment to
   * deployment data that will be used to apply the switch targets data  
   * to all the switch dependent targets. This data is used in the
   * second apply phase of the target switched mode deployment
   * deployment.
   * 
   * @throws DeploymentException 
   */
  private void createSwitchDeploymentData () 
                throws DeploymentException 
  {
    // Builds the data for the second, "-switch" apply. Repository data is kept only when the
    // target repository's datasource is Switchable. File data is kept only for VFS destinations
    // the owning agent reports as switchable.
    Status deploymentStatus = getDeployment().getStatusForUpdate();
    // We will eliminate from the original deployment data any data whose 
    // source repository does not have switchable datasources adapting the target 
    // repository. So lets go through our stored deployment data just to be sure
    // that the data exists.

    GSARepository tgtRepo = null;
    Repository srcRepo = null;
    DataSource ds;
    // The forward data is rebuilt when it was cleared or never built, such as in a new process
    // resuming the second apply.
    if (mDeploymentDataMap == null || mDeploymentDataMap.isEmpty()) {
        this.createDeploymentData();
    }
        
    // This map keys are sourceRepositories names and value target repository names
    getLogger().logDebug("DistributedDeploymentAdapter:Creating switch DeploymentData");

    Target t = getDeployment().getTarget();
    Map destinationRepositories = t.getDestinations();
    //Go thru the src to target map and remove all the src and deploymentData map entries of those
    // sources whose target does not have a switchable datasource
    Set keySet = destinationRepositories.keySet();
    Iterator itr = keySet.iterator();
    while (itr.hasNext()) { 
        String srcRepoPath = (String)itr.next();
        String tgtRepoPath = (String) destinationRepositories.get(srcRepoPath);
        // Every target in the mapping must resolve to a GSARepository, because the cast comes
        // before the null check.
        tgtRepo = ((GSARepository)Nucleus.getGlobalNucleus().resolveName(tgtRepoPath));
        if(tgtRepo == null)
        {
          // The target repository component of the mapping was not found; log it and
          // throw an exception naming the mapping.
          if(getLogger().isLoggingError())
             getLogger().logError("Please check the configuration. The target repository component was not found for the mapping:  src-: " + srcRepoPath + " target-: " + tgtRepoPath);

          ResourceUtil.exception(RConstants.NO_TRGT_FOUND_IN_MAPPING, srcRepoPath, tgtRepoPath);
        }
       // A target whose datasource cannot be switched needs no second apply, so its source data
       // and status entries are dropped.
       ds = tgtRepo.getDataSource();
       if (!(ds instanceof Switchable)) {
           srcRepo = (Repository)Nucleus.getGlobalNucleus().resolveName(srcRepoPath);
           if(srcRepo == null)
           {
              // The source repository component of the mapping was not found; log it and
              // throw an exception naming the mapping.
               if(getLogger().isLoggingError())
                  getLogger().logError("Please check the configuration. The source repository component was not found for the mapping:  src-: " + srcRepoPath + " target-: " + tgtRepoPath);
              
              ResourceUtil.exception(RConstants.NO_SRC_FOUND_IN_MAPPING, srcRepoPath, tgtRepoPath);
           }
        
          // The map is keyed by the component as resolved, so the entry is removed before a
          // secured wrapper is unwrapped. The unwrapped repository's name is what the item-type
          // list is pruned by.
          mDeploymentDataMap.remove(srcRepo);
          if(srcRepo instanceof GenericSecuredRepository ) {
              srcRepo = ((GenericSecuredRepository) srcRepo).getRepository();
          }
          //just remove the source repo from the list of repositories affected
        deploymentStatus.removeAffectedRepository (srcRepoPath);
        // Status entries are removed only for sources whose target cannot be switched.
        deploymentStatus.removeAffectedItemTypes(((GenericService)srcRepo).getAbsoluteName());
       }
    }

    //we don't want to send across anything to an agent whose target vfs
    //is not one of the switch targets on the agent

    Set sources = mDeploymentDataMap.keySet();
    Iterator i = sources.iterator();
    // Keys are collected first and removed after the loop, because removing from a Hashtable while
    // iterating its key set makes the iterator fail.
    List agentVFSKeysToRemove = new ArrayList();
        
    while (i.hasNext())  {
        // Deploymentdata for VirtualFileSystems has source keys that are strings 
        Object source = i.next();
        if (source instanceof String) {
            String agentVFSKey = (String) source;

            // File keys have the form VFS path + "::" + host:port; repository keys are Repository
            // objects and are skipped here.
            String vfsPath = getVFSFromKey(agentVFSKey);
            //  Use the AgentURI name for the mapping
            Collection agents = Utils.getAgentsResponsibleForVFS(vfsPath, getDeployment().getTarget());
            Iterator aItr = agents.iterator();

            while (aItr.hasNext()) {        
                AgentRef agent = (AgentRef)aItr.next();

                // only check the agent that belongs to the key
                if (agent.getHostnameAndLocalPort(HOST_PORT_SEPARATOR)
                        .equalsIgnoreCase(getHostAndRMIport(agentVFSKey))) {
                   
                    // The check uses the destination path the agent maps this VFS to, because that
                    // is the path its switchable list names.
                    if ((agent.getDestinationMap() != null) &&
                        (agent.getDestinationMap().get(vfsPath) != null)) {
                        vfsPath = (String) agent.getDestinationMap().get(vfsPath);                            
                    }
                    
                    Status agentStatus = agent.getStatus();                    
                    Collection agentSwitchableVFSs = agentStatus.getDeploymentAgentSwitchableVFS ();                    
                    if (!agentSwitchableVFSs.contains(vfsPath)) {
                        agentVFSKeysToRemove.add(agentVFSKey);
                    }
                }
            }
        }
    }
    // remove the keys from the DeploymentDataMap
    Iterator aItr = agentVFSKeysToRemove.iterator();
    // Removing a key the loop added twice is harmless, since a missing key is ignored.
    while(aItr.hasNext()) {
        mDeploymentDataMap.remove((String) aItr.next());
    }
  
    if (getLogger().isLoggingDebug() && mDeploymentDataMap !=null) {
        getLogger().logDebug("DistributedDeploymentAdapter:Switch deployment destinations:");
        Set keys = mDeploymentDataMap.keySet();
        Iterator keyItr = keys.iterator();
        while(keyItr.hasNext()) {
            Object key = keyItr.next();
            // Keys for repository deployment data are Repositories,
            // keys for filesystem data are Strings (VFS/agent keys)
            if (key instanceof String) {
                getLogger().logDebug("DistributedDeploymentAdapter:    " + key);
            }
            else if (key instanceof Repository)  {
                Repository r = (Repository) key;
                getLogger().logDebug("    " + r.getRepositoryName());
            }
        }
    }
  }
  
  /**
   * Initialize a standard deployment.
   * @throws DeploymentException 
   */
  private void createStandardDeploymentData()
    throws DeploymentException
{
         getLogger().logDebug("DistributedDeploymentAdapter:Creating standard DeploymentData");
        Status deploymentStatus = getDeployment().getStatusForUpdate();

      if (getDeployment().isStop()) {
          return;
      }

      // Fill in the DeploymentData objects for all source repositories and file systems.
      try {
        // The map is replaced by one entry per mapped repository and per VFS/agent pair before any
        // asset version is added.
        fillInSourceToDeploymentDataMap();
      } catch (VersionException e) {
        throw new DeploymentException(e);
      }

      try {
        // Get the states of each and every object for the merged VMILInfo.
        Collection currentDeploymentAssetStates = getDeployment().getDeploymentAssetStates(getVersionContainerIncludeChecker());

        // Add in each individual file URI.
        try {
          // Type 1 is the type for which startDafDeployment adds the "Full Deployment" option.
          // Here it only changes the text of the monitored operation.
          final boolean isFull = (getDeployment().getType() == 1);
          String operation = "Add versions to deployment data " +
              (isFull ? "for full deployment." : "for incremental deployment.");
          PerformanceMonitor.startOperation("Deployment", operation);
          addVersionsToDeploymentData(currentDeploymentAssetStates);
        } finally {
          PerformanceMonitor.endOperation();
        }

        // For a revert, or for deploying back to an older snapshot, convert
        // the DeploymentData to rollback DeploymentData.
        if (deploymentStatus.isDeploymentRevert() || (deploymentStatus.isDeploymentBack() && getDeployment().getDeploymentFromSnapshot() != null
            && getDeployment().getDeploymentToSnapshot().getDateCreated() < getDeployment().getDeploymentFromSnapshot().getDateCreated())) {
            // A revert, or deploying back to a snapshot created before the "from" snapshot, is
            // sent as rollback data. The rollback flag on the status stays unchanged.
            convertDeploymentDataToRollback();
        }

      }
      catch (VersionException ve) {
          // Each failure path records state 403, its resource key and cause on the status before
          // the exception leaves, so the stored status shows why the build stopped.
          deploymentStatus.setState (403);
          deploymentStatus.setErrorMsgResourceKey("DEP_ERR_VERSION_EXCEPTION");
          deploymentStatus.setErrorCausedByException (ve);
          StatusUtil.update (deploymentStatus);
          ResourceUtil.exception(ve, "DEP_ERR_VERSION_EXCEPTION");
      }
      catch (DeploymentException de) {
          deploymentStatus.setState (403);
          deploymentStatus.setErrorMsgResourceKey (de.getResourceKey());
          deploymentStatus.setErrorMsgResourceArguments(de.getResourceParameters());
          deploymentStatus.setErrorCausedByException (de.getSourceException());
          StatusUtil.update (deploymentStatus);
          throw de;
      }
      catch (RepositoryException re) {
        deploymentStatus.setState (403);
        deploymentStatus.setErrorMsgResourceKey("DEP_ERR_REPOSITORY_EXCEPTION");
        deploymentStatus.setErrorCausedByException (re);
        StatusUtil.update (deploymentStatus);
        ResourceUtil.exception(re, "DEP_ERR_REPOSITORY_EXCEPTION");
      }
}

  /**
   * Initialize a rollback deployment.
   * @throws DeploymentException 
   */
  private void createRollbackDeploymentData()
    throws DeploymentException
  {
      getLogger().logDebug("DistributedDeploymentAdapter:Creating rollback DeploymentData:");
      // If we're not deploying, just exit.
      if (getDeployment().isStop()) 
          return;

      Status deploymentStatus = getDeployment().getStatusForUpdate();
      String deploymentID = deploymentStatus.getDeploymentID();
      try {
          // A stored failure with no switch means the first apply stopped partway. Only what the
          // reporter shows as modified needs undoing.
          if ((deploymentStatus.getFailureMessages() != null) && !deploymentStatus.isDeploymentSwitched()) {
              // The deployment failed before it was switched.
              getLogger().logDebug("DistributedDeploymentAdapter:  Adding rollback DeploymentData for a deployment stoppage due to failure in the first apply phase.");
              // Roll back the items the reporter lists as modified.
              DeploymentData[] modifiedItems = mReporter.getModifiedItems(deploymentID); 
              // if there are no modified items then the rollback data is created from the original data,
              // else the rollback data is created from the modified data
              if (modifiedItems == null || modifiedItems.length==0) 
              {
                  // With nothing recorded as modified, all of the original data is undone instead.
                  createRollbackDeploymentDataMapFromOriginal();
              }
              else
              {
                  // convert each modified repository and file data to rollback data and add it into the rollback map
                  mRollbackDeploymentDataMap = new Hashtable();
                  // Each modified item is converted in place and keyed the same way as forward
                  // data: the source Repository, or VFS path + "::" + host:port.
                  for (int idx=0; idx<modifiedItems.length; idx++) {
                      if (modifiedItems[idx] instanceof RepositoryDeploymentData) {
                          RepositoryDeploymentData modifiedRepositoryData = (RepositoryDeploymentData)modifiedItems[idx];
                          modifiedRepositoryData.convertToRollbackData();
                          getLogger().logDebug("DistributedDeploymentAdapter:    Adding rollback DeploymentData for: " + modifiedRepositoryData.getSourceRepository());
                          mRollbackDeploymentDataMap.put(modifiedRepositoryData.getSourceRepository(), modifiedRepositoryData);
                      } else if (modifiedItems[idx] instanceof FileDeploymentData) {
                          FileDeploymentData modifiedFileData = (FileDeploymentData)modifiedItems[idx];
                          modifiedFileData.convertToRollbackData();
                          FileDeploymentDestination destination = modifiedFileData.getDestination();
                          VirtualFileSystem vfs = modifiedFileData.getSourceFileSystem();
                          GenericService gs = (GenericService)vfs;
                          String vfsPath = gs.getAbsoluteName();
                          String agentHostName =  destination.getHostAddr() + ":" + Integer.toString(destination.getPort());
                          // Example key: "/x/Files::host1:8850".
                          String  vfsAgentKey = createUniqueAgentVFSKey(vfsPath, agentHostName);                                                             
                          getLogger().logDebug("DistributedDeploymentAdapter:    Adding rollback DeploymentData for: " + vfsPath + ", " + agentHostName);
                        
                          mRollbackDeploymentDataMap.put(vfsAgentKey, modifiedFileData);
                      }
                  }
              }
          } else {
              // Otherwise create the rollback deployment data from the original data.
              createRollbackDeploymentDataMapFromOriginal();
         }
      } catch (DistributedDeploymentException de) {
            deploymentStatus.setState (403);
            deploymentStatus.setErrorMsgResourceKey ("DEP_ERR_DATA_TRANSFER_EXCEPTION");
            deploymentStatus.setErrorMsgResourceArguments (getDeployment().getDeploymentID(), getDeployment().getTarget().getName());
            deploymentStatus.setErrorCausedByException(de);
            StatusUtil.update (deploymentStatus);
            ResourceUtil.exception(de, "DEP_ERR_DATA_TRANSFER_EXCEPTION", getDeployment().getDeploymentID(), getDeployment().getTarget().getName());
      }

        // purge the data from the previous apply
      try {
        // The purge runs after the reporter's modified items were read under deploymentID above.
        String oldDeplId = deploymentID;
        
        // After a switch the data to purge is the second apply's, under "-switch".
        if (deploymentStatus.isDeploymentSwitched()) {
            oldDeplId = oldDeplId + DistributedDeploymentAdapter.SWITCH_ID_SUFFIX;
        }
        getLogger().logDebug("DistributedDeploymentAdapter:Purging deployment data for deployment: " + oldDeplId);
        
        // A purge failure only produces a warning; the rollback data is already built.
        if (mDeploymentManager.deploymentExists(oldDeplId)) {
          mDeploymentManager.purgeDeploymentData(oldDeplId, true);
        }
      } catch (Throwable t) {
        if (getLogger().isLoggingWarning()) {
          getLogger().logWarning(t);
        }
      }

  }
  /**
   * Create the rollback deployment data by converting data in forward deployment data map.
   * @throws DeploymentException 
   * 
   */
  private void createRollbackDeploymentDataMapFromOriginal()
      throws DeploymentException
  {
      getLogger().logDebug("DistributedDeploymentAdapter:  Adding rollback DeploymentData.");
      // The forward data is rebuilt if empty, and is then turned into rollback data.
      if (mDeploymentDataMap == null || mDeploymentDataMap.isEmpty()) {
          // No forward deployment data yet, so create it.
          this.createStandardDeploymentData();
      }
            
      // Convert every forward DeploymentData to a rollback DeploymentData.
      mRollbackDeploymentDataMap = new Hashtable();
      // Conversion is in place, so both maps end up holding the same objects, now all rollback
      // data. The forward map no longer describes a forward deployment after this.
      Set forwardDeploymentDatas = mDeploymentDataMap.entrySet();
      Iterator iter = forwardDeploymentDatas.iterator();
      while(iter.hasNext()) {
          Map.Entry dd = (Map.Entry) iter.next();
          DeploymentData rollbackDD = (DeploymentData) dd.getValue();
          rollbackDD.convertToRollbackData();
                
          // Deploymentdata for VirtualFileSystems has source keys that are strings 
          mRollbackDeploymentDataMap.put(dd.getKey(), rollbackDD);
      }

  }

  /**
   * Converts all of the deployment data of this deployment
   * to rollback data.
   */
  private void convertDeploymentDataToRollback() {
      // Converts in place and keeps the keys, so later readers of mDeploymentDataMap get rollback
      // data.
      Collection originalData = mDeploymentDataMap.values();
      Iterator i = originalData.iterator();
        
      while(i.hasNext()) {
          DeploymentData data = (DeploymentData) i.next();
          data.convertToRollbackData();
      }
  }

  /**
   * Fill the hashtable of source asset to destination data mappings.
   * Generate the data structure that will be used to populate
   * DeploymentData objects as each version is added to this 
   * deployment.
   * 
   * @throws DeploymentException 
   * @throws VersionException 
   */
  private void fillInSourceToDeploymentDataMap()
    throws DeploymentException, VersionException
  {
      // The previous map is discarded, including any operations already added.
      mDeploymentDataMap = new Hashtable();

      // Get the current version manager.
      VersionManager vm = getDeployment().getDeploymentServer().getVersionManager();

      // Get all the versioned source repositories.
      Set versionRepositories = vm.getVersionedRepositoriesOnlySet();

      // Get the destination repositories, map source repository path to destination repositories.
      Target t = getDeployment().getTarget();
      Map destinationRepositories = t.getDestinations();

      // Repositories are mapped only when the target has destinations. A versioned repository is
      // skipped when it is not a RepositoryVersionContainer, is excluded by the include checker,
      // has no version or deployable types, or has no mapped destination.
      if (destinationRepositories != null &&
          destinationRepositories.size() > 0) {
          VersionContainerIncludeChecker includeChecker = getVersionContainerIncludeChecker();

          // For each versioned repository, generate a destination repository.
          Iterator vrItr = versionRepositories.iterator();
          while (vrItr.hasNext() ) {
              Repository r = (Repository) vrItr.next();
              if (r instanceof RepositoryVersionContainer) {
                  RepositoryVersionContainer rvc = (RepositoryVersionContainer) r;
                    
                  if(!includeChecker.shouldInclude(rvc)) {
                      continue;
                  }
                    
                  // Both lists must be non-null and non-empty; a null list counts as empty.
                  List versionTypeNames = rvc.getVersionTypeNames();
                  List deployableTypeNames = rvc.getDeployableTypeNames();
                    
                  // If this repository has item types that can be versioned and
                  // deployed, add it to the mapping between
                  // source and target DeploymentData.
                  if ((versionTypeNames != null) && (!versionTypeNames.isEmpty()) &&
                      (deployableTypeNames != null) && (!deployableTypeNames.isEmpty())) {
                      // Find the destination repository.
                      String destinationRepositoryPath =
                          (String) destinationRepositories.get(((GenericService) rvc).getAbsoluteName());

                      // A source with no mapped destination gets no entry here, and
                      // addVersionsToDeploymentData skips its assets as well.
                      if (destinationRepositoryPath != null) {
                        GSARepository destinationRepository = (GSARepository)Nucleus.getGlobalNucleus().resolveName(destinationRepositoryPath);
                        if (destinationRepository == null) {
                            ResourceUtil.exception("DEP_ERR_DESTINATION_REPO_NOT_FOUND", destinationRepositoryPath);
                        }

                        // Add entry to source to target repository deployment data map
                        mDeploymentDataMap.put(rvc, new RepositoryDeploymentData(rvc, destinationRepository));
                      }
                  }
              }
          }

      }

      // Get all the versioned virtual file systems.
      Set vfss = vm.getVersionedVirtualFileSystemsSet();
      Iterator vfItr = vfss.iterator();
      while (vfItr.hasNext()) {
          VirtualFileSystem sourceFileSystem = (VirtualFileSystem) vfItr.next();
          String vfsPath = ((GenericService)sourceFileSystem).getAbsoluteName();
            
          //  Use the AgentURI name for the mapping
          Collection agents = Utils.getAgentsResponsibleForVFS(vfsPath, getDeployment().getTarget());
          Iterator aItr = agents.iterator();
          while (aItr.hasNext())  {
              AgentRef agent = (AgentRef)aItr.next();
                
              // Every agent responsible for the VFS gets its own entry, so the same VFS deployed
              // to two agents yields two keys.
              String agentHostname =  agent.getHostnameAndLocalPort(":");
              // The key pairs the source VFS path with the agent's host:port, as in
              // "/x/Files::host1:8850". getVFSFromKey and getHostAndRMIport split it back at "::".
              String vfsAgentKey = createUniqueAgentVFSKey(vfsPath, agentHostname);                            
                
              // Deal with Agent destination uniqueness
              if (agent.getDestinationMap().get(vfsPath) == null) {
                  // no destination path is mapped for this VFS on the agent
                  mDeploymentDataMap.put(vfsAgentKey, new FileDeploymentData(sourceFileSystem, 
                                                                                   new FileDeploymentDestination( agentHostname)));
              } else {
                  // use the agent's mapped destination file system path
                  mDeploymentDataMap.put(vfsAgentKey, new FileDeploymentData(sourceFileSystem, 
                                                                                   new FileDeploymentDestination( agentHostname), (String) agent.getDestinationMap().get(vfsPath)));
              }
          }
      }  
  }

  /**
   * Adds the operation of each given source asset state to the cached
   * deployment data map.  It will create the DeploymentData objects on the fly
   * if there are new destination/sources to look at.
   * @throws DeploymentException 
   * @throws RepositoryException 
    */
  void addVersionsToDeploymentData(Collection pSourceAssetStates)
      throws VersionException, RepositoryException, DeploymentException
  {
    getDeployment().getStatusForUpdate();
    
    VersionManager vm = getDeployment().getDeploymentServer().getVersionManager();


    Iterator i = pSourceAssetStates.iterator();
    while(i.hasNext()) {
      DeploymentSourceAssetState as = (DeploymentSourceAssetState) i.next();

      // Get the URI and its source asset type.
      TargetDeploymentOperation operation = as.getTargetOperation();

      // Get the class of the underlying source resource.  This will determine
      // whether or not we are dealing with a file or a repository item.
      Class type = null;
      type = operation.getResourceType();

      // Convert the URI.
      VersionManagerURI vmURI = operation.getURI();

      // Check to see if we're dealing with a file.
      if (VirtualFile.class.isAssignableFrom(type)) {
          // Loop over source/destination file systems and add each DeploymentData to 
          // to the DeplData container.
          VirtualFileSystem[] sourceFileSystems;
          // A folder asset is added to every versioned file system, not only the one in its URI.
          if (operation.isFileFolder(vm)) {
              sourceFileSystems = (VirtualFileSystem[])
                  vm.getVersionedVirtualFileSystemsSet().toArray(new VirtualFileSystem[0]);
          } else {
              sourceFileSystems = new VirtualFileSystem[] {operation.getVirtualFileSystem()};
          }
                    
          // A null source file system is reported, and there is no skip before its name is read
          // below.
          for (int j=0; j<sourceFileSystems.length; j++) {
                
              GenericService gs = (GenericService)sourceFileSystems[j];

              if (gs==null) {
                  ResourceUtil.exception("DEP_ERR_SOURCE_VFS_NOT_FOUND",
                                         as.getURI().getRepositoryID());
              }

              // loop over agents responsible for the VFS
              Collection agents = Utils.getAgentsResponsibleForVFS(gs.getAbsoluteName(), getDeployment().getTarget());
              Iterator aItr = agents.iterator();
                
              // For each agent that needs the vfs, add the deploymentdata
              while (aItr.hasNext()) {
                  AgentRef agent = (AgentRef)aItr.next();

                  String agentHostname = agent.getHostnameAndLocalPort(":");
                  String vfsAgentKey = createUniqueAgentVFSKey(gs.getAbsoluteName(), agentHostname);

                  // The data is created lazily and put back after each add, so a new entry appears
                  // only once an operation exists for it.
                  FileDeploymentData fileDeployData = (FileDeploymentData) mDeploymentDataMap.get(vfsAgentKey);

                  // Make up a new one if we need to.
                  if (fileDeployData == null) {
                    // deal with Agent destination map
                    if (agent.getDestinationMap().get(gs.getAbsoluteName()) == null) {
                        fileDeployData = new FileDeploymentData(sourceFileSystems[j], 
                                                            new FileDeploymentDestination(agentHostname));
                    } else {                      
                        fileDeployData = new FileDeploymentData(sourceFileSystems[j], 
                                                                new FileDeploymentDestination(agentHostname), (String) agent.getDestinationMap().get(gs.getAbsoluteName()));
                    }
                  }

                  // Add the operation to the file deployment data.
                  operation.addToDeploymentData(fileDeployData);

                  //Keep track of the URI to DeploymentData mapping.
                  mDeploymentDataMap.put(vfsAgentKey, fileDeployData);
              }              
          }

      } else if (RepositoryItem.class.isAssignableFrom(type)) {
          // Get the source and destination repositories.
        String repositoryID = vmURI.getRepositoryID();
        Repository sourceRepository = vmURI.getRepository(vm);
        RepositoryItemDescriptor itemDesc = vmURI.getRepositoryItemDescriptor(vm);

        // Get the path for the destination repository.
        Target t = getDeployment().getTarget();
        Map destinationRepositories = t.getDestinations();
        GenericService sr = (GenericService)sourceRepository;
        String sourceRepositoryPath = sr.getAbsoluteName();
        String destinationRepositoryPath = null;
        if (destinationRepositories != null) {
            destinationRepositoryPath = (String) destinationRepositories.get(sourceRepositoryPath);
            if (destinationRepositoryPath == null) {
                // Each unmapped source repository is logged only once per adapter, however many of
                // its assets are seen.
                if(!mLoggedUnmappedRepositories.contains(sourceRepositoryPath)) 
                {
                getLogger().logInfo(
                    ResourceUtil.format(RConstants.INFO_NO_MAPPING_DEFINED, 
                                        sourceRepositoryPath, getDeployment().getTarget().getName()));
                    mLoggedUnmappedRepositories.add(sourceRepositoryPath);
                }
                
                // Skipping here also skips the full-URI reset at the end of the loop for this
                // asset.
                continue;
            }
        }

        // When the target has no destination map at all, the path stays null and the repository
        // asset is skipped without a log entry.
        if (destinationRepositoryPath != null) {
            GSARepository destinationRepository = (GSARepository)Nucleus.getGlobalNucleus().resolveName(destinationRepositoryPath);                               
            if (destinationRepository == null) {
                ResourceUtil.exception("DEP_ERR_DESTINATION_REPO_NOT_FOUND", destinationRepositoryPath);
            }

            // Create or get the deployment data with the source and destination repositories.
            RepositoryDeploymentData repositoryDeployData = (RepositoryDeploymentData) mDeploymentDataMap.get(sourceRepository);
                
            // The data is created on first use and stored below, so entries exist only for
            // repositories with at least one mapped asset.
            if (repositoryDeployData == null) {
                // Create the deployment data and put it into our holding container.
                repositoryDeployData = new RepositoryDeploymentData(sourceRepository, destinationRepository);
            }

            // Add the item to the deployment data.  This should only be called if there is not already
            // an operation for the item
            if (repositoryDeployData.operationForItem(itemDesc.getItemDescriptorName(), repositoryID) == null) {
                operation.addToDeploymentData(repositoryDeployData);
            }
            
            // Keep track of the URI to DeploymentData mapping.
            mDeploymentDataMap.put(sourceRepository, repositoryDeployData);
        }
      }

      // Reset the URI of the resource to be the full URI.
      vmURI.setFullURI(vmURI.getType(), vmURI.getURIString());
   }
    // Population is closed only after every asset has been added, so file data must not be read as
    // complete before this loop.
    for (Object deploymentData : mDeploymentDataMap.values()){
      if(deploymentData instanceof FileDeploymentData){
        FileDeploymentData fileDeploymentData=(FileDeploymentData) deploymentData;
        fileDeploymentData.populationCompleted();
      } 
    }
  }
  
  /**Create the Key which consists of the agent vfs name + agent host and port 
   * 
   * @param pVFS the VFS path
   * @param pAgentHostAndPort agent host and the port it is listening on
   * @return the unique key
   */
  private String createUniqueAgentVFSKey(String pVFS, String pAgentHostAndPort) 
  {
    // Example: "/x/Files" and "host1:8850" give "/x/Files::host1:8850". The single ":" inside
    // host:port does not clash with the "::" separator.
    String uniqueKey = pVFS + KEY_SEPARATOR + pAgentHostAndPort;
    return uniqueKey;
  }

  /**Get the VFS Name from the key
   * 
   * @param pAgentVFSKey the Key created using method createUniqueAgentVFSKey 
   * @return the VFS path
   */
  private String getVFSFromKey(String pAgentVFSKey)
  {
     // A VFS path that itself contains "::" would split too early; keys must come from
     // createUniqueAgentVFSKey.
     String[] key = StringUtils.splitStringAtString(pAgentVFSKey, KEY_SEPARATOR);
     return key[0];
  }

  /**Get the host and RMI port from the key
   * 
   * @param pAgentVFSKey the Key created using method createUniqueAgentVFSKey
   * @return the agent host and port
   */
  private String getHostAndRMIport(String pAgentVFSKey)
  {
     String[] key = StringUtils.splitStringAtString(pAgentVFSKey, KEY_SEPARATOR);
     // Index 1 must exist. A string without "::" is not a valid key here.
     return key[1];
  }

  /**
   * Initializes this deployment in preparation of deploying.
   */
  private void initializeDeployment()
      throws DeploymentException
  {
    // The three outcome flags are reset for each DAF run. mDeploying is set by startDafDeployment
    // and resumeDafDeployment, not here.
    mDeploymentManager.addDeploymentListener(this);
    mDeploymentCompleted = false;
    mDeploymentFailed = false;
    mDeploymentCancelled = false;
  }

  /**
   * Use the data that we've collected on servers that we've deployed
   * to and transfer the data to all of those servers.
   * 
   * @param pPreviouslyDeployed boolean whether the deployment was previously
   * started and this is either an automatic resume of an existing
   * deployment or an explicit resume initiated by the user.
   * @param pFirstApply whether this is the first apply of the deployment
   * 
   */
  private void deployData(final boolean pPreviouslyDeployed, final boolean pFirstApply)
      throws DeploymentException
  {
    getLogger().logDebug("DistributedDeploymentAdapter:Deploy Data");
      if(getDeployment().isStop()) {
          return;
      }

      Status deploymentStatus = getDeployment().getStatusForUpdate();
      String deploymentId = deploymentStatus.getDeploymentID();
      
      // The caller's resume flag holds only for the first apply; the switch apply checks its own
      // id below.
      boolean previouslyDeployed = pPreviouslyDeployed;

      // If this is a rollback deployment, need to supply deployment id with "-rb" suffix.
      if(deploymentStatus.isDeploymentRollback()) {
          // The suffix order matches getDafDeploymentId ("d1-rb-switch"). The listener callbacks
          // ignore any id that differs from it.
          deploymentId = deploymentId + DistributedDeploymentAdapter.ROLLBACK_ID_SUFFIX;
          getLogger().logDebug("DistributedDeploymentAdapter:  This is a rollback deployment with ID: " + deploymentId);
      }

      // If this is the second deployment for a switched deployment, need to supply deployment id with "-switch" suffix.
      if(!pFirstApply)
      {
          // The status must already be off its first pass, so that getDafDeploymentId also appends
          // "-switch" and the callbacks match.
          deploymentId = deploymentId + DistributedDeploymentAdapter.SWITCH_ID_SUFFIX;
          getLogger().logDebug("DistributedDeploymentAdapter:  This is the 2nd apply of a switch deployment with ID: " + deploymentId);
          
          //Determine if we've resumed a failed deployment.  We do this by  
          //seeing if the Distributed Apply Framework knows about the deployment
          boolean switchPreviouslyDeployed = false;
          // Resume is decided from the "-switch" id, because the DAF deployment from the first
          // apply exists under a different id.
          switchPreviouslyDeployed = isPreviouslyDeployed(deploymentId);
          
          getLogger().logDebug("DistributedDeploymentAdapter:    switchPreviouslyDeployed: " + switchPreviouslyDeployed);
          previouslyDeployed = switchPreviouslyDeployed;
          if(!switchPreviouslyDeployed) {
              createSwitchDeploymentData ();
          }  
      }

      // Setup the deployment manager.
      initializeDeployment();
   
    try {
      // Either call sets mDeploying, which the polling loop waits to see cleared by a callback.
      if (previouslyDeployed) {
          // The same version was deployed before, so just resume the deployment.
          resumeDafDeployment (deploymentId);
      } else {
          // Start a new dafDeployment.
        startDafDeployment(deploymentId);
      }

      // Poll until our dafDeployment is complete.
      pollTillDataApplied(deploymentId);

      
      // Check if the deployment failed/completed and handle accordingly.
      DeploymentFailure[] failures = mReporter.getFailures(deploymentId); 

      // Failures are recorded on the status whatever the outcome, before the failure handling
      // below reads them.
      displayDeploymentFailures(deploymentId, failures, deploymentStatus);


      // mDeploymentFailed and mDeploymentCancelled are set by the listener callbacks under the id
      // checked in getDafDeploymentId.
      if (mDeploymentFailed == true) {
          getLogger().logDebug("DistributedDeploymentAdapter:    deployment failed");
          deploymentStatus.setState(Status.ERROR_APPLY);          
          deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DATA_TRANSFER_EXCEPTION");
          deploymentStatus.setErrorMsgResourceArguments (deploymentId,  getDeployment().getTarget().getName());
          StatusUtil.update(deploymentStatus);
            
          // Committed means the reporter shows at least one modified item for this DAF id.
          boolean isCommitted = isDeploymentCommitted(getDafDeploymentId());
          if (isCommitted) {
            getDeployment().setDeploymentCommitted(); 
          }
            
          // Remove the deployment listener. If we're in auto rollback then we will add it back later on.
          mDeploymentManager.removeDeploymentListener(this);

          // A failed rollback leaves the agent in an unknown state.
          if (deploymentStatus.isDeploymentRollback()) {
              Hashtable statusProperties = new Hashtable();
              statusProperties.put("DPLY_CMD_SNAPSHOT", "RollbackDeploymentFailure");
              getDeployment().setAgentStatus(statusProperties);
          }

          // Automatic rollback requires that the server allows it, that the target is not one-off,
          // and that something was committed.
          if (getDeployment().getDeploymentServer().isAutoRollbackDeploymentOnFailure() && 
              !getDeployment().getTarget().isOneOff() && 
              isCommitted) { // If not committed, autoRollback will not work anyway.
              // The listener was removed above because initializeDeployment, called during the
              // rollback, adds it again.
              autoDeployRollbackData(pFirstApply, failures);
          } else {
              deploymentStatus.setState(Status.ERROR_APPLY);
              StatusUtil.update(deploymentStatus);
          }
          // Report the failure of the deployment.
          ResourceUtil.exception("DEP_ERR_DATA_TRANSFER_EXCEPTION", deploymentId,  getDeployment().getTarget().getName());
      } 
      // A cancel raises no error. It only records whether data was already committed.
      if (mDeploymentCancelled == true) {
          getLogger().logDebug("DistributedDeploymentAdapter:    deployment stopped");
          if (isDeploymentCommitted(getDafDeploymentId())) 
            getDeployment().setDeploymentCommitted();        
      }
      // Removal runs on every path that leaves the try, so a later deployment is not sent events
      // for this adapter.
      mDeploymentManager.removeDeploymentListener(this);
    } catch (DistributedDeploymentException de) {
        deploymentStatus.setState (704);
        deploymentStatus.setErrorMsgResourceKey ("DEP_ERR_DATA_TRANSFER_EXCEPTION");
        deploymentStatus.setErrorMsgResourceArguments (deploymentId,  getDeployment().getTarget().getName());
        deploymentStatus.setErrorCausedByException (de);
        StatusUtil.update (deploymentStatus);
        mDeploymentManager.removeDeploymentListener(this);
        ResourceUtil.exception(de, "DEP_ERR_DATA_TRANSFER_EXCEPTION", deploymentId,  getDeployment().getTarget().getName());
    } catch (DeploymentException de) {
        mDeploymentManager.removeDeploymentListener(this);
        throw de;
    }
  }

  /**
   * Deploy automatic rollback data to the targets that were deployed to
   * 
   * @param pFirstApply whether the original deployment's apply was the first
   * one or not
   * @param pFailures list of failures reported by agents
   */
  private void autoDeployRollbackData(final boolean pFirstApply, final DeploymentFailure[] pFailures)
      throws DeploymentException
  { 
    // Automatic rollback runs only for a non-full first apply that is not itself a rollback, and
    // only when the target is single-CA or no failure involves a file asset.
    Status deploymentStatus = getDeployment().getStatusForUpdate();
    //Allow an automatic rollback if this wasn't a rollback deployment itself and if there were no file transfer errors
    if ((!deploymentStatus.isDeploymentRollback()) && (!deploymentStatus.isDeploymentAutoRollback()) && 
        (!deploymentStatus.isDeploymentFull()) && pFirstApply && 
        ((!isTargetMultiCAConfigured()) || (!isFailOnFileAsset(pFailures)))) {

      //If there were commited assets, then they will need to be rolled back in DAF.  If they're below a certain threshold, then go ahead and do it
      int committed = 0;

      
      try {
        // When counting fails the rollback is skipped. The error key and arguments are still
        // stored on the status.
        committed = mReporter.getModifiedCount(getDafDeploymentId());
        // The threshold itself is allowed. With a threshold of 100, 100 committed items are rolled
        // back and 101 are not.
        if (committed > getDeployment().getDeploymentServer().getAutoRollbackCommittedThresholdCount()) {
            if (getLogger().isLoggingWarning()) {
                getLogger().logWarning(committed + " items have been committed, which is greater than "
                    + "DeploymentServer.autoRollbackCommittedThresholdCount. An "
                    + "automatic rollback will not be attempted.");
            }          
            return;
        }
      } catch (DistributedDeploymentException e) {
        if (getLogger().isLoggingWarning()) {
            getLogger().logWarning(
                "The following error occurred while determining the number of committed assets. An "
                    + "automatic rollback deployment will not be attempted.");
            getLogger().logWarning(e);
        }
        deploymentStatus.setErrorMsgResourceKey ("DEP_ERR_DATA_TRANSFER_EXCEPTION");
        deploymentStatus.setErrorMsgResourceArguments (getDafDeploymentId(),  getDeployment().getTarget().getID());
        StatusUtil.update (deploymentStatus);
        return;
      }
      
      // This id equals what getDafDeploymentId returns once the auto-rollback flag is set below,
      // which is what the callbacks match against.
      String deploymentId = deploymentStatus.getDeploymentID() + DistributedDeploymentAdapter.AUTO_ROLLBACK_ID_SUFFIX;

        // In switched mode the live datasources on both sides must still be the ones recorded at
        // the start. Otherwise the local datasources are not switched back.
        if (getDeployment().getMode() == 11) {

            // Make sure the live datasources are still the ones that were live at
            // the start of the deployment, then switch the local datasources back.
            String liveDSName = null;
            // Only the first switchable datasource is checked. When none are configured the name
            // stays null and is compared as such.
            List switchables = getDeployment().getSwitchableDataSources();
            if(switchables != null && !switchables.isEmpty()) {
                Switchable firstSwitchable = (Switchable)switchables.iterator().next();
                liveDSName = firstSwitchable.getLiveDataStoreName();
            }
            if (deploymentStatus.getDeploymentServerInitialLiveDataStore() != null
                    && (!deploymentStatus.getDeploymentServerInitialLiveDataStore().equals(liveDSName))) {
                if (getLogger().isLoggingError()) {
                    getLogger().logError("The CA datasource that was live at the start of this "
                        + "deployment (" + deploymentStatus.getDeploymentServerInitialLiveDataStore() 
                        + ") is no longer the live datasource (" + liveDSName + ").");
                }
                handleAutoRollbackDeploymentFailure(deploymentId, false, null);
                ResourceUtil.exception("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE",
                    deploymentStatus.getDeploymentID(), getDeployment().getTarget().getName());
            }

            // The agent side is checked only when both the current and the recorded live name are
            // known.
            String targetLiveDSName = getDeployment().getTargetLiveDataStoreName();
            if (targetLiveDSName != null) {
                if ((deploymentStatus.getDeploymentAgentInitialLiveDataStore() != null) 
                        && (!targetLiveDSName.equals(deploymentStatus.getDeploymentAgentInitialLiveDataStore()))) {
                    if (getLogger().isLoggingError()) {
                        getLogger().logError("The target datasource that was live at the start of this "
                            + "deployment (" + deploymentStatus.getDeploymentAgentInitialLiveDataStore() 
                            + ") is no longer the live datasource (" + targetLiveDSName + ").");                    
                    }
                    handleAutoRollbackDeploymentFailure(deploymentId, false, null);
                    ResourceUtil.exception("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE", 
                        deploymentStatus.getDeploymentID(), getDeployment().getTarget().getName());
                }
            }
            
            // Local datasources are switched back before any rollback data is sent.
            try {
                getDeployment().switchLocalDataSources(false, true);
            } catch (DeploymentException de) {
                handleAutoRollbackDeploymentFailure(deploymentId, false, de);
                throw de;
            }
        }

        try {
          // Both flags must be set before the calls below. createRollbackDeploymentData and
          // startDafDeployment choose rollback data from them, and getDafDeploymentId adds
          // "-auto_rb".
          deploymentStatus.setDeploymentAutoRollback(true);
          deploymentStatus.setDeploymentRollback(true);
                 
          // Rollback data built here replaces both maps' contents, and the forward data is purged
          // from the DAF.
          createRollbackDeploymentData();
          getDeployment().forceStatus(1301);
          initializeDeployment();
          startDafDeployment(deploymentId);
          pollTillDataApplied(deploymentId);
          // The flags now describe the rollback run, because initializeDeployment reset them
          // before it started.
          if (mDeploymentCompleted) {
              // Rollback succeeded!  Update deployment status to indicate auto rollback success.
              StatusUtil.update (deploymentStatus, Status.DONE_ROLLBACK);

              // Set the agent status to the installed snapshot.
            Snapshot fromSnapshot = getDeployment().getTargetInstalledSnapshot();
            Hashtable statusProperties = new Hashtable();
            statusProperties.put("DPLY_CMD_SNAPSHOT", fromSnapshot.getID());
            getDeployment().setAgentStatus(statusProperties);
          
            // Invalidate the destination repository caches, then
            // clear the committed flag.
            getDeployment().invalidateDestinationRepositoryCaches();
            getDeployment().setDeploymentCommitted(false);
              
            // Remove the automatic rollback versions of the deployment data from the 
            // distributed apply framework.
            if (mDeploymentManager.deploymentExists(deploymentId)) {
                // Both the auto-rollback data and the original deployment's data are purged, only
                // when the auto-rollback deployment exists.
                mDeploymentManager.purgeDeploymentData(deploymentId, true);
                mDeploymentManager.purgeDeploymentData(deploymentStatus.getDeploymentID(), true);
            }
             
            // Now report our error that occurred, but keep the agent state as it was 
            // after being rolled back.
            deploymentStatus.setDeploymentAutoRollback(false);
            // The flags are cleared and the state set to 704 with a success key, so the original
            // deployment still counts as failed while the agent stays rolled back.
            deploymentStatus.setDeploymentRollback(false);
            StatusUtil.update (deploymentStatus, Status.ERROR_APPLY);
            deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_SUCCESS");
            deploymentStatus.setErrorMsgResourceArguments (deploymentStatus.getDeploymentID(),  getDeployment().getTarget().getName());
            StatusUtil.update (deploymentStatus);
        } else if (mDeploymentFailed) {
            // A failed rollback that committed anything leaves the agent in an unknown state. One
            // that committed nothing leaves the agent as the original failure left it.
            if (isDeploymentCommitted(deploymentId)) {
                // The Auto Rollback failed.  If we're here, then we're at an unknown state and will need to tell the user.
                handleAutoRollbackDeploymentFailure(deploymentId, true, null);
            } else {
                // Set auto rollback to false to indicate failure of the original deployment.
                  deploymentStatus.setDeploymentAutoRollback(false);
                  deploymentStatus.setDeploymentRollback(false);
                  handleAutoRollbackDeploymentFailure(deploymentId, false, null);
            }
        } else {
            // With neither flag set the outcome is unknown, so it is handled like a committed
            // failure.
            if (getLogger().isLoggingError()) {
              getLogger().logError("The distributed deployment neither completed nor failed. " +
                  "Failing deployment." );
            }
            handleAutoRollbackDeploymentFailure(deploymentId, true, null);
        }
        } catch (DistributedDeploymentException de) {
           handleAutoRollbackDeploymentFailure(deploymentId, true, de);
        } catch (Exception e) {
           handleAutoRollbackDeploymentFailure(deploymentId, true, e);
        } finally {
            // Remove the deployment listener.
            mDeploymentManager.removeDeploymentListener(this);

            // Reset the deployment data.
            mDeploymentDataMap = new Hashtable();
            // Both maps are emptied on every exit, so any later deployment rebuilds its data.
            mRollbackDeploymentDataMap = new Hashtable();
        }
    } else {
      if (getLogger().isLoggingDebug()) {
        getLogger().logDebug("DistributedDeploymentAdapter:Skipping auto-rollback.");
      }
      deploymentStatus.setErrorMsgResourceKey ("DEP_ERR_DATA_TRANSFER_EXCEPTION");
      deploymentStatus.setErrorMsgResourceArguments (deploymentStatus.getDeploymentID(),  getDeployment().getTarget().getID());
      StatusUtil.update (deploymentStatus);
    }
  }

  /**
   * The following method handles a failed auto rollback deployment request.
   * 
   * @param pDeploymentId the deployment id to test
   * @param pCommitted the committed
   * @param pSourceException the source exception
   * 
   */
  private void handleAutoRollbackDeploymentFailure(final String pDeploymentId,
      final boolean pCommitted, final Exception pSourceException)
      throws DeploymentException
  {
      if (pSourceException != null && getLogger().isLoggingError()) {
        getLogger().logError(pSourceException);
      }
      Status deploymentStatus = getDeployment().getStatusForUpdate();
      // Every failed auto rollback is recorded with state 1303 and the committed flag set, whether
      // or not anything was applied.
      StatusUtil.update (deploymentStatus, Status.ERROR_ROLLBACK);
      deploymentStatus.setDeploymentCommitted(true);

      // Deployment failed.  There is unknown data on the agent, so mark the agent status as a rollback failure.
      if (pCommitted) {
        // Only a committed failure marks the agent snapshot as a rollback failure.
        Map statusProperties = new Hashtable();
        statusProperties.put("DPLY_CMD_SNAPSHOT", "RollbackDeploymentFailure");
        getDeployment().setAgentStatus(statusProperties);
      }

      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE");
      deploymentStatus.setErrorMsgResourceArguments (pDeploymentId, getDeployment().getTarget().getID());
      StatusUtil.update (deploymentStatus);
  }

  /**
   * Check if the target is multi CA configured. On any exception,
   * return true
   * 
   * @return whether the target is multi CA configured or not
   */
  private boolean isTargetMultiCAConfigured() {
      // True when any accessible agent reports more than one cluster status.
      try {
          AgentRef[] agents = getDeployment().getAccessibleAgents();
          for (int aItr=0; aItr<agents.length; aItr++) {
              Collection statuses = agents[aItr].getAllClusterStatus();
              
              if (statuses != null && statuses.size() > 1) {
                  return true;
              }
          }
          return false;
      } catch (Exception e) {
          // On any error the target is taken as multi-CA. Auto rollback then goes ahead only when
          // no failure involves a file asset.
          if (getLogger().isLoggingWarning()) {
              getLogger().logWarning(e);
          }
      }
      // Reached only from the catch block.
      return true;
  }
  
  
  /**
   * The file transfer issue on the target is found in the
   * repository item of type "fileMarker".
   * 
   * @param pFailures list of failures reported by agents
   * @return flag indicating if failed for a file transfer issue.
   */
  private boolean isFailOnFileAsset(final DeploymentFailure[] pFailures) {
      // An empty or missing list counts as a file failure, so a multi-CA target with no recorded
      // failures gets no auto rollback.
      if (pFailures == null || pFailures.length == 0) {
          // Without reported failures, treat it as a file transfer failure.
          return true;
      } else {
          for (int fItr = 0; fItr < pFailures.length; fItr++) {
              DeploymentFailure df = pFailures[fItr];
              RepositoryItem marker = df.getSubject();
              // Failures without a subject are ignored when looking for a file marker.
              if (marker == null) {
                  continue;
              }
              String type = (String) marker.getPropertyValue("type");
              if( "fileMarker".equals(type) ) {
                  return true;
              }
          }
      }

      // If we got here, then none of the failures was due to a file transfer
      // to the target.
      return false;
  }

  /**
   * Display any deployment failures to the appropriate parties.
   * 
   * @param pDeploymentId the deployment id to test
   * @param pFailures the list of failures
   * @param pStatus the deployment status
   * 
   */
  private void displayDeploymentFailures(final String pDeploymentId,
      final DeploymentFailure[] pFailures, final Status pStatus)
      throws DeploymentException
  {
      // Called on every polling pass and again after the apply, each time with the reporter's full
      // list for the id.
      if (pFailures != null && pFailures.length > 0) {
          getLogger().logDebug("DistributedDeploymentAdapter:found "+pFailures.length+" failure messages");
      }
      // Store each failure in the deployment status.

      for (int i=0; pFailures!=null && i<pFailures.length; i++) {
          try {
              RepositoryItem marker = pFailures[i].getSubject();
              String action = null;
              String type = null;
              String itemDesc = null;
              String itemId = null;
              String filePath = null;
              String fileId = null;
              // A removed or missing marker still records the message; only the item and file
              // fields stay null.
              if(marker != null && !((GSAItem)marker).isRemoved()) {
                  action = (String)marker.getPropertyValue("action");
                  type = (String)marker.getPropertyValue("type");
                if(type.equals("repositoryMarker")) {
                  itemDesc = (String)marker.getPropertyValue("itemDescriptorName");
                  itemId = (String)marker.getPropertyValue("itemId");
                }
                if(type.equals("fileMarker")) {
                  filePath = (String)marker.getPropertyValue("filePath");
                  fileId = (String)marker.getPropertyValue("id");
                }
              }
              // Severity stays null when the failure is neither a warning nor an error.
              String severity = null;
              if(pFailures[i].isWarning()) {
                  severity = RConstants.SEVERITY_WARNING;
              }
              else if(pFailures[i].isError()) {
                  severity = RConstants.SEVERITY_ERROR;
              }
              
              getLogger().logDebug("DistributedDeploymentAdapter:adding failure message " + pFailures[i].getMessage() +
                                   " with severity " + severity);
                         
              // Failures are flagged as auto-rollback ones when the DAF id contains "-auto_rb".
              pStatus.addFailureMessage(pDeploymentId.indexOf(AUTO_ROLLBACK_ID_SUFFIX) != -1, pFailures[i].getMessage(), pFailures[i].getStackTrace(), pFailures[i].getFailureTime(), severity,
                  action, itemDesc, itemId, filePath, fileId);
          } catch (RemovedItemException rie) {
              getLogger().logWarning("Items removed before failure report was complete");
          }
      }

      // Update the status.
      StatusUtil.update(pStatus);
  }

  /**
   * Continue to poll the DeploymentManager while the deployment
   * is running.
   * 
   * @param pDeploymentId the deployment id to test
   * 
   */
  private void pollTillDataApplied(String pDeploymentId)
    throws DistributedDeploymentException, DeploymentException
  {
      // Returns once a callback clears mDeploying. The only other way out of the first loop is a
      // stop request.
      getLogger().logDebug("DistributedDeploymentAdapter:Polling Until Data Appplied");
      Status deploymentStatus = getDeployment().getStatusForUpdate();

      // While the data is not applied, continue to check.
      while (!getDeployment().isStop()) {
          // The lock is the same monitor the listener callbacks notify on. wait() releases it, so
          // callbacks can run while this thread sleeps.
          synchronized (this) {
              if (!mDeploying) {
                  break;
              }

              // If the deployment report has been committed, then 
              // mark as committed in the deployment status.
              if (deploymentStatus.getState() == Status.ACTIVE_APPLY &&
                  mDeploymentManager.isDeploymentRunning(pDeploymentId) &&
                  isDeploymentCommitted(pDeploymentId)) {
                  getDeployment().setDeploymentCommitted();
              }

              // Display any deployment failures to the appropriate parties.
              DeploymentFailure[] failures
                  = mDeploymentManager.getDeploymentReporter().getFailures(pDeploymentId);
              // This runs while the lock is held, so callbacks wait until the pass ends.
              displayDeploymentFailures(pDeploymentId, failures, deploymentStatus);

              if(!getDeployment().isStop()) {
                  // Active polling asks the manager directly, for when the deployment has finished
                  // but the listener event was missed.
                  if(getDeployment().getDeploymentServer().
                      getActivelyPollForDeploymentCompletion()) {
                      if(!mDeploymentManager.isDeploymentRunning(pDeploymentId)) {
                          verifyDeploymentProgress(pDeploymentId);
                      }
                  }
              }

              // Wait for a little bit.
              try {
                  // The sleep time is in seconds, so 3 gives 3000 ms. A value of 0 makes wait(0)
                  // block until a callback calls notifyAll.
                  wait(getDeployment().getDeploymentServer().getDeploymentPollSleepTime() * 1000);
              } catch (InterruptedException ie) {
                  // noop
              }
          }
      }

      // If the deployment was stopped, keep polling
      // until the deployment is no longer running.
      if (getDeployment().isStop()) {
        getLogger().logDebug("DistributedDeploymentAdapter:Deployment stopped. Polling again.");
        // After a stop this loop has no other exit. It keeps waiting until a callback clears
        // mDeploying, so the caller never moves on while agents are still applying.
        while (true) {
          synchronized (this) {
            if (!mDeploying) {
                break;
            }
            if (getDeployment().getDeploymentServer().
                getActivelyPollForDeploymentCompletion()) {
                if(!mDeploymentManager.isDeploymentRunning(pDeploymentId)) {
                    verifyDeploymentProgress(pDeploymentId);
                }
            }

            try {
              wait(getDeployment().getDeploymentServer().getDeploymentPollSleepTime() * 1000);
            } catch (InterruptedException ie) {
              // noop
            }
          }
        }
      }
  }

/**
   * Verifies the deployment status with the Distributed Deployment
   * Manager.
   * @param pDeploymentId the deployment id to test
   */
  private void verifyDeploymentProgress(String pDeploymentId) {
    // Failure wins over cancel, and cancel over completion. A null answer means unknown and counts
    // as not set.
    DeploymentManager dm = getDeploymentManager();
    
    Boolean failed = dm.isDeploymentFailed(pDeploymentId);
    Boolean canceled = dm.isDeploymentCanceled(pDeploymentId);
    Boolean complete = dm.isDeploymentCompleted(pDeploymentId);

    // The callbacks are invoked with this id and act only if it equals getDafDeploymentId(). They
    // re-enter this object's monitor, which the polling thread already holds.
    if ((failed != null) && (failed.equals(Boolean.TRUE))) {
      deploymentFailed(pDeploymentId);
    } 
    else if ((canceled != null) && (canceled.equals(Boolean.TRUE))) {
      deploymentCancelled(pDeploymentId);
    } 
    else if ((complete != null) && (complete.equals(Boolean.TRUE))) {
      deploymentCompleted(pDeploymentId);
    }
  }

  private boolean isDeploymentCommitted(String pDafDeploymentId) 
    throws DistributedDeploymentException
  {
    // Committed means at least one item modified under this DAF id. Reporter errors propagate to
    // the caller.
    return mReporter.getModifiedCount(pDafDeploymentId) > 0;
  }

  //------------------------------------------------
  //
  // DistributedDeployment methods.
  //
  //------------------------------------------------

  /**
   * This method resumes a Distributed Apply Framework Deployment.
   * 
   * @param pDafDeploymentId the deployment id to test
   * 
   */
  private synchronized void resumeDafDeployment(String pDafDeploymentId)
    throws DistributedDeploymentException
  {
      getLogger().logDebug("DistributedDeploymentAdapter:Resuming DAF deployment with ID: " 
                       + pDafDeploymentId);
      // Set before deploy() so a callback that clears it cannot be overwritten afterwards.
      // Callbacks block on this monitor until this method returns.
      mDeploying = true;

      // The manager resumes the data it already holds under this id; no new data is sent.
      mDeploymentManager.deploy(pDafDeploymentId, 0);
  }

  /**
   * This method starts a Distributed Apply Framework Deployment.
   * 
   * @param pDafDeploymentId the deployment id to test
   * 
   * @throws DistributedDeploymentException 
   * @throws DeploymentException 
   */
  private synchronized void startDafDeployment(String pDafDeploymentId)
    throws DistributedDeploymentException, DeploymentException
  {
      getLogger().logDebug("DistributedDeploymentAdapter:Starting DAF deployment with ID: " + pDafDeploymentId);
      Object [] dd = null;

      Status deploymentStatus = getDeployment().getStatusForUpdate ();
      // Since we're starting a new deployment, initialize the committed flag to false.
      // During the apply, the polling marks the deployment as committed.

      deploymentStatus.setDeploymentCommitted(false);
      // The committed flag is stored as false before the apply. Polling and
      // ApplyCommittedSynchronization set it again once items are committed.
      StatusUtil.update (deploymentStatus);

      Collection dataList = null;
      // In rollback state createDeploymentData fills the rollback map, so each branch rebuilds the
      // map it then reads.
      if(deploymentStatus.isDeploymentRollback()){
          if (mRollbackDeploymentDataMap == null || mRollbackDeploymentDataMap.isEmpty()) {
              createDeploymentData();
          }
          dataList = mRollbackDeploymentDataMap.values();
      } else{
          if (mDeploymentDataMap == null || mDeploymentDataMap.isEmpty()) {
            createDeploymentData();
          }
          dataList = mDeploymentDataMap.values();
      }
      // The array is sent as is; an empty map after rebuilding sends an empty deployment.
      dd = dataList.toArray(new DeploymentData[dataList.size()]);

      DeploymentOptions options = new DeploymentOptions();
      try {
        Target t = getDeployment().getTarget();
        options.setRepositoryMappings(t.getDestinations());
      } catch(DeploymentException e ) {
          throw new DistributedDeploymentException(e);
      }
      // Type 1 and mode 11 are passed on as named options, full and switched.
      if(getDeployment().getType() == 1){
          options.addOption("Full Deployment", "true");
      }
      if(getDeployment().getMode() == 11){
          options.addOption("Switched Deployment", "true");
      }
      
      if (deploymentStatus.isDeploymentRollback()) {
          options.addOption ("Rollback Deployment", "true");
      }

      // The apply phase comes from the status pass flag, not from the id suffix.
      if (deploymentStatus.isDeploymentFirstPass())
      {
          options.addOption("Deployment Apply Phase", "Apply Phase Value One");
      }
      else
      {
          options.addOption("Deployment Apply Phase", "Apply Phase Value Two");
      }
      // One-off deployments always send non-strict file and repository operations. Other
      // deployments send an option only when a strictness value is set.
      if (deploymentStatus.isDeploymentOneOff()) {
          options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "false");
          options.addOption("strictRepositoryOperations", "false");
      } else {
          if (getDeployment().isStrictFileOps() != null) {
              if (getDeployment().isStrictFileOps()) {
                  options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "true");
              }
              else {
                  options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "false");
              }
          }
          if (getDeployment().isStrictRepoOps() != null) {
              if (getDeployment().isStrictRepoOps()) {
                  options.addOption("strictRepositoryOperations", "true");
              }
              else {
                  options.addOption("strictRepositoryOperations", "false");
              }
          }
      }
      
      // If this deployment is a rollback deployment, the toSnapshot is the current fromSnapshot and
      //  the "from snapshot" is the original deployment's toSnapshot.
      if (!deploymentStatus.isDeploymentRollback()) {
          // A forward deployment sends To as the target snapshot and adds From only when the
          // target has an installed snapshot.
          options.addOption("To Snapshot Id",getDeployment().getDeploymentToSnapshot().getID());
          if (getDeployment().getTargetInstalledSnapshot() != null){
              options.addOption("From Snapshot Id", getDeployment().getDeploymentFromSnapshot().getID());            
          }  
      } else {
          // Rollback swaps the two snapshots and always adds non-strict operations, after any
          // strict options set above.
          if (getDeployment().getDeploymentFromSnapshot() != null) {
              options.addOption("To Snapshot Id",getDeployment().getDeploymentFromSnapshot().getID());
          }
          options.addOption("From Snapshot Id", getDeployment().getDeploymentToSnapshot().getID());            
          options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "false");
          options.addOption("strictRepositoryOperations", "false");
      }

      // Set before deploy() for the same reason as in resumeDafDeployment.
      mDeploying = true;

      if (getLogger().isLoggingDebug()) {
          getLogger().logDebug("DistributedDeploymentAdapter:Number of deployment operations:");
          for (int i=0; dd!=null && i<dd.length; i++) {
              DeploymentData myDD = (DeploymentData) dd[i];
              NameUnresolver nameUnresolver = Nucleus.getGlobalNucleus().getNameUnresolver();
              if (myDD instanceof FileDeploymentData) {
                  FileDeploymentData data = (FileDeploymentData) myDD;

                  getLogger().logDebug("DistributedDeploymentAdapter:    Filesystem '" + 
                                   nameUnresolver.unresolveName(data.getSourceFileSystem()) + 
                                       "==>" + data.getDestinationFileSystemPath()+"'");
                  //printing the remaining operations for the various operations
                  getLogger().logDebug ("          add operations: " + data.mFileURIsToAddInput.size());
                  getLogger().logDebug ("       update operations: " + data.mFileURIsToUpdateInput.size());
                  getLogger().logDebug ("       delete operations: " + data.mFileURIsToDeleteInput.size());
              }
              else if (myDD instanceof RepositoryDeploymentData) {
                  RepositoryDeploymentData data = (RepositoryDeploymentData) myDD;
                  getLogger().logDebug("    Repository '" + nameUnresolver.unresolveName(data.getSourceRepository()) + 
                      "==>" + nameUnresolver.unresolveName(data.getDestinationRepository())+"'");
                  //printing the remaining operations for the various operations
                  Collection values = data.mIdsToAddMap.values();
                  Iterator iter = values.iterator();
                  // The add, update and delete maps hold one inner map per group. The count is the
                  // total of their keys, so inner maps with 3 and 2 keys give 5.
                  int count = 0;
                  while (iter.hasNext()){
                    Map element = (Map) iter.next();
                    count += element.keySet().size();
                  }
                  getLogger().logDebug ("          add operations: " + count);
                  values = data.mIdsToUpdateMap.values();
                  iter = values.iterator();
                  count = 0;
                  while (iter.hasNext()){
                    Map element = (Map) iter.next();
                    count += element.keySet().size();
                  }
                  getLogger().logDebug ("       update operations: " + count);
                  values = data.mIdsToDeleteMap.values();
                  iter = values.iterator();
                  count = 0;
                  while (iter.hasNext()){
                    Map element = (Map) iter.next();
                    count += element.keySet().size();
                  }
                  getLogger().logDebug ("       delete operations: " + count);
              }
              else {
                  getLogger().logDebug("DistributedDeploymentAdapter:    unknown DeploymentData type '" + myDD.getClass()+"' operations: "+myDD.getMarkerCount());
              }
          }
      }
      
      // The id passed here must equal getDafDeploymentId() at this moment, or the callbacks for
      // this deployment are ignored.
      mDeploymentManager.deploy((DeploymentData[]) dd, options, pDafDeploymentId);
  }
    
  /**
   * Returns the id associated with this deployment in the Distributed Apply Framework.
   * 
   */
  private String getDafDeploymentId() 
  {

    Status deploymentStatus = getDeployment().getStatusForUpdate();

    StringBuffer deploymentId = new StringBuffer(deploymentStatus.getDeploymentID());

    
    // Auto rollback takes priority: "d1" gives "d1-auto_rb" whatever the rollback and pass flags
    // are.
    if (deploymentStatus.isDeploymentAutoRollback())
    {
      deploymentId.append(DistributedDeploymentAdapter.AUTO_ROLLBACK_ID_SUFFIX);
    }
    else
    {
      // Otherwise rollback comes before switch, as in "d1-rb-switch", matching the order used in
      // deployData.
      if (deploymentStatus.isDeploymentRollback()) {
        deploymentId.append(DistributedDeploymentAdapter.ROLLBACK_ID_SUFFIX);
      } 
        
      if (!deploymentStatus.isDeploymentFirstPass()) 
      {
        deploymentId.append(DistributedDeploymentAdapter.SWITCH_ID_SUFFIX);
      }
    }
    // The result follows the live status flags, so changing a flag changes which callbacks match.
    return deploymentId.toString();
  }

  //------------------------------------------------
  //
  // Debugging.
  //
  //------------------------------------------------

  /**
   * Logs a warning through the deployment server when its warning logging is enabled.
   * 
   * @param pLogWarning the message to log warning
   * 
   */
  private void logWarning(String pLogWarning)
  {
    if (getDeployment().getDeploymentServer().isLoggingWarning()) {
      getDeployment().getDeploymentServer().logWarning(pLogWarning);
    }
  }
    
  //------------------------------------------------
  //
  // DeploymentListener interface implementations.
  //
  //------------------------------------------------

  /**
   * Callback method for DeploymentListener interface.
   * 
   * @param pDeploymentId the deployment id to test
   * 
   */
  public void deploymentCompleted(String pDeploymentId)
  {
      // The manager's callbacks may carry any deployment's id; only the one matching this
      // adapter's current DAF id is acted on.
      getLogger().logDebug("DistributedDeploymentAdapter:DeploymentListener.deploymentCompleted called for deployment with ID: " + pDeploymentId);

      // If the deployment id's match, then flag the deployment as done.
      if (getDafDeploymentId().equals(pDeploymentId)) {
          // The flags change under the monitor so the polling thread sees them when notifyAll
          // wakes it.
          synchronized (this) {
              getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " matches DeploymentID: " + pDeploymentId);

              mDeploymentCompleted = true;
              mDeploying = false;
              // Progress is pushed once more at completion, using the current mode and pass.
              getDeployment().getDeploymentServer().updateDeploymentProgress (getDafDeploymentId(), getDeployment().getMode(), getDeployment().getStatusForUpdate().isDeploymentFirstPass());                
              getLogger().logDebug("DistributedDeploymentAdapter:DeploymentListener.deploymentCompleted");
              notifyAll();
          }
      }
      else {
          getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " doesn't match DeploymentID: " + pDeploymentId);
      }
  }

  /**
   * Callback method for DeploymentListener interface.
   * 
   * @param pDeploymentId the deployment id to test
   * 
   */
  public void deploymentFailed(String pDeploymentId)
  {
      getLogger().logDebug("DistributedDeploymentAdapter:DeploymentListener.deploymentFailed called for deployment with ID: " + pDeploymentId);

      // If the deployment id's match, then flag the deployment as failed.
      if (getDafDeploymentId().equals(pDeploymentId)) {
          synchronized (this) {
              getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " matches DeploymentID: " + pDeploymentId);

              mDeploymentFailed = true;
              mDeploying = false;

              getLogger().logDebug("DistributedDeploymentAdapter:DeploymentListener.deploymentFailed");
              notifyAll();
          }
      }
      else {
          getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " doesn't match DeploymentID: " + pDeploymentId);
      }
  }

  /**
   * Callback method for DeploymentListener interface.
   * 
   * @param pDeploymentId the deployment id to test
   * 
   */
  public void deploymentCancelled(String pDeploymentId)
  {
      // An already cancelled deployment returns at once, so repeated cancel events, such as the
      // one from verifyDeploymentProgress, have no effect.
      getLogger().logDebug("DistributedDeploymentAdapter:DeploymentListener.deploymentCancelled called for deployment with ID: " + pDeploymentId);

      // If the deployment has already been cancelled then our work is done.
      if (mDeploymentCancelled) {
          return;
      }

      // If the deployment id's match, then flag the deployment as cancelled.
      if (getDafDeploymentId().equals(pDeploymentId)) {
          // mDeploymentCancelled is read outside the lock above and set only inside it.
          synchronized (this) {
              getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " matches DeploymentID: " + pDeploymentId);

              mDeploymentCancelled = true;
              mDeploying = false;

              notifyAll();
          }
      }
      else {
          getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " doesn't match DeploymentID: " + pDeploymentId);
      }
  }

    /**
     * Return whether the deployment was cancelled.
     * 
     * @return whether the deployment was cancelled
     * 
     */
    public boolean wasCanceled() {
        return mDeploymentCancelled;
    }

    /**
     * Return whether the deployment failed.
     * 
     * @return whether the deployment failed
     * 
     */
    public boolean isFailed() {
        return mDeploymentFailed;
    }
    
  /**
   * Callback method for DeploymentListener interface.
   * 
   * @param pDeploymentId the deployment id to test
   * 
   */
  public void deleteAllComplete(String pDeploymentId)
  {
      getLogger().logDebug("DistributedDeploymentAdapter:DeploymentListener.deleteAllComplete called for deployment with ID: " + pDeploymentId);

      // If the deployment id's match, then flag the deployment as done.
      if (getDafDeploymentId().equals(pDeploymentId)) {
          getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " matches DeploymentID: " + pDeploymentId);

          // If there's a transaction in place, then register a new Synchronization
          // object so that we can take an action after the deployment
          // items have been committed.
          try {
              // Marking the deployment committed waits until the current transaction actually
              // commits.
              Transaction currentTransaction = mDeploymentManager.getTransactionManager().getTransaction();              

              // Any error here, including a failed registration, is only logged at debug level,
              // and the deployment is then not marked committed.
              Synchronization synchronization = new ApplyCommittedSynchronization();
              // Without a transaction there is no callback, so call
              // afterCompletion directly with the committed status.
              if (currentTransaction == null) {
                  // 3 is javax.transaction.Status.STATUS_COMMITTED, so with no transaction the
                  // apply is taken as committed.
                  synchronization.afterCompletion(3);
              }
              else {
                  currentTransaction.registerSynchronization(synchronization);
              }
          }
          catch (Throwable t) {
              if(getLogger().isLoggingDebug()) {
                  getLogger().logDebug(t);
              }
          }
      }
      else {
          getLogger().logDebug("DistributedDeploymentAdapter:DAFDeploymentID: " + getDafDeploymentId() + " doesn't match DeploymentID: " + pDeploymentId);
      }
  }

  //------------------------------------------------
  //
  // ApplyCommittedSynchronization class.
  //
  //------------------------------------------------

  /**
   * This class uses the Synchronization interface to listen for 
   * commits during apply.
   */
  class ApplyCommittedSynchronization implements Synchronization
  {
    /**
     * Callback method for Synchronization interface.
     */
    public void beforeCompletion()
    {
    }

    /**
     * Callback method for Synchronization interface.
     * 
     * @param pStatus the transaction's status
     * 
     */
    public void afterCompletion(int pStatus)
    {
        getLogger().logDebug("DistributedDeploymentAdapter:ApplyCommittedSynchronization.afterCompletion");

        TransactionDemarcation td = new TransactionDemarcation();
        try {
            // Run in a new transaction.
            td.begin(mDeploymentManager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);

            // If the status is Committed, then mark the publishing deployment
            // as committed so that we know how to handle failures that occur
            // later in the data transfer process.
            if (pStatus == 3) {
                // Only a deployment in state 701 moves to 702; a repeated call in any other state
                // changes nothing.
                Status deploymentStatus = getDeployment().getStatusForUpdate ();

                // If this is the case, then the deployment has just been committed.
                if(deploymentStatus.getState () == Status.ACTIVE_APPLY) {
                  // Flag the deployment as committed.
                  getDeployment().setDeploymentCommitted();
                  // Update the last completed stage because we've just committed deployment.
                  StatusUtil.update(deploymentStatus, Status.ACTIVE_APPLY_COMMITTED);
                }
            }
        }
        catch (Throwable t) {
            if (getLogger().isLoggingDebug()) {
                getLogger().logDebug(t);
            }
        }
        finally {
            try {
                // The demarcation is always ended, and errors from ending it are only logged at
                // debug level.
                td.end();
            }
            catch (TransactionDemarcationException tde) {
                if (getLogger().isLoggingDebug()) {
                    getLogger().logDebug(tde);
                }
            }
        }
    }
  }
}
