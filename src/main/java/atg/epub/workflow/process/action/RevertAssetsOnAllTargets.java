/*
 * Reverts a project's deployments as a workflow action. executeAction finds the context's project,
 * passes it to the overridable revert step, and rewraps each checked failure as a
 * ProcessException. RevertAssetsOnAllTargetsNow overrides revert and the action name.
 */
package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/** Marks all change assets in the process as REVERTING/REVERTED
 *  on each target.

 *         <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: RevertAssetsOnAllTargets
 *
 */
public class RevertAssetsOnAllTargets extends PublishingAction
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnAllTargets.java#3 $$Change: 1174377 $";


  /**
   * Executes the action on the passed project.
   **/
  protected void executeAction (ProcessExecutionContext pContext)
       throws ProcessException
  {
    try {

      Project project = getProject(pContext);

      revert(project, pContext);
    }
    catch (FinderException e) {
      throw new ProcessException(e);
    }
    catch (DeploymentException e) {
      throw new ProcessException(e);
    }
    catch (VersionException e) {
      throw new ProcessException(e);
    }
    catch (PublishingException e) {
      throw new ProcessException(e);
    }catch(EJBException e) {
      // The EJBException is unwrapped to its caused-by exception, so the ProcessException carries
      // the underlying failure instead of the EJB wrapper.
      throw new ProcessException(e.getCausedByException());
    }

  }

  protected void revert(Project project, ProcessExecutionContext pContext) throws PublishingException, DeploymentException, VersionException{

    // No Target is passed here, unlike RevertAssetsOnTarget, so the project reverts its
    // deployments as a whole, acting as the context's user.
    project.revertDeployments(getUser(pContext), null);

  }


  /**
   * Returns the name of the action.
   **/
  public String getActionName()
  {
    // RevertAssetsOnAllTargetsNow returns its own name, which keeps the two actions distinct.
    return "revertAssetsOnAllTargets";
  }

}
