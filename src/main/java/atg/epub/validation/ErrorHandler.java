package atg.epub.validation;

import atg.nucleus.logging.ApplicationLogging;

/**
 * Interface which is passed to IterativeValidators to
 * receive notification of the encountering of errors.
 *
 **/

public interface ErrorHandler extends ApplicationLogging {

  /**
   * Revision number for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/ErrorHandler.java#3 $$Change: 1174377 $";

  /**
   * Add an error to the handler
   *
   * @param pMessage, message describing the error
   * @param pService, the service that encountered the error
   */
  public void addError(String pMessage, ValidationService pService);

  /**
   * Add an error to the handler.
   *
   * @param pMessage, message describing the error
   * @param pDetail, additional detailed error message
   * @param pService, the service that encountered the error
   */
  public void addError(String pMessage, String pDetail, ValidationService pService);
}
