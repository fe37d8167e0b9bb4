package atg.epub.purge;

import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Helper class to store the message information and to provide localized descriptions for any operation. 
 */
public class MessageConstruct
{
  public static String       CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/purge/MessageConstruct.java#3 $$Change: 1174377 $";

  private final String       mResourceName;
  private final String       mLookupKey;

  private final Object[]     mMsgArgs;

  private final Throwable    mCause;

/**
 * Constructor.
 */
  public MessageConstruct(String  pResourceName, String pLookupKey, Object[] pMsgArgs, Throwable pCause)
  {
    mResourceName = pResourceName;
    mLookupKey = pLookupKey;
    // The array is kept by reference, so later changes by the caller appear in messages resolved
    // afterwards.
    mMsgArgs = pMsgArgs;
    mCause = pCause;
  }

  /**
   * Resolve the key to a localized description using the specified locale.
   */
  public String resolve(Locale pLocale)
  {
    // The bundle is looked up on every call, so one instance can be rendered in several locales.
    ResourceBundle bundle = ResourceUtils.getBundle(mResourceName,
                                                     pLocale);
    return ResourceUtils.getMsgResource(mLookupKey,
                                        null,
                                        bundle,
                                        mMsgArgs);

  }

  /**
   * Returns the cause given at construction, which may be null.
   */
  public Throwable getCause()
  {
    return mCause;
  }
}
