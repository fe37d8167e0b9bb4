// Stand-in for the host platform's RemovedItemException: an item used after it was removed (unchecked, as its callers catch it around calls that declare none).
package atg.repository;

public class RemovedItemException extends RuntimeException {
  public RemovedItemException() {
  }

  public RemovedItemException(String pMessage) {
    super(pMessage);
  }

  public RemovedItemException(Throwable pSource) {
    super(pSource);
  }

  public RemovedItemException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }
}
