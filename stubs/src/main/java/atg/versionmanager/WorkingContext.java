// Stand-in for the host platform's WorkingContext: the stack of development lines (workspaces,
// branches, snapshots) pushed on the current thread; the top one is the current line.
package atg.versionmanager;

import java.util.ArrayList;
import java.util.List;

public class WorkingContext {
  private static final ThreadLocal sStack = new ThreadLocal() {
    protected Object initialValue() { return new ArrayList(); }
  };

  private static List stack() { return (List)sStack.get(); }

  public static void pushDevelopmentLine(DevelopmentLine pLine) { stack().add(pLine); }

  public static void pushNullDevelopmentLine() { stack().add(null); }

  public static DevelopmentLine popDevelopmentLine() {
    List s = stack();
    return s.isEmpty() ? null : (DevelopmentLine)s.remove(s.size() - 1);
  }

  /** The top line (branch, workspace or snapshot), or null. */
  public static DevelopmentLine getCurrentDevelopmentLine() {
    List s = stack();
    return s.isEmpty() ? null : (DevelopmentLine)s.get(s.size() - 1);
  }

  public static void reset() { stack().clear(); }

  public static WorkingContextSnapshot getSnapshot() { return new WorkingContextSnapshot(new ArrayList(stack())); }

  /** A copy of the thread's stack that can be put back. */
  public static class WorkingContextSnapshot {
    private final List mSaved;

    WorkingContextSnapshot(List pSaved) { mSaved = pSaved; }

    public void revertTo() {
      List s = stack();
      s.clear();
      s.addAll(mSaved);
    }
  }
}
