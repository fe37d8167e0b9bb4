// Stand-in for the host platform's ServletUtil: the thread's current request, response and user profile,
// the user's locale, and the Dynamo request/response over a plain servlet request.
package atg.servlet;

import atg.repository.RepositoryItem;

import java.util.Locale;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletUtil {

  private static final ThreadLocal<DynamoHttpServletRequest> sRequest = new ThreadLocal<DynamoHttpServletRequest>();
  private static final ThreadLocal<DynamoHttpServletResponse> sResponse = new ThreadLocal<DynamoHttpServletResponse>();
  private static final ThreadLocal<RepositoryItem> sUser = new ThreadLocal<RepositoryItem>();

  public static DynamoHttpServletRequest getCurrentRequest() { return sRequest.get(); }
  public static DynamoHttpServletRequest setCurrentRequest(DynamoHttpServletRequest pRequest) {
    DynamoHttpServletRequest old = sRequest.get();
    if (pRequest == null) sRequest.remove(); else sRequest.set(pRequest);
    return old;
  }

  public static DynamoHttpServletResponse getCurrentResponse() { return sResponse.get(); }
  public static DynamoHttpServletResponse setCurrentResponse(DynamoHttpServletResponse pResponse) {
    DynamoHttpServletResponse old = sResponse.get();
    if (pResponse == null) sResponse.remove(); else sResponse.set(pResponse);
    return old;
  }

  /** The profile of the user this thread works for (the logged-in user of the request). */
  public static RepositoryItem getCurrentUserProfile() { return sUser.get(); }
  public static RepositoryItem setCurrentUserProfile(RepositoryItem pProfile) {
    RepositoryItem old = sUser.get();
    if (pProfile == null) sUser.remove(); else sUser.set(pProfile);
    return old;
  }

  /** The locale of the current request's user, or the default locale outside a request. */
  public static Locale getUserLocale() {
    return getUserLocale(getCurrentRequest());
  }

  public static Locale getUserLocale(HttpServletRequest pRequest) {
    if (pRequest == null)
      return Locale.getDefault();
    DynamoHttpServletRequest request = getDynamoRequest(pRequest);
    RequestLocale locale = request.getRequestLocale();
    return locale != null && locale.getLocale() != null ? locale.getLocale() : Locale.getDefault();
  }

  /** The Dynamo request over a servlet request: itself, the one it carries, or the thread's current one. */
  public static DynamoHttpServletRequest getDynamoRequest(ServletRequest pRequest) {
    if (pRequest instanceof DynamoHttpServletRequest)
      return (DynamoHttpServletRequest) pRequest;
    if (pRequest == null)
      return getCurrentRequest();
    Object attr = pRequest.getAttribute(DynamoHttpServletRequest.REQUEST_ATTRIBUTE);
    if (attr instanceof DynamoHttpServletRequest)
      return (DynamoHttpServletRequest) attr;
    DynamoHttpServletRequest current = getCurrentRequest();
    if (current != null && current.getRequest() == pRequest)
      return current;
    return new DynamoHttpServletRequest((HttpServletRequest) pRequest);
  }

  public static DynamoHttpServletResponse getDynamoResponse(ServletRequest pRequest, ServletResponse pResponse) {
    if (pResponse instanceof DynamoHttpServletResponse)
      return (DynamoHttpServletResponse) pResponse;
    DynamoHttpServletRequest request = getDynamoRequest(pRequest);
    if (request != null && request.getResponse() != null
        && (pResponse == null || request.getResponse().getResponse() == pResponse))
      return request.getResponse();
    if (pResponse == null)
      return getCurrentResponse();
    DynamoHttpServletResponse response = new DynamoHttpServletResponse((HttpServletResponse) pResponse);
    if (request != null) {
      request.setResponse(response);
      response.setRequest(request);
    }
    return response;
  }

  public static String getCurrentContextPath(HttpServletRequest pRequest) {
    return pRequest == null ? null : pRequest.getContextPath();
  }

  /** Registers a processor that runs when the request ends (see DynamoHttpServletRequest.runPostRequestProcessors). */
  public static void addPostRequestProcessor(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
                                             PostRequestProcessor pProcessor, String pName) {
    pRequest.addPostRequestProcessor(pName, pProcessor);
  }

  /** Starts a request made by hand on this thread: the request and response know each other and are current. */
  public static void startRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    pRequest.setResponse(pResponse);
    pResponse.setRequest(pRequest);
    setCurrentRequest(pRequest);
    setCurrentResponse(pResponse);
  }

  /** Ends the thread's request: runs its post-request processors and clears the current request. */
  public static void endRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws javax.servlet.ServletException, java.io.IOException {
    try {
      pRequest.runPostRequestProcessors(pResponse);
    }
    finally {
      setCurrentRequest(null);
      setCurrentResponse(null);
    }
  }
}
