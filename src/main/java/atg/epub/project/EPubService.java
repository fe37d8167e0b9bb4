package atg.epub.project;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base class for the publishing services.  On start it binds itself
 * to its named property on EPubServices, and it offers convenience
 * methods to look up strings in its resource bundle.
 */
public class EPubService extends GenericService
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/EPubService.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * This is the name of the property on EPubServices that this
   * service is located under.  When the service is started,
   * it will be bound to this property.
   **/
  private String mServiceName = null;
  public String getServiceName() { return mServiceName; }
  public void setServiceName(String pServiceName) {mServiceName = pServiceName;}

  /**
   * This is the LangLicense resource bundle that is used by the service
   **/
  private String mResource = null;
  public String getResource() { return mResource; }

  /**
   * Setting the resource name also loads the bundle right away for the licensed default locale. A
   * missing bundle therefore fails here with ResourceBundle's MissingResourceException.
   */
  public void setResource(String pResource)
  { mResource = pResource;
    setResourceBundle(ResourceBundle.getBundle(mResource, LangLicense.getLicensedDefault())); }

  private ResourceBundle mResourceBundle = null;
  public ResourceBundle getResourceBundle() { return mResourceBundle; }

  void setResourceBundle(ResourceBundle pResourceBundle)
  { mResourceBundle = pResourceBundle; }

  public void doStartService()
              throws ServiceException
  {
    try
    {
      // Binds this service to the EPubServices property named by serviceName. getServices throws
      // if EPubServices has not finished starting, and that exception is not caught here, so this
      // service must start after EPubServices.
      DynamicBeans.setPropertyValue( EPubServices.getServices(),
                                     getServiceName(), this );
    }
    catch( PropertyNotFoundException exc )
    {
      // An unknown property name is only logged; the service still starts, unbound.
      if( isLoggingError() )
        logError( exc );
    }
  }

  //-------------------------------------
  /**
   * Sets this service's property on EPubServices to null.
   * @exception atg.nucleus.ServiceException if an error occurs
   **/
  public void doStopService() throws ServiceException
  {
    try
    {
      // The property is cleared through getServices, which throws if EPubServices has already
      // stopped.
      DynamicBeans.setPropertyValue( EPubServices.getServices(), getServiceName(), null );
    }
    catch( PropertyNotFoundException exc )
    {
      if( isLoggingError() )
        logError( exc );
    }
  }

  /**
   * A convenience method to get a string from the resource
   * message bundle.
   *
   * @param pResourceString The name of the string in the bundle.
   * @return A String corresponding to pResourceString.
   */
  protected String getResource( String pResourceString) {

    // Uses whichever bundle is current, which may have been switched by a call that passed a
    // locale.
    return ResourceUtils.getUserMsgResource(pResourceString,mResource,mResourceBundle);

  }// end getResource(String)

  /**
   * A convenience method to internationalize DynamicBeans messages.  This 
   * is needed because we cannot guarantee the same locale for the same 
   * users across different requests.  Applying the locale to the message
   * bundle before attempting to return a string can help circumvent this
   * issue.
   *
   * @param pResourceString The name of the string in the bundle.
   * @param pLocale The locale in which to return the string
   * @return A String corresponding to pResourceString.
   */
  protected String getResource( String pResourceString, Locale pLocale ) {

      // The shared bundle is replaced when the locale differs. Later calls without a locale then
      // use the last locale requested.
      ResourceBundle bundle = mResourceBundle;
      if( bundle == null || !bundle.getLocale().equals(pLocale) )
        mResourceBundle= bundle= ResourceUtils.getBundle(mResource,pLocale);

      return ResourceUtils.getUserMsgResource(pResourceString,mResource,bundle);

  }// end getResource(String,Locale)

  /**
   * A convenience method to get a string from the resource
   * message bundle.
   *
   * @param pResourceString The name of the string in the bundle.
   * @param pMsgArgs An array of items that will replace tokens in pResourceString
   * @return A String corresponding to pResourceString.
   */
  protected String getResource( String pResourceString, String[] pMsgArgs) {

    return ResourceUtils.getUserMsgResource(pResourceString,mResource,mResourceBundle,pMsgArgs);

  }// end getResource(String,String[])

  /**
   * A convenience method to internationalize DynamicBeans messages.  This 
   * is needed because we cannot guarantee the same locale for the same 
   * users across different requests.  Applying the locale to the message
   * bundle before attempting to return a string can help circumvent this
   * issue.
   *
   * @param pResourceString The name of the string in the bundle.
   * @param pLocale The locale in which to return the string
   * @param pMsgArgs An array of items that will replace tokens in pResourceString
   * @return A String corresponding to pResourceString.
   */
  protected String getResource( String pResourceString, Locale pLocale, String[] pMsgArgs ) {

      // Same locale switch as the two-argument form, with pMsgArgs filled into the message.
      ResourceBundle bundle = mResourceBundle;
      if( bundle == null || !bundle.getLocale().equals(pLocale) )
        mResourceBundle= bundle= ResourceUtils.getBundle(mResource,pLocale);

      return ResourceUtils.getUserMsgResource(pResourceString,mResource,bundle,pMsgArgs);

  }// end getResource(String,Locale,String[])

}
