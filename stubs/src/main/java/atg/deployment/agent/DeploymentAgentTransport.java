// Stand-in for the host platform's deployment agent (another program that the deployment server
// commands): implements the project's RMIAgentTransport, is exported over RMI on this machine under
// its component path, keeps the agent's state and deployed snapshot in memory and answers each
// command of the deployment server with the state the server waits for. (The one stand-in that
// refers to project code, atg.deployment.common.)
package atg.deployment.agent;

import atg.deployment.common.ClusterStatus;
import atg.deployment.common.RMIAgentTransport;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.nucleus.GenericRMIService;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DeploymentAgentTransport extends GenericRMIService implements RMIAgentTransport {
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

  public synchronized int getState() {
    return mStatus.getState();
  }

  public synchronized Status getStatus() {
    return StatusUtil.getSafeCopy(mStatus);
  }

  /** The status, as seen by a server of the given cluster. */
  public synchronized Status getStatus(String pSender) {
    return StatusUtil.getSafeCopy(mStatus);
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
        mStatus.setState(PREPARE_DONE);
        return getStatus();
      case 402: // data created
      case 704: // apply aborted
      case 802: // prepare the switch
      case 804: // abort the switch
        if (!isCurrent(deploymentId))
          return error(4, "AGENT_ERR_APPLY", deploymentId);
        mStatus.setState(((Integer) code).intValue());
        return getStatus();
      case 801: { // activate: the prepared snapshot is now the deployed one
        if (!isCurrent(deploymentId))
          return error(804, "AGENT_ERR_APPLY", deploymentId);
        Object end = pCommand.get("DPLY_CMD_DEPLOYMENT_END_TIME");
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
      case 1201: // cancel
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
      case 1003: // switch data stores: this agent has no switchable data sources
        return error(4, "AGENT_ERR_APPLY", "no switchable data stores");
      case 1401: { // verify a deployed file under the agent's working directory
        java.io.File file = new java.io.File((String) pCommand.get("DPLY_CMD_VERIFY_FILE_PATH"));
        Object size = pCommand.get("DPLY_CMD_VERIFY_FILE_SIZE");
        if (!file.isFile() || (size instanceof Long && file.length() != ((Long) size).longValue()))
          return error(4, "AGENT_ERR_APPLY", file.getPath());
        return getStatus();
      }
      default:
        return error(4, "UNKNOWN_DEPLOYMENT_COMMAND", code);
    }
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
