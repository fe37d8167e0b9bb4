package atg.epub.workflow.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Completes the process.
 *
 */
public class CompleteProcess extends
    PublishingAction
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/CompleteProcess.java#3 $$Change: 1174377 $";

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
      // Acts on the process from the context rather than on its project; compare CompleteProject.
      atg.epub.project.Process process = getProcess(pContext);
      process.complete();
    }
    catch (javax.ejb.FinderException ex) {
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
  }

  /**
   * Returns the string name of the action
   *
   * @return "completeProcess"
   */
  public String getActionName ()
  {
    return "completeProcess";
  }

}
