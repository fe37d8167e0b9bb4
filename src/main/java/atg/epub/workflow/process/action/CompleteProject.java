package atg.epub.workflow.process.action;

import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Completes a project.
 *
 */
public class CompleteProject extends
    PublishingAction
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/CompleteProject.java#3 $$Change: 1174377 $";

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
      // Acts on the project from the context rather than on the process; compare CompleteProcess.
      Project project = getProject(pContext);
      project.complete();
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.workflow.WorkflowException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.dtm.TransactionDemarcationException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.jms.JMSException ex) {
      // JMS failures raised while completing are wrapped like the other checked failures.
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
   * @return "completeProject"
   */
  public String getActionName ()
  {
    return "completeProject";
  }

}
