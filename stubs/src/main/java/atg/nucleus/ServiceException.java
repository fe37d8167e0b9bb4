// Stand-in for the host platform's ServiceException: thrown when a component can't start or stop.
package atg.nucleus;

public class ServiceException extends Exception {
  public ServiceException() {
  }

  public ServiceException(String pMessage) {
    super(pMessage);
  }

  public ServiceException(Throwable pSource) {
    super(pSource);
  }

  public ServiceException(String pMessage, Throwable pSource) {
    super(pMessage, pSource);
  }
}
