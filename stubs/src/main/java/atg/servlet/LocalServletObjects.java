// Stand-in for the host platform's request plumbing: default servlet request/response/session objects
// for requests made by hand (tests, command line), answering every call the wrappers don't keep themselves
// with an empty value; the in-memory sessions also serve the request pipeline's clients.
package atg.servlet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

class LocalServletObjects {

  /** A request that holds nothing: every getter answers an empty value. */
  static HttpServletRequest emptyRequest() {
    return (HttpServletRequest) empty(HttpServletRequest.class);
  }

  /** A response that writes nowhere: every getter answers an empty value. */
  static HttpServletResponse emptyResponse() {
    return (HttpServletResponse) empty(HttpServletResponse.class);
  }

  static Object empty(Class<?> pType) {
    return Proxy.newProxyInstance(pType.getClassLoader(), new Class<?>[] { pType }, new InvocationHandler() {
      public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) {
        if (pMethod.getName().equals("equals"))
          return pProxy == pArgs[0];
        if (pMethod.getName().equals("hashCode"))
          return System.identityHashCode(pProxy);
        if (pMethod.getName().equals("toString"))
          return "empty " + pType.getSimpleName();
        return emptyValue(pMethod.getReturnType());
      }
    });
  }

  static Object emptyValue(Class<?> pType) {
    if (pType == boolean.class) return Boolean.FALSE;
    if (pType == int.class) return 0;
    if (pType == long.class) return 0L;
    if (pType == Enumeration.class) return Collections.emptyEnumeration();
    if (pType == Map.class) return Collections.emptyMap();
    return null;
  }

  /** An in-memory session for requests made by hand and for the request pipeline's clients; its servlet context is
   * the web application's (null for a request made by hand). */
  @SuppressWarnings("deprecation")
  static class LocalSession implements HttpSession {
    private ServletContext mServletContext;
    void setServletContext(ServletContext pContext) { mServletContext = pContext; }
    private final String mId = UUID.randomUUID().toString();
    private final long mCreated = System.currentTimeMillis();
    private final Map<String, Object> mAttributes = new HashMap<String, Object>();
    private boolean mNew = true;
    private int mMaxInactive = 1800;
    private boolean mValid = true;

    /** The host marks a session as not new once its client has sent a second request. */
    void setNew(boolean pNew) { mNew = pNew; }
    public long getCreationTime() { return mCreated; }
    public String getId() { return mId; }
    public long getLastAccessedTime() { return mCreated; }
    public ServletContext getServletContext() { return mServletContext; }
    public void setMaxInactiveInterval(int pInterval) { mMaxInactive = pInterval; }
    public int getMaxInactiveInterval() { return mMaxInactive; }
    public HttpSessionContext getSessionContext() { return null; }
    public synchronized Object getAttribute(String pName) { return mAttributes.get(pName); }
    public Object getValue(String pName) { return getAttribute(pName); }
    public synchronized Enumeration<String> getAttributeNames() {
      return Collections.enumeration(new java.util.ArrayList<String>(mAttributes.keySet()));
    }
    public synchronized String[] getValueNames() { return mAttributes.keySet().toArray(new String[0]); }
    public synchronized void setAttribute(String pName, Object pValue) {
      if (pValue == null) mAttributes.remove(pName); else mAttributes.put(pName, pValue);
    }
    public void putValue(String pName, Object pValue) { setAttribute(pName, pValue); }
    public synchronized void removeAttribute(String pName) { mAttributes.remove(pName); }
    public void removeValue(String pName) { removeAttribute(pName); }
    public synchronized void invalidate() { mValid = false; mAttributes.clear(); }
    public boolean isValid() { return mValid; }
    public boolean isNew() { return mNew; }
  }
}
