// Stand-in for the host platform's ProcessConsistencyViolationException: a process update would leave
// running instances inconsistent.
package atg.ui.process.rmi;

public class ProcessConsistencyViolationException extends Exception {
  public ProcessConsistencyViolationException(String pMessage) { super(pMessage); }
}
