// Stand-in for the host platform's PerformanceMonitor: measures nothing (disabled); checks only that
// operations are ended in the order they were started.
package atg.service.perfmonitor;

import java.util.ArrayList;
import java.util.List;

public class PerformanceMonitor {
  private static final ThreadLocal sStack = new ThreadLocal() {
    protected Object initialValue() { return new ArrayList(); }
  };

  public static boolean isEnabled() { return false; }

  public static void startOperation(String pOperation) { startOperation(pOperation, null); }

  public static void startOperation(String pOperation, String pParameter) {
    ((List)sStack.get()).add(pOperation + "|" + pParameter);
  }

  public static void endOperation() {
    List s = (List)sStack.get();
    if (!s.isEmpty())
      s.remove(s.size() - 1);
  }

  public static void endOperation(String pOperation) throws PerfStackMismatchException { endOperation(pOperation, null); }

  public static void endOperation(String pOperation, String pParameter) throws PerfStackMismatchException {
    List s = (List)sStack.get();
    String key = pOperation + "|" + pParameter;
    if (s.isEmpty() || !s.get(s.size() - 1).equals(key))
      throw new PerfStackMismatchException("Operation " + pOperation + " ended out of order");
    s.remove(s.size() - 1);
  }

  public static void cancelOperation(String pOperation) { cancelOperation(pOperation, null); }

  public static void cancelOperation(String pOperation, String pParameter) {
    ((List)sStack.get()).remove(pOperation + "|" + pParameter);
  }
}
