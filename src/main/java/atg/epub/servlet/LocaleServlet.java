package atg.epub.servlet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;

/**
 * A servlet pipeline component that ensures that a valid locale is attached  
 * to the response object.
 *
 * 
 **/

public class LocaleServlet extends InsertableServletImpl {

  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/LocaleServlet.java#3 $$Change: 1174377 $";

  /**
   * Checks that the response has a reasonable locale, and sets it to the US locale if not
   * @param pRequest the current servlet request
   * @param pResponse the current servlet response
   * @exception IOException if an IO error occurs
   * @exception ServletException if a ServletException error occurs
   */
  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws IOException, ServletException 
      {
    // On the off chance the response has no locale or a useless one, set
    // it to US
    
    if(isLoggingDebug())
      logDebug("response locale " + pResponse.getLocale());
    
    // An empty toString means a Locale with no language, country or variant. Such a locale, or a
    // missing one, is replaced by Locale.US; any other locale is left unchanged, and the request
    // is passed on in every case.
    if(pResponse.getLocale() == null || pResponse.getLocale().toString().equals("")) {
      pResponse.setLocale(Locale.US);
      if(isLoggingDebug())
        logDebug("set response locale to " + Locale.US);
    }
    
    // continue processing servlet in pipeline
    passRequest(pRequest, pResponse);  
      }
}
