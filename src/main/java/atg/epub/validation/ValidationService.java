package atg.epub.validation;

/**
 * Any form of validation can be provided to the Publishing system
 * via ValidationService implementations.  An example application
 * would be data integrity checking, the kind of validation that
 * you might associate with Object-Oriented class definition and instantiation
 * validation.
 */
public interface ValidationService
{
  /**
   * Fields declared in an interface are implicitly public, static and final. Every implementation
   * therefore shares this one constant.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/ValidationService.java#3 $$Change: 1174377 $";

  /**
   * Gets a user friendly description of this validation service.
   *
   * @return user friendly name for this validation service
   */
  public String getValidationServiceName ();
  
  /**
   * Called to reset internal state for subsequent calls to ValidationService.execute.
   */
  public void resetService();
  
}
