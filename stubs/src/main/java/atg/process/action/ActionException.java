// Stand-in for the host platform's ActionException: an action failed for one or more contexts.
// The error code tells the engine what to do with those contexts (4: the process is cancelled).
package atg.process.action;

import atg.process.ProcessException;

public class ActionException extends ProcessException {
  /** The failed contexts' process is cancelled (removed from the engine). */
  public static final int CANCEL_PROCESS = 4;

  private final FailedActionInfo[] mFailedActionInfos;

  public ActionException(FailedActionInfo pInfo, int pErrorCode) {
    this(new FailedActionInfo[] { pInfo }, pErrorCode);
  }

  public ActionException(FailedActionInfo[] pInfos, int pErrorCode) {
    super(message(pInfos));
    mFailedActionInfos = pInfos == null ? new FailedActionInfo[0] : pInfos;
    setErrorCode(pErrorCode);
    if (mFailedActionInfos.length > 0 && mFailedActionInfos[0].getException() != null)
      initCause(mFailedActionInfos[0].getException());
  }

  /** What the engine does with the failed contexts: the error code (CANCEL_PROCESS cancels the process). */
  public int getErrorResponse() {
    return getErrorCode();
  }

  public FailedActionInfo[] getFailedActionInfos() {
    return mFailedActionInfos;
  }

  private static String message(FailedActionInfo[] pInfos) {
    if (pInfos != null)
      for (FailedActionInfo info : pInfos)
        if (info != null && info.getException() != null)
          return info.getException().getMessage();
    return "Action failed";
  }
}
