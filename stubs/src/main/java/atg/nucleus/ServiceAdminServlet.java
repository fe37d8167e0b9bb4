// Stand-in for the host platform's ServiceAdminServlet: the admin page of a component. It writes the
// page frame, lets printAdmin write the body, and by default lists the component's properties
// (an array's elements as a list's); a folder's page (no component) links the components and folders under it.
package atg.nucleus;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceAdminServlet extends HttpServlet {
  protected Object mService;
  protected Nucleus mNucleus;

  public ServiceAdminServlet(Object pService, Nucleus pNucleus) {
    mService = pService;
    mNucleus = pNucleus;
  }

  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException {
    pResponse.setContentType("text/html; charset=UTF-8");
    ServletOutputStream out = pResponse.getOutputStream();
    out.println("<html><head><title>" + escape(pRequest.getPathInfo()) + "</title></head><body>");
    out.println("<h1>" + pathLinks(pRequest.getPathInfo(), pRequest) + "</h1>");
    printAdmin(pRequest, pResponse, out);
    out.println("</body></html>");
  }

  /** Writes the body of the page: by default the component's class and readable properties, or a folder's listing. */
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException {
    if (mService == null) {
      String folder = formatServiceName(pRequest.getPathInfo(), pRequest).replaceFirst("([^/])$", "$1/");
      for (String name : mNucleus.listFolder(pRequest.getPathInfo() == null ? "/" : pRequest.getPathInfo()))
        pOut.println("<a href=\"" + escape(folder + name.replaceFirst("/$", "")) + "\">" + escape(name) + "</a><br>");
      return;
    }
    pOut.println("<p>Class " + escape(mService.getClass().getName()) + "</p>");
    pOut.println("<table border=1><tr><th>Property</th><th>Value</th></tr>");
    try {
      for (PropertyDescriptor desc : java.beans.Introspector.getBeanInfo(mService.getClass()).getPropertyDescriptors()) {
        if (desc.getReadMethod() == null || desc.getName().equals("class"))
          continue;
        Object value;
        try {
          value = desc.getReadMethod().invoke(mService);
        }
        catch (Exception exc) {
          value = exc.getCause() != null ? exc.getCause() : exc;
        }
        if (value != null && value.getClass().isArray()) {
          java.util.List<Object> elements = new java.util.ArrayList<>();
          for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++)
            elements.add(java.lang.reflect.Array.get(value, i));
          value = elements;
        }
        pOut.println("<tr><td>" + desc.getName() + "</td><td>" + escape(String.valueOf(value)) + "</td></tr>");
      }
    }
    catch (java.beans.IntrospectionException exc) {
      throw new ServletException(exc);
    }
    pOut.println("</table>");
  }

  /** The URL of this component's page (pages post their forms back to it). */
  protected String formatServiceName(String pPathInfo, HttpServletRequest pRequest) {
    return pRequest.getContextPath() + pRequest.getServletPath() + (pPathInfo == null ? "/" : pPathInfo);
  }

  /** The component path as links to each of its folders. */
  private String pathLinks(String pPathInfo, HttpServletRequest pRequest) {
    String path = pPathInfo == null ? "/" : pPathInfo;
    StringBuilder html = new StringBuilder();
    String base = pRequest.getContextPath() + pRequest.getServletPath();
    int start = 0;
    for (int slash = path.indexOf('/', 1); start < path.length(); slash = path.indexOf('/', slash + 1)) {
      int end = slash < 0 ? path.length() : slash;
      html.append("/<a href=\"").append(base).append(path, 0, end).append("\">")
        .append(escape(path.substring(start + 1, end))).append("</a>");
      start = end;
      if (slash < 0)
        break;
    }
    return html.toString();
  }

  protected static String escape(String pText) {
    if (pText == null)
      return "";
    return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
