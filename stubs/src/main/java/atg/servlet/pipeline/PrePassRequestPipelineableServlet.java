// Stand-in for the host platform's PrePassRequestPipelineableServlet: a pipeline servlet whose work can run
// before the request is passed on, with a named post-request processor undoing it.
package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import javax.servlet.ServletException;

public interface PrePassRequestPipelineableServlet {
  public void prePassRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
                             String pPostRequestProcessorName) throws IOException, ServletException;
}
