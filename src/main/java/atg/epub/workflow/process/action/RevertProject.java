package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;

/** Reverts a project by deleting it, then cancels the workflow
 *  that executed this action.

 *        <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: RevertProject
 *
 */
public class RevertProject  extends PublishingAction
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/RevertProject.java#3 $$Change: 1174377 $";

  /**
   * Executes the action on the passed project.
   **/
  protected void executeAction (ProcessExecutionContext pContext)
       throws ProcessException
  {
    try {
      Project project = getProject(pContext);

      // The project is deleted as the context user. Every checked failure listed below becomes a
      // ProcessException.
      project.delete(2, getUser(pContext));
    }
    catch(JMSException e) {
      throw new ProcessException(e);
    }
    catch (DeploymentException e) {
      throw new ProcessException(e);
    }
    catch (VersionException e) {
      throw new ProcessException(e);
    }
    catch (PublishingException e) {
      throw new ProcessException(e);
    }
    catch (RemoveException e) {
      throw new ProcessException(e);
    }
    catch (FinderException e) {
      throw new ProcessException(e);
    }
    catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    }catch(EJBException e) {
      throw new ProcessException(e.getCausedByException());
    }

  }

  /**
   * This always ends in an ActionException, even after a successful delete. If super.execute
   * throws, that exception propagates instead and no cancel is requested.
   */
  @Override
  public void execute(ProcessExecutionContext pContext)
    throws ActionException
  {
    // Let the default implementation set the status.
    super.execute(pContext);

    // Cancel the workflow for this context.
    throw new ActionException(new FailedActionInfo(pContext),
                              4);
  }


  /**
   * In the batch form the whole batch runs first. Then one FailedActionInfo per context, in
   * pContext order, is thrown together.
   */
  @Override
  public void execute(ProcessExecutionContext[] pContext)
    throws ActionException
  {
    // Let the default implementation set the status.
    super.execute(pContext);

    // Setup for canceling.
    FailedActionInfo [] infoArray = new FailedActionInfo[pContext.length];
    // An empty context array still throws, with an empty info array.
    for(int i=0; i<infoArray.length; i++)
    {
      infoArray[i] = new FailedActionInfo(pContext[i]);
    }
    // Cancel the workflow for every context.
    throw new ActionException(infoArray,
                              4);
  }


  /**
   * Returns the name of the action.
   **/
  public String getActionName()
  {
    return "revertProject";
  }
}
