// Stand-in for the host platform's version client (project model tool "versionClient"): sets the
// session's layer through the server's version agent.
package atg.ui.common.model;

import java.rmi.RemoteException;

public class VersionClientImpl extends BasicClientImpl implements VersionClient {
  private final VersionAgent mAgent;

  public VersionClientImpl(VersionAgent pAgent) {
    mAgent = pAgent;
  }

  public void setSessionLayer(String pLayer) {
    try {
      mAgent.setSessionLayer(pLayer);
    } catch (RemoteException e) {
      handleRemoteException(e);
    }
  }
}
