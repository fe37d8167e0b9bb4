// Stand-in for the host platform's RepositoryException: a repository operation failed.
package atg.repository;

import atg.core.exception.ContainerException;
public class RepositoryException extends ContainerException {
  public RepositoryException() {
  }

  public RepositoryException(String pMessage) {
    super(pMessage);
  }

  public RepositoryException(Throwable pSource) {
    super(pSource);
  }

  public RepositoryException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }
}
