// Stand-in for the host platform's SecurityException: a failed security check.
package atg.security;

public class SecurityException extends Exception {
  private static final long serialVersionUID = 1L;
  public SecurityException() { super(); }
  public SecurityException(String pMessage) { super(pMessage); }
  public SecurityException(Throwable pCause) { super(pCause); }
  public SecurityException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
