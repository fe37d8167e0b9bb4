// Stand-in for the host platform's IndexingException: an indexing run failed.
package atg.repository.search.indexing;

public class IndexingException extends Exception {
  public IndexingException(String pMessage) {
    super(pMessage);
  }

  public IndexingException(Throwable pCause) {
    super(pCause);
  }
}
