package atg.epub.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A publishing filter that sets the project context for each request
 * through its VersioningLayerTools.
 */
public class ProjectFilter
  extends PublishingFilterService
{

  //---------------------------------------------
  // constants
  //---------------------------------------------

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ProjectFilter.java#3 $$Change: 1174377 $";

  //---------------------------------------------
  // member variables
  //---------------------------------------------

  //---------------------------------------------
  /**
   * The VersioningLayerTools bean used to set the project context.
   *
   * @beaninfo description: A VersioningLayerTools object
   */
  private VersioningLayerTools mVersioningLayerTools = null;
  /**
   * Must be set before any request is filtered. doFilterRequest uses it directly.
   */
  public void setVersioningLayerTools(VersioningLayerTools pVersioningLayerTools) { mVersioningLayerTools = pVersioningLayerTools; }
  public VersioningLayerTools getVersioningLayerTools() { return mVersioningLayerTools; }

  //---------------------------------------------
  // overridden filter method
  //---------------------------------------------
  @Override
  public boolean doFilterRequest(HttpServletRequest pServletRequest,
				 HttpServletResponse pServletResponse,
				 FilterChain pFilterChain)
    throws IOException, ServletException 
  {
    // Set the project context for this request
    mVersioningLayerTools.setProjectContext(pServletRequest, pServletResponse);

    // Every request passing through this filter gets its project context set before this returns.
    // The method always returns true.
    return true;
  }

}
