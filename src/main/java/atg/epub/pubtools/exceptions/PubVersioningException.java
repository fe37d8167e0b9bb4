package atg.epub.pubtools.exceptions;

/**
 * Thrown when the pubtools project versioning service encounters an
 * error.
 */
public class PubVersioningException extends PubException {

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubVersioningException.java#3 $$Change: 1174377 $";

  /**
   * Class constructor that takes a message and an (optional) nested exception
   * 
   * @param pMsg The message attached to the exception.
   * @param pExc The (optional) nested exception.
   */
  public PubVersioningException(String pMsg, Throwable pExc) {
    // The cause is passed on without a null check. Only the type marks the error as coming from
    // versioning.
    super(pMsg,pExc);
  }

  /**
   * Class constructor that takes only a nested exception.
   * 
   * @param pExc The nested exception.
   */
  public PubVersioningException(Throwable pExc) {
    super(pExc);
  }

  /**
   * Class constructor that takes only a message value.
   * 
   * @param pMsg The message value taken by the exception
   */
  public PubVersioningException(String pMsg) {
    // A catch of PubException also takes this one. Catch this first when versioning failures need
    // their own handling.
    super(pMsg);
  }
}
