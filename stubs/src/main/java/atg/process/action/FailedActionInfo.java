// Stand-in for the host platform's FailedActionInfo: the context an action failed on, and why.
package atg.process.action;

import atg.process.ProcessExecutionContext;

public class FailedActionInfo {
  private final ProcessExecutionContext mContext;
  private final Throwable mException;

  public FailedActionInfo(ProcessExecutionContext pContext) {
    this(pContext, null);
  }

  public FailedActionInfo(ProcessExecutionContext pContext, Throwable pException) {
    mContext = pContext;
    mException = pException;
  }

  public ProcessExecutionContext getProcessExecutionContext() {
    return mContext;
  }

  public Throwable getException() {
    return mException;
  }
}
