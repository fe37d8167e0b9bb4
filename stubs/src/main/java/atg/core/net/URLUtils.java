// Stand-in for the host platform's URLUtils: the address form of a host name for use in URLs.
package atg.core.net;

public class URLUtils {
  /** The host's IP address as text (IPv6 in brackets); the name itself when it cannot be resolved. */
  public static String getAddressForUrl(String pHost) {
    try {
      java.net.InetAddress a = java.net.InetAddress.getByName(pHost);
      String addr = a.getHostAddress();
      return a instanceof java.net.Inet6Address ? "[" + addr + "]" : addr;
    }
    catch (java.net.UnknownHostException exc) {
      return pHost;
    }
  }
}
