package atg.epub.validation;

/**
 * This class provides a simple interface for storing validation error information.
 * The error string, the validation service that created the error, and
 * specific id information (user defined) all can be stored in this object.
 */
public class ValidationError {
  /**
   * Version tag string for this class. It is public and static but not final, so it can be
   * reassigned at run time.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/validation/ValidationError.java#3 $$Change: 1174377 $";

  /**
   * User defined id field.
   */
  private String mId=null;
  
  /**
   * Gets the user defined id field.
   *
   * @return the error id.
   */
  public String getId () {return mId;}

  /**
   * Sets the user defined id field.
   *
   * @param pId the error id.
   */
  public void setId (String pId) {mId=pId;}
  
  /**
   * The error String.
   */
  private String mError=null;
  
  /**
   * Gets the error string.
   *
   * @return error message.
   */
  public String getError () {return mError;}

  /**
   * Sets the error String.
   *
   * @param pError the error message. 
   */
  public void setError (String pError) {mError=pError;}

  /**
   * The ValidationService instance that created the error.
   */
  private ValidationService mService=null;
  
  /**
   * Gets the service instance that created the error.
   *
   * @return service instance.
   */
  public ValidationService getService () {return mService;}

  /**
   * Sets the service instance that created the error.
   *
   * @param pService service instance.
   */
  public void setService (ValidationService pService) {mService=pService;}
    
  /**
   * Default constructor. 
   */
  public ValidationError () {
  }

  /**
   * Basic Constructor.
   * Creates an empty object without a specific id value.
   * Sets the error message and service instance referring to the object that will be referred to as the
   * creator of this object.
   *
   * @param pError error message
   * @param pService service instance that creates the error.
   */
  public ValidationError (String pError,ValidationService pService) {
    // The setters are used directly. Neither value is checked, so null error text or a null
    // service is stored as given.
    setError(pError);
    setService(pService);
  }
 
  /**
   * Constructor that supports setting a user defined id object.
   * Creates an empty object and sets the error message and service instance, referring to the 
   * object that will be referred to as the
   * creator of this object.
   *
   * @param pId user defined id field (String).
   * @param pError error message
   * @param pService service instance that creates the error.
   */
  public ValidationError (String pId,String pError,ValidationService pService) {
    // Delegating first sets the error and service through the two-argument constructor. The id is
    // applied afterwards. An error built with the two-argument form keeps a null id.
    this(pError,pService);
    setId(pId);
  }
}
