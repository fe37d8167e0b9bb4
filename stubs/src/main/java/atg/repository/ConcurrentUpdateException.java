// Stand-in for the host platform's ConcurrentUpdateException: a repository operation failed.
package atg.repository;

public class ConcurrentUpdateException extends RepositoryException {
  public ConcurrentUpdateException() {
  }

  public ConcurrentUpdateException(String pMessage) {
    super(pMessage);
  }

  public ConcurrentUpdateException(Throwable pSource) {
    super(pSource);
  }

  public ConcurrentUpdateException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }
}
