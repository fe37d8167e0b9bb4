/*
 * Implements DeploymentFactory by calling a Deployment constructor directly, with or without a
 * starting status; it keeps no state, so each call returns a new Deployment.
 */
package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.epub.project.PendingDeployment;

/**
 *
 * Factory used to create DPM deployments.
 */
public class DeploymentFactoryImpl 
  implements DeploymentFactory {
  
  /* CVS Static Information */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/DeploymentFactoryImpl.java#3 $$Change: 1174377 $";


  /**
   * Passes no Status, so the Deployment constructor decides its starting state.
   */
  public Deployment
  createDeployment(DeploymentServer pServer,
                   PendingDeployment pPersistedDeployment)
    throws DeploymentException {
    return new Deployment(pServer, pPersistedDeployment);
  }

  /**
   * Passes pStatus unchanged to the constructor; nothing here checks it for null.
   */
  public Deployment
  createDeployment(DeploymentServer pServer,
                   PendingDeployment pPersistedDeployment,
                   Status pStatus)
    throws DeploymentException {
    return new Deployment(pServer, pPersistedDeployment, pStatus);
  }

}
