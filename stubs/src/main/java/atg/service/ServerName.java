// Stand-in for the host platform's ServerName: the name of this server (a setting, by default host:port of the RMI server).
package atg.service;

import atg.nucleus.GenericService;

public class ServerName extends GenericService {
  private String mServerName;
  private String mHostName;
  private int mRmiPort;

  public void setServerName(String pServerName) { mServerName = pServerName; }
  public String getServerName() { return serverName(); }
  public String getHostName() { return mHostName; }
  public void setHostName(String pHostName) { mHostName = pHostName; }
  public int getRmiPort() { return mRmiPort; }
  public void setRmiPort(int pRmiPort) { mRmiPort = pRmiPort; }

  /** The server's name: the setting, else "host:rmiPort" of this machine. */
  public String serverName() {
    if (mServerName != null)
      return mServerName;
    String host = mHostName;
    if (host == null) {
      try {
        host = java.net.InetAddress.getLocalHost().getHostName();
      }
      catch (java.net.UnknownHostException exc) {
        host = "localhost";
      }
    }
    return host + ":" + mRmiPort;
  }
}
