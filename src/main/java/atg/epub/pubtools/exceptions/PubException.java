package atg.epub.pubtools.exceptions;

import atg.core.exception.ContainerException;

/**
 * This class serves as a generic exception for the PubTools modules.  All of
 * the PubTools exceptions are children of this exception.
 */
public class PubException extends ContainerException {


  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubException.java#3 $$Change: 1174377 $";

  /**
   * Class constructor that takes a message and a nested exception
   *
   * @param pMsg The message to attach to the exception.
   * @param pExc The nested exception.
   */
  public PubException(String pMsg, Throwable pExc) {
    // Delegates both to ContainerException. The PubTools subclasses add no state of their own,
    // except WhackException, so they all route through these constructors.
    super(pMsg,pExc);
  }


  /**
   * Class constructor that takes a nested exception.
   *
   * @param pExc The nested exception.
   */
  public PubException(Throwable pExc) {
    super(pExc);
  }

  /**
   * Class constructor that takes a message.
   *
   * @param pMsg The message to attach to the exception.
   */
  public PubException(String pMsg) {
    // The message-only form attaches no nested cause. TargetsUnavailableException is built only
    // through this constructor.
    super(pMsg);
  }
}
