// Stand-in for the host platform's DynamoHttpServletRequest: wraps a servlet request (or an empty one for a
// request made by hand) and keeps the request's query parameters, the parameters set by droplets, its
// attributes, the open parameters serviced for the page, the request locale and the session's components.
package atg.servlet;

import atg.nucleus.Nucleus;
import atg.nucleus.naming.ParameterName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class DynamoHttpServletRequest extends HttpServletRequestWrapper {

  /** The attribute under which a wrapped servlet request finds its Dynamo request. */
  public static final String REQUEST_ATTRIBUTE = "atg.servlet.request";
  static final String SESSION_COMPONENT_PREFIX = "atg.nucleus.session:";
  static final String CONFIRMATION_NUMBER = "atg.servlet.sessionConfirmationNumber";

  /** An open parameter serviced for the page, with the parameters set when it was rendered. */
  public static class ServicedParameter {
    private final String mName;
    private final Map<String, Object> mParameters;
    ServicedParameter(String pName, Map<String, Object> pParameters) {
      mName = pName;
      mParameters = pParameters;
    }
    public String getName() { return mName; }
    public Map<String, Object> getParameters() { return mParameters; }
    public Object getParameter(String pName) { return mParameters.get(pName); }
    public String toString() { return mName + mParameters; }
  }

  private final boolean mHandMade;
  private final Map<String, String[]> mQueryParameters = new LinkedHashMap<String, String[]>();
  private final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();
  private final Map<String, Object> mAttributes = new HashMap<String, Object>();
  private final Map<String, Object> mRequestComponents = new HashMap<String, Object>();
  private final List<ServicedParameter> mServiced = new ArrayList<ServicedParameter>();
  private final Map<String, PostRequestProcessor> mPostRequestProcessors = new LinkedHashMap<String, PostRequestProcessor>();
  private DynamoHttpServletResponse mResponse;
  private RequestLocale mRequestLocale;
  private HttpSession mSession;
  private String mRequestURI;
  private String mPathInfo;
  private String mContextPath;
  private String mServletPath;
  private Locale mLocale;
  private Nucleus mNucleus;

  /** A request made by hand: parameters, URI and session are set on it. */
  public DynamoHttpServletRequest() {
    super(LocalServletObjects.emptyRequest());
    mHandMade = true;
  }

  /** The Dynamo request over a servlet request from the web server. */
  public DynamoHttpServletRequest(HttpServletRequest pRequest) {
    super(pRequest);
    mHandMade = false;
    pRequest.setAttribute(REQUEST_ATTRIBUTE, this);
  }

  //-------------------------------------
  // parameters

  /** Adds a query (form) parameter, as if the client had sent it. */
  public void addQueryParameter(String pName, String pValue) {
    String[] old = mQueryParameters.get(pName);
    String[] values;
    if (old == null)
      values = new String[] { pValue };
    else {
      values = new String[old.length + 1];
      System.arraycopy(old, 0, values, 0, old.length);
      values[old.length] = pValue;
    }
    mQueryParameters.put(pName, values);
  }

  public String getParameter(String pName) {
    Object value = getObjectParameter(pName);
    if (value == null)
      return null;
    if (value instanceof String[])
      return ((String[]) value).length == 0 ? null : ((String[]) value)[0];
    return value.toString();
  }

  public String getParameter(ParameterName pName) {
    return getParameter(pName.getName());
  }

  public String[] getParameterValues(String pName) {
    if (mParameters.containsKey(pName)) {
      Object value = mParameters.get(pName);
      if (value == null) return null;
      if (value instanceof String[]) return (String[]) value;
      return new String[] { value.toString() };
    }
    String[] values = mQueryParameters.get(pName);
    if (values != null)
      return values.clone();
    return super.getParameterValues(pName);
  }

  public Enumeration<String> getParameterNames() {
    Vector<String> names = new Vector<String>(mQueryParameters.keySet());
    for (String name : mParameters.keySet())
      if (!names.contains(name)) names.add(name);
    for (Enumeration<String> e = super.getParameterNames(); e != null && e.hasMoreElements(); ) {
      String name = e.nextElement();
      if (!names.contains(name)) names.add(name);
    }
    return names.elements();
  }

  public Map<String, String[]> getParameterMap() {
    Map<String, String[]> map = new LinkedHashMap<String, String[]>();
    for (Enumeration<String> e = getParameterNames(); e.hasMoreElements(); ) {
      String name = e.nextElement();
      map.put(name, getParameterValues(name));
    }
    return Collections.unmodifiableMap(map);
  }

  /** A parameter set on the request (by the page or a droplet) or else sent by the client. */
  public Object getObjectParameter(String pName) {
    if (mParameters.containsKey(pName))
      return mParameters.get(pName);
    String[] values = mQueryParameters.get(pName);
    if (values != null)
      return values.length == 1 ? values[0] : values;
    return super.getParameter(pName);
  }

  public Object getObjectParameter(ParameterName pName) {
    return getObjectParameter(pName.getName());
  }

  public Object getLocalParameter(String pName) {
    return mParameters.get(pName);
  }

  public Object getLocalParameter(ParameterName pName) {
    return getLocalParameter(pName.getName());
  }

  /** Sets a parameter for the open parameters rendered next. */
  public void setParameter(String pName, Object pValue) {
    mParameters.put(pName, pValue);
  }

  public void setParameter(ParameterName pName, Object pValue) {
    setParameter(pName.getName(), pValue);
  }

  /** The parameters set on this request so far. */
  public Map<String, Object> getParametersSet() {
    return Collections.unmodifiableMap(mParameters);
  }

  //-------------------------------------
  // open parameters

  /** Renders an open parameter of the page: here it is recorded with the parameters set at that time. */
  public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException {
    mServiced.add(new ServicedParameter(pName, new LinkedHashMap<String, Object>(mParameters)));
    return true;
  }

  public boolean serviceParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException {
    return serviceParameter(pName.getName(), pRequest, pResponse);
  }

  public boolean serviceLocalParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException {
    return serviceParameter(pName, pRequest, pResponse);
  }

  public boolean serviceLocalParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException {
    return serviceParameter(pName.getName(), pRequest, pResponse);
  }

  /** The open parameters serviced so far, in order. */
  public List<ServicedParameter> getServicedParameters() {
    return Collections.unmodifiableList(mServiced);
  }

  //-------------------------------------
  // attributes

  public Object getAttribute(String pName) {
    if (mAttributes.containsKey(pName))
      return mAttributes.get(pName);
    return super.getAttribute(pName);
  }

  public void setAttribute(String pName, Object pValue) {
    if (pValue == null) {
      removeAttribute(pName);
      return;
    }
    mAttributes.put(pName, pValue);
    if (!mHandMade)
      super.setAttribute(pName, pValue);
  }

  public void removeAttribute(String pName) {
    mAttributes.remove(pName);
    if (!mHandMade)
      super.removeAttribute(pName);
  }

  public Enumeration<String> getAttributeNames() {
    Vector<String> names = new Vector<String>(mAttributes.keySet());
    for (Enumeration<String> e = super.getAttributeNames(); e != null && e.hasMoreElements(); ) {
      String name = e.nextElement();
      if (!names.contains(name)) names.add(name);
    }
    return names.elements();
  }

  //-------------------------------------
  // session

  public HttpSession getSession(boolean pCreate) {
    if (!mHandMade && mSession == null)
      return super.getSession(pCreate);
    if (mSession == null && pCreate)
      mSession = new LocalServletObjects.LocalSession();
    return mSession;
  }

  public HttpSession getSession() {
    return getSession(true);
  }

  /** A new in-memory session of the web application with this servlet context (the request pipeline's). */
  public static HttpSession createSession(javax.servlet.ServletContext pContext) {
    LocalServletObjects.LocalSession session = new LocalServletObjects.LocalSession();
    session.setServletContext(pContext);
    return session;
  }

  /** Gives a request (made by hand, or by the pipeline's head) the session of an earlier request, as the client's cookie would. */
  public void setSession(HttpSession pSession) {
    mSession = pSession;
    if (pSession instanceof LocalServletObjects.LocalSession)
      ((LocalServletObjects.LocalSession) pSession).setNew(false);
  }

  /** A number kept in the session, which forms echo back to show they came from this session. */
  public long getSessionConfirmationNumber() {
    HttpSession session = getSession(true);
    Long number = (Long) session.getAttribute(CONFIRMATION_NUMBER);
    if (number == null) {
      number = Long.valueOf(new Random().nextLong());
      session.setAttribute(CONFIRMATION_NUMBER, number);
    }
    return number.longValue();
  }

  //-------------------------------------
  // components

  public void setNucleus(Nucleus pNucleus) {
    mNucleus = pNucleus;
  }

  public Nucleus getNucleus() {
    return mNucleus != null ? mNucleus : Nucleus.getGlobalNucleus();
  }

  /** Resolves a component: session and request scoped ones live in the session or the request. */
  public Object resolveName(String pName) {
    Nucleus nucleus = getNucleus();
    if (nucleus == null || pName == null)
      return null;
    String scope = nucleus.getComponentScope(pName);
    if ("session".equals(scope))
      return resolveSessionName(pName);
    if ("request".equals(scope)) {
      Object component = mRequestComponents.get(pName);
      if (component == null) {
        component = nucleus.createScopedComponent(pName);
        if (component != null)
          mRequestComponents.put(pName, component);
      }
      return component;
    }
    return nucleus.resolveName(pName);
  }

  public Object resolveName(ParameterName pName) {
    return resolveName(pName.getName());
  }

  /** Resolves a component of this request's session, creating the session's instance on first use. */
  public Object resolveSessionName(String pName) {
    HttpSession session = getSession(true);
    String key = SESSION_COMPONENT_PREFIX + pName;
    synchronized (session) {
      Object component = session.getAttribute(key);
      if (component == null) {
        Nucleus nucleus = getNucleus();
        if (nucleus == null)
          return null;
        component = "session".equals(nucleus.getComponentScope(pName))
          ? nucleus.createScopedComponent(pName) : nucleus.resolveName(pName);
        if (component != null)
          session.setAttribute(key, component);
      }
      return component;
    }
  }

  //-------------------------------------
  // request line, locale, response

  public void setRequestURI(String pRequestURI) { mRequestURI = pRequestURI; }
  public String getRequestURI() { return mRequestURI != null ? mRequestURI : super.getRequestURI(); }

  public void setPathInfo(String pPathInfo) { mPathInfo = pPathInfo; }
  public String getPathInfo() { return mPathInfo != null ? mPathInfo : super.getPathInfo(); }

  public void setContextPath(String pContextPath) { mContextPath = pContextPath; }
  public String getContextPath() {
    if (mContextPath != null) return mContextPath;
    String path = super.getContextPath();
    return path != null ? path : "";
  }

  public void setServletPath(String pServletPath) { mServletPath = pServletPath; }
  public String getServletPath() { return mServletPath != null ? mServletPath : super.getServletPath(); }

  public String getMethod() {
    String method = super.getMethod();
    return method != null ? method : (mQueryParameters.isEmpty() ? "GET" : "POST");
  }

  public void setLocale(Locale pLocale) { mLocale = pLocale; }
  public Locale getLocale() {
    if (mLocale != null) return mLocale;
    Locale locale = super.getLocale();
    return locale != null ? locale : Locale.getDefault();
  }

  public void setRequestLocale(RequestLocale pRequestLocale) { mRequestLocale = pRequestLocale; }
  /** The request's locale: set by the pipeline, or else the one the client asked for. */
  public RequestLocale getRequestLocale() {
    if (mRequestLocale == null)
      mRequestLocale = new RequestLocale(getLocale());
    return mRequestLocale;
  }

  public void setResponse(DynamoHttpServletResponse pResponse) { mResponse = pResponse; }
  public DynamoHttpServletResponse getResponse() { return mResponse; }

  //-------------------------------------
  // post-request processors

  /** Registers a processor run when the request ends; a name registers one processor only once. */
  public void addPostRequestProcessor(String pName, PostRequestProcessor pProcessor) {
    String name = pName != null ? pName : String.valueOf(System.identityHashCode(pProcessor));
    if (!mPostRequestProcessors.containsKey(name))
      mPostRequestProcessors.put(name, pProcessor);
  }

  /** Ends the request: runs the post-request processors, last registered first. */
  public void runPostRequestProcessors(DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    List<PostRequestProcessor> processors = new ArrayList<PostRequestProcessor>(mPostRequestProcessors.values());
    mPostRequestProcessors.clear();
    for (int i = processors.size() - 1; i >= 0; i--)
      processors.get(i).afterRequest(this, pResponse);
  }
}
