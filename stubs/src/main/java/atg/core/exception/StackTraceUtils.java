// Stand-in for the host platform's StackTraceUtils: a throwable's stack trace as text.
package atg.core.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {
  public static String getStackTrace(Throwable pThrowable) {
    if (pThrowable == null) return null;
    StringWriter sw = new StringWriter();
    pThrowable.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
