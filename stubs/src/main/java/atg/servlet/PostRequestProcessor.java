// Stand-in for the host platform's PostRequestProcessor: work run when a request ends.
package atg.servlet;

import java.io.IOException;
import javax.servlet.ServletException;

public interface PostRequestProcessor {
  public void afterRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
