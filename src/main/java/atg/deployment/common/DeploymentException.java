/*
 * Carries a deployment error whose text may come from a resource bundle. The constructors that
 * take a bundle name, key and parameters build the exception message at once through
 * createServerMessage. They use the current request user's locale, or else the JVM default, and
 * keep the three values so that createUserMessage can format the same message again later in
 * another locale. The other constructors pass the message and cause straight to the superclass and
 * leave the resource fields null, so createUserMessage returns null for them. An error code can be
 * attached separately.
 */
package atg.deployment.common;

import atg.core.exception.ContainerException;
import atg.core.util.ResourceUtils;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  This class provides an exception specific to deployment.
 *  DeploymentException may be used to convey specific information
 *  about a particular deployment error condition.  A resource bundle
 *  name, key and parameters may optionally be passed in; the message
 *  is then formatted in the locale of the current user request, if
 *  there is one, or in the default locale.
 */
public 
class DeploymentException 
  extends ContainerException 
{
  
  // -------------------------------------------------------------------------
  // CONSTANTS
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/common/DeploymentException.java#3 $$Change: 1174377 $";
  //-------------------------------------
  // MEMBERS
  //-------------------------------------

  String mErrorCode;
  /**
   * Set only by the resource constructors; a null bundle name makes both message builders return
   * null.
   */
  String mResourceBundleName;
  String mResourceKey;
  Object [] mResourceParameters;
    
  //-------------------------------------
  // CONSTRUCTORS
  //-------------------------------------

  public DeploymentException () {
  } // DeploymentException()

  public DeploymentException (String pMessage) {
    super(pMessage);
  } // DeploymentException(String)
 
  public DeploymentException (String pResourceBundleName,
                              String pResourceKey,
                              Object [] pResourceParameters) {
    // The superclass message is fixed here, in whatever locale is current at construction;
    // createUserMessage can later render the same key in a different locale.
    super(createServerMessage(pResourceBundleName, pResourceKey, pResourceParameters));
    mResourceBundleName = pResourceBundleName;
    mResourceKey = pResourceKey;
    mResourceParameters = pResourceParameters;
  }
  
  public DeploymentException (Throwable pException) {
    super (pException);
  } // DeploymentException(Throwable)

  
  public DeploymentException (String pMessage, Throwable pException) {
    super (pMessage, pException);  
  }
  
  public DeploymentException (String pResourceBundleName,
                              String pResourceKey,
                              Object [] pResourceParameters,
                              Throwable pException) {
    super(createServerMessage(pResourceBundleName, pResourceKey, pResourceParameters), pException);
    mResourceBundleName = pResourceBundleName;
    mResourceKey = pResourceKey;
    mResourceParameters = pResourceParameters;
  }
  
  /**
   * No constructor sets the error code, so it stays null unless this is called.
   */
  public void setErrorCode (String pErrorCode) {
    mErrorCode = pErrorCode;
  } // setErrorCode(String)


  public String getErrorCode () {
    return (mErrorCode);
  } // getErrorCode()

  public String getResourceBundleName () {
    return mResourceBundleName;
  }

  public String getResourceKey () {
    return mResourceKey;
  }

  public Object [] getResourceParameters () {
    return mResourceParameters;
  }

  /**
   * Uses the locale of the user on the current servlet request when one exists, otherwise the
   * default locale, then delegates to the locale-specific overload.
   */
  public String createUserMessage() {
    ServletUtil.getCurrentRequest();
    Locale locale = Locale.getDefault();
    if (ServletUtil.getCurrentRequest() != null) {
      locale = ServletUtil.getUserLocale(ServletUtil.getCurrentRequest());
    }
    return createUserMessage(locale);
  } // createUserMessage()
 
  public String createUserMessage(Locale pLocale) {
    if (getResourceBundleName() == null) {
      return null;
    }
  
    ResourceBundle bundle = ResourceUtils.getBundle(getResourceBundleName(),
                                                    pLocale);
    String msg = ResourceUtils.getMsgResource(getResourceKey(),
                                            getResourceBundleName(),
                                            bundle);
    String formattedMessage = msg;
    // Without parameters the raw bundle text is returned unformatted, so "Failed {0}" stays
    // literal; with parameters {"x"} it becomes "Failed x".
    if (getResourceParameters() != null) {
      formattedMessage = MessageFormat.format(msg, getResourceParameters());
    }
    return formattedMessage;
  } // createUserMessage(Locale)
 
  static String createServerMessage (String pResourceBundleName,
                                     String pResourceKey,
                                     Object [] pResourceParameters) {
    // With no bundle there is no resource message, so the superclass receives a null message.
    if (pResourceBundleName == null) return null;
  
    Locale locale = Locale.getDefault();
    if (ServletUtil.getCurrentRequest() != null) {
      locale = ServletUtil.getUserLocale(ServletUtil.getCurrentRequest());
    }
    
    ResourceBundle bundle = ResourceUtils.getBundle(pResourceBundleName,
                                                    locale);
    String msg = ResourceUtils.getMsgResource(pResourceKey,
                                            pResourceBundleName,
                                            bundle);
    // Unlike createUserMessage, this always runs MessageFormat, whether or not parameters were
    // given.
    return MessageFormat.format(msg, pResourceParameters);
  }

} // DeploymentException
