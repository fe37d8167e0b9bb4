// Stand-in for the host platform's ItemNotFoundException: a looked-up item or property is absent.
package atg.core.exception;

public class ItemNotFoundException extends Exception {
  public ItemNotFoundException(String pMessage) { super(pMessage); }

  public ItemNotFoundException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
