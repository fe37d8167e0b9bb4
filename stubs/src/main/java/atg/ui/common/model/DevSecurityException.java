// Stand-in for the host platform's DevSecurityException: the server refused the client access.
package atg.ui.common.model;

public class DevSecurityException extends Exception {
  public DevSecurityException(String pMessage) { super(pMessage); }
}
