// Stand-in for the host platform's TimeExceededException: a lock wait timed out.
package atg.service.lockmanager;

public class TimeExceededException extends LockManagerException {
  public TimeExceededException() { super(); }
  public TimeExceededException(String pMessage) { super(pMessage); }
  public TimeExceededException(Throwable pCause) { super(pCause); }
  public TimeExceededException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
