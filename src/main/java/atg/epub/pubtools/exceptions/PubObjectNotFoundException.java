package atg.epub.pubtools.exceptions;

/**
 * Thrown when a pubtools bean/service attempts to locate an object via a DAF
 * loader and fails.
 */
public class PubObjectNotFoundException extends PubException {

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubObjectNotFoundException.java#3 $$Change: 1174377 $";

  /**
   * Class constructor that takes a message and an (optional) nested exception
   * 
   * @param pMsg The message attached to the exception.
   * @param pExc The (optional) nested exception.
   */
  public PubObjectNotFoundException(String pMsg, Throwable pExc) {
    // The nested exception is forwarded to PubException without a null check, so leaving it out is
    // up to the caller.
    super(pMsg,pExc);
  }

  /**
   * Class constructor that takes only a nested exception.
   * 
   * @param pExc The nested exception.
   */
  public PubObjectNotFoundException(Throwable pExc) {
    super(pExc);
  }

  /**
   * Class constructor that takes only a message value.
   * 
   * @param pMsg The message value taken by the exception
   */
  public PubObjectNotFoundException(String pMsg) {
    // This class adds only a distinct type, so any catch of PubException also catches it. Catch it
    // first to treat a failed lookup separately.
    super(pMsg);
  }
}
