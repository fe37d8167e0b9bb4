// Stand-in for the host platform's DeploymentListener: callbacks the deployment engine makes as a deployment ends.
package atg.deployment;

public interface DeploymentListener {
  /** All data of the deployment was applied. */
  void deploymentCompleted(String pDeploymentId);
  /** The deployment stopped on an error. */
  void deploymentFailed(String pDeploymentId);
  /** The deployment was cancelled. */
  void deploymentCancelled(String pDeploymentId);
  /** The items of the deployment were committed to the destinations. */
  void deleteAllComplete(String pDeploymentId);
}
