// Stand-in for the host platform's MultisiteSnapshotDeploymentHandler: told when a deployment
// changed site or site group items.
package atg.multisite;

public interface MultisiteSnapshotDeploymentHandler {
  void handleMultisiteChangeEvent(String pDeploymentId);
}
