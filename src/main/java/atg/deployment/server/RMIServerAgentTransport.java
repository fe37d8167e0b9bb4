package atg.deployment.server;

import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.RMIAgentTransport;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.nucleus.logging.ApplicationLogging;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * This class is the server's way to make remote method calls to an
 * Agent. The deployment server looks up an RMI stub for the agent
 * and this class makes the remote calls through it.
 **/
public class RMIServerAgentTransport implements AgentTransport, Constants {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/RMIServerAgentTransport.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Property: Server: reference to server
  //-------------------------------------
  DeploymentServer mServer;

  //-------------------------------------
  // Property: AgentName
  //-------------------------------------
  String mAgentName;

  //-------------------------------------
  // Property: RMIAgentTransport
  //-------------------------------------
  RMIAgentTransport mRemoteAgent;

  //-------------------------------------
  // Property: Log
  //-------------------------------------
  ApplicationLogging mLog;

  //-------------------------------------
  // Property: URI
  //-------------------------------------
  String mURI;

  //-------------------------------------
  // Constructor
  //-------------------------------------
  public RMIServerAgentTransport (DeploymentServer pServer, String pAgentName, String pURI)
    throws DeploymentException {
    mServer    = pServer;
    mAgentName = pAgentName;

    // mURI: RMI uses this URI to look up the agent's stub by name
    // mLog: the server is used to log transport errors

    mURI       = pURI;
    mLog       = pServer;
    
    try {
      mRemoteAgent = (RMIAgentTransport) Naming.lookup (mURI);
    } catch (NotBoundException nbe) {
      ResourceUtil.exception (nbe, "RMI_LOOKUP_FAILED", mURI);
    } catch (MalformedURLException me) {
      ResourceUtil.exception (me, "RMI_LOOKUP_FAILED", mURI);
    } catch (RemoteException re) {
      ResourceUtil.exception (re, "RMI_LOOKUP_FAILED", mURI);
    }
  }


  //-------------------------------------
  // AgentTransport
  //-------------------------------------
  
  /** 
   * Returns "RMI"
   * @see AgentTransport#getTransportType()
   **/
  public String getTransportType() {
    return "RMI";
  }
  
  /** 
   * gets the RMI uri for this agent
   **/
  public String getURI () {
    return mURI;
  }
  
  /**
   * return the agent's state
   **/
  public int getState () {
    try {
      return mRemoteAgent.getState ();
    } catch (RemoteException re) {
      return Status.ERROR_TRANSPORT;
    }
  }

  /** 
   * gets the status object for the agent
   * @return AgentStatus
   **/
  public Status getStatus ()
  {
    try {
      return mRemoteAgent.getStatus ();
    } catch (RemoteException re) {
      return transportError (re);
    }
  }

  /**
   * gets the status object for the agent with the specified cluster id
   * @param pClusterID the id of the cluster
   * @return AgentStatus
   */
  public Status getStatus(String pClusterID)
  {
    try {
      return mRemoteAgent.getStatus(pClusterID);
    } catch (RemoteException re) {
      return transportError (re);
    }
  }

  /** 
   * gets the status for all instaces of the agent in the local cluster
   * @return Collection of ClusteredAgentStatuses
   **/
  public Collection getAllClusterStatus () {
    try {
      return mRemoteAgent.getAllClusterStatus ();
    } catch (RemoteException re) {
      if (mLog.isLoggingError()) 
        mLog.logError (ResourceUtil.format(RConstants.TRANSPORT_ERROR, mAgentName),re);
      return null;
    }
  }

  /** 
   * sends command to be executed by this agent; a transport failure
   * is returned as an error status.
   * @param pCommandPacket the command packet
   * @return the status returned from the agent
   **/
  public Status sendCommand (Map pCommandPacket) {
    try {
      return mRemoteAgent.sendCommand (pCommandPacket);
    } catch (RemoteException re) {
      return transportError (re);
    }
  }
  
  
  /**
   * closes connection to the agent if possible
   **/
  public void close () 
    throws DeploymentException {
    // nothing to do
  }
  
  //-------------------------------------
  // Methods
  //-------------------------------------
  
  /** 
   * used to report a transport error type 
   **/
  Status transportError (Throwable pError) {
    if (mLog.isLoggingError()) {
      mLog.logError (ResourceUtil.format(RConstants.TRANSPORT_ERROR, mAgentName),pError);
    }
    
    Status agentStatus = StatusUtil.newStatus (4);
    agentStatus.setErrorMsgResourceKey ("TRANSPORT_ERROR");
    agentStatus.setErrorMsgResourceArguments (mAgentName);
    agentStatus.setErrorCausedByException (pError);
    return agentStatus;
  }
}
