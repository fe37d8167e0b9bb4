// Stand-in for the host platform's PermissionDeniedException: the current user lacks an access right.
package atg.security;

public class PermissionDeniedException extends SecurityException {
  public PermissionDeniedException() { super(); }
  public PermissionDeniedException(String pMessage) { super(pMessage); }
  public PermissionDeniedException(Throwable pCause) { super(pCause); }
  public PermissionDeniedException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
