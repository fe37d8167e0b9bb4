// Stand-in for the host platform's hand-over from the request pipeline to a web application's servlet filter:
// runs the filter (servletFilter) on the request; when the filter lets it go on down its chain, the request
// passes to the next servlet of the pipeline.
package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class FilterPipelineServlet extends InsertableServletImpl {
  private Filter mServletFilter;

  public Filter getServletFilter() { return mServletFilter; }
  public void setServletFilter(Filter pFilter) { mServletFilter = pFilter; }

  public void service(final DynamoHttpServletRequest pRequest, final DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
    mServletFilter.doFilter(pRequest, pResponse, new FilterChain() {
        public void doFilter(ServletRequest pReq, ServletResponse pResp) throws IOException, ServletException {
          passRequest(pRequest, pResponse);
        }
      });
  }
}
