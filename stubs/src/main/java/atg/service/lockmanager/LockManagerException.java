// Stand-in for the host platform's LockManagerException: a lock could not be obtained.
package atg.service.lockmanager;

public class LockManagerException extends Exception {
  public LockManagerException() { super(); }
  public LockManagerException(String pMessage) { super(pMessage); }
  public LockManagerException(Throwable pCause) { super(pCause); }
  public LockManagerException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
