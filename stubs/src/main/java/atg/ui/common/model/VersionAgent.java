// Stand-in for the host platform's versioning agent: the server's remote side of the client's version
// client; it sets the layer (workspace) of the client's session.
package atg.ui.common.model;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface VersionAgent extends Remote {
  /** Makes the workspace of that name the session's layer (an unknown name: no layer). */
  void setSessionLayer(String pLayer) throws RemoteException;
}
