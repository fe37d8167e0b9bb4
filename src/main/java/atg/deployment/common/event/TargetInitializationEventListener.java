package atg.deployment.common.event;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;

import java.util.EventListener;

/**
 * A TargetInitializationEventListener is notified before and after
 * a Target is initialized for a Deployment.
 */
public interface TargetInitializationEventListener extends EventListener {

  /**
    * to be invoked before the target is initialized.
    * 
    * @param pTarget the target
    * @param pDeployment deployment it is associated with
    * @throws DeploymentException exception if anything goes wrong
    */
  public void preInitialization(Target pTarget, Deployment pDeployment)
    throws DeploymentException;  
  
  /**
    * to be invoked after the target is initialized.
    *
    * @param pTarget the target
    * @param pDeployment deployment it is associated with
    * @throws DeploymentException exception if anything goes wrong
    */
  public void postInitialization(Target pTarget, Deployment pDeployment)
    throws DeploymentException;

}
