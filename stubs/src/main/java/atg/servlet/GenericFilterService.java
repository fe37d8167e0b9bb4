// Stand-in for the host platform's GenericFilterService: a component that is a servlet filter; a request
// goes on down the chain when doFilterRequest returns true.
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Casts the request and response to HTTP types and passes them down a non-null chain only when
 * doFilterRequest returns true.
 */
public abstract class GenericFilterService extends GenericService implements Filter {
  private FilterConfig mFilterConfig;

  public abstract boolean doFilterRequest(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                          FilterChain pFilterChain) throws IOException, ServletException;

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
    throws IOException, ServletException {
    if (doFilterRequest((HttpServletRequest) pRequest, (HttpServletResponse) pResponse, pChain) && pChain != null)
      pChain.doFilter(pRequest, pResponse);
  }

  public void init(FilterConfig pConfig) throws ServletException { mFilterConfig = pConfig; }
  public FilterConfig getFilterConfig() { return mFilterConfig; }
  public void destroy() { }
}
