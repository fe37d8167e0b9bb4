// Stand-in for the host platform's VersionConflictException: a workspace is out of date with the main branch.
package atg.workflow.process.action;

public class VersionConflictException extends Exception {
  public VersionConflictException() { super(); }
  public VersionConflictException(String pMessage) { super(pMessage); }
  public VersionConflictException(Throwable pCause) { super(pCause); }
  public VersionConflictException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
