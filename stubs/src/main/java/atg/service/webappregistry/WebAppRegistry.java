// Stand-in for the host platform's WebAppRegistry: the web applications of this server by name.
// Settings: webAppLocations (name=folder) and webAppContextRoots (name=context root); registerWebApp
// adds one later and tells the listeners.
package atg.service.webappregistry;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebAppRegistry extends GenericService {
  private final Map<String, WebApp> mWebApps = new ConcurrentHashMap<String, WebApp>();
  private final List<WebAppListener> mListeners = new CopyOnWriteArrayList<WebAppListener>();
  private Map mWebAppLocations;
  private Map mWebAppContextRoots;

  public void setWebAppLocations(Map pLocations) {
    mWebAppLocations = pLocations;
  }

  public Map getWebAppLocations() {
    return mWebAppLocations;
  }

  public void setWebAppContextRoots(Map pRoots) {
    mWebAppContextRoots = pRoots;
  }

  public Map getWebAppContextRoots() {
    return mWebAppContextRoots;
  }

  public void doStartService() {
    if (mWebAppLocations == null) return;
    for (Object name : mWebAppLocations.keySet()) {
      Object root = mWebAppContextRoots == null ? null : mWebAppContextRoots.get(name);
      registerWebApp(new WebApp((String) name, root == null ? "/" + name : (String) root,
                                (String) mWebAppLocations.get(name)));
    }
  }

  public void registerWebApp(WebApp pWebApp) {
    mWebApps.put(pWebApp.getName(), pWebApp);
    WebAppEvent event = new WebAppEvent(this, pWebApp);
    for (WebAppListener listener : new ArrayList<WebAppListener>(mListeners))
      listener.receiveEvent(event);
  }

  /** The registered web applications. */
  public java.util.Collection<WebApp> getWebApps() {
    return new ArrayList<WebApp>(mWebApps.values());
  }

  public WebApp getWebAppByName(String pName) {
    return pName == null ? null : mWebApps.get(pName);
  }

  public void addListener(WebAppListener pListener) {
    mListeners.add(pListener);
  }

  public void removeListener(WebAppListener pListener) {
    mListeners.remove(pListener);
  }
}
