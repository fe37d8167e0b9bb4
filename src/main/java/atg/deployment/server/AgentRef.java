/*
 * Represents one deployment agent on the server side: its identity, asset responsibilities and
 * destination mappings come from an AgentDef, and its remote link is an AgentTransport that is
 * created lazily and torn down whenever a call reports a transport error. Each command method
 * builds a sorted packet with getCommandPacket, adds its own entries and passes it to sendCommand,
 * which makes sure a transport exists, stamps the cluster ID, retries once after reinitializing on
 * a transport error and updates the server's AgentStatusCache. Status reads follow the same
 * teardown rule, so the next command or initializeTransport call reconnects.
 */
package atg.deployment.server;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.deployment.common.ClusterStatus;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.server.topology.AgentDef;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AgentRef
  implements Constants
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/AgentRef.java#3 $$Change: 1174377 $";
  /**
   * Zero-length array used only as the type argument for Collection.toArray in the constructor.
   */
  static String[] sStringArray = new String[0];

  DeploymentServer mServer;
  AgentDef mAgentElement;
  AgentTransport mTransport;
  // host and port strings, cached per separator
  public Map mAgentHostLocalPortCache = new Hashtable();
  /**
   * Starts empty and is replaced by the server's mappings only when the server has some, so
   * mapDestinations(List) always has a map to look up.
   */
  private Map mRepositoryDestinationMappings = new HashMap();
  String mId;
  String mName;
  String[] mPrincipalAssets;
  String[] mExcludeAssetDestinations;
  String[] mIncludeAssetDestinations;

  
  AgentRef(DeploymentServer pServer, AgentDef pAgentElement, AgentTransport pTransport)
    throws DeploymentException
  {
    this.mServer = pServer;
    this.mAgentElement = pAgentElement;
    this.mTransport = pTransport;
    this.mId = pAgentElement.getID();
    this.mName = pAgentElement.getDisplayName();
    String[] repAssets = {"NONE"};
    // An agent with no principal assets configured is treated as having "NONE", which makes
    // hasDeploymentResponsibilities depend only on include destinations.
    this.mPrincipalAssets = (pAgentElement.getPrincipalAssets() == null ? repAssets :Utils.getPrincipalAssetsAsConstants(pAgentElement));
    this.mExcludeAssetDestinations = (pAgentElement.getExcludeAssetDestinations() == null ? null :(String[])pAgentElement.getExcludeAssetDestinations().toArray(sStringArray));
    this.mIncludeAssetDestinations = (pAgentElement.getIncludeAssetDestinations() == null ? null :(String[])pAgentElement.getIncludeAssetDestinations().toArray(sStringArray));
    // Field initializers run before this body even though mDestinationMap is declared further
    // down, so this assignment replaces the empty default.
    this.mDestinationMap = pAgentElement.getDestinationMap();
    if (mServer.getRepositoryDestinationMappings()!= null){
      this.mRepositoryDestinationMappings = mServer.getRepositoryDestinationMappings();	    	
    }
    
    // Cluster ID defaults to the server's cluster name; setClusterID can change it later, and
    // sendCommand sends whatever is current.
    this.mClusterID = mServer.clusterName();
  }
  
  /**
   * Leaves every field without an initializer null, including mServer and mTransport.
   */
  protected AgentRef(){
	  
  }

  public String getId()
  {
    return this.mId;
  }

  public String getName() {
    return this.mName;
  }

  /**
   * Falls back to a fresh {"NONE"} array when the field is null, which can only happen through the
   * no-argument constructor.
   */
  public String[] getPrincipalAssets()
  {
    if (this.mPrincipalAssets == null) {
      String[] repAssets = { "NONE" };
      return repAssets;
    }
    return this.mPrincipalAssets;
  }

  public String[] getExcludeAssetDestinations()
  {
    return this.mExcludeAssetDestinations;
  }

  public String[] getIncludeAssetDestinations()
  {
    return this.mIncludeAssetDestinations; }

  Map mDestinationMap = new HashMap();
  String mClusterID;

  public Map getDestinationMap() { return this.mDestinationMap; }

  /**
   * Returns the BAD constant instead of a type when no transport is connected.
   */
  public String getTransportType()
  {
    if (this.mTransport == null) {
      return RConstants.BAD;
    }
    return this.mTransport.getTransportType();
  }

  public void setClusterID(String pClusterID)
  {
    this.mClusterID = pClusterID;
  }

  public String getClusterID() {
    return this.mClusterID;
  }

  /**
   * Reports whether a transport exists after the call; when one is already present nothing is
   * created, and a creation failure is logged as a warning plus a debug stack trace and yields
   * false.
   */
  public boolean initializeTransport() {
    if (this.mTransport == null) {
      try {
        this.mTransport = this.mServer.mTopology.createAgentTransport(this.mAgentElement, true);
      }
      catch (Exception de)
      {
        if (this.mServer.isLoggingWarning()) {
          this.mServer.logWarning(getTransportErrorMessage());
        }
        if (this.mServer.isLoggingDebug()) {
          this.mServer.logDebug(de);
        }
      }
      if (this.mTransport == null)
        return false;
    }
    return true;
  }

  public boolean reinitializeTransport() {
    return reinitializeTransport(null);
  }

  /**
   * Closing first forces initializeTransport to build a new transport instead of keeping the old
   * one.
   */
  public boolean reinitializeTransport(Status pErrorStatus) {
    uninitializeTransport(pErrorStatus);
    return initializeTransport();
  }

  /**
   * True for principal assets REPOSITORY, VFS or ALL, or for any non-empty include list; for
   * example principals {"NONE"} with no include destinations gives false.
   */
  public boolean hasDeploymentResponsibilities() {
    String[] principals = getPrincipalAssets();
    for (int i = 0; (principals != null) && (i < principals.length); i++) {
      if (principals[i].equals("REPOSITORY"))
        return true;
      if (principals[i].equals("VFS"))
        return true;
      if (principals[i].equals("ALL")) {
        return true;
      }
    }
    if ((this.mIncludeAssetDestinations != null) && (this.mIncludeAssetDestinations.length > 0)) {
      return true;
    }
    return false;
  }

  /**
   * A transport-level error state drops the transport and is reported as uninstantiated, so
   * callers see one error code for both cases.
   */
  public int getState()
  {
    if (!isTransportInitialized()) {
      return Status.ERROR_TRANSPORT_UNINSTANTIATED;
    }

    int agentState = this.mTransport.getState();
    if ((agentState == Status.ERROR_TRANSPORT) || (agentState == Status.ERROR_TRANSPORT_UNINSTANTIATED))
    {
      uninitializeTransport(null);
      return Status.ERROR_TRANSPORT_UNINSTANTIATED;
    }

    return agentState;
  }

  public Status getStatus() {
    return getStatus(true);
  }

  /**
   * With pUseCache true a cached status wins; otherwise, or on a cache miss, the agent is asked
   * for the status of this agent's cluster ID and the answer is stored in the cache.
   */
  public Status getStatus(boolean pUseCache) {
    if (!isTransportInitialized()) {
      return statusTransportUninitialized();
    }

    AgentStatusCache cache = this.mServer.getAgentStatusCache();
    if ((cache != null) && (pUseCache)) {
      Status cachedStatus = cache.getStatus(this);
      if (cachedStatus != null) {
        return cachedStatus;
      }
    }

    Status agentStatus = this.mTransport.getStatus(getClusterID());
    // A transport error also clears the cache entry, through uninitializeTransport, before the
    // synthetic uninitialized status is returned.
    if ((agentStatus.getState() == Status.ERROR_TRANSPORT) || (agentStatus.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED))
    {
      uninitializeTransport(agentStatus);
      return statusTransportUninitialized();
    }

    if ((cache != null) && (agentStatus != null)) {
      cache.putStatus(this, agentStatus);
    }

    return agentStatus;
  }
  
  /**
   * Unlike getStatus this skips the cache entirely, neither reading nor storing, and asks the
   * transport without a cluster ID.
   */
  public Status getCurrentStatus() {
	    if (!isTransportInitialized()) {
	      return statusTransportUninitialized();
	    }

	    Status agentStatus = this.mTransport.getStatus();
	    if ((agentStatus.getState() == Status.ERROR_TRANSPORT) || (agentStatus.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED))
	    {
	      uninitializeTransport(agentStatus);
	      return statusTransportUninitialized();
	    }

	    
	    return agentStatus;
	  }
  /**
   * Returns null rather than an empty collection when there is no transport.
   */
  public Collection getAllClusterStatus() {
	    if (!isTransportInitialized()) {
	      return null;
	    }
	    return this.mTransport.getAllClusterStatus();
	  }

  public String getTransportURI()
    throws DeploymentException
  {
    return this.mAgentElement.getTransport().getRmiURI();
  }

  /**
   * The agent is labeled non-essential only when the server allows missing non-essential agents
   * and this agent has no deployment responsibilities; otherwise the essential-agent text is used.
   */
  String getTransportErrorMessage() {
    String msg = ResourceUtil.format(RConstants.TRANSPORT_INIT_FAILED, this.mName);
    if ((this.mServer.getAllowMissingNonEssentialAgents()) && (!hasDeploymentResponsibilities()))  
      msg = msg + "  " + RConstants.NONESSENTIAL_AGENT_TRANSPORT;
    else {
      msg = msg + "  " + RConstants.ESSENTIAL_AGENT_TRANSPORT;
    }
    msg = msg + "  " + RConstants.CONTINUE_CONNECTION_ATTEMPT;
    msg = msg + "  " + RConstants.DEBUG_FOR_STACKTRACE;
    return msg;
  }

  boolean isTransportInitialized() {
    if (this.mTransport == null) {
      return false;
    }
    return true;
  }

  /**
   * Cache invalidation happens even when there is no transport, and a failure while closing is
   * ignored so the reference is always cleared.
   */
  void uninitializeTransport(Status pErrorStatus) {
    AgentStatusCache cache = this.mServer.getAgentStatusCache();
    if (cache != null) {
      cache.invalidate(this);
    }

    if (this.mTransport != null) {
      if ((pErrorStatus != null) && (this.mServer.isLoggingWarning())) {
        String msg = ResourceUtil.format(RConstants.TRANSPORT_REINIT, getName(), pErrorStatus.getErrorMessage());
        this.mServer.logWarning(msg);
      }
      try {
        this.mTransport.close();
      }
      catch (DeploymentException de) {
      }
      this.mTransport = null;
    }
  }

  /**
   * The cluster status is built from the server's cluster name, not from mClusterID.
   */
  Status statusTransportUninitialized()
  {
    Status s = StatusUtil.newStatus(Status.ERROR_TRANSPORT_UNINSTANTIATED);
    s.setErrorMsgResourceKey("UNINITIALIZED_TRANSPORT");
    s.setClusterStatus(StatusUtil.newClusterStatus(this.mServer.clusterName()));
    return s;
  }

  /**
   * A TreeMap keeps packet keys in sorted order; callers may overwrite any of these entries, as
   * reset and lockAgent do with the server name.
   */
  Map getCommandPacket(int pCommandStateCode)
  {
    Map cmd = new TreeMap();
    cmd.put("DPLY_CMD_PROTOCOL_VERSION", "Hydra");
    cmd.put("DPLY_CMD_SERVER_NAME", this.mServer.getServerNameService().serverName());
    cmd.put("DPLY_CMD_COMMAND", new Integer(pCommandStateCode));
    return cmd;
  }

  /**
   * Unlike the command methods, this will create a missing transport. The cluster ID is added
   * last, so it overrides any cluster ID a caller put in the packet. Only ERROR_TRANSPORT triggers
   * one reinitialize-and-resend attempt; any other state is returned as is and cached, while
   * transport errors drop the cache entry.
   */
  Status sendCommand(Map pCommandPacket) {
    if (!initializeTransport()) {
      return statusTransportUninitialized();
    }

    pCommandPacket.put("DPLY_CMD_CLUSTER_ID", getClusterID());

    Status s = this.mTransport.sendCommand(pCommandPacket);
    if ((s.getState() == Status.ERROR_TRANSPORT) && 
      (reinitializeTransport(s))) {
      s = this.mTransport.sendCommand(pCommandPacket);
    }

    AgentStatusCache cache = this.mServer.getAgentStatusCache();
    if (cache != null) {
      if ((s.getState() == Status.ERROR_TRANSPORT) || (s.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED))
      {
        cache.invalidate(this);
      } else {
        cache.putStatus(this, s);
      }
    }
    return s;
  }

  /**
   * Command methods check mTransport directly, so they return the uninitialized status at once
   * instead of letting sendCommand try to connect.
   */
  Status initializeSnapshot(String pSnapshot)
  {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.SNAPSHOT_INITIALIZE);
    cmd.put("DPLY_CMD_SNAPSHOT", pSnapshot);
    return sendCommand(cmd);
  }

  Status reset(String pServerName, String pResetID)
  {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.IDLE);
    cmd.put("DPLY_CMD_SERVER_NAME", pServerName);
    cmd.put("DPLY_CMD_USER_ID", pResetID);
    return sendCommand(cmd);
  }

  Status lockAgent(String pDeploymentID, String pServerName, String pCreateInitiator, boolean pRecovering)
  {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ACTIVE_LOCK);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    cmd.put("DPLY_CMD_SERVER_NAME", pServerName);
    cmd.put("DPLY_CMD_USER_ID", pCreateInitiator);
    cmd.put("DPLY_CMD_RECOVERING", pRecovering ? Boolean.TRUE : Boolean.FALSE);
    // Current time in milliseconds is boxed to a Long in the packet.
    cmd.put("DPLY_CMD_DEPLOYMENT_START_TIME", System.currentTimeMillis());

    return sendCommand(cmd);
  }

  Status prepareDeployment(String pDeploymentID, Map pDeploymentInfo) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ACTIVE_PREPARE);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    // Deployment info entries are copied after the deployment ID, so a matching key in
    // pDeploymentInfo replaces it.
    cmd.putAll(pDeploymentInfo);

    return sendCommand(cmd);
  }

  public Status doneCreate(String pDeploymentID, Map pAffectedTypes) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.DONE_CREATE);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    cmd.put("DPLY_CMD_AFFECTED_TYPES", pAffectedTypes);

    return sendCommand(cmd);
  }

  public Status abortApply(String pDeploymentID) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ERROR_APPLY);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);

    return sendCommand(cmd);
  }

  Status prepareSwitch(String pDeploymentID) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ACTIVE_ACTIVATE_SWITCH_PREPARED);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);

    return sendCommand(cmd);
  }

  Status prepareSwitch(String pDeploymentID, SelectiveCacheInvalidationEvent[] pSCIEvents) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ACTIVE_ACTIVATE_SWITCH_PREPARED);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    if (pSCIEvents != null) {
      cmd.put("DPLY_CMD_SCIEVENTS", pSCIEvents);
    }
    return sendCommand(cmd);
  }

  Status abortSwitch(String pDeploymentID) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ERROR_ACTIVATE);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);

    return sendCommand(cmd);
  }

  Status activateDeployment(String pDeploymentID, String[] pVFSUpdateOrder, Map pAssetDestinations, boolean pRefreshAffectedRepositoryCaches)
  {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ACTIVE_ACTIVATE);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    cmd.put("DPLY_CMD_VFS_ORDER", pVFSUpdateOrder);
    
    // Destinations go through the agent's VFS and repository mappings before sending; see
    // mapDestinations(Map).
    cmd.put("DPLY_CMD_ASSET_DESTINATIONS", mapDestinations(pAssetDestinations));
    cmd.put("DPLY_CMD_REFRESH_REPOSITORIES", pRefreshAffectedRepositoryCaches ? Boolean.TRUE : Boolean.FALSE);
    cmd.put("DPLY_CMD_DEPLOYMENT_END_TIME", System.currentTimeMillis());

    return sendCommand(cmd);
  }

  Status unlockAgent(String pDeploymentID) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.DEPLOYMENT_COMPLETE);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);

    return sendCommand(cmd);
  }

  Status stopDeployment(String pDeploymentID, String pStopInitiator) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ACTIVE_STOP);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    cmd.put("DPLY_CMD_USER_ID", pStopInitiator);

    return sendCommand(cmd);
  }

  public Status cancelDeployment(String pDeploymentID) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.ACTIVE_CANCEL);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    return sendCommand(cmd);
  }

  public Status recoverAgent(String pDeploymentID, Map pRecoverInfo) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    // Recovery is sent with the ERROR_TRANSPORT code as its command, and pRecoverInfo may override
    // any earlier packet entry.
    Map cmd = getCommandPacket(Status.ERROR_TRANSPORT);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    cmd.putAll(pRecoverInfo);

    return sendCommand(cmd);
  }

  public Status setAgentStatus(String pDeploymentID, Map pToStatus) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.SET_AGENT_STATUS);
    cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
    cmd.putAll(pToStatus);

    return sendCommand(cmd);
  }

  public Status setClusterDestination(Set pClusterDestinations) {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.SET_CLUSTER_DESTINATIONS);
    // The set is sent as given, without passing through mapDestinations.
    cmd.put("DPLY_CMD_ASSET_DESTINATIONS", pClusterDestinations);

    return sendCommand(cmd);
  }

  public Status switchDatastores(List pDatastores)
  {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.SWITCH_DATASTORES);
    cmd.put("DPLY_CMD_DATASTORES_TO_SWITCH", pDatastores);

    return sendCommand(cmd);
  }

  /**
   * Returns a copy in which only the VFS and REPOSITORY lists are replaced by their mapped
   * versions; other keys keep their original values and the input map is left unchanged.
   */
  public Map mapDestinations(Map pDestinations)
  {
    if (pDestinations == null)
      return null;
    List vfss = (List)pDestinations.get("VFS");
    List reps = (List)pDestinations.get("REPOSITORY");

    Map destinations = new HashMap(pDestinations);
    if (vfss != null) {
      destinations.put("VFS", mapDestinations(vfss));
    }
    if (reps != null) {
      destinations.put("REPOSITORY", mapDestinations(reps));
    }
    return destinations;
  }

  public Status verifyFile(String pComponentPath, String pFilePath, long pChecksum, long pFileSize, long pLastModified)
  {
    if (this.mTransport == null) {
      return statusTransportUninitialized();
    }
    Map cmd = getCommandPacket(Status.VERIFY_FILE);
    cmd.put("DPLY_CMD_VERIFY_FILE_CHECKSUM_COMPONENT_PATH", pComponentPath);
    cmd.put("DPLY_CMD_VERIFY_FILE_PATH", pFilePath);
    cmd.put("DPLY_CMD_VERIFY_FILE_CHECKSUM", new Long(pChecksum));
    cmd.put("DPLY_CMD_VERIFY_FILE_SIZE", new Long(pFileSize));
    cmd.put("DPLY_CMD_VERIFY_FILE_LAST_MODIFIED", new Long(pLastModified));

    return sendCommand(cmd);
  }

  /**
   * Host comes from the transport URI and port from the agent's reported local port, so a URI with
   * host "h1", separator ":" and local port 8850 gives "h1:8850". The first result is cached per
   * separator, so later status changes are not reflected.
   */
  public String getHostnameAndLocalPort(String pSeperator) throws DeploymentException {
	  String agentHostAndPort = (String) mAgentHostLocalPortCache.get(pSeperator);
	  
	  if (agentHostAndPort == null) {
	    // Uses the cached-status path, so the port may come from the AgentStatusCache rather than
	    // a fresh query.
	    Status s = getStatus();
	    String transportURI = getTransportURI();
	    int localPort = s.getDeploymentAgentLocalPort();
	    URI uri = null;
	    String agentHostname = null;
	    try {
	      uri = new URI(transportURI);
	      agentHostname = uri.getHost();
	    } catch (URISyntaxException e) {
	      throw new DeploymentException(e);
	    }
	    agentHostAndPort = agentHostname + pSeperator + Integer.toString(localPort);
	    mAgentHostLocalPortCache.put(pSeperator, agentHostAndPort);
	  }
	  return agentHostAndPort;
  }
      
  /**
   * Wraps the array in a list, maps it and copies the result back; the result can be longer than
   * the input when a destination matches both maps.
   */
  public String[] mapDestinations(String[] pDestinations)
  {
    if (pDestinations == null)
      return null;
    List dests = new ArrayList(pDestinations.length);
    for (int i = 0; i < pDestinations.length; i++)
      dests.add(pDestinations[i]);
    List mapped = mapDestinations(dests);
    return (String[])mapped.toArray(new String[mapped.size()]);
  }

  /**
   * For each non-null entry the VFS map is checked, then the repository map; a hit in both adds
   * two entries and logs a warning, and no hit keeps the entry unchanged. For example ["/a", null]
   * with VFS map {"/a" -> "/x"} gives ["/x"], as null entries are dropped.
   */
  public List mapDestinations(List pDestinations)
  {
    Map vvfsDestinationMap = this.mDestinationMap;
    
    Map repsDestinationMap = this.mRepositoryDestinationMappings;
    
    List mappedDests = new ArrayList(pDestinations.size());
    for (int i = 0; i < pDestinations.size(); i++) {
      String dest = (String)pDestinations.get(i);
      if (dest != null) {
        String mappedVFSDest = (String)vvfsDestinationMap.get(dest);
        String mappedRepDest = (String)repsDestinationMap.get(dest);
        if (mappedVFSDest != null) {
          mappedDests.add(mappedVFSDest);
        }
        if (mappedRepDest != null) {
          mappedDests.add(mappedRepDest);
        }
        if((mappedVFSDest == null) && (mappedRepDest == null)) {
        	mappedDests.add(dest);
        }
        if (mappedVFSDest != null && mappedRepDest != null) {
        	if (this.mServer.isLoggingWarning())
        	this.mServer.logWarning("A VFS is specified in /atg/epub/DeploymentServer.repositoryDestinationMappings property. This can have undesirable consequences. Only repositories should be mapped using this property.");
        }
      }
    }
    return mappedDests;
  }
  
  /**
   * getStatus is called up to three times, each possibly served from the cache; the cluster status
   * from the last call has its deployed snapshot cleared and is handed to StatusUtil.update.
   */
  public void deleteDeployedSnapshotId() {
        if (null != this.getStatus() &&  null != this.getStatus().getClusterStatus()) {
        ClusterStatus cs = this.getStatus().getClusterStatus();
        cs.setDeployedSnapshot(null);
        StatusUtil.update(cs);
        }
  }
}
