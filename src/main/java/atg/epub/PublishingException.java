/*
 * Defines a checked exception for the publishing framework whose message comes either from a plain
 * string or from a resource-bundle key filled in with MessageFormat parameters. The bundle-based
 * constructors format the message once, in the current request's locale. They also keep the bundle
 * name, key and parameters so that createUserMessage can render the text again later in another
 * locale. An error code can be carried alongside, but only its setter assigns it.
 */
package atg.epub;

import atg.core.util.ResourceUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class defines publishing exceptions.
 * Messages may be built from a resource bundle, a resource key
 * and optional format parameters.
 *
 */

public class PublishingException extends Exception {
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
	"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/PublishingException.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // property ErrorCode
    //-------------------------------------
    private String mErrorCode = null; 

    public void setErrorCode(String pErrorCode) {
	mErrorCode = pErrorCode;
    }// setErrorCode()

    public String getErrorCode() {
	return mErrorCode;
    }// getErrorCode()

    //-------------------------------------
    // property ResourceBundleName
    //-------------------------------------
    private String mResourceBundleName = null;

    public String getResourceBundleName() {
	return mResourceBundleName;
    } // getResourceBundleName

    //-------------------------------------
    // property ResourceKey
    //-------------------------------------
    private String mResourceKey = null;

    public String getResourceKey() {
	return mResourceKey;
    } // getResourceKey

    //-------------------------------------
    // property ResourceParameters
    //-------------------------------------
    private Object[] mResourceParameters = null;

    public Object[] getResourceParameters() {
	return mResourceParameters;
    } // getResourceParameters

    //-------------------------------------
    // Constructors
    //-------------------------------------
    public PublishingException () {
        super();
    }// Constructor

    public PublishingException (String pStr) {
        super(pStr);
    }// Constructor

    public PublishingException (Throwable pSourceException) {
	super(pSourceException);
    }// Constructor

    public PublishingException (String pStr, Throwable pSourceException) {
	super(pStr, pSourceException);
    }// Constructor

    public PublishingException (String pResourceBundleName, String pResourceKey,
				Object[] pResourceParameters) {
	// The message is fixed at construction in the request's locale. getMessage keeps that wording
	// even when createUserMessage later renders another locale.
	super(createMessage(pResourceBundleName, pResourceKey, pResourceParameters));
	mResourceBundleName = pResourceBundleName;
	mResourceKey = pResourceKey;
	mResourceParameters = pResourceParameters;
    } // Constructor

    public PublishingException (String pResourceBundleName, String pResourceKey,
				Object[] pResourceParameters,
				Throwable pSourceException) {
	super(createMessage(pResourceBundleName, pResourceKey, pResourceParameters),
	      pSourceException);
	mResourceBundleName = pResourceBundleName;
	mResourceKey = pResourceKey;
	mResourceParameters = pResourceParameters;
    } // Constructor
    
    //-------------------------------------
    // Utility Functions
    //-------------------------------------
    protected static String createMessage (String pResourceBundleName, String pResourceKey, 
					   Object[] pResourceParameters) {
	// Find the locale
	DynamoHttpServletRequest request = ServletUtil.getCurrentRequest ();
	Locale locale = null;
	RequestLocale reqLocale;

	// The locale is chosen in this order: first the RequestLocale's locale, then the servlet
	// request's own locale. With no current request it stays null and is passed on to
	// ResourceUtils.getBundle as is.
	if (request != null) {
	    reqLocale = request.getRequestLocale ();
	    if (reqLocale != null)
		locale = reqLocale.getLocale ();
	    if (locale == null)
		locale = request.getLocale ();
	} // if
	// MessageFormat fills {n} placeholders from the parameter array. With a null array, or too few
	// elements, the placeholder text such as {0} stays in the message. A single quote starts
	// quoted text, so an apostrophe must be written twice.
	ResourceBundle bundle =
	    ResourceUtils.getBundle (pResourceBundleName, locale);

	// Get base message from bundle
	String msg =
	    ResourceUtils.getMsgResource (pResourceKey, pResourceBundleName, bundle);
	
	// Format the message with any substitutions
	return MessageFormat.format (msg, pResourceParameters);
    } // createMessage

    //-------------------------------------
    public String createUserMessage () {
	ServletUtil.getCurrentRequest ();
	// The JVM default locale is used when no request is being served on this thread.
	Locale locale = Locale.getDefault ();
	if (ServletUtil.getCurrentRequest () != null)
	    locale = ServletUtil.getUserLocale (ServletUtil.getCurrentRequest ());
	return createUserMessage (locale);
    } // createUserMessage()

    //-------------------------------------
    public String createUserMessage (Locale pLocale) {
	// Exceptions built from a plain string or a cause have no bundle name, so they return null
	// here rather than a localized message.
	if (getResourceBundleName () == null)
	    return null;

	ResourceBundle bundle =
	    ResourceUtils.getBundle (getResourceBundleName (), pLocale);

	// Get base message from bundle
	String msg =
	    ResourceUtils.getMsgResource (getResourceKey (), getResourceBundleName (), bundle);
	
	// Format the message with any substitutions
	return MessageFormat.format (msg, getResourceParameters ());
    } // createUserMessage

}
