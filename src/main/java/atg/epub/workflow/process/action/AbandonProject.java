package atg.epub.workflow.process.action;

import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

/**
 * Abandons a project.  The project must be the getProject(context) context parameter.
 *
 */
public class AbandonProject extends
    PublishingAction
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/AbandonProject.java#3 $$Change: 1174377 $";

  /**
   * Executes the action on the given context
   *
   * @param  pContext the context with its context parameters
   * @throws ProcessException if any errors occur
   */
  protected void executeAction (ProcessExecutionContext pContext)
    throws ProcessException
  {
    // Each checked failure from the lookup or from abandon is wrapped in ProcessException with the
    // original as cause.
    try {
      Project project = getProject(pContext);
      project.abandon();
    }
    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.workflow.WorkflowException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.jms.JMSException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.dtm.TransactionDemarcationException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.ejb.EJBException ex) {
      // EJBException is unwrapped, so the ProcessException carries the underlying cause instead of
      // the wrapper.
      throw new ProcessException(ex.getCausedByException());
    }
  }

  /**
   * Returns the string name of the action
   *
   * @return "abandonProject"
   */
  public String getActionName ()
  {
    return "abandonProject";
  }

}
