package atg.deployment.common.event;

/**
 * Source of DeploymentEvent notifications; each event keeps a reference to the sender passed to
 * its constructor.
 */
public interface DeploymentEventSender
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/event/DeploymentEventSender.java#3 $$Change: 1174377 $";

  public DeploymentEventListener[] getDeploymentEventListeners();

  /**
   * Add a listener to this instance.
   */
  public void addDeploymentEventListener(DeploymentEventListener pListener);

  /**
   * Remove listener from this instance.
   */
  public void removeDeploymentEventListener(DeploymentEventListener pListener);

  /**
   * Fires a <code>DeploymentEvent</code>.
   */
  public void fireDeploymentEvent(DeploymentEvent pEvent);

}
