// Stand-in for the host platform's WorkflowException: the workflow engine's checked failure.
package atg.workflow;

public class WorkflowException extends Exception {
  public WorkflowException() { super(); }
  public WorkflowException(String pMessage) { super(pMessage); }
  public WorkflowException(Throwable pCause) { super(pCause); }
  public WorkflowException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
