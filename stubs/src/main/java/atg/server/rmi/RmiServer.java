// Stand-in for the host platform's RmiServer: an RMI registry on this machine (host and port are
// settings) in which the RMI components are bound under their component paths.
package atg.server.rmi;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RmiServer extends GenericService {
  private String mHostName = "localhost";
  private int mPort = 8860;
  private Registry mRegistry;

  public String getHostName() { return mHostName; }
  public void setHostName(String pHostName) { mHostName = pHostName; }
  public int getPort() { return mPort; }
  public void setPort(int pPort) { mPort = pPort; }

  public void doStartService() throws ServiceException {
    try {
      try {
        mRegistry = LocateRegistry.createRegistry(mPort);
      }
      catch (RemoteException exc) {
        mRegistry = LocateRegistry.getRegistry(mHostName, mPort);
      }
    }
    catch (RemoteException exc) {
      throw new ServiceException(exc);
    }
  }

  public synchronized void bind(String pName, Remote pObject) throws RemoteException {
    if (mRegistry == null)
      throw new RemoteException("RMI registry not started");
    mRegistry.rebind(pName, pObject);
    // java.rmi.Naming takes the name of "rmi://host:port/atg/x" as "atg/x": bound under that form too
    if (pName.startsWith("/"))
      mRegistry.rebind(pName.substring(1), pObject);
  }

  /** The object bound under this name in the registry at the given host and port. */
  public static Remote lookup(String pHost, int pPort, String pName) throws RemoteException {
    try {
      return LocateRegistry.getRegistry(pHost, pPort).lookup(pName);
    }
    catch (java.rmi.NotBoundException exc) {
      throw new RemoteException(pName + " is not bound", exc);
    }
  }
}
