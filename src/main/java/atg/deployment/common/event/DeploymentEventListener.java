package atg.deployment.common.event;

import java.util.EventListener;

/**
 * An object that wishes to be notified every time a deployment's state
 * changes should implement this interface.
 */
public interface DeploymentEventListener  extends EventListener
{
  /**
   * As an interface field this is implicitly public static final, a constant shared by all
   * implementers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/event/DeploymentEventListener.java#3 $$Change: 1174377 $";

  /**
   * Called when a deployment event is fired.
   */
  public void deploymentEvent(DeploymentEvent pEvent);

}
