package atg.epub.droplet;

import atg.core.util.StringUtils;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.MimeTyper;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The FileExtensionMimeTyper droplet is used to get the MIME type information for
 * a given file extension.<br>
 * <dl>
 * <dt><b>Parameters:</b></dt>
 * <dd><dl>
 *     <dt>value </dt>
 *     <dd>The extension of the file to be checked for MIME type</dd>
 *   </dl>
 * </dd>
 * <dt><b>Operations</b></dt>
 *   <dd><dl>
 *      <dt>output</dt>
 *      <dd>output with the mimeType, topLevel and subType parameters set</dd>
 *     </dl>
 *   </dd>
 * </dl>
 *
 **/
public class FileExtensionMimeTyper extends DynamoServlet {

	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/droplet/FileExtensionMimeTyper.java#3 $$Change: 1174377 $";
  //-------------------------------------
  //
  // Outgoing Params
  //
  //-------------------------------------
  public static String TOP_LEVEL = "topLevel";
  public static String SUB_TYPE = "subType";
  public static String MIME_TYPE = "mimeType";

  //-------------------------------------
  //
  // IO Params
  //
  //-------------------------------------
  public static final ParameterName OUTPUT
    = ParameterName.getParameterName("output");
  public static final ParameterName VALUE
    = ParameterName.getParameterName("value");

  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------
  
  // The mime typer
  private MimeTyper mMimeTyper;

  //---------------------------------------
  /**
   * @param pMimeTyper a <code>MimeTyper</code> value
   */
  public void setMimeTyper (MimeTyper pMimeTyper) {
    mMimeTyper = pMimeTyper;
  }

  //---------------------------------------
  /**
   * @return a <code>MimeTyper</code> value
   */
  public MimeTyper getMimeTyper() {
    return mMimeTyper;
  }


  //-------------------------------------
  //
  // Implementation
  //
  //-------------------------------------
  //-------------------------------------
  // service
  //-------------------------------------

  /**
   * Sets parameters in the request corresponding to the mime type detmermined
   * from the input file extension
   * @param pRequest DynamoHttpServletRequest
   * @param pResponse DynamoHttpServletResponse
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   */
  public void service (DynamoHttpServletRequest pRequest,
		       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String value = pRequest.getParameter(VALUE);
    if(isLoggingDebug()) 
      logDebug("value=" + value);
    // Without a value parameter none of the three output parameters is set, but output is still
    // rendered below.
    if(value != null) {
      // A MimeTyper must be configured; with none set this call throws a NullPointerException for
      // any non-null value.
      String mimeType = getMimeTyper().getMimeType(value);
      if(isLoggingDebug())
			logDebug("mimeType=" + mimeType);
      String topLevel = null;
      String subType = null;
      // An empty or missing MIME type leaves topLevel and subType null while mimeType is still set
      // as returned.
      if(!StringUtils.isEmpty(mimeType)) {
	// Splits at the first slash. Example: "image/png" gives topLevel "image" and subType "png". A
	// type with no slash leaves both null.
	int slash = mimeType.indexOf("/");
	if(slash != -1) {
	  topLevel = mimeType.substring(0, slash);
	  subType = mimeType.substring(slash+1);
	}
      }
      if(isLoggingDebug()) 
			logDebug("topLevel=" + topLevel +
	       " subType=" + subType);
      pRequest.setParameter(MIME_TYPE, mimeType);
      pRequest.setParameter(TOP_LEVEL, topLevel);
      pRequest.setParameter(SUB_TYPE, subType);
    }
    // Rendered on every request, whether or not the type could be found or split.
    pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
  }
}
