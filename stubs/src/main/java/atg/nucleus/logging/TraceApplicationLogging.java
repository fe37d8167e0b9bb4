// Stand-in for the host platform's TraceApplicationLogging: application logging with a trace level.
package atg.nucleus.logging;

public interface TraceApplicationLogging extends ApplicationLogging {
  boolean isLoggingTrace();
  void setLoggingTrace(boolean pLogging);
  void logTrace(String pMessage);
  void logTrace(Throwable pThrowable);
  void logTrace(String pMessage, Throwable pThrowable);
}
