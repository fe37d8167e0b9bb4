package atg.epub.project;

import atg.epub.PublishingException;

/**
 * Indicates that a {@link atg.epub.project.Project} is in an invalid state.
 */
public class InvalidStateException
  extends PublishingException

{ 
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/InvalidStateException.java#3 $$Change: 1174377 $";

  /**
   * Constructs a <code>InvalidStateException</code> with no detail message.
   */
  public InvalidStateException()
  {
    super();
  }

  /**
   * Constructs a <code>InvalidStateException</code> with the specified
   * detail message.
   * @param pStr The detail message
   *
   */
  public InvalidStateException(String pStr)
  {
    super(pStr);
  }

  /**
   * Constructs a <code>InvalidStateException</code> with the specified source 
   * exception.
   * @param pSourceException The source exception
   *
   */
  public InvalidStateException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  /**
   * Constructs a <code>InvalidStateException</code> with the specified 
   * detail message and source exception.
   * @param pStr The detail message
   * @param pSourceException The source exception
   *
   */
  public InvalidStateException(String pStr, Throwable pSourceException)
  {
    // Keeps both the message and the cause, so neither is lost when wrapping a lower-level
    // failure.
    super(pStr, pSourceException);
  }
}
