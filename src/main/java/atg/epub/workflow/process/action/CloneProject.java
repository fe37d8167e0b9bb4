package atg.epub.workflow.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Clone and update the clones for the previous project in the same process.
 *
 */
public class CloneProject extends
    PublishingAction
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/CloneProject.java#3 $$Change: 1174377 $";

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
      // Both projects come from the same process. The current project receives the assets and the
      // last project supplies them.
      atg.epub.project.Process process = getProcess(pContext);
      // copy assets from last project to the current
      process.getProject().cloneAssets(process.getLastProject());
    }
    catch (atg.repository.RepositoryException ex) {
      // Every checked failure, including lock and transaction errors, becomes a ProcessException
      // with the original as cause.
      throw new ProcessException(ex);
    }
    catch (atg.epub.project.InvalidAssetException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.versionmanager.exceptions.VersionException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.dtm.TransactionDemarcationException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.ejb.EJBException ex) {
      // Unwrapped, so the ProcessException carries the underlying cause rather than the EJB
      // wrapper.
      throw new ProcessException(ex.getCausedByException());
    }
    catch (atg.service.lockmanager.LockManagerException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.epub.PublishingException ex) {
      throw new ProcessException(ex);
    }
  }

  /**
   * Returns the string name of the action
   *
   * @return "cloneProject"
   */
  public String getActionName ()
  {
    return "cloneProject";
  }

}
