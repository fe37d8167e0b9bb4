// Stand-in for the host platform's versioning agent: registers the workspace of the version manager
// named by the client as the layer of its session (UserSessionProxy), which the session's repository
// agent works in; a name that names no workspace (the "no project" choice) clears the layer.
package atg.ui.common.model;

import atg.nucleus.GenericRMIService;
import atg.security.proxy.UserSessionProxy;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.rmi.RemoteException;

public class VersionAgentImpl extends GenericRMIService implements VersionAgent {
  private VersionManager mVersionManager;
  private DevSessionImpl mSession;

  public VersionAgentImpl() throws RemoteException {}

  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pManager) { mVersionManager = pManager; }
  public DevSessionImpl getSession() { return mSession; }
  public void setSession(DevSessionImpl pSession) { mSession = pSession; }

  public void setSessionLayer(String pLayer) {
    Workspace layer = null;
    try {
      layer = (pLayer == null) ? null : mVersionManager.getWorkspaceByName(pLayer);
    } catch (VersionException e) {
      layer = null;
    }
    UserSessionProxy.registerLayer(mSession.getId(), layer);
  }
}
