package atg.epub.configuration;

import atg.epub.PublishingException;

/**
 * This exception occurs when a configuration object cannot be created
 * due to an error.
 */

public class AutoCreationException
  extends PublishingException
{

  //------------------------------------------------------------------
  // Constants
  //------------------------------------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/configuration/AutoCreationException.java#3 $$Change: 1174377 $";

  //------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------

  /**
   * Construct the exception with a default error message
   *
   */

  public AutoCreationException() {
    // Each constructor only delegates to PublishingException, which holds the message and the
    // cause.
    super();
  }

  //-------------------------------------

  /**
   * Construct the exception with a specific error message
   *
   * @param pStr the error message
   */

  public AutoCreationException(String pStr) {
    super(pStr);
  }

  //-------------------------------------

  /**
   * Construct the exception with a default error message and
   * an underlying exception
   *
   * @param pSourceException the underlying exception that
   *          triggered this exception
   */

  public AutoCreationException(Throwable pSourceException) {
    // Use this form to keep the underlying failure as the cause when no extra message is needed.
    super(pSourceException);
  }

  //-------------------------------------

  /**
   * Construct the exception with a specific error message and
   * an underlying exception
   *
   * @param pStr the error message
   * @param pSourceException the underlying exception that
   *          triggered this exception
   */

  public AutoCreationException(String pStr, Throwable pSourceException) {
    // Lets the message say what was being created while the cause keeps the original error.
    super(pStr, pSourceException);
  }

}
