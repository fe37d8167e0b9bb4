// Stand-in for the host platform's GenericRMIService: a component that, once started, is exported
// over RMI and bound in this machine's registry (the RmiServer component) under its component path.
package atg.nucleus;

import atg.server.rmi.RmiServer;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class GenericRMIService extends GenericService implements Remote {
  public static final String RMI_SERVER_PATH = "/atg/dynamo/server/RmiServer";

  public GenericRMIService() throws RemoteException {
  }

  public void startService() throws ServiceException {
    super.startService();
    Object server = resolveName(RMI_SERVER_PATH);
    if (server instanceof RmiServer) {
      try {
        UnicastRemoteObject.exportObject(this, 0);
        ((RmiServer)server).bind(getAbsoluteName(), this);
      }
      catch (RemoteException exc) {
        throw new ServiceException(exc);
      }
    }
  }

  public void stopService() throws ServiceException {
    try {
      UnicastRemoteObject.unexportObject(this, true);
    }
    catch (RemoteException exc) {
      // was not exported
    }
    super.stopService();
  }
}
