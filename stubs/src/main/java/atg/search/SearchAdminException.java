// Stand-in for the host platform's SearchAdminException: a search administration call failed.
package atg.search;

public class SearchAdminException extends Exception {
  public SearchAdminException(String pMessage) {
    super(pMessage);
  }

  public SearchAdminException(Throwable pCause) {
    super(pCause);
  }

  public SearchAdminException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
