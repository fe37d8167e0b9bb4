// Stand-in for the host platform's PerfStackMismatchException: start/end operation calls do not match.
// Unchecked: some callers catch it around endOperation, others call endOperation bare.
package atg.service.perfmonitor;

public class PerfStackMismatchException extends RuntimeException {
  public PerfStackMismatchException() { super(); }
  public PerfStackMismatchException(String pMessage) { super(pMessage); }
  public PerfStackMismatchException(Throwable pCause) { super(pCause); }
  public PerfStackMismatchException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
