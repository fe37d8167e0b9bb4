// Stand-in for the host platform's LoaderEventException: a listener refuses or fails a loader job.
package atg.repository.loader;

public class LoaderEventException extends RuntimeException {
  public LoaderEventException(String pMessage) {
    super(pMessage);
  }

  public LoaderEventException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
