package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.epub.project.PendingDeployment;

/**
 *
 * This interface allows creation of various types of DPM
 * <code>Deployment</code> objects.
 */
public interface DeploymentFactory {

  /* CVS Static Information */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/DeploymentFactory.java#3 $$Change: 1174377 $";


  /**
   * 
   * Creates a new <code>Deployment</code> which hasn't started
   * yet.
   * 
   */
  Deployment createDeployment(DeploymentServer pServer,
                              PendingDeployment pPersistedDeployment)
    throws DeploymentException;

  /**
   * 
   * Creates a <code>Deployment</code> which has started, and
   * is at the specified status.
   * 
   */
  Deployment createDeployment(DeploymentServer pServer,
                              PendingDeployment pPersistedDeployment,
                              Status pStatus)
    throws DeploymentException;
  
}
