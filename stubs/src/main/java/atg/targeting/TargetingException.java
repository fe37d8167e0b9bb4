// Stand-in for the host platform's TargetingException: a failure to read or apply targeting rules.
package atg.targeting;

public class TargetingException extends Exception {
  private static final long serialVersionUID = 1L;
  public TargetingException(String pMessage) { super(pMessage); }
  public TargetingException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
