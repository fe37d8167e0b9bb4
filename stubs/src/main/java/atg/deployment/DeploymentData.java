// Stand-in for the host platform's DeploymentData: the operations of one source (repository or file
// system) that the deployment engine applies to one destination.
package atg.deployment;

public abstract class DeploymentData implements java.io.Serializable {
  /** Operation codes. */
  public static final int ADD = 0;
  public static final int UPDATE = 1;
  public static final int DELETE = 2;

  private boolean mRollback;

  /** The number of operations (markers) this data holds. */
  public abstract int getMarkerCount();

  /** Turns the data into its reverse: adds become deletes, deletes adds, and the reverse lines are used. */
  public void convertToRollbackData() {
    mRollback = !mRollback;
    reverseOperations();
  }

  protected abstract void reverseOperations();

  public boolean isRollback() { return mRollback; }

  protected static int reverse(int pOperation) {
    return pOperation == ADD ? DELETE : pOperation == DELETE ? ADD : UPDATE;
  }
}
