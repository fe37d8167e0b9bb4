// Stand-in for the host platform's UnsupportedFeatureException: a repository operation failed.
package atg.repository;

public class UnsupportedFeatureException extends RepositoryException {
  public UnsupportedFeatureException() {
  }

  public UnsupportedFeatureException(String pMessage) {
    super(pMessage);
  }

  public UnsupportedFeatureException(Throwable pSource) {
    super(pSource);
  }

  public UnsupportedFeatureException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }
}
