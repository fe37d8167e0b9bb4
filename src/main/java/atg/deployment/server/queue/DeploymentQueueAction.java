package atg.deployment.server.queue;

/**
 * <p>An action that the deployment queue manager executes on behalf of a
 * user checked against atg.deployment.server.SecurityManager.
 * 
 */
public interface DeploymentQueueAction {
  //---------------------------------------------------------------------
  // property: version
  //---------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/queue/DeploymentQueueAction.java#3 $$Change: 1174377 $";

  /**
   * The result is returned through the queue manager's performAction; the fulfiller action's
   * result is cast to PendingDeployment.
   */
  public Object execute() throws Exception;
}
