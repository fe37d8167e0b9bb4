package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/** Marks all change assets in the passed process as REVERTING/REVERTED
 *  on the specified target.

 *  <p>
 *  The target used is determined by the configurable <code>target</code> parameter.
 *         <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: RevertAssetsOnTarget
 *
 */
public class RevertAssetsOnTarget extends PublishingAction
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnTarget.java#3 $$Change: 1174377 $";


  /**
   * Initializes the action based on the parameters passed through pParams.
   **/
  public void initialize(Map pParameters) throws ProcessException
  {
    // The target is stored as a String parameter and resolved on every execution.
    storeRequiredParameter(pParameters, "target", String.class);
  }

  /**
   * Executes the action on the passed project.
   **/
  protected void executeAction (ProcessExecutionContext pContext)
       throws ProcessException
  {
    // The target is resolved outside the try, so a failure there does not pass through the
    // handlers below.
    Target target = getTarget(pContext,getActionConfiguration().getConfiguration());

    try {

      Project project = getProject(pContext);

      revert(project, target, pContext);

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
      // The EJB wrapper is dropped so the ProcessException carries the underlying cause.
      throw new ProcessException(e.getCausedByException());
    }

  }

  /**
   * Subclasses override this hook. The default reverts the project only on the given target, as
   * the context user.
   */
  protected void revert(Project project, Target target, ProcessExecutionContext pContext) throws PublishingException, DeploymentException, VersionException{

    project.revertDeployment(target, getUser(pContext), null);

  }


  /**
   * Returns the name of the action.
   **/
  public String getActionName()
  {
    return "revertAssetsOnTarget";
  }

}
