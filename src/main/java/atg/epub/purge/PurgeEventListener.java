package atg.epub.purge;

import java.util.EventListener;

/**
 * Component that receives purge
 * notifications.
 *
 */
public interface PurgeEventListener extends EventListener {
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PurgeEventListener.java#3 $$Change: 1174377 $";

  /**
   * Gets called when a purge event is fired.
   *
   * @param pEvent object which holds the event details
   */
  public void purgeEvent(PurgeEvent pEvent);
}
