// Stand-in for the host platform's RemoteSynchronizationInvokerService: finds a search server's
// RemoteSynchronizationInvoker in the RMI registry at host:port, or hands out a local invoker.
package atg.search.core;

import atg.nucleus.GenericService;
import java.rmi.registry.LocateRegistry;

public class RemoteSynchronizationInvokerService extends GenericService {
  public static final String REMOTE_NAME = "/atg/searchadmin/core/RemoteSynchronizationInvoker";

  private String mHost;
  private int mPort = 1099;
  private SynchronizationInvoker mLocalSynchronizationInvoker;

  public String getHost() {
    return mHost;
  }

  public void setHost(String pHost) {
    mHost = pHost;
  }

  public int getPort() {
    return mPort;
  }

  public void setPort(int pPort) {
    mPort = pPort;
  }

  public SynchronizationInvoker getLocalSynchronizationInvoker() {
    return mLocalSynchronizationInvoker;
  }

  public void setLocalSynchronizationInvoker(SynchronizationInvoker pInvoker) {
    mLocalSynchronizationInvoker = pInvoker;
  }

  /** The remote invoker bound at host:port; null when no host is set. */
  public RemoteSynchronizationInvoker getRemoteInvoker() throws Exception {
    if (mHost == null || mHost.length() == 0) return null;
    return (RemoteSynchronizationInvoker) LocateRegistry.getRegistry(mHost, mPort).lookup(REMOTE_NAME);
  }
}
