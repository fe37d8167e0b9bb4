// Stand-in for the host platform's ReplicationState: the states of a replication.
package atg.versionmanager;

public class ReplicationState {
  public static final int RUNNING = 0;
  public static final int COMPLETE = 1;
  public static final int FAILED = 2;
  public static final int CANCELED = 3;
}
