// Stand-in for the host platform's ReplicationController: a running replication that can be asked
// for its status or canceled.
package atg.versionmanager;

public class ReplicationController {
  private final String mReplicationID;
  private final ReplicationStatus mStatus = new ReplicationStatus();

  ReplicationController(String pReplicationID) { mReplicationID = pReplicationID; }

  public String getReplicationID() { return mReplicationID; }

  public ReplicationStatus getReplicationStatus() { return mStatus; }

  public void cancel() {
    if (mStatus.getState() == ReplicationState.RUNNING)
      mStatus.setState(ReplicationState.CANCELED);
  }
}
