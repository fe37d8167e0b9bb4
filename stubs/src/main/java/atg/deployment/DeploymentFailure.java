// Stand-in for the host platform's DeploymentFailure: one error or warning that the engine reported for a deployment.
package atg.deployment;

import atg.repository.RepositoryItem;

public class DeploymentFailure implements java.io.Serializable {
  public static final int SEVERITY_WARNING = 1;
  public static final int SEVERITY_ERROR = 2;

  private final RepositoryItem mSubject;
  private final String mMessage;
  private final String mStackTrace;
  private final java.util.Date mFailureTime;
  private final int mSeverity;

  public DeploymentFailure(RepositoryItem pSubject, String pMessage, Throwable pCause, int pSeverity) {
    mSubject = pSubject;
    mMessage = pMessage;
    String trace = null;
    if (pCause != null) {
      java.io.StringWriter out = new java.io.StringWriter();
      pCause.printStackTrace(new java.io.PrintWriter(out));
      trace = out.toString();
    }
    mStackTrace = trace;
    mFailureTime = new java.util.Date();
    mSeverity = pSeverity;
  }

  /** The marker item of the operation that failed, or null. */
  public RepositoryItem getSubject() { return mSubject; }
  public String getMessage() { return mMessage; }
  public String getStackTrace() { return mStackTrace; }
  public java.util.Date getFailureTime() { return mFailureTime; }
  public boolean isError() { return mSeverity == SEVERITY_ERROR; }
  public boolean isWarning() { return mSeverity == SEVERITY_WARNING; }
}
