package atg.epub.workflow.process.action;

import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.Workspace;

/**
 * Checks if all the assets for the project are up-to-date; if not,
 * throws a ProcessException with code 1000 so the status can be rechecked
 * later.
 *
 */
public class AssetsUpToDate extends
    PublishingAction
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/AssetsUpToDate.java#3 $$Change: 1174377 $";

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

      // check whether the assets of the local project are up to date
      Workspace wksp = p.resolveWorkspace();
      // The merge is attempted only for projects not yet checked in.
      if (!p.isCheckedIn() && !p.isAssetsUpToDate()) {
          wksp.resolveAllNonConflicting();
      }
      // Unlike the approve actions, this check ignores checked-in state. A checked-in project
      // whose assets are out of date also fails with code 1000.
      if (!p.isAssetsUpToDate()) {
        throw new ProcessException(getResource("assetsOutOfDate", new String[] {
          p.getDisplayName() }), 1000);
      }
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.versionmanager.exceptions.VersionException ex) {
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
   * @return "assetsUpToDate"
   */
  public String getActionName ()
  {
    return "assetsUpToDate";
  }

}
