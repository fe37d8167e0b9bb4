package atg.epub.validation;

/**
 * Interface that validators which return a single validate/invalidate result to extend.
 * This is distinct from the IterativeValidator which uses the plumbing of the framework
 * to iterate over the results of a query but don't provide that functionality a turn key
 * solution.
 *
 **/
public interface SingletonValidationService extends ValidationService {

  /**
   * Revision number for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/SingletonValidationService.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // method: execute
  //---------------------------------------------------------------------------
  
  /**
   * Executes the Validator based on the result set passed in to the method.
   *
   * @param pHandler  the error handler to output any necessary
   */
  public void execute(ErrorHandler pHandler);
}
