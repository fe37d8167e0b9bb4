package atg.epub.pubtools.exceptions;

/**
 * Exception thrown when use of selected targets is blocked
 * by busy publishing servers.
 *
 */
public class TargetsUnavailableException extends PubException {

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/exceptions/TargetsUnavailableException.java#3 $$Change: 1174377 $";

  /**
   * Class constructor that takes a message.
   * 
   * @param pMsg The message attached to the exception.
   */
  public TargetsUnavailableException(String pMsg) {
    // No constructor here accepts a nested cause. Any underlying error must be described in the
    // message itself.
    super(pMsg);
  }
}
