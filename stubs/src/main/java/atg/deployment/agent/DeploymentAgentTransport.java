// Stand-in for the host platform's deployment agent (another program that the deployment server
// commands): implements the project's RMIAgentTransport, is exported over RMI on this machine under
// its component path, keeps the agent's state and deployed snapshot in memory and answers each
// command of the deployment server with the state the server waits for. (The one stand-in that
// refers to project code, atg.deployment.common and .sci.) An agent with switchableDataSources
// (atg.service.jdbc.SwitchingDataSource) is switchable: it reports their live data stores, readies
// them when the server prepares the switch and switches them when it activates a switch deployment
// (or when asked to switch them by hand); with a selectiveCacheInvalidationService it passes the
// server's cache invalidation events through that service and, after the switch, invalidates the
// caches of the live repositories they name (liveRepositories: event repository path=live path).
// It verifies a deployed file in the file system component (of this JVM's Nucleus) that the server names.
// As in-process transport (JNDI), it is the server's AgentTransport itself.
package atg.deployment.agent;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.deployment.common.ClusterStatus;
import atg.deployment.common.RMIAgentTransport;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.sci.SelectiveCacheInvalidationAgentService;
import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeploymentAgentTransport extends GenericRMIService
  implements RMIAgentTransport, atg.deployment.server.AgentTransport {
  /** Agent states (the deployment server's state codes). */
  static final int IDLE = 1;
  static final int LOCK_DONE = 202;
  static final int LOCK_ERROR = 203;
  static final int PREPARE_DONE = 302;
  static final int ACTIVATE_DONE = 803;
  static final int STOP_DONE = 902;

  private String mClusterName = "production";
  private int mFileDeploymentPort = 8810;
  private final Status mStatus;
  /** The snapshot the current deployment installs (from the prepare command). */
  private String mPreparedSnapshot;
  private final Set<Object> mAssetDestinations = new HashSet<Object>();
  private Switchable[] mSwitchableDataSources;
  private SelectiveCacheInvalidationAgentService mSelectiveCacheInvalidationService;
  private Map mLiveRepositories = new HashMap();

  public DeploymentAgentTransport() throws RemoteException {
    mStatus = StatusUtil.newStatus(IDLE);
    mStatus.setClusterStatus(StatusUtil.newClusterStatus(mClusterName));
    mStatus.setDeploymentAgentLocalPort(mFileDeploymentPort);
  }

  /** The id of the cluster this agent serves. */
  public String getClusterName() { return mClusterName; }
  public synchronized void setClusterName(String pClusterName) {
    mClusterName = pClusterName;
    mStatus.getClusterStatus().setClusterID(pClusterName);
  }
  /** The port of the agent's file deployment server (reported to the deployment server). */
  public int getFileDeploymentPort() { return mFileDeploymentPort; }
  public synchronized void setFileDeploymentPort(int pPort) {
    mFileDeploymentPort = pPort;
    mStatus.setDeploymentAgentLocalPort(pPort);
  }

  /** The switching data sources of the agent's live repositories (none: the agent is not switchable). */
  public Switchable[] getSwitchableDataSources() { return mSwitchableDataSources; }
  public void setSwitchableDataSources(Switchable[] pDataSources) { mSwitchableDataSources = pDataSources; }
  /** The agent's selective cache invalidation service (none: it invalidates no caches selectively). */
  public SelectiveCacheInvalidationAgentService getSelectiveCacheInvalidationService() { return mSelectiveCacheInvalidationService; }
  public void setSelectiveCacheInvalidationService(SelectiveCacheInvalidationAgentService pService) { mSelectiveCacheInvalidationService = pService; }
  /** Repository path of the cache invalidation events -> the agent's live repository. */
  public Map getLiveRepositories() { return mLiveRepositories; }
  public void setLiveRepositories(Map pRepositories) { mLiveRepositories = pRepositories; }

  public synchronized int getState() {
    return mStatus.getState();
  }

  public synchronized Status getStatus() {
    boolean switchable = mSwitchableDataSources != null && mSwitchableDataSources.length > 0;
    mStatus.setSwitchable(switchable);
    mStatus.setSelectiveCacheInvalidationEnabled(switchable && mSelectiveCacheInvalidationService != null);
    if (switchable) {
      String[] paths = new String[mSwitchableDataSources.length];
      String[] live = new String[mSwitchableDataSources.length];
      for (int i = 0; i < paths.length; i++) {
        paths[i] = pathOf(mSwitchableDataSources[i]);
        live[i] = mSwitchableDataSources[i].getLiveDataStoreName();
      }
      mStatus.setSwitchablePaths(paths);
      mStatus.setLiveDatastores(live);
    }
    return StatusUtil.getSafeCopy(mStatus);
  }

  private static String pathOf(Switchable pDataSource) {
    return pDataSource instanceof GenericService ? ((GenericService)pDataSource).getAbsoluteName() : pDataSource.toString();
  }

  /** The status, as seen by a server of the given cluster. */
  public synchronized Status getStatus(String pSender) {
    return getStatus();
  }

  public synchronized Collection getAllClusterStatus() {
    Collection result = new ArrayList();
    result.add(StatusUtil.getSafeCopy(mStatus.getClusterStatus()));
    return result;
  }

  /** Carries out one command packet and answers with the agent's resulting status. */
  public synchronized Status sendCommand(Map pCommand) {
    Object code = pCommand.get("DPLY_CMD_COMMAND");
    if (!(code instanceof Integer))
      return error(4, "UNKNOWN_DEPLOYMENT_COMMAND", code);
    String deploymentId = (String) pCommand.get("DPLY_CMD_DEPLOYMENT_ID");
    ClusterStatus cluster = mStatus.getClusterStatus();
    if (isLoggingDebug())
      logDebug("command " + code + " for deployment " + deploymentId);
    switch (((Integer) code).intValue()) {
      case 1: // reset
        clearDeployment();
        mStatus.setState(IDLE);
        return getStatus();
      case 101: { // initialize the deployed snapshot
        cluster.setDeployedSnapshot((String) pCommand.get("DPLY_CMD_SNAPSHOT"));
        cluster.setDeployedSnapshotTimestamp(System.currentTimeMillis());
        return reply(101);
      }
      case 201: // lock for a deployment
        if (mStatus.getDeploymentID() != null && !mStatus.getDeploymentID().equals(deploymentId)
            && mStatus.getState() != IDLE)
          return error(LOCK_ERROR, "AGENT_LOCKED", getName());
        mStatus.setDeploymentID(deploymentId);
        mStatus.setDeploymentServer((String) pCommand.get("DPLY_CMD_SERVER_NAME"));
        mStatus.setDeploymentCreateInitiator((String) pCommand.get("DPLY_CMD_USER_ID"));
        mStatus.setState(LOCK_DONE);
        return getStatus();
      case 301: // prepare
        if (!isCurrent(deploymentId))
          return error(303, "AGENT_ERR_APPLY", deploymentId);
        mPreparedSnapshot = (String) pCommand.get("DPLY_CMD_SNAPSHOT");
        if (pCommand.get("DPLY_CMD_TYPE") instanceof Integer)
          mStatus.setDeploymentType(((Integer) pCommand.get("DPLY_CMD_TYPE")).intValue());
        if (pCommand.get("DPLY_CMD_MODE") instanceof Integer)
          mStatus.setDeploymentMode(((Integer) pCommand.get("DPLY_CMD_MODE")).intValue());
        cluster.setDeploymentToSnapshot(mPreparedSnapshot);
        String[] live = getStatus().getLiveDatastores();
        mStatus.setDeploymentAgentInitialLiveDataStore(live == null ? null : live[0]);
        mStatus.setSelectiveCacheInvalidationEvents(null);
        mStatus.setState(PREPARE_DONE);
        return getStatus();
      case 802: // prepare the switch: ready the offline data stores; the events to apply after it
        if (!isCurrent(deploymentId))
          return error(4, "AGENT_ERR_APPLY", deploymentId);
        try {
          for (int i = 0; mSwitchableDataSources != null && i < mSwitchableDataSources.length; i++)
            mSwitchableDataSources[i].prepareSwitch();
        }
        catch (Exception exc) {
          return error(804, "AGENT_ERR_SWITCHING", exc.toString());
        }
        if (mSelectiveCacheInvalidationService != null && pCommand.get("DPLY_CMD_SCIEVENTS") != null)
          mStatus.setSelectiveCacheInvalidationEvents(mSelectiveCacheInvalidationService.updateEvents(deploymentId,
            (SelectiveCacheInvalidationEvent[]) pCommand.get("DPLY_CMD_SCIEVENTS")));
        mStatus.setState(802);
        return getStatus();
      case 402: // data created
      case 704: // apply aborted
      case 804: // abort the switch
        if (!isCurrent(deploymentId))
          return error(4, "AGENT_ERR_APPLY", deploymentId);
        mStatus.setState(((Integer) code).intValue());
        return getStatus();
      case 801: { // activate: the prepared snapshot is now the deployed one
        if (!isCurrent(deploymentId))
          return error(804, "AGENT_ERR_APPLY", deploymentId);
        Object end = pCommand.get("DPLY_CMD_DEPLOYMENT_END_TIME");
        if (mStatus.getDeploymentMode() == 11) {
          // a switch deployment: the data stores that were live at prepare go offline, then the caches are invalidated
          try {
            for (int i = 0; mSwitchableDataSources != null && i < mSwitchableDataSources.length; i++)
              if (mSwitchableDataSources[i].getLiveDataStoreName().equals(mStatus.getDeploymentAgentInitialLiveDataStore()))
                mSwitchableDataSources[i].performSwitch();
          }
          catch (Exception exc) {
            return error(804, "AGENT_ERR_SWITCHING", exc.toString());
          }
          invalidateCaches(mStatus.getSelectiveCacheInvalidationEvents());
        }
        cluster.setDeployedSnapshot(mPreparedSnapshot);
        cluster.setDeployedSnapshotTimestamp(end instanceof Long ? ((Long) end).longValue() : System.currentTimeMillis());
        mStatus.setState(ACTIVATE_DONE);
        return getStatus();
      }
      case 2: // unlock
        if (deploymentId != null && !isCurrent(deploymentId))
          return getStatus();
        clearDeployment();
        mStatus.setState(IDLE);
        return getStatus();
      case 901: // stop
        mStatus.setDeploymentStopInitiator((String) pCommand.get("DPLY_CMD_USER_ID"));
        mStatus.setState(STOP_DONE);
        return getStatus();
      case 1201: // cancel (a deleted deployment): releases the agent when the deployment is its own
        if (deploymentId != null && !isCurrent(deploymentId))
          return getStatus();
        clearDeployment();
        mStatus.setState(IDLE);
        return getStatus();
      case 4: // recover: lock again for the deployment
        mStatus.setDeploymentID(deploymentId);
        if (pCommand.get("DPLY_CMD_SNAPSHOT") instanceof String)
          mPreparedSnapshot = (String) pCommand.get("DPLY_CMD_SNAPSHOT");
        mStatus.setState(LOCK_DONE);
        return getStatus();
      case 1001: { // set status
        Object state = pCommand.get("DPLY_CMD_SET_AGENT_STATUS");
        if (state instanceof Integer)
          mStatus.setState(((Integer) state).intValue());
        return getStatus();
      }
      case 1002: { // cluster destinations
        Object destinations = pCommand.get("DPLY_CMD_ASSET_DESTINATIONS");
        mAssetDestinations.clear();
        if (destinations instanceof Collection)
          mAssetDestinations.addAll((Collection) destinations);
        cluster.setAssetDestinations(new HashSet(mAssetDestinations));
        return getStatus();
      }
      case 1003: { // switch the named data stores (switchable paths) by hand
        List paths = (List) pCommand.get("DPLY_CMD_DATASTORES_TO_SWITCH");
        for (int p = 0; paths != null && p < paths.size(); p++) {
          Switchable dataSource = null;
          for (int i = 0; mSwitchableDataSources != null && i < mSwitchableDataSources.length; i++)
            if (pathOf(mSwitchableDataSources[i]).equals(paths.get(p)))
              dataSource = mSwitchableDataSources[i];
          if (dataSource == null)
            return error(1101, "AGENT_ERR_SWITCHING", "no switchable data store " + paths.get(p));
          try {
            dataSource.prepareSwitch();
            dataSource.performSwitch();
          }
          catch (Exception exc) {
            return error(1101, "AGENT_ERR_SWITCHING", paths.get(p) + ": " + exc);
          }
        }
        return getStatus();
      }
      case 1401: { // verify a deployed file in the agent's file system (component path): 1403 when it matches, else 1402
        String path = (String) pCommand.get("DPLY_CMD_VERIFY_FILE_PATH");
        Object fs = getNucleus().resolveName((String) pCommand.get("DPLY_CMD_VERIFY_FILE_CHECKSUM_COMPONENT_PATH"));
        VirtualFile file = fs instanceof VirtualFileSystem ? ((VirtualFileSystem) fs).getFile(path) : null;
        String fault;
        try {
          fault = file == null ? "no file system " + pCommand.get("DPLY_CMD_VERIFY_FILE_CHECKSUM_COMPONENT_PATH")
            : !file.isFile() ? "no file " + file
            : !pCommand.get("DPLY_CMD_VERIFY_FILE_SIZE").equals(file.getLength()) ? "size differs: " + file
            : !pCommand.get("DPLY_CMD_VERIFY_FILE_CHECKSUM").equals(file.getChecksum()) ? "content differs: " + file : null;
        }
        catch (java.io.IOException exc) {
          fault = file + ": " + exc;
        }
        Status s = reply(fault == null ? 1403 : 1402);
        if (fault != null)
          s.addFailureMessage(false, fault, null, new java.util.Date(), "error", "verify", null, null, path, null);
        return s;
      }
      default:
        return error(4, "UNKNOWN_DEPLOYMENT_COMMAND", code);
    }
  }

  /** Invalidates the caches of the live repositories that the events name (the stand-in's repositories keep no finer caches). */
  private void invalidateCaches(SelectiveCacheInvalidationEvent[] pEvents) {
    for (int i = 0; pEvents != null && i < pEvents.length; i++) {
      Object path = mLiveRepositories.get(pEvents[i].getRepositoryPath());
      Object repository = path == null ? null : getNucleus().resolveName(path.toString());
      if (repository instanceof GSARepository)
        ((GSARepository) repository).invalidateCaches();
      else if (isLoggingWarning())
        logWarning("no live repository for the cache invalidation events of " + pEvents[i].getRepositoryPath());
    }
  }

  /** As in-process transport. */
  public String getTransportType() {
    return "JNDI";
  }

  /** An in-process transport holds nothing to close. */
  public void close() {
  }

  private boolean isCurrent(String pDeploymentId) {
    return pDeploymentId != null && pDeploymentId.equals(mStatus.getDeploymentID());
  }

  private void clearDeployment() {
    mStatus.setDeploymentID(null);
    mPreparedSnapshot = null;
  }

  /** The current status with another state, for commands that leave the agent's state as it is. */
  private Status reply(int pState) {
    Status s = getStatus();
    s.setState(pState);
    return s;
  }

  /** The status in an error state, with the message key (of atg.deployment.common.Resources) and argument. */
  private Status error(int pState, String pKey, Object pArg) {
    Status s = getStatus();
    s.setState(pState);
    s.setErrorMsgResourceKey(pKey);
    s.setErrorMsgResourceArguments(pArg);
    if (isLoggingWarning())
      logWarning(pKey + " " + pArg);
    return s;
  }
}
