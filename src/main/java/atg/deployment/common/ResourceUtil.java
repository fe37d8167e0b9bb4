package atg.deployment.common;

import atg.core.util.ResourceUtils;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * Provides utilities for reading string resources from this package's
 * resource bundle, formatting a message with arguments to be placed in
 * the message, and throwing DeploymentExceptions keyed on the bundle.
 */
public class ResourceUtil {

	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/ResourceUtil.java#3 $$Change: 1174377 $";
	
  /**
   * Fully qualified name of the resource bundle containing the
   * resources for this package
   */
  public static final String sBundleName = "atg.deployment.common.Resources";

  /**
   * The request parameter containing a locale for this application
   */
  static final ParameterName LOCALE_PARAM = ParameterName.getParameterName("locale");
  
  /**
   * Cache the current resourceBundle so
   * we don't have to constantly re-get it
   */
  static ResourceBundle sBundle = null;
  
  
  /**
   * Obtains the String resource associated with the passed key using the
   * current user locale (configured in the servlet).
   * NOTE: No actual formatting is done.
   * @param pResourceName The message or error key
   * @return The message or error String
   * @exception MissingResourceException Thrown if the bundle cannot be found
   * @see #getStringResource(String, Locale)
   */
  public static String getStringResource(String pResourceName)
    throws MissingResourceException {
    try{
      // The locale comes from the current user as ServletUtil sees it, so results may differ from
      // one request to the next.
      Locale locale = ServletUtil.getUserLocale();
			ResourceBundle bundle = sBundle;
			// If we haven't gotten this resource yet or we get a different locale
			if(bundle == null || bundle.getLocale() == null || !bundle.getLocale().equals(locale)) {
				// One bundle is cached for the whole class and both overloads. It is reused only
				// when its own locale equals the requested one. A bundle found by fallback reports
				// its own locale (ask for fr_CA, find fr), so it is fetched again on each call.
				bundle = ResourceUtils.getBundle(sBundleName, locale);
				sBundle = bundle;
			}

      return ResourceUtils.getMsgResource(pResourceName, sBundleName, bundle); 
    }
    catch(MissingResourceException exc){
      // Logged to standard error and then rethrown unchanged, so callers still receive the
      // MissingResourceException.
      System.err.println(
      "ERROR: Unable to load resource "+sBundleName+"->"+pResourceName+": "+exc);
  		throw exc;
    }
  }

  /**
   * Obtains the String resource associated with the passed key using the given locale.
   * NOTE: No actual formatting is done.
   * @param pResourceName - The message or error key
   * @param pLocale - Locale for retrieving the appropriate resource
   * @return The message or error String.
   * @exception MissingResourceException Thrown if the bundle cannot be found
   */
  public static String getStringResource(String pResourceName, Locale pLocale)
    throws MissingResourceException {
    try{
			ResourceBundle bundle = sBundle;
			// If we haven't gotten this resource yet or we get a different locale
			if(bundle == null || bundle.getLocale() == null || !bundle.getLocale().equals(pLocale)) {
				// Shares the cached bundle with the one-argument overload; alternating calls with
				// different locales replace it each time.
				bundle = ResourceUtils.getBundle(sBundleName, pLocale);
				sBundle = bundle;
			}

      return ResourceUtils.getMsgResource(pResourceName, sBundleName, bundle); 
    }
    catch(MissingResourceException exc){
      System.err.println(
      "ERROR: Unable to load resource "+sBundleName+"->"+pResourceName+": "+exc);
      throw exc;
    }
  }
  

  /**
   * Given the passed message String and the arguments as an Object[], utilize
   * the standard formatter mechanism with the current default locale for
   * formatting the string so that it has proper substitutions per the
   * format definition in the message string.
   * @param pMessage String format mechanism
   * @param pMessageArgs String format arguments.
   * @return String formatted message
   */
  public static String format(String pMessage, Object[] pMessageArgs){
   
    // A null argument array skips MessageFormat entirely, so quoting is left raw. "it''s" comes
    // back as "it''s" here, but as "it's" once any array, even an empty one, is passed.
    if (pMessageArgs == null)
      return pMessage;

    // MessageFormat.format formats numbers and dates in the JVM default locale, not the user
    // locale used for lookup.
    return MessageFormat.format(pMessage, pMessageArgs);
  }

  /**
   * @see #format(String, Object[])
   */
  public static String format(String pMsg){
    // The cast makes the null an absent argument array rather than one null argument, so the
    // message comes back unformatted.
    return format(pMsg, (Object[])null);
  }

  /**
   * @see #format(String, Object[])
   */
  public static String format(String pMsg, Object pArg){
    // A single null argument becomes {null}, so "{0}" is formatted as "null" instead of being left
    // as is.
    Object[] args = {pArg};
    return format(pMsg, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static String format(String pMsg, Object pArg1, Object pArg2){
    Object[] args = {pArg1, pArg2};
    return format(pMsg, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static String format(String pMsg, Object pArg1, Object pArg2,
                              Object pArg3){
    Object[] args = {pArg1, pArg2, pArg3};
    return format(pMsg, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static String format(String pMsg, Object pArg1, Object pArg2,
                              Object pArg3, Object pArg4){
    Object[] args = {pArg1, pArg2, pArg3, pArg4};
    return format(pMsg, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static String format(String pMsg, Object pArg1, Object pArg2,
                              Object pArg3, Object pArg4, Object pArg5){
    Object[] args = {pArg1, pArg2, pArg3, pArg4, pArg5};
    return format(pMsg, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(String pResourceKey)throws DeploymentException {
    // These methods always throw, but the compiler does not know that. Callers needing a value
    // after the call must still add their own return or throw.
    throw new DeploymentException(sBundleName, pResourceKey,(Object[])null);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(String pResourceKey, Object pArg)
    throws DeploymentException {
    Object[] args = {pArg};
    throw new DeploymentException(sBundleName, pResourceKey,args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(String pResourceKey, Object pArg1, Object pArg2)
    throws DeploymentException {
    Object[] args = {pArg1, pArg2};
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(String pResourceKey, Object pArg1, Object pArg2,
                               Object pArg3)
    throws DeploymentException {
    Object[] args = {pArg1, pArg2, pArg3};
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(String pResourceKey, Object pArg1, Object pArg2,
                               Object pArg3, Object pArg4)
    throws DeploymentException {

    Object[] args = {pArg1, pArg2, pArg3, pArg4};
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(String pResourceKey, Object pArg1, Object pArg2,
                               Object pArg3, Object pArg4, Object pArg5)
    throws DeploymentException {

    Object[] args = {pArg1, pArg2, pArg3, pArg4, pArg5};
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(Throwable pThrowable, String pResourceKey)
    throws DeploymentException {
    throw new DeploymentException(sBundleName, pResourceKey, (Object[])null, pThrowable);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                               Object pArg)
    throws DeploymentException {
    Object[] args = {pArg};
    throw new DeploymentException(sBundleName, pResourceKey, args,
                               pThrowable);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                               Object pArg1, Object pArg2)
    throws DeploymentException {
    Object[] args = {pArg1, pArg2};
    throw new DeploymentException(sBundleName, pResourceKey, args,
                               pThrowable);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                               Object pArg1, Object pArg2, Object pArg3)
    throws DeploymentException {
    Object[] args = {pArg1, pArg2, pArg3};
    throw new DeploymentException(sBundleName, pResourceKey, args,
                               pThrowable);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                               Object pArg1, Object pArg2, Object pArg3,
                               Object pArg4)
    throws DeploymentException {
    Object[] args = {pArg1, pArg2, pArg3, pArg4};
    throw new DeploymentException(sBundleName, pResourceKey, args,
                               pThrowable);
  }

  /**
   * @see #format(String, Object[])
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                               Object pArg1, Object pArg2, Object pArg3,
                               Object pArg4, Object pArg5)
    throws DeploymentException {
    Object[] args = {pArg1, pArg2, pArg3, pArg4, pArg5};
    throw new DeploymentException(sBundleName, pResourceKey, args,
                               pThrowable);
  }

	/**
	 * Resolve the user's locale.
	 * @param pRequest The servlet request.
	 * @param pIsUseRequestLocale If true, retrieve RequestLocale from
	 * request and return its Locale when the locale cannot be found
	 * via LOCALE_PARAM.
	 * @return The locale.
	 */
	public static Locale getUserLocale(DynamoHttpServletRequest pRequest,
																		 boolean pIsUseRequestLocale)
		throws ServletException, IOException
	{
		// Precedence is: a Locale in the "locale" parameter; then a locale name, looked up through
		// RequestLocale's cache; then the request's own locale, only when pIsUseRequestLocale is
		// true; else the JVM default. With the parameter absent and the flag false, the default is
		// returned whatever the request carries.
		Object obj = pRequest.getObjectParameter(LOCALE_PARAM);
		if (obj instanceof Locale) {
			return (Locale) obj;
		} else if (obj instanceof String) {
			return RequestLocale.getCachedLocale((String)obj);
		} else if (pIsUseRequestLocale) {
			RequestLocale reqLocale = pRequest.getRequestLocale();
			// A request without a RequestLocale falls through to the JVM default.
			if (reqLocale != null)
				return reqLocale.getLocale();
		}
		return Locale.getDefault();
	}

}
