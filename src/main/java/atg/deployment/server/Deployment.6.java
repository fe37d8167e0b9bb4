package atg.deployment.server;

import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.common.event.TargetInitializationEventListener;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.Branch;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

/**
 * Runs one pending deployment against its target: lock agents, prepare them, prepare the switch,
 * unlock. Phases check mStop between agents, so a stop ends a phase early and leaves the status
 * unadvanced.
 */
public class Deployment
  implements Constants, Runnable, TraceApplicationLogging
{

  DeploymentServer mServer;
  PendingDeployment mPendingDeployment;
  Target mTarget;
  Status mStatus;
  /**
   * The target's agents as split by the latest status check. mInaccessibleAgents stays null when
   * missing non-essential agents are not allowed.
   */
  AgentRef[] mAccessibleAgents;
  AgentRef[] mInaccessibleAgents;
  Snapshot mTargetInstalledSnapshot;
  Snapshot mDeploymentToSnapshot;
  Snapshot mDeploymentFromSnapshot;
  boolean mResume = false;
  boolean mStop = false;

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
      mStatus.setState(3);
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
      if ((s.getState() == 5) || 
	  (s.getState() == 4) || 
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
      if ((s.getState() == 5) || 
	  (s.getState() == 4) || 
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
	    if(s.getState() != 202) {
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
    StatusUtil.update(mStatus, 201);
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
          (s.getState() != 202)) {
        agentException(203, s, a);
      }
    }
    if (!mStop) {
      StatusUtil.update(mStatus, 202);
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

    StatusUtil.update(mStatus, 301);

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
          (s.getState() != 302)) {
        agentException(303, s, a);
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
	        mStatus.setState(303);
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
      StatusUtil.update(mStatus, 302);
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
      td.begin(tm, 3);
      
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
          (s.getState() != 801) &&
          (s.getState() != 802) &&
	    (s.getState() != 803)){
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
	  if (s.getState() == 801) {
	    keepPolling = true;
	  } else if (s.getState() != 802) {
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
      StatusUtil.update(mStatus, 802);
    }
  }

  int abortPrepareSwitch()
    throws DeploymentException
  {
    // Always 804; the loops below only log or throw.
    int returnCode = 804;

    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.abortSwitch(getDeploymentID());
      if (!skipNonEssentialAgent(a, s)) {
        // Unexpected states are only logged here so every agent still gets the abort request.
        if ((s.getState() != 801) && 
	    (s.getState() != 802) && 
	    (s.getState() != 804)) {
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
	  if (s.getState() == 801) {
	    keepPolling = true;
	  } else if ((s.getState() != 802) &&
	    (s.getState() != 804)) {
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
	if ( (s.getState() == 4)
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

}
