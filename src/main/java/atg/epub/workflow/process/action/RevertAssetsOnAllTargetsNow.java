package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

/** Marks all change assets in the process as REVERTING/REVERTED
 *  on each target.

 *         <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: RevertAssetsOnAllTargetsNow
 *
 */
public class RevertAssetsOnAllTargetsNow extends RevertAssetsOnAllTargets
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnAllTargetsNow.java#3 $$Change: 1174377 $";

  /**
   * This makes the same call as the parent, so the two classes differ only by action name.
   */
  @Override
  protected void revert(Project project, ProcessExecutionContext pContext) throws PublishingException, DeploymentException, VersionException{

    project.revertDeployments(getUser(pContext), null);

  }

  /**
   * Returns the name of the action.
   **/
  @Override
  public String getActionName()
  {
    return "revertAssetsOnAllTargetsNow";
  }

}
