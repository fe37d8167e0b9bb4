package atg.deployment.server;

import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.deployment.adapter.DeploymentSourceAssetState;
import atg.deployment.adapter.Operation;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.nucleus.GenericService;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Snapshot;
import atg.versionmanager.SnapshotDiff;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Deployment
  implements Constants, Runnable, TraceApplicationLogging
{
  DeploymentServer mServer;
  TraceApplicationLogging mLogger = null;
  /**
   * Keyed by include checker. Checkers that are equal under
   * VersionContainerIncludeCheckerImpl.equals share one entry, so separately built checkers with
   * the same settings reuse the computed states.
   */
  private Map mCurrentDeploymentAssetStates = new HashMap();
  Target mTarget;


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
  
  private class DeploymentShutdownHook extends Thread {
   
    public void run() {
      try {
        // The hook stops the deployment only when it is stoppable. The hook's own class name is
        // passed to stop.
        if(Deployment.this.isStoppable()) {
          Deployment.this.stop(getClass().getName());
        }
      } catch (DeploymentException e) {
        if (Deployment.this.isLoggingError()) {
          Deployment.this.logError("Error stopping deploment in shutdown hook", e);
        }
      }
    }
  }

}
