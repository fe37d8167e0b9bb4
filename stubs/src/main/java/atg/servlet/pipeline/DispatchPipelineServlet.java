// Stand-in for the host platform's pages of a web application as seen from the request pipeline: a request
// whose URI lies under contextPath is served by servlet, with the request attributes of attributes set and the
// request's path within the web application, prefixed with pathPrefix, in the attribute pathAttribute (as a
// page that includes the servlet would set them); other requests pass on down the pipeline.
package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import javax.servlet.Servlet;
import javax.servlet.ServletException;

public class DispatchPipelineServlet extends InsertableServletImpl {
  private String mContextPath;
  private Servlet mServlet;
  private Map mAttributes;
  private String mPathAttribute;
  private String mPathPrefix = "";

  public String getContextPath() { return mContextPath; }
  public void setContextPath(String pPath) { mContextPath = pPath; }
  public Servlet getServlet() { return mServlet; }
  public void setServlet(Servlet pServlet) { mServlet = pServlet; }
  public Map getAttributes() { return mAttributes; }
  public void setAttributes(Map pAttributes) { mAttributes = pAttributes; }
  public String getPathAttribute() { return mPathAttribute; }
  public void setPathAttribute(String pName) { mPathAttribute = pName; }
  public String getPathPrefix() { return mPathPrefix; }
  public void setPathPrefix(String pPrefix) { mPathPrefix = pPrefix; }

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
    String uri = pRequest.getRequestURI();
    if (uri == null || !(uri.equals(mContextPath) || uri.startsWith(mContextPath + "/"))) {
      passRequest(pRequest, pResponse);
      return;
    }
    if (mAttributes != null)
      for (Iterator i = mAttributes.entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        pRequest.setAttribute((String) entry.getKey(), entry.getValue());
      }
    if (mPathAttribute != null)
      pRequest.setAttribute(mPathAttribute, mPathPrefix + uri.substring(mContextPath.length()));
    mServlet.service(pRequest, pResponse);
  }
}
