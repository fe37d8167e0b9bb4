// Stand-in for the host platform's client connection: agents are looked up in the RMI registry of the
// server (host and port are settings), under their component paths.
package atg.ui.common.model;

import atg.server.rmi.RmiServer;

import java.rmi.Remote;
import java.rmi.RemoteException;

public class RmiDevClient implements DevClient {
  private final String mHost;
  private final int mPort;

  public RmiDevClient(String pHost, int pPort) {
    mHost = pHost;
    mPort = pPort;
  }

  public String getHost() { return mHost; }
  public int getPort() { return mPort; }

  public Remote getAgent(String pName) throws RemoteException {
    return RmiServer.lookup(mHost, mPort, pName);
  }
}
