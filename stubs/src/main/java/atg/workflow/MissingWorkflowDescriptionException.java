// Stand-in for the host platform's MissingWorkflowDescriptionException: no definition for the named workflow.
package atg.workflow;

public class MissingWorkflowDescriptionException extends WorkflowException {
  public MissingWorkflowDescriptionException() { super(); }
  public MissingWorkflowDescriptionException(String pMessage) { super(pMessage); }
  public MissingWorkflowDescriptionException(Throwable pCause) { super(pCause); }
  public MissingWorkflowDescriptionException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
