// Stand-in for the host platform's DeadlockException: a lock request would deadlock.
package atg.service.lockmanager;

public class DeadlockException extends LockManagerException {
  public DeadlockException() { super(); }
  public DeadlockException(String pMessage) { super(pMessage); }
  public DeadlockException(Throwable pCause) { super(pCause); }
  public DeadlockException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
