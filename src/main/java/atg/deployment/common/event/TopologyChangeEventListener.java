package atg.deployment.common.event;

import java.util.EventListener;

/**
 * Notified when the deployment topology changes.
 */
public interface TopologyChangeEventListener extends EventListener {
  
  /**
   * As an interface field this is implicitly public static final, so it cannot be reassigned.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/event/TopologyChangeEventListener.java#3 $$Change: 1174377 $";

  /**
   * To be invoked after the topology changes.
   */
  public void topologyChanged();
}
