package atg.epub.workflow.process.action;

import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Approves a project for deployment to the
 * deployment target that is configured for this step in the process,
 * then deploys it to that target.
 * The project must be the getProject(context) context parameter.
 *
 */
public class ApproveAndDeployProject extends
    ApproveProject
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveAndDeployProject.java#3 $$Change: 1174377 $";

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

    // Reached only after approval succeeded; an approval failure throws first, so nothing is
    // deployed. The target comes from this step's configuration.
    Target target = getTarget(pContext, getActionConfiguration().getConfiguration());
    try {
      Project p = getProject(pContext);
      // The single-element array deploys only this project, on behalf of the user from the
      // context.
      target.deployProjects(new String[] {p.getId()}, false, null, getUser(pContext));
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.deployment.common.DeploymentException ex) {
      // Prefers the user-facing message when the exception supplies one; otherwise the exception
      // itself is wrapped.
      if (ex.createUserMessage() != null)
        throw new ProcessException(ex.createUserMessage());
      else
        throw new ProcessException(ex);
    }
    catch (javax.ejb.EJBException ex) {
      // Unwrapped, so the ProcessException carries the underlying cause rather than the EJB
      // wrapper.
      throw new ProcessException(ex.getCausedByException());
    }
  }

  /**
   * Returns the string name of the action
   *
   * @return "approveAndDeployProject"
   */
  public String getActionName ()
  {
    return "approveAndDeployProject";
  }

}
