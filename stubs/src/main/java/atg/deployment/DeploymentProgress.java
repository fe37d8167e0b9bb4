// Stand-in for the host platform's DeploymentProgress: how many units of a deployment's work are done.
package atg.deployment;

public class DeploymentProgress implements java.io.Serializable {
  private final String mDeploymentId;
  private volatile long mTotalWork;
  private volatile long mWorkCompleted;

  public DeploymentProgress(String pDeploymentId, long pTotalWork) {
    mDeploymentId = pDeploymentId;
    mTotalWork = pTotalWork;
  }
  public String getDeploymentId() { return mDeploymentId; }
  public long getTotalWork() { return mTotalWork; }
  public long getWorkCompleted() { return mWorkCompleted; }
  void workDone() { mWorkCompleted++; }
}
