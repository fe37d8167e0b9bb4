// Stand-in for the host platform's MergeMode: which sides of a merge to apply.
package atg.diff;

public class MergeMode {
  public static final int FIRST = 1;
  public static final int SECOND = 2;
  public static final int BOTH = 3;
}
