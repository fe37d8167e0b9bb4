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

/**
 * Deletes the Project related to the Process being executed.
 * <p>
 *
 * <dl>
 * <dt><b>Action Name:</b></dt>
 *    <dd><code>deleteProject</code></dd>
 * <dt><b>Parameters:</b></dt>
 *    <dd>none</dd>
 * </dl>
 */
public class DeleteProject
    extends PublishingAction
{
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/DeleteProject.java#3 $$Change: 1174377 $";

    /**
     * @beaninfo-ignore
     */
    protected void executeAction(ProcessExecutionContext pExecutionContext)
        throws ProcessException
    {
        try {
            Project project = getProject(pExecutionContext);
            // The login comes from getUser and is null when no directory user can be found for the
            // message.
            project.delete(getUser(pExecutionContext));
            return;
        }
        catch (JMSException jmse) {
            throw new ProcessException(jmse);
        }
        catch (DeploymentException de) {
            throw new ProcessException(de);
        }
        catch (VersionException ve) {
            throw new ProcessException(ve);
        }
        catch (PublishingException pe) {
            throw new ProcessException(pe);
        }
        catch (RemoveException re) {
            throw new ProcessException(re);
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        }
        catch (TransactionDemarcationException tde) {
            throw new ProcessException(tde);
        }
        catch (EJBException ue) {
            // The EJBException is unwrapped, so the ProcessException carries the underlying cause.
            throw new ProcessException(ue.getCausedByException());
        }
    }

    /**
     * If super.execute throws, that exception propagates and the code-4 failure below is never
     * reached.
     */
    @Override
    public void execute(ProcessExecutionContext pExecutionContext) throws ActionException {
        super.execute(pExecutionContext);
        // The project has been deleted, so there is nothing to continue with;
        // always report the context as failed (code 4).
        throw new ActionException(new FailedActionInfo(pExecutionContext), 4);
    }

    /**
     * Implementation of execute method with multiple process executions. 
     * Always throws an ActionException (code 4) listing every context, since
     * the executionContexts now represent processes attached to deleted projects.
     *
     * @param pExecutionContexts An array of ProcessExecutionContext objects
     * @exception ActionException An action exception.
     */
    @Override
    public void execute(ProcessExecutionContext[] pExecutionContexts)
        throws ActionException
    {
        super.execute(pExecutionContexts);
        // This builds one FailedActionInfo per context, in the same order. An empty array still
        // throws, with an empty list.
        FailedActionInfo[] failedInfo = new FailedActionInfo[pExecutionContexts.length];
        for(int i=0; i<failedInfo.length; i++)
            failedInfo[i] = new FailedActionInfo(pExecutionContexts[i]);
        // See comment above
        throw new ActionException(failedInfo, 4);
    }

    // returns the action name
    public String getActionName()
    {
        return "deleteProject";
    }
}
