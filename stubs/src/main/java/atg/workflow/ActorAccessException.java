// Stand-in for the host platform's ActorAccessException: the actor may not perform the task.
package atg.workflow;

public class ActorAccessException extends WorkflowException {
  public ActorAccessException() { super(); }
  public ActorAccessException(String pMessage) { super(pMessage); }
  public ActorAccessException(Throwable pCause) { super(pCause); }
  public ActorAccessException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
