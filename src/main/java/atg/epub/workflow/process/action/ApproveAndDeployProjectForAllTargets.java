package atg.epub.workflow.process.action;

import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Approves a project for deployment to ALL
 * deployment targets that have been configured, then deploys it to each of them.
 * The project must be the getProject(context) context parameter.
 *
 */
public class ApproveAndDeployProjectForAllTargets extends
    ApproveProjectForAllTargets
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveAndDeployProjectForAllTargets.java#3 $$Change: 1174377 $";

  /**
   * Executes the action on the given context
   *
   * @param  pContext the context with its context parameters
   * @throws ProcessException if any errors occur
   */
  protected void executeAction (ProcessExecutionContext pContext)
    throws ProcessException
  {
    // approve before deploying
    super.executeAction(pContext);

    // Every target on the configured deployment server, not one per step.
    Target[] targets = getActionConfiguration().getConfiguration().getDeploymentServer().getTargets();
    // Approval has already run by this point. With no targets the project stays approved, is not
    // deployed, and the step fails.
    if ((targets == null) || (targets.length == 0))
      throw new ProcessException(getResource("noTargetsDefined"));

    try {
      for (int i=0; (targets != null) && (i < targets.length); i++) {
        // The project is looked up again for each target.
        Project p = getProject(pContext);
        // Deploys in array order. A failure stops the loop, leaving earlier targets deployed and
        // later ones untouched.
        targets[i].deployProjects(new String[] {p.getId()}, false, null, getUser(pContext));
      }
    }
    catch (atg.deployment.common.DeploymentException ex) {
      // Prefers the user-facing message when one is supplied; otherwise the exception itself is
      // wrapped.
      if (ex.createUserMessage() != null)
        throw new ProcessException(ex.createUserMessage());
      else
        throw new ProcessException(ex);
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.ejb.EJBException ex) {
      throw new ProcessException(ex.getCausedByException());
    }
  }

  /**
   * Returns the string name of the action
   *
   * @return "approveAndDeployProjectForAllTargets"
   */
  public String getActionName ()
  {
    return "approveAndDeployProjectForAllTargets";
  }

}
