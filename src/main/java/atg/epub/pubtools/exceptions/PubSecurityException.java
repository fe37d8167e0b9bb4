package atg.epub.pubtools.exceptions;

/**
 * Thrown by a pubtools bean/service when user lacks the privileges
 * needed to perform a pubtools action/service.
 */
public class PubSecurityException extends PubException {

  
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubSecurityException.java#3 $$Change: 1174377 $";

  /**
   * Class constructor that takes a message and an (optional) nested exception
   * 
   * @param pMsg The message attached to the exception.
   * @param pExc The (optional) nested exception.
   */
  public PubSecurityException(String pMsg, Throwable pExc) {
    // Adds nothing beyond its type. Callers can tell a privilege failure from other PubTools
    // errors only by catching this class.
    super(pMsg,pExc);
  }

  /**
   * Class constructor that takes only a nested exception.
   * 
   * @param pExc The nested exception.
   */
  public PubSecurityException(Throwable pExc) {
    // The cause is passed on as-is with no null check, so any handling of it is left to
    // PubException.
    super(pExc);
  }

  /**
   * Class constructor that takes only a message value.
   * 
   * @param pMsg The message value taken by the exception
   */
  public PubSecurityException(String pMsg) {
    super(pMsg);
  }
}
