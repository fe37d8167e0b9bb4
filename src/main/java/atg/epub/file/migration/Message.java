package atg.epub.file.migration;

/**
 * Message
 * <p>
 * This message class is used to define status and error 
 * message resources.
 */
public class Message
{
  public static final String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/migration/Message.java#3 $$Change: 1174377 $";


  /**
   * Message type severity levels
   */
  static int MESSAGE_TYPE_INFO = 1;
  /**
   * Severity rises with the value: info 1, warning 2, error 3. The constructors accept any int and
   * do not check it against these.
   */
  static int MESSAGE_TYPE_WARNING = 2;
  static int MESSAGE_TYPE_ERROR = 3;

  /** Property: type of message */
  private int mType;
  int getType() { return mType; }
  void setType( int pType ) { mType = pType; }

  /** Property: key value representing the properties resource key indexing the message text */
  private String mKey;
  String getKey() { return mKey; }
  void setKey( String pKey ) { mKey = pKey; }

  /** Property: message parameters */
  private Object[] mParameters;
  /**
   * The array is stored as given, not copied, so later changes by the caller show through.
   */
  Object[] getParameters() { return mParameters; }
  void setParameters( Object[] pParameters ) { mParameters = pParameters; }

  /** Property: exception */
  private Throwable mException;
  public Throwable getException() { return mException; }
  public void setException( Throwable pException ) { mException = pException; }
  
  /**
   * Constructor
   */
  Message( int pType, String pKey, Object[] pParameters )
  {
    // This form leaves the exception null; use the four-argument constructor or setException to
    // attach one.
    mType = pType; 
    mKey = pKey; 
    mParameters = pParameters; 
    mException = null;
  }

  /**
   * Constructor with exception
   */
  Message( int pType, String pKey, Object[] pParameters, Throwable pException )
  {
    mType = pType; 
    mKey = pKey; 
    mParameters = pParameters; 
    mException = pException;
  }
  
}
