// Stand-in for the host platform's DistributedDeploymentException: a failure of the deployment engine.
package atg.deployment;

public class DistributedDeploymentException extends Exception {
  public DistributedDeploymentException(String pMessage) { super(pMessage); }
  public DistributedDeploymentException(Throwable pCause) { super(pCause); }
  public DistributedDeploymentException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
