/*
 * Looks up localized strings in one named resource bundle, caching the loaded bundle in a single
 * static field that every method reads and replaces. getString and the argument-only
 * getMsgResource load a bundle only when none is cached, so they reuse whatever locale was cached
 * last. The locale-aware variants reload and overwrite the cache whenever the cached bundle's
 * locale differs, so calls alternating between two locales reload each time.
 */
package atg.epub.servlet;

import atg.core.util.ResourceUtils;
import atg.servlet.ServletUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  A class that returns localized resources for use
 *  with the servlet package.
 *
 * 
 */
public class FormHandlerResources {

  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/FormHandlerResources.java#3 $ " +
    "$Change: 1174377 $";

  //-------------------------------------
  // Global constants
  static String sBundleName = "atg.epub.servlet.FormHandlerResources";
  /**
   * Null until the first lookup; the locale-aware methods replace it whenever a different locale
   * is asked for.
   */
  static ResourceBundle sBundle = null;

  //-------------------------------------
  public static String getString(String pKey) {
    if (sBundle == null)
      sBundle = ResourceUtils.getBundle(sBundleName);
    return sBundle.getString(pKey);
  }

  //-------------------------------------
  public static String getMsgResource(String pLookupKey) {
    Locale locale = ServletUtil.getUserLocale();
    // Read once into a local so that the locale check and the lookup use the same bundle.
    ResourceBundle bundle = sBundle;
    if (bundle == null || bundle.getLocale() == null ||
        !bundle.getLocale().equals(locale))
      sBundle = bundle = ResourceUtils.getBundle(sBundleName, locale);
    return ResourceUtils.getMsgResource(pLookupKey, sBundleName, bundle);
  }

  //-------------------------------------
  public static String getMsgResource(String pLookupKey, Locale pLocale) {
    ResourceBundle bundle = sBundle;
    // A cached bundle with a null locale also counts as stale; for example, cached French and a
    // German request loads German, and later getString calls then return German text.
    if (bundle == null || bundle.getLocale() == null ||
        !bundle.getLocale().equals(pLocale))
      sBundle = bundle = ResourceUtils.getBundle(sBundleName, pLocale);
    return ResourceUtils.getMsgResource(pLookupKey, sBundleName, bundle);
  }

  //-------------------------------------
  public static String getMsgResource(String pLookupKey, Object[] pMsgArgs) {
    if (sBundle == null)
      sBundle = ResourceUtils.getBundle(sBundleName);
    // i18n
    return ResourceUtils.getMsgResource(pLookupKey, sBundleName, sBundle,
                                        pMsgArgs);
  }

  //-------------------------------------
  public static String getMsgResource(String pLookupKey, Locale pLocale,
                                      Object[] pMsgArgs) {
    ResourceBundle bundle = sBundle;
    if (bundle == null || bundle.getLocale() == null ||
        !bundle.getLocale().equals(pLocale))
      sBundle = bundle = ResourceUtils.getBundle(sBundleName, pLocale);
    return ResourceUtils.getMsgResource(pLookupKey, sBundleName, bundle,
                                        pMsgArgs);
  }
}
