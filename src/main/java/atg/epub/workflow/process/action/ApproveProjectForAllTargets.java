package atg.epub.workflow.process.action;

import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.Workspace;

/**
 * Approves a project for deployment to ALL
 * deployment targets that have been configured.
 * The project must be the getProject(context) context parameter.
 *
 */
public class ApproveProjectForAllTargets extends
    PublishingAction
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
  "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveProjectForAllTargets.java#3 $$Change: 1174377 $";

  /**
   * Executes the action on the given context
   *
   * @param  pContext the context with its context parameters
   * @throws ProcessException if any errors occur
   */
  protected void executeAction (ProcessExecutionContext pContext)
    throws ProcessException
  {
    try {
      Project p = getProject(pContext);
      // No target argument: the project is approved for every configured target. This class does
      // not override initialize, so it reads no "target" parameter.
      p.approveDeployment();

      // check whether the assets of the local project are up to date
      Workspace wksp = p.resolveWorkspace();
      // Checked-in projects skip both the merge and the freshness check.
      if (!p.isCheckedIn() && !p.isAssetsUpToDate()) {
          wksp.resolveAllNonConflicting();
      }
      // Assets still out of date after the merge raise code 1000, as in ApproveProject.
      if (!p.isCheckedIn() && !p.isAssetsUpToDate()) {
        throw new ProcessException(getResource("assetsOutOfDate", new String[] {
          p.getDisplayName() }), 1000);
      }
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.epub.project.AssetLockException ex) {
      // Unlike ApproveProject, any user message on the lock failure is not used; the exception is
      // wrapped directly.
      throw new ProcessException(ex);
    }
    catch (atg.epub.PublishingException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.versionmanager.exceptions.VersionException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.ejb.EJBException ex) {
      throw new ProcessException(ex.getCausedByException());
    }
  }

  /**
   * Returns the string name of the action
   *
   * @return "approveProjectForAllTargets"
   */
  public String getActionName ()
  {
    return "approveProjectForAllTargets";
  }

}
