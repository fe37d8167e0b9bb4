// Stand-in for the host platform's MaxQueryCountException: a query found more items than the client
// may list.
package atg.ui.repository.model;

public class MaxQueryCountException extends Exception {
  public MaxQueryCountException(String pMessage) { super(pMessage); }
}
