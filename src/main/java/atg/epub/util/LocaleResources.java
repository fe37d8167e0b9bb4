package atg.epub.util;

import atg.core.util.ResourceUtils;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * Messages of the publishing form handlers in the user's locale (bundle
 * <code>atg.epub.util.LocaleResources</code>), and the user's locale for a request.
 */
public class LocaleResources {

  /** The bundle the messages come from. */
  static final String BUNDLE_NAME = "atg.epub.util.LocaleResources";

  /** The request parameter that may name the locale. */
  static final ParameterName LOCALE_PARAM = ParameterName.getParameterName("locale");

  /**
   * The user's locale: a Locale or a locale name in the "locale" parameter; else, when
   * pUseRequestLocale is set, the request's locale; else the default locale.
   */
  public static Locale getUserLocale(DynamoHttpServletRequest pRequest, boolean pUseRequestLocale)
    throws ServletException, IOException {
    if (pRequest == null)
      return Locale.getDefault();
    Object obj = pRequest.getObjectParameter(LOCALE_PARAM);
    if (obj instanceof Locale)
      return (Locale) obj;
    if (obj instanceof String)
      return RequestLocale.getCachedLocale((String) obj);
    if (pUseRequestLocale) {
      RequestLocale reqLocale = pRequest.getRequestLocale();
      if (reqLocale != null && reqLocale.getLocale() != null)
        return reqLocale.getLocale();
    }
    return Locale.getDefault();
  }

  /** The message of a key in the given locale. */
  public static String format(String pKey, Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(BUNDLE_NAME, pLocale);
    return ResourceUtils.getMsgResource(pKey, BUNDLE_NAME, bundle);
  }

  /** The message of a key in the given locale, with the argument put in its {0}. */
  public static String format(String pKey, Object pArg, Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(BUNDLE_NAME, pLocale);
    Object[] args = (pArg instanceof Object[]) ? (Object[]) pArg : new Object[] { pArg };
    return ResourceUtils.getMsgResource(pKey, BUNDLE_NAME, bundle, args);
  }
}
