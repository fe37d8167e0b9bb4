// Stand-in for the host platform's ResourceUtils: resource bundles and their messages, formatted with
// MessageFormat when arguments are given.
package atg.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceUtils {
  public static ResourceBundle getBundle(String pBundleName) {
    return ResourceBundle.getBundle(pBundleName, Locale.getDefault());
  }

  public static ResourceBundle getBundle(String pBundleName, Locale pLocale) {
    return ResourceBundle.getBundle(pBundleName, pLocale == null ? Locale.getDefault() : pLocale);
  }

  /** The message under the key; the key itself where the bundle lacks it. */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    try {
      ResourceBundle bundle = pBundle != null ? pBundle : getBundle(pBundleName);
      return bundle.getString(pKey);
    }
    catch (MissingResourceException exc) {
      return pKey;
    }
  }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object[] pArgs) {
    String pattern = getMsgResource(pKey, pBundleName, pBundle);
    return pArgs == null ? pattern : MessageFormat.format(pattern, pArgs);
  }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object pArg) {
    return getMsgResource(pKey, pBundleName, pBundle, new Object[] { pArg });
  }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object pArg1, Object pArg2) {
    return getMsgResource(pKey, pBundleName, pBundle, new Object[] { pArg1, pArg2 });
  }

  public static String getUserMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pBundleName, pBundle);
  }

  public static String getUserMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object[] pArgs) {
    return getMsgResource(pKey, pBundleName, pBundle, pArgs);
  }
}
