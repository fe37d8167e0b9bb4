package atg.deployment.server;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.core.util.StringUtils;
import atg.deployment.adapter.DataTransferAdapter;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.Project;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Drives one deployment of a Target through its agents, keeping mStatus in step with each phase.
 * Logging goes to mLogger, with debug and trace lines prefixed by deployment ID, target name and
 * calling frame.
 */
public class Deployment
  implements Constants,
             Runnable,
             TraceApplicationLogging
{

  //-------------------------------------
  /** The DeploymentServer we are running for. **/
  DeploymentServer mServer;


  //-------------------------------------
  /**
   * Adapters, per-Target.
   **/
  DataTransferAdapter[] mDataTransferAdapters;


  //-------------------------------------
  /** The TraceApplicationLogging to use. **/
  TraceApplicationLogging mLogger = null;


  //-------------------------------------
  /** The Target to deploy. **/
  Target mTarget;

  //-------------------------------------
  /** The Status of this Deployment. **/
  Status mStatus;

  //-------------------------------------
  /** The Snapshot of the installed target Snapshot. **/
  Snapshot mTargetInstalledSnapshot;


  //-------------------------------------
  /** True if we should resume this Deployment. **/
  boolean mResume = false;

  //---------------------------------------------------------------------
  /** True if we should stop this Deployment. **/
  boolean mStop = false;

  // ----------------------------------------------------------------------------
  /**
   * Stop the deployment, sending a stop notification to all Agents.
   **/
  void stopDeployment ()
  throws DeploymentException
  {
    StatusUtil.update(mStatus, 901);

    // Inform all Agents that the deployment is being stopped.
    Status s = null;
    boolean errorsStopping = false;
    // The agent array is read once, so an agent flagged inaccessible during this loop is still in
    // the array being iterated.
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx=0; aIdx < agents.length; ++aIdx)
    {
      AgentRef a = (AgentRef) agents[aIdx];
      s = a.stopDeployment(getDeploymentID(), mStatus.getDeploymentStopInitiator());
      // Only errors from agents that cannot be skipped count. Every agent is still told to stop,
      // even after one has failed.
      if (!skipNonEssentialAgent(a, s))
      {
        if (s.getState() != 902)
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
    Status targetStatus = (Status) mTarget.getStatus();
    StatusUtil.fillInDeployedSnapshot(mStatus, targetStatus);

    StatusUtil.update(mStatus, 902);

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
          td.begin(mServer.getTransactionManager(), 3);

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
    if (pAgentStatus.getState() != 5 &&
        pAgentStatus.getState() != 4)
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
    case 4:
    case 5:
      errorKey = "ERROR_TRANSPORT";
      break;

    case 6:
      errorKey = "ERROR_INTERRUPT";
      break;

    case 203:
      errorKey = "ERROR_LOCK";
      break;

    case 303:
      errorKey = "ERROR_PREPARE";
      break;

    case 503:
      errorKey = "ERROR_INSTALL";
      break;

    case 603:
      errorKey = "ERROR_LOAD";
      break;

    case 704:
    case 705:
      errorKey = "ERROR_APPLY";
      break;

    case 804:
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
      AgentRef a = (AgentRef) agents[aIdx];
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
      AgentRef a = (AgentRef) agents[aIdx];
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
      AgentRef a = (AgentRef) agents[aIdx];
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

    StatusUtil.update(mStatus, 801);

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
      AgentRef a = (AgentRef) agents[aIdx];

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
      if (s.getState() != 803)
      {
        if (getMode() == 11)
        {
          // Every agent from the failed one back to the first is told to abort, in reverse order.
          // This includes the failed agent itself and any agent skipped as non-essential earlier
          // in this loop.
          for (int i=aIdx; i >= 0; --i)
            agents[i].abortSwitch(getDeploymentID());
        }
        agentException(804, s, a);
      }
    }

    // Update status with updated target deployed Snapshot.
    Status targetStatus = (Status) mTarget.getStatus();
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
      StatusUtil.update(mStatus, 803);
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


}
