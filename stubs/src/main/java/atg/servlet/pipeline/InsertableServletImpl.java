// Stand-in for the host platform's InsertableServletImpl: a servlet of the request pipeline that serves a
// request and passes it on to the next servlet (nextServlet). A servlet whose request filter (filter) does not
// accept a request is skipped: the request goes to the servlet after it.
package atg.servlet.pipeline;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class InsertableServletImpl extends GenericService implements Servlet {
  private Servlet mNextServlet;
  private ServletConfig mServletConfig;
  private atg.servlet.DynamoHttpServletRequestFilter mFilter;

  public void setFilter(atg.servlet.DynamoHttpServletRequestFilter pFilter) { mFilter = pFilter; }
  public atg.servlet.DynamoHttpServletRequestFilter getFilter() { return mFilter; }

  public void setNextServlet(Servlet pNextServlet) { mNextServlet = pNextServlet; }
  public Servlet getNextServlet() { return mNextServlet; }

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
    passRequest(pRequest, pResponse);
  }

  public void service(ServletRequest pRequest, ServletResponse pResponse) throws ServletException, IOException {
    DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(pRequest);
    service(request, ServletUtil.getDynamoResponse(request, pResponse));
  }

  /** Hands the request to the next servlet of the pipeline, if any. */
  public void passRequest(ServletRequest pRequest, ServletResponse pResponse) throws IOException, ServletException {
    Servlet next = mNextServlet;
    while (next instanceof InsertableServletImpl && ((InsertableServletImpl) next).mFilter != null
           && pRequest instanceof DynamoHttpServletRequest
           && !((InsertableServletImpl) next).mFilter.accept((DynamoHttpServletRequest) pRequest))
      next = ((InsertableServletImpl) next).mNextServlet;
    if (next instanceof InsertableServletImpl && pRequest instanceof DynamoHttpServletRequest
        && pResponse instanceof DynamoHttpServletResponse)
      ((InsertableServletImpl) next).service((DynamoHttpServletRequest) pRequest, (DynamoHttpServletResponse) pResponse);
    else if (next != null)
      next.service(pRequest, pResponse);
  }

  public void init(ServletConfig pConfig) throws ServletException { mServletConfig = pConfig; }
  public ServletConfig getServletConfig() { return mServletConfig; }
  public String getServletInfo() { return getAbsoluteName(); }
  public void destroy() { }
}
