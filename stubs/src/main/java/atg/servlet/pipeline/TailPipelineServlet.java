// Stand-in for the host platform's end of the request pipeline, where the web application's pages take over:
// there are no pages here, so it answers a plain not-found page naming the path, the development line the
// request ran in (the thread's working context) and the request's user.
package atg.servlet.pipeline;

import atg.security.ThreadSecurityManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class TailPipelineServlet extends InsertableServletImpl {
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    String message = "No page serves " + pRequest.getRequestURI() + "; development line: "
      + (line == null ? "main" : line.getName()) + "; user: " + ThreadSecurityManager.currentUser();
    if (isLoggingInfo())
      logInfo(message);
    pResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
    pResponse.setContentType("text/plain; charset=UTF-8");
    pResponse.getWriter().println(message);
  }
}
