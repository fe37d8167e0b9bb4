package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

/** Marks all change assets in the passed process as REVERTING/REVERTED
 *  on the specified target.

 *  <p>
 *  The target used is determined by the configurable <code>target</code> parameter.
 *         <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: RevertAssetsOnTargetNow
 *
 */
public class RevertAssetsOnTargetNow extends RevertAssetsOnTarget
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnTargetNow.java#3 $$Change: 1174377 $";

  /**
   * This makes the same call as the parent, so the two classes differ only by action name.
   */
  @Override
  protected void revert(Project project, Target target, ProcessExecutionContext pContext) throws PublishingException, DeploymentException, VersionException{

    project.revertDeployment(target, getUser(pContext), null);

  }

  /**
   * Returns the name of the action.
   **/
  @Override
  public String getActionName()
  {
    return "revertAssetsOnTargetNow";
  }

}
