// Stand-in for the host platform's DynamoServlet: a component servlet (droplet) serving Dynamo requests.
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class DynamoServlet extends GenericService implements Servlet {
  private ServletConfig mServletConfig;

  /** Serves a Dynamo request; a droplet sets parameters and services its open parameters here. */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  public void service(ServletRequest pRequest, ServletResponse pResponse) throws ServletException, IOException {
    DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(pRequest);
    service(request, ServletUtil.getDynamoResponse(request, pResponse));
  }

  public void init(ServletConfig pConfig) throws ServletException { mServletConfig = pConfig; }
  public ServletConfig getServletConfig() { return mServletConfig; }
  public String getServletInfo() { return getAbsoluteName(); }
  public void destroy() { }
}
