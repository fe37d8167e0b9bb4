// Stand-in for the host platform's RepositorySecurityException: a repository operation failed.
package atg.repository;

public class RepositorySecurityException extends RepositoryException {
  public RepositorySecurityException() {
  }

  public RepositorySecurityException(String pMessage) {
    super(pMessage);
  }

  public RepositorySecurityException(Throwable pSource) {
    super(pSource);
  }

  public RepositorySecurityException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }

  /** The security failure behind this exception (its cause when that is one), or null. */
  public atg.security.SecurityException getSecurityException() {
    return getCause() instanceof atg.security.SecurityException ? (atg.security.SecurityException) getCause() : null;
  }
}
