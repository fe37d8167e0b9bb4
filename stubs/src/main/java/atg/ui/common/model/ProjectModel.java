// Stand-in for the host platform's ProjectModel: the client's connection and its tools (clients,
// pickers) by key. A DeferredClient tool is realized on its first lookup.
package atg.ui.common.model;

import java.util.HashMap;
import java.util.Map;

public class ProjectModel {
  public static final String VERSION_CLIENT = "versionClient";

  private final DevClient mClient;
  private final Map mTools = new HashMap();

  public ProjectModel(DevClient pClient) {
    mClient = pClient;
  }

  public DevClient getClient() { return mClient; }

  public synchronized void addTool(String pKey, Object pTool) {
    mTools.put(pKey, pTool);
  }

  public synchronized Object getTool(String pKey) {
    Object tool = mTools.get(pKey);
    if (tool instanceof DeferredClient)
      return ((DeferredClient)tool).getClient();
    return tool;
  }

  public VersionClient getVersionClient() {
    return (VersionClient)getTool(VERSION_CLIENT);
  }
}
