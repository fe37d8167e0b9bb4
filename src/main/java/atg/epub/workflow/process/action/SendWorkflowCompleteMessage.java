package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.messaging.PublishingWorkflowMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.Map;

import javax.ejb.FinderException;
import javax.jms.JMSException;

/**
 *  Sends a JMS message notifying listeners of the current state of the project,
 *  as given by the <code>status</code> parameter.
 *         <br><br>
 *  For status 0, the project's workflow id is also set from the process's
 *  current workflow instance.
 */
public class SendWorkflowCompleteMessage extends PublishingAction{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/SendWorkflowCompleteMessage.java#3 $$Change: 1174377 $";

  /**
   * Initializes the action based on the parameters passed through pParams.
   **/
  public void initialize(Map pParameters) throws ProcessException {
    storeRequiredParameter(pParameters,"status",String.class);
  }

  /**
   * Executes the action on the passed process.
   **/
  protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
    String status = (String) getParameterValue("status", pContext);

    // A non-numeric status throws NumberFormatException, which is not caught here.
    int statusInt = Integer.parseInt(status);
    try {
      // Send the message
      PublishingWorkflowMessage.sendMessage(statusInt, getProject(pContext).getId(),pContext.getSubject().getRepositoryId());
      // Only status 0 touches the project. It takes the instance whose id equals the process's
      // workflow id, and with no match the project is left unchanged.
      if(statusInt==0) {
        atg.epub.project.Process process = getProcess(pContext);
        Iterator iter = process.getWorkflowInstances().iterator();
        RepositoryItem inst;
        while(iter.hasNext()) {
          inst = (RepositoryItem) iter.next();
          if(inst.getRepositoryId().equals(process.getWorkflowId())) {
            // Record the current workflow instance id on the project.
            process.getProject().setWorkflowId(inst.getRepositoryId());
            break;
          }
        }
      }
    }
    catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    }
    catch (JMSException e) {
      throw new ProcessException(e);
    }
    catch (FinderException e) {
      throw new ProcessException(e);
    }
  }

  /**
   * Returns the name of the action.
   **/
  public String getActionName() {
    return "sendWorkflowCompleteMessage";
  }
}
