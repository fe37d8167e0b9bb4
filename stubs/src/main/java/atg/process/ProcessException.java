// Stand-in for the host platform's ProcessException: a failure in a process (workflow) action or
// condition, with an optional error code.
package atg.process;

public class ProcessException extends Exception {
  private int mErrorCode;

  public ProcessException() {
  }

  public ProcessException(String pMessage) {
    super(pMessage);
  }

  public ProcessException(Throwable pCause) {
    super(pCause == null ? null : pCause.toString(), pCause);
  }

  public ProcessException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public ProcessException(String pMessage, int pErrorCode) {
    super(pMessage);
    mErrorCode = pErrorCode;
  }

  public int getErrorCode() {
    return mErrorCode;
  }

  public void setErrorCode(int pErrorCode) {
    mErrorCode = pErrorCode;
  }
}
