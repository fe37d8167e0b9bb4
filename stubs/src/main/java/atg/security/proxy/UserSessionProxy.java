// Stand-in for the host platform's UserSessionProxy: the versioning layer (workspace) each client
// session works in, by session id.
package atg.security.proxy;

import atg.versionmanager.Workspace;

import java.util.HashMap;
import java.util.Map;

public class UserSessionProxy {
  private static final Map sLayers = new HashMap();

  public static synchronized void registerLayer(String pSessionId, Workspace pLayer) {
    sLayers.put(pSessionId, pLayer);
  }

  /** The layer registered for the session, or null. */
  public static synchronized Workspace getLayer(String pSessionId) {
    return (Workspace)sLayers.get(pSessionId);
  }
}
