// Stand-in for the host platform's DevClient: the client's connection to the server, which hands out
// the server's agents by name.
package atg.ui.common.model;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DevClient {
  /** The server's agent bound under this name. */
  Remote getAgent(String pName) throws RemoteException, DevSecurityException;
}
