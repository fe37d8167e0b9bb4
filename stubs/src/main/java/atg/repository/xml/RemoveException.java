// Stand-in for the host platform's repository XML RemoveException: an item removal named in XML failed.
package atg.repository.xml;

public class RemoveException extends Exception {
  public RemoveException(String pMessage) { super(pMessage); }

  public RemoveException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
