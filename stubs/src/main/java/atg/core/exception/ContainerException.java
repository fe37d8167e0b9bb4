// Stand-in for the host platform's ContainerException: a checked exception that carries a source exception.
package atg.core.exception;

public class ContainerException extends Exception {
  public ContainerException() {
  }

  public ContainerException(String pMessage) {
    super(pMessage);
  }

  public ContainerException(Throwable pSource) {
    super(pSource == null ? null : pSource.toString(), pSource);
  }

  public ContainerException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }

  public Throwable getSourceException() {
    return getCause();
  }
}
