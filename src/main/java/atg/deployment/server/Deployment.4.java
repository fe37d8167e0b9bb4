package atg.deployment.server;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.deployment.agent.Switchable;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;
import atg.epub.remote.PublishingRMIService;
import atg.epub.remote.PublishingRemoteException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.versionmanager.Snapshot;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.sql.DataSource;

/**
 * This is a service object that manages deployment to one target.
 */
public class Deployment
  implements Constants, Runnable, TraceApplicationLogging
{
  // The server that runs this deployment
  DeploymentServer mServer;

  PendingDeployment mPendingDeployment;

  // Logger used for trace output
  TraceApplicationLogging mLogger = null;

  private PublishingRMIService mPublishingRMIService = null;
  Target mTarget;
  Status mStatus;
  Snapshot mTargetInstalledSnapshot;


  boolean mResume = false;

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
                                mStatus.setState(3);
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
    if(runFirstApply && (deploymentStatus.getLastCompletedStage() >= 10)){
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
    if(runSecondApply && (deploymentStatus.getLastCompletedStage() >= 20)){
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
              deploymentStatus.setState(704);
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
              deploymentStatus.setState(704);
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
                deploymentStatus.setState(704);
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
          deploymentStatus.setState(704);
          deploymentStatus.setErrorCausedByException(pre);
          deploymentStatus.setErrorMsgResourceKey("ERROR_SWITCHING_REMOTE_CA_SERVER");
          StatusUtil.update(deploymentStatus);
          throw new DeploymentException(pre.getMessage(),pre);
        } catch(Exception e){
          deploymentStatus.setState(704);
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
              deploymentStatus.setState(704);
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
            mStatus.setState(3);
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
            mStatus.setState(3);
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
          mStatus.setState(3);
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
}
