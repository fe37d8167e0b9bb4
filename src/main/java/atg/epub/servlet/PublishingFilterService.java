package atg.epub.servlet;

import atg.core.util.ResourceUtils;
import atg.servlet.GenericFilterService;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Any publishing filters should subclass this class.
 */

abstract class PublishingFilterService extends GenericFilterService
{

  //----------------------------------------
  /** Class version string. **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/PublishingFilterService.java#3 $" + "$Change: 1174377 $";
  
  //-------------------------------------
  // Constants
  
  /** Resource bundle name for error message strings */
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.servlet.FilterResources";

  /** Resource bundle for error message strings */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  //-------------------------------------

  /**
   * Any publishing filter should subclass this method to implement the contract of
   * doFilterRequest
   *
   * @return true if the next filter in the filter chain should be invoked, otherwise false.
   */
  public abstract boolean doFilterRequest (HttpServletRequest pRequest,
					   HttpServletResponse pResponse,
					   FilterChain pFilterChain)
    throws IOException,ServletException;
  
  //---------------------------------------------------------------------  
  /**
   * Return the locale-specific String for the resource with the given name.
   * This is a convenience method that simply delegates to 
   * getMsgResource(name, RESOURCE_BUNDLE_NAME, sResourceBundle)
   */
  protected String getResource(String name) {
    // The bundle is loaded once, when the class initializes, and every subclass shares it.
    // getBundle uses the default locale, and a missing bundle makes class initialization fail
    // rather than this call.
    return ResourceUtils.getMsgResource(name,RESOURCE_BUNDLE_NAME, sResourceBundle);
  }

  /**
   * Return the locale-specific formatted String for the resource with the given name.
   * Format substitutions are made with params.
   * This is a convenience method that simply delegates to 
   * getMsgResource(name,RESOURCE_BUNDLE_NAME, sResourceBundle,params)
   */
  protected String getResource(String name, Object params[]) {
    // This is the same lookup as above, with params passed along as the format arguments for the
    // named message.
    return ResourceUtils.getMsgResource(name,RESOURCE_BUNDLE_NAME, sResourceBundle, params);
  } 
  
  
}
