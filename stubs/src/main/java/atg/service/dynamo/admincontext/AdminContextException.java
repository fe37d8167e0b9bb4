// Stand-in for the host platform's AdminContextException: a failure to switch the admin pages' context.
package atg.service.dynamo.admincontext;

public class AdminContextException extends Exception {
  private static final long serialVersionUID = 1L;
  public AdminContextException(String pMessage) { super(pMessage); }
  public AdminContextException(Throwable pCause) { super(pCause); }
  public AdminContextException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
