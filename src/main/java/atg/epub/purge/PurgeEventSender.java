package atg.epub.purge;

/**
 * A component that is able to fire events to registered listeners.
 *
 */
public interface PurgeEventSender {
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/PurgeEventSender.java#3 $$Change: 1174377 $";
  
  /**
   * Returns array of registered PurgeEventListeners.
   *
   * @return array of registered PurgeEventListeners
   */
  public PurgeEventListener[] getPurgeEventListeners();

  /**
   * Adds the given <code>PurgeEventListener</code> to this sender.
   */
  public void addPurgeEventListener(PurgeEventListener pListener);

  /**
   * Removes the given <code>PurgeEventListener</code> from this sender.
   */
  public void removePurgeEventListener(PurgeEventListener pListener);

  /**
   * Fire an event to all registered listeners.
   */
  public void firePurgeEvent(PurgeEvent pEvent);
}
