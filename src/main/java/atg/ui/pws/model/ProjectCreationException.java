package atg.ui.pws.model;

/**
 * Exception to be thrown when the PWS system fails to create a
 * project. For example, the specified project type name does not exist.
 */
public class ProjectCreationException extends Exception {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/ProjectCreationException.java#3 $$Change: 1174377 $";

  //
  // Constructors
  //
  
  /**
   * Create a new instance with an error message.
   */
  public ProjectCreationException(String pString) {
    // The message is the only state carried. PWSClientImpl passes this instance to
    // ProjectCreator.showErrorMessage.
    super(pString);
  }

}
