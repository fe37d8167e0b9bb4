package atg.epub.workflow.process.action;

import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Attempts to checkin a project to the main repository.
 *
 */
public class CheckinProject extends
    PublishingAction
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/CheckinProject.java#3 $$Change: 1174377 $";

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
      Project project = getProject(pContext);
      // The comment is filled from "checkInWorkspaceComment" with the workspace name and this
      // action's name, "checkInProject".
      String comment = getResource("checkInWorkspaceComment", new String[] { project.getWorkspace(), getActionName() });
      // Checked in on behalf of the user taken from the process context.
      project.checkin(getUser(pContext), comment);
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.service.lockmanager.LockManagerException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.versionmanager.exceptions.VersionException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.workflow.process.action.VersionConflictException ex) {
      // Version conflicts become a plain ProcessException, without the 1000 code the asset checks
      // use.
      throw new ProcessException(ex);
    }
    catch (atg.dtm.TransactionDemarcationException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.epub.project.AssetLockException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.epub.PublishingException ex) {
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
   * @return "checkInProject"
   */
  public String getActionName ()
  {
    return "checkInProject";
  }

}
