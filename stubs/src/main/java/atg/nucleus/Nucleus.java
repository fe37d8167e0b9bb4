// Stand-in for the host platform's Nucleus, the component registry, and its start. It takes a
// config folder, creates each component on first resolve from <folder><path>.properties ($class,
// then each property through the bean's setter; other components by path; add...Listener for an
// event set), starts each GenericService once its properties are set, starts the components named
// by initialServices in Initial.properties (over <folder> lies the layer of configuration files checked in to the
// main branch of the versioned file system named by configurationFileSystem there), and serves each component's admin page at
// http://localhost:<httpPort>/nucleus/<path> through Jetty (a folder's page lists the components and folders under
// it); every other request goes to the request pipeline's
// head (pipelineHead in Initial.properties), the web applications of the registry named by webAppRegistry there
// being contexts of their own.
package atg.nucleus;

import atg.service.scheduler.Schedule;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Nucleus extends GenericService {
  private static Nucleus sGlobalNucleus;

  private final File mConfigDir;
  private final Map<String, Object> mComponents = new LinkedHashMap<String, Object>();
  private Server mHttpServer;
  private boolean mRunning;

  public Nucleus(File pConfigDir) {
    mConfigDir = pConfigDir;
    setAbsoluteName("/");
    sGlobalNucleus = this;
    mComponents.put("/atg/dynamo/service/Nucleus", this);
  }

  /** The running registry; a program started without one (a command-line tool) gets one on the config folder
   * named by the system property atg.config.path (default "config"). */
  public static synchronized Nucleus getGlobalNucleus() {
    if (sGlobalNucleus == null)
      new Nucleus(new File(System.getProperty("atg.config.path", "config")));
    return sGlobalNucleus;
  }

  public boolean isRunning() {
    return mRunning;
  }

  public File getConfigDirectory() {
    return mConfigDir;
  }

  /** Reads Initial.properties and starts each of its initialServices. */
  public void startInitialServices() throws IOException {
    Properties initial = readProperties("/Initial");
    if (initial != null) {
      mConfigurationFileSystem = initial.getProperty("configurationFileSystem");
      for (String path : split(initial.getProperty("initialServices", "")))
        if (resolveName(path) == null)
          logError("No such component: " + path);
    }
    mRunning = true;
  }

  public Object resolveName(String pName) {
    return resolveName(pName, true);
  }

  public synchronized Object resolveName(String pName, boolean pCreate) {
    if (pName == null)
      return null;
    String path = absolutePath(null, pName);
    Object component = mComponents.get(path);
    if (component == null && pCreate)
      component = createComponent(path);
    return component;
  }

  /** The scope named by a component's settings ($scope=global, session or request); global when unset. */
  public String getComponentScope(String pName) {
    try {
      Properties props = readProperties(absolutePath(null, pName));
      String scope = props == null ? null : props.getProperty("$scope");
      return scope == null ? "global" : scope.trim();
    }
    catch (IOException exc) {
      return "global";
    }
  }

  /** Creates a new instance of a session or request scoped component from its settings, kept by the caller
   * (the request or its session) rather than by the registry. */
  public synchronized Object createScopedComponent(String pName) {
    String path = absolutePath(null, pName);
    Object live = mComponents.get(path);
    Object component = createComponent(path);
    if (live != null)
      mComponents.put(path, live);
    else
      mComponents.remove(path);
    return component;
  }

  /** The configuration of a component changed: its live instance is dropped, so the next resolve reads it anew. */
  public void fireConfigurationUpdated(ConfigurationEvent pEvent) {
    Object live = resolveName(pEvent.getPath(), false);
    if (live != null)
      removeLiveComponent(live);
  }

  /** The configuration of a component was deleted: its live instance is dropped. */
  public void fireConfigurationDeleted(ConfigurationEvent pEvent) {
    fireConfigurationUpdated(pEvent);
  }

  /** Drops a live component, so that the next resolve creates it anew from its settings. */
  public synchronized void removeLiveComponent(Object pComponent) {
    mComponents.values().remove(pComponent);
    if (pComponent instanceof GenericService) {
      try {
        ((GenericService)pComponent).stopService();
      }
      catch (ServiceException exc) {
        logError(exc);
      }
    }
  }

  /** The path of a live component, or null. */
  public synchronized String getComponentPath(Object pComponent) {
    for (Map.Entry<String, Object> entry : mComponents.entrySet())
      if (entry.getValue() == pComponent)
        return entry.getKey();
    return null;
  }

  /** Names live components by their path. */
  public atg.naming.NameUnresolver getNameUnresolver() {
    return new atg.naming.NameUnresolver() {
      public String unresolveName(Object pComponent) {
        return getComponentPath(pComponent);
      }
    };
  }

  /** Stops the admin pages and every started service, last started first. */
  public synchronized void stopAll() {
    mRunning = false;
    List<Object> components = new ArrayList<Object>(mComponents.values());
    for (int i = components.size() - 1; i >= 0; i--) {
      Object component = components.get(i);
      if (component instanceof GenericService && component != this && ((GenericService)component).isRunning()) {
        try {
          ((GenericService)component).stopService();
        }
        catch (Exception exc) {
          logError(exc);
        }
      }
    }
    if (mHttpServer != null) {
      try {
        mHttpServer.stop();
      }
      catch (Exception exc) {
        logError(exc);
      }
    }
  }

  /** Resolves a name relative to a component's folder, dropping "." and ".." steps. */
  static String absolutePath(String pBase, String pName) {
    String name = pName.trim();
    if (!name.startsWith("/")) {
      String folder = pBase == null ? "/" : pBase.substring(0, pBase.lastIndexOf('/') + 1);
      name = folder + name;
    }
    List<String> parts = new ArrayList<String>();
    for (String part : name.split("/")) {
      if (part.length() == 0 || part.equals("."))
        continue;
      if (part.equals("..")) {
        if (!parts.isEmpty())
          parts.remove(parts.size() - 1);
      }
      else
        parts.add(part);
    }
    StringBuilder path = new StringBuilder();
    for (String part : parts)
      path.append('/').append(part);
    return path.length() == 0 ? "/" : path.toString();
  }

  /** A component's settings as configured (its file in config/, with the checked-in layer over it), or null. */
  public Properties readProperties(String pPath) throws IOException {
    File file = new File(mConfigDir, pPath.substring(1) + ".properties");
    if (!file.isFile())
      return readCheckedIn(pPath, null);
    Properties props = new Properties();
    InputStream in = new FileInputStream(file);
    try {
      props.load(in);
    }
    finally {
      in.close();
    }
    return readCheckedIn(pPath, props);
  }

  /** The component path of the versioned file system holding checked-in configuration (configurationFileSystem). */
  private String mConfigurationFileSystem;

  /**
   * The layer over the config folder: the component's configuration file as checked in to the main branch of the
   * configuration file system (once that runs), its settings over pProps.
   */
  private Properties readCheckedIn(String pPath, Properties pProps) throws IOException {
    Object layer = mConfigurationFileSystem == null ? null : resolveName(mConfigurationFileSystem, false);
    if (!(layer instanceof atg.vfs.VirtualFileSystem) || !((GenericService)layer).isRunning())
      return pProps;
    atg.versionmanager.WorkingContext.pushNullDevelopmentLine();   // the main branch, not the thread's workspace
    try {
      atg.vfs.VirtualFile checkedIn = ((atg.vfs.VirtualFileSystem)layer).getFile(pPath + ".properties");
      if (!checkedIn.isFile())
        return pProps;
      Properties props = pProps == null ? new Properties() : pProps;
      InputStream in = checkedIn.getInputStream();
      try {
        props.load(in);
      }
      finally {
        in.close();
      }
      return props;
    }
    finally {
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
  }

  private Object createComponent(String pPath) {
    Properties props;
    try {
      props = readProperties(pPath);
    }
    catch (IOException exc) {
      logError("Can't read the settings of " + pPath, exc);
      return null;
    }
    if (props == null || props.getProperty("$class") == null)
      return null;
    Object component;
    try {
      component = Class.forName(props.getProperty("$class").trim()).newInstance();
    }
    catch (Throwable exc) {
      logError("Can't create " + pPath, exc);
      return null;
    }
    mComponents.put(pPath, component);
    if (component instanceof GenericService) {
      ((GenericService)component).setAbsoluteName(pPath);
      ((GenericService)component).setNucleus(this);
    }
    for (String name : props.stringPropertyNames()) {
      if (name.startsWith("$"))
        continue;
      try {
        setProperty(pPath, component, name, props.getProperty(name).trim());
      }
      catch (Exception exc) {
        logError("Can't set property " + name + " of " + pPath, exc);
      }
    }
    if (component instanceof GenericService) {
      try {
        ((GenericService)component).startService();
      }
      catch (Throwable exc) {
        logError("Can't start " + pPath, exc);
        return component;
      }
    }
    logInfo("Started " + pPath);
    return component;
  }

  private void setProperty(String pPath, Object pBean, String pName, String pValue) throws Exception {
    String cap = Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
    Method setter = null;
    for (PropertyDescriptor desc : java.beans.Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors())
      if (desc.getName().equals(pName) && desc.getWriteMethod() != null)
        setter = desc.getWriteMethod();
    if (setter == null)
      for (Method method : pBean.getClass().getMethods())
        if (method.getName().equals("set" + cap) && method.getParameterTypes().length == 1)
          setter = method;
    if (setter != null) {
      setter.invoke(pBean, convert(pPath, setter.getParameterTypes()[0], pValue));
      return;
    }
    // an event set: each named listener is registered through add<Name>Listener
    String listenerName = pName.endsWith("Listeners") ? cap.substring(0, cap.length() - 1)
      : pName.endsWith("Listener") ? cap : cap + "Listener";
    for (Method method : pBean.getClass().getMethods()) {
      if (method.getName().equals("add" + listenerName) && method.getParameterTypes().length == 1) {
        for (String path : split(pValue))
          method.invoke(pBean, convert(pPath, method.getParameterTypes()[0], path));
        return;
      }
    }
    logWarning(pPath + ": no property " + pName);
  }

  private Object convert(String pPath, Class<?> pType, String pValue) throws Exception {
    if (pType == String.class)
      return pValue;
    if (pType == int.class || pType == Integer.class)
      return Integer.valueOf(pValue);
    if (pType == long.class || pType == Long.class)
      return Long.valueOf(pValue);
    if (pType == boolean.class || pType == Boolean.class)
      return Boolean.valueOf(pValue);
    if (pType == double.class || pType == Double.class)
      return Double.valueOf(pValue);
    if (pType == float.class || pType == Float.class)
      return Float.valueOf(pValue);
    if (pType == short.class || pType == Short.class)
      return Short.valueOf(pValue);
    if (pType == char.class || pType == Character.class)
      return pValue.charAt(0);
    if (pType == File.class)
      return new File(pValue);
    if (pType == Class.class)
      return Class.forName(pValue);
    if (pType == Schedule.class)
      return Schedule.parse(pValue);
    if (pType.isArray()) {
      List<String> values = split(pValue);
      Object array = Array.newInstance(pType.getComponentType(), values.size());
      for (int i = 0; i < values.size(); i++)
        Array.set(array, i, convert(pPath, pType.getComponentType(), values.get(i)));
      return array;
    }
    if (pType == List.class || pType == java.util.Collection.class)
      return split(pValue);
    if (pType == java.util.Set.class)
      return new java.util.LinkedHashSet<String>(split(pValue));
    if (Map.class.isAssignableFrom(pType) || pType == Properties.class) {
      Map<Object, Object> map = pType == Properties.class ? new Properties() : new HashMap<Object, Object>();
      for (String entry : split(pValue)) {
        int eq = entry.indexOf('=');
        if (eq > 0)
          map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
      }
      return map;
    }
    if (pValue.length() == 0)
      return null;
    Object component = resolveName(absolutePath(pPath, pValue));
    if (component == null)
      logError(pPath + ": no component " + pValue);
    return component;
  }

  static List<String> split(String pValue) {
    List<String> values = new ArrayList<String>();
    for (String value : pValue.split(","))
      if (value.trim().length() > 0)
        values.add(value.trim());
    return values;
  }

  /** The components (configured or live) right under a folder and, ending in "/", the folders of components under it. */
  public synchronized java.util.SortedSet<String> listFolder(String pFolder) throws IOException {
    String folder = absolutePath(null, pFolder);
    folder = folder.equals("/") ? folder : folder + "/";
    List<String> paths = new ArrayList<String>(mComponents.keySet());
    File[] files = new File(mConfigDir, folder).listFiles();
    for (File file : files == null ? new File[0] : files) {
      String path = folder + file.getName().replaceFirst("\\.properties$", "");
      if (file.isDirectory() ? !listFolder(path).isEmpty()
          : file.getName().endsWith(".properties") && readProperties(path).getProperty("$class") != null)
        paths.add(file.isDirectory() ? path + "/" : path);
    }
    java.util.SortedSet<String> names = new java.util.TreeSet<String>();
    for (String path : paths) {
      int slash = path.indexOf('/', folder.length());
      if (path.startsWith(folder) && path.length() > folder.length())
        names.add(path.substring(folder.length(), slash < 0 ? path.length() : slash + 1));
    }
    return names;
  }

  /** Serves each component's admin page at /nucleus/<path> on the given port, and each folder's listing. */
  public void startHttpServer(int pPort) throws Exception {
    mHttpServer = new Server(pPort);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new HttpServlet() {
        protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
          throws javax.servlet.ServletException, IOException {
          String path = pRequest.getPathInfo() == null ? "/" : pRequest.getPathInfo();
          Object component = resolveName(path);
          if (component == null && listFolder(path).isEmpty()) {
            pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No component " + path);
            return;
          }
          Servlet admin = component instanceof GenericService
            ? ((GenericService)component).adminServlet()
            : new ServiceAdminServlet(component, Nucleus.this);
          admin.service(pRequest, pResponse);
        }
      }), "/nucleus/*");
    // the request pipeline: each request outside /nucleus/ goes to the pipeline's head component (pipelineHead in
    // Initial.properties); each web application of the registry named by webAppRegistry there is a context of its
    // own, whose folder's files the pipeline's servlets can include
    Properties initial = readProperties("/Initial");
    String head = initial == null ? null : initial.getProperty("pipelineHead");
    org.eclipse.jetty.server.handler.ContextHandlerCollection contexts = new org.eclipse.jetty.server.handler.ContextHandlerCollection();
    if (head != null) {
      context.addFilter(new org.eclipse.jetty.servlet.FilterHolder(pipelineFilter(head.trim())), "/*",
                        java.util.EnumSet.of(javax.servlet.DispatcherType.REQUEST));
      Object registry = initial.getProperty("webAppRegistry") == null ? null : resolveName(initial.getProperty("webAppRegistry"));
      if (registry instanceof atg.service.webappregistry.WebAppRegistry)
        for (atg.service.webappregistry.WebApp webApp : ((atg.service.webappregistry.WebAppRegistry)registry).getWebApps()) {
          File folder = new File(webApp.getLocation()).getAbsoluteFile();
          folder.mkdirs();
          ServletContextHandler app = new ServletContextHandler();
          app.setContextPath(webApp.getContextRoot());
          app.setResourceBase(folder.getPath());
          ServletHolder files = new ServletHolder(new org.eclipse.jetty.servlet.DefaultServlet());
          files.setInitParameter("dirAllowed", "false");
          files.setInitParameter("maxCacheSize", "0");
          app.addServlet(files, "/");
          app.addFilter(new org.eclipse.jetty.servlet.FilterHolder(pipelineFilter(head.trim())), "/*",
                        java.util.EnumSet.of(javax.servlet.DispatcherType.REQUEST));
          contexts.addHandler(app);
        }
    }
    contexts.addHandler(context);
    mHttpServer.setHandler(contexts);
    mHttpServer.start();
    logInfo("Admin pages at http://localhost:" + getHttpPort() + "/nucleus/");
  }

  /** Hands each request (but the admin pages') to the pipeline's head servlet. */
  private javax.servlet.Filter pipelineFilter(final String pHead) {
    return new javax.servlet.Filter() {
      public void init(javax.servlet.FilterConfig pConfig) { }
      public void destroy() { }
      public void doFilter(javax.servlet.ServletRequest pRequest, javax.servlet.ServletResponse pResponse,
                           javax.servlet.FilterChain pChain) throws IOException, javax.servlet.ServletException {
        Object head = resolveName(pHead);
        if (((HttpServletRequest)pRequest).getRequestURI().startsWith("/nucleus/") || !(head instanceof Servlet))
          pChain.doFilter(pRequest, pResponse);
        else
          ((Servlet)head).service(pRequest, pResponse);
      }
    };
  }

  public int getHttpPort() {
    return ((org.eclipse.jetty.server.ServerConnector)mHttpServer.getConnectors()[0]).getLocalPort();
  }

  /** The start: Nucleus <config folder>; the port of the admin pages is httpPort in Initial.properties. */
  public static void main(String[] pArgs) throws Exception {
    Nucleus nucleus = new Nucleus(new File(pArgs.length > 0 ? pArgs[0] : "config"));
    Properties initial = nucleus.readProperties("/Initial");
    nucleus.startHttpServer(Integer.parseInt(System.getProperty("httpPort",
        initial == null ? "8180" : initial.getProperty("httpPort", "8180").trim())));
    nucleus.startInitialServices();
    nucleus.logInfo("Nucleus running");
    nucleus.mHttpServer.join();
  }
}
