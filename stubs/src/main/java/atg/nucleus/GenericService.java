// Stand-in for the host platform's GenericService: the base of a component. It knows its name and
// registry, starts and stops, resolves other components and logs to standard error behind the
// isLogging* switches.
package atg.nucleus;

import atg.nucleus.logging.TraceApplicationLogging;
import javax.servlet.Servlet;

/**
 * Keeps its name, registry, running flag and logging switches in fields; startService runs
 * doStartService before setting the running flag, and stopService clears the flag before
 * doStopService.
 */
public class GenericService implements TraceApplicationLogging {
  private String mName;
  private String mAbsoluteName;
  private Nucleus mNucleus;
  private boolean mRunning;
  private boolean mLoggingError = true;
  private boolean mLoggingWarning = true;
  private boolean mLoggingInfo = true;
  private boolean mLoggingDebug;
  private boolean mLoggingTrace;

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }
  public String getAbsoluteName() { return mAbsoluteName; }
  public void setAbsoluteName(String pAbsoluteName) {
    mAbsoluteName = pAbsoluteName;
    if (mName == null && pAbsoluteName != null)
      mName = pAbsoluteName.substring(pAbsoluteName.lastIndexOf('/') + 1);
  }
  public Nucleus getNucleus() { return mNucleus; }
  public void setNucleus(Nucleus pNucleus) { mNucleus = pNucleus; }
  public boolean isRunning() { return mRunning; }

  /** Called by the registry once the properties are set. */
  public void startService() throws ServiceException {
    doStartService();
    mRunning = true;
  }

  public void stopService() throws ServiceException {
    mRunning = false;
    doStopService();
  }

  public void doStartService() throws ServiceException {
  }

  public void doStopService() throws ServiceException {
  }

  public Object resolveName(String pName) {
    Nucleus nucleus = mNucleus != null ? mNucleus : Nucleus.getGlobalNucleus();
    if (nucleus == null || pName == null)
      return null;
    return nucleus.resolveName(Nucleus.absolutePath(mAbsoluteName, pName));
  }

  /** The admin page of this component. */
  protected Servlet createAdminServlet() {
    return new ServiceAdminServlet(this, getNucleus());
  }

  Servlet adminServlet() {
    return createAdminServlet();
  }

  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pLogging) { mLoggingError = pLogging; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pLogging) { mLoggingWarning = pLogging; }
  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pLogging) { mLoggingInfo = pLogging; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pLogging) { mLoggingDebug = pLogging; }
  public boolean isLoggingTrace() { return mLoggingTrace; }
  public void setLoggingTrace(boolean pLogging) { mLoggingTrace = pLogging; }

  /**
   * Prints straight to standard error under a lock on System.err, whatever the isLogging switches
   * say; the platform instead hands log events to the component's log listeners.
   */
  protected void log(String pLevel, String pMessage, Throwable pThrowable) {
    synchronized (System.err) {
      System.err.println("**** " + pLevel + "\t" + new java.util.Date() + "\t" + mAbsoluteName
          + (pMessage == null ? "" : "\t" + pMessage));
      if (pThrowable != null)
        pThrowable.printStackTrace();
    }
  }

  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { log("Error", pMessage, pThrowable); }
  public void logWarning(String pMessage) { logWarning(pMessage, null); }
  public void logWarning(Throwable pThrowable) { logWarning(null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) { log("Warning", pMessage, pThrowable); }
  public void logInfo(String pMessage) { logInfo(pMessage, null); }
  public void logInfo(Throwable pThrowable) { logInfo(null, pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) { log("Info", pMessage, pThrowable); }
  public void logDebug(String pMessage) { logDebug(pMessage, null); }
  public void logDebug(Throwable pThrowable) { logDebug(null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) { log("Debug", pMessage, pThrowable); }
  public void logTrace(String pMessage) { logTrace(pMessage, null); }
  public void logTrace(Throwable pThrowable) { logTrace(null, pThrowable); }
  public void logTrace(String pMessage, Throwable pThrowable) { log("Trace", pMessage, pThrowable); }

  public void vlogError(String pFormat, Object... pArgs) { if (isLoggingError()) logError(format(pFormat, pArgs)); }
  public void vlogError(Throwable pThrowable, String pFormat, Object... pArgs) { if (isLoggingError()) logError(format(pFormat, pArgs), pThrowable); }
  public void vlogWarning(String pFormat, Object... pArgs) { if (isLoggingWarning()) logWarning(format(pFormat, pArgs)); }
  public void vlogWarning(Throwable pThrowable, String pFormat, Object... pArgs) { if (isLoggingWarning()) logWarning(format(pFormat, pArgs), pThrowable); }
  public void vlogInfo(String pFormat, Object... pArgs) { if (isLoggingInfo()) logInfo(format(pFormat, pArgs)); }
  public void vlogDebug(String pFormat, Object... pArgs) { if (isLoggingDebug()) logDebug(format(pFormat, pArgs)); }
  public void vlogDebug(Throwable pThrowable, String pFormat, Object... pArgs) { if (isLoggingDebug()) logDebug(format(pFormat, pArgs), pThrowable); }

  private static String format(String pFormat, Object[] pArgs) {
    return pArgs == null || pArgs.length == 0 ? pFormat : java.text.MessageFormat.format(pFormat, pArgs);
  }
}
