package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;

import java.util.Collection;
import java.util.Map;

/**
 * A DeploymentServer communicates with DeploymentAgent objects via the
 * AgentTransport interface.
 */
public interface AgentTransport {

  /* CVS Static Information */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/AgentTransport.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  /**
   * This method returns the type of the transport.
   *
   */
  public abstract String getTransportType();

  //--------------------------------------------------
  /**
   * This method returns the state of the transport.
   *
   */
  public abstract int getState();

  //--------------------------------------------------
  /**
   * Returns the default status of the remote agent.
   *
   */
  public abstract Status getStatus();

  //--------------------------------------------------
  /**
   * Returns the status of the named remote agent
   * @param pAgentName
   *
   */
  public abstract Status getStatus(String pAgentName);

  //--------------------------------------------------
  /**
   * Returns the status for the entire cluster.
   *
   */
  public abstract Collection getAllClusterStatus();

  //--------------------------------------------------
  /**
   * A command targetted at the remote agent
   * must be sent to the agent
   * @param pCommand The command being sent to the remote agent.  The
   * command is expected to be a map of attribute value pairs.
   * @return The status (which may be null) returned by the remote agent,
   * if any, in response to this command
   *
   */
  Status sendCommand( Map pCommand);

  /**
   *  Closes this transport
   */
  void close () throws DeploymentException;

}
