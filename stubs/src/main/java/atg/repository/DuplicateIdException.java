// Stand-in for the host platform's DuplicateIdException: a repository operation failed.
package atg.repository;

public class DuplicateIdException extends RepositoryException {
  public DuplicateIdException() {
  }

  public DuplicateIdException(String pMessage) {
    super(pMessage);
  }

  public DuplicateIdException(Throwable pSource) {
    super(pSource);
  }

  public DuplicateIdException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }
}
