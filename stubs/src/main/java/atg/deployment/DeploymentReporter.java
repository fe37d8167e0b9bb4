// Stand-in for the host platform's DeploymentReporter: failures and modified items of the deployments
// the engine holds.
package atg.deployment;

public class DeploymentReporter {
  private final DeploymentManager mManager;

  public DeploymentReporter(DeploymentManager pManager) {
    mManager = pManager;
  }

  private Deployment get(String pDeploymentId) throws DistributedDeploymentException {
    Deployment d = mManager.getDeployment(pDeploymentId);
    if (d == null)
      throw new DistributedDeploymentException("No deployment with id " + pDeploymentId);
    return d;
  }

  public DeploymentFailure[] getFailures(String pDeploymentId) throws DistributedDeploymentException {
    return get(pDeploymentId).getFailures();
  }

  /** How many operations of the deployment were applied and committed. */
  public int getModifiedCount(String pDeploymentId) throws DistributedDeploymentException {
    return get(pDeploymentId).getModifiedCount();
  }

  /** The applied operations, one data per operation, for rolling them back. */
  public DeploymentData[] getModifiedItems(String pDeploymentId) throws DistributedDeploymentException {
    return get(pDeploymentId).getModifiedItems();
  }
}
