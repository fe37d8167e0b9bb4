package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.epub.project.Project;

/**
 * This interface specifies the behavior of a class that fetches all prerequisite 
 * projects for the given deployment.
 * 
 ***/
public interface PrerequisiteProjectsFetcher
{
  /**
   * Interface fields are implicitly public, static and final, so every implementing class inherits
   * this constant.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/PrerequisiteProjectsFetcher.java#3 $$Change: 1174377 $";

  /**
   * Returns all prerequisite projects for the given deployment
   * @param pDeployment the deployment
   * @return the prerequisite projects
   */
  public Project[] fetchProjects (Deployment pDeployment) throws DeploymentException;
}
