package atg.epub.servlet;

/**
 * This exception is thrown when a project, process, or iteration is
 * being created and an illegal character is detected in the supplied
 * id; typically caused when an element id is to be defaulted If this
 * exception is thrown then an ID was not and could not be generated.
 *
 * 
 */
public class IllegalIdCharacterException extends Exception
{
  //-------------------------------------
  static public String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/IllegalIdCharacterException.java#3 $$Change: 1174377 $";

  /**
   * Constructs an IllegalIdCharacterException with no detail message.
   */
  public IllegalIdCharacterException()
  {
    // getMessage returns null for an exception built this way.
    super();
  } // end IllegalIdCharacterException()


  /**
   * Constructs an IllegalIdCharacterException with the specified detail message.
   */
  public IllegalIdCharacterException(String message)
  {
    super(message);
  } // end IllegalIdCharacterException( String)


  /**
   * Constructs an IllegalIdCharacterException with the specified detail message
   * and the chained exception
   */
  public IllegalIdCharacterException( String pMessage, 
                                      Throwable pRootCause)
  {
    super( pMessage, pRootCause);
  } // end IllegalIdCharacterException( String, Throwable)

  /**
   * Following Exception(Throwable), the detail message becomes the cause's toString, or null when
   * the cause is null.
   */
  public IllegalIdCharacterException( Throwable pRootCause)
  {
    super( pRootCause);
  } // end IllegalIdCharacterException(Throwable)
}
