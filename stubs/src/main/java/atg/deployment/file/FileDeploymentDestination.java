// Stand-in for the host platform's FileDeploymentDestination: the agent ("host:port") that receives a
// deployment's files.
package atg.deployment.file;

public class FileDeploymentDestination implements java.io.Serializable {
  private final String mHostAddr;
  private final int mPort;

  /** @param pHostAndPort "host:port"; without a port the default file deployment port is used */
  public FileDeploymentDestination(String pHostAndPort) {
    int colon = pHostAndPort.lastIndexOf(':');
    if (colon < 0) {
      mHostAddr = pHostAndPort;
      mPort = DeploymentConfiguration.DEFAULT_PORT;
    }
    else {
      mHostAddr = pHostAndPort.substring(0, colon);
      mPort = Integer.parseInt(pHostAndPort.substring(colon + 1).trim());
    }
  }

  /** The host's address (resolved by name); IllegalArgumentException when it can't be resolved. */
  public java.net.InetAddress getHostAddr() {
    try {
      return java.net.InetAddress.getByName(mHostAddr);
    }
    catch (java.net.UnknownHostException exc) {
      throw new IllegalArgumentException(exc);
    }
  }
  public boolean equals(Object pOther) {
    return pOther instanceof FileDeploymentDestination && toString().equals(pOther.toString());
  }
  public int hashCode() { return toString().hashCode(); }
  public int getPort() { return mPort; }
  public String toString() { return mHostAddr + ":" + mPort; }
}
