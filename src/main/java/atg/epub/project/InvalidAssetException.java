package atg.epub.project;

import atg.epub.PublishingException;

/**
 * Indicates that an asset is in an invalid state.
 */
public class InvalidAssetException
  extends PublishingException

{ 
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/InvalidAssetException.java#3 $$Change: 1174377 $";

  /**
   * Constructs a <code>InvalidAssetException</code> with no detail message.
   */
  public InvalidAssetException()
  {
    // Every constructor only passes its arguments to PublishingException. This class adds no
    // state, so callers may catch it as either type.
    super();
  }

  /**
   * Constructs a <code>InvalidAssetException</code> with the specified
   * detail message.
   * @param pStr The detail message
   *
   */
  public InvalidAssetException(String pStr)
  {
    super(pStr);
  }

  /**
   * Constructs a <code>InvalidAssetException</code> with the specified source 
   * exception.
   * @param pSourceException The source exception
   *
   */
  public InvalidAssetException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  /**
   * Constructs a <code>InvalidAssetException</code> with the specified 
   * detail message and source exception.
   * @param pStr The detail message
   * @param pSourceException The source exception
   *
   */
  public InvalidAssetException(String pStr, Throwable pSourceException)
  {
    // Keeps both the message and the cause, so neither is lost when wrapping a lower-level
    // failure.
    super(pStr, pSourceException);
  }
}
