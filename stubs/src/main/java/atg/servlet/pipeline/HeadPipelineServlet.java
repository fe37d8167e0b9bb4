// Stand-in for the host platform's head of the request pipeline: every request the web server gets outside
// /nucleus/ comes here (see Nucleus.startHttpServer). It makes the request the thread's Dynamo request, gives it
// its client's session (kept in memory, found by the DYNSESSIONID cookie; its servlet context is the web
// application's), takes the request's user from HTTP basic authentication against the profile repository (login
// and password properties): the user's profile becomes the thread's and the session Profile's data source, its
// personae (user directory) the thread's security user. It passes the request down the pipeline (nextServlet)
// and, when the request ends, runs its post-request processors and clears the thread's user and working context.
package atg.servlet.pipeline;

import atg.repository.RepositoryItem;
import atg.security.ThreadSecurityManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;
import atg.versionmanager.WorkingContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HeadPipelineServlet extends InsertableServletImpl {
  static final String SESSION_COOKIE = "DYNSESSIONID";

  private final Map<String, HttpSession> mSessions = new ConcurrentHashMap<String, HttpSession>();
  private ProfileTools mProfileTools;
  private UserDirectory mUserDirectory;
  private UserDirectoryUserAuthority mUserAuthority;
  private String mProfilePath = "/atg/userprofiling/Profile";

  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pTools) { mProfileTools = pTools; }
  public UserDirectory getUserDirectory() { return mUserDirectory; }
  public void setUserDirectory(UserDirectory pDirectory) { mUserDirectory = pDirectory; }
  public UserDirectoryUserAuthority getUserAuthority() { return mUserAuthority; }
  public void setUserAuthority(UserDirectoryUserAuthority pAuthority) { mUserAuthority = pAuthority; }
  public String getProfilePath() { return mProfilePath; }
  public void setProfilePath(String pPath) { mProfilePath = pPath; }

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
    pRequest.setNucleus(getNucleus());
    pRequest.setSession(session(pRequest, pResponse));
    ServletUtil.startRequest(pRequest, pResponse);
    try {
      if (authenticate(pRequest, pResponse))
        passRequest(pRequest, pResponse);
    }
    finally {
      try {
        ServletUtil.endRequest(pRequest, pResponse);
      }
      finally {
        ServletUtil.setCurrentUserProfile(null);
        ThreadSecurityManager.setThreadUser(null);
        WorkingContext.reset();
      }
    }
  }

  /** The session named by the request's cookie, or a new one (its cookie sent with the response). */
  HttpSession session(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    Cookie[] cookies = pRequest.getCookies();
    for (int i = 0; cookies != null && i < cookies.length; i++) {
      HttpSession session = SESSION_COOKIE.equals(cookies[i].getName()) ? mSessions.get(cookies[i].getValue()) : null;
      if (session != null)
        return session;
    }
    HttpSession session = DynamoHttpServletRequest.createSession(pRequest.getServletContext());
    mSessions.put(session.getId(), session);
    Cookie cookie = new Cookie(SESSION_COOKIE, session.getId());
    cookie.setPath("/");
    pResponse.addCookie(cookie);
    return session;
  }

  /** Logs in the user of the request's basic authentication, if any; false (401 answered) for a wrong login or password. */
  boolean authenticate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException {
    String header = pRequest.getHeader("Authorization");
    if (header == null || !header.startsWith("Basic "))
      return true;
    String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
    RepositoryItem profile = credentials.length == 2 ? mProfileTools.getItem(credentials[0], credentials[1]) : null;
    if (profile == null) {
      pResponse.setHeader("WWW-Authenticate", "Basic realm=\"" + getAbsoluteName() + "\"");
      pResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Wrong login or password");
      return false;
    }
    ServletUtil.setCurrentUserProfile(profile);
    ThreadSecurityManager.setThreadUser(mUserAuthority.createUser(mUserDirectory.findUserByLogin(credentials[0])));
    Object sessionProfile = pRequest.resolveName(mProfilePath);
    if (sessionProfile instanceof Profile)
      ((Profile) sessionProfile).setDataSource(profile);
    if (isLoggingDebug())
      logDebug(pRequest.getRequestURI() + ": user " + credentials[0]);
    return true;
  }
}
