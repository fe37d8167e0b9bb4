package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.InvalidStateException;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Creates a Project and associates it with the Process.
 * <p>
 * <dl>
 * <dt><b>Action Name:</b></dt>
 *    <dd><code>createProjectForProcess</code></dd>
 * <dt><b>Parameters:</b></dt>
 *    <dd><code>workflow</code></dd>
 *       <dl>
 *       <dt>Type:</dt><dd>String</dd>
 *       <dt>Required:</dt> <dd>no</dd>
 *       <dt>Default:</dt> <dd>null</dd>
 *       <dt>Description:</dt>
 *       The name of the workflow for which the Project is to be associated.
 *       </dl>
 *    <dd><code>projectName</code></dd>
 *      <dl>
 *      <dt>Type:</dt><dd>String</dd>
 *      <dt>Required:</dt> <dd>no.  This sets the name of the project to be created.</dd>
 *      <dt>Default:</dt> <dd>The name of the Process</dd>
 *      <dt>Description:</dt>
 *      Specifies the name of the project
 *      </dl>
 *    <dd><code>segmentName</code></dd>
 *      <dl>
 *      <dt>Type:</dt><dd>String</dd>
 *      <dt>Required:</dt> <dd>no</dd>
 *      <dt>Default:</dt> <dd>The <code>segmentName</code> request parameter, or
 *        <code>main</code></dd>
 *      </dl>
 * </dl>
 */
public class CreateProjectForProcess
extends PublishingAction
{
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/CreateProjectForProcess.java#3 $$Change: 1174377 $";

    // parameter names
    protected static final String sWorkflowParameterName = "workflow";
    protected static final String sProjectNameParameterName = "projectName";
    protected static final String sSegmentNameParameterName = "segmentName";

    /**
     * All three parameters are optional. Missing project and segment names are filled in at
     * execution; a missing workflow name stays null and is passed through as is.
     */
    public void initialize(Map pParameters) throws ProcessException
    {
        storeOptionalParameter(pParameters, sWorkflowParameterName, String.class);
        storeOptionalParameter(pParameters, sProjectNameParameterName, String.class);
        storeOptionalParameter(pParameters, sSegmentNameParameterName, String.class);
    }

    /** 
     * If invoked within a request, this method creates the project through
     * <code>createProject</code>; otherwise it creates it through
     * <code>createProjectForImport</code>.
     * @beaninfo-ignore
     */
    protected void executeAction(ProcessExecutionContext pExecutionContext)
    throws ProcessException
    {
        String workflowName = (String)getParameterValue(sWorkflowParameterName, pExecutionContext);
        String projectName = (String)getParameterValue(sProjectNameParameterName, pExecutionContext);
        String segmentName = (String) getParameterValue(sSegmentNameParameterName, pExecutionContext);

        try {
            atg.epub.project.Process process = getProcess(pExecutionContext);
            // A blank project name (null, empty or whitespace) falls back to the process display
            // name.
            if (projectName == null || projectName.trim().length() == 0) {
                projectName = process.getDisplayName();
            }
            // The segment name falls back first to the "segmentName" parameter of the current
            // servlet request, then to "main". Only a null request value triggers "main", so an
            // empty request parameter is kept as it is.
            if (segmentName == null || segmentName.trim().length() == 0) {
                DynamoHttpServletRequest currentRequest = ServletUtil.getCurrentRequest();
                if (currentRequest != null) {
                    segmentName = currentRequest.getParameter(sSegmentNameParameterName);
                }
                if (segmentName == null) {
                    segmentName = "main";
                }
            }
            // This branch tests the execution context's request, not the servlet request used
            // above. The segment resolved above is therefore used only on the request path.
            if (pExecutionContext.getRequest() != null) {
                getProjectHome().createProject(process, projectName, workflowName, segmentName);
            } else {
                // no request: create the project for import, without a segment
                getProjectHome().createProjectForImport(process, projectName, workflowName, null);
            }
            return;
        }
        catch (ActionException ae) {
            throw new ProcessException(ae);
        }
        catch (CreateException ce) {
            throw new ProcessException(ce);
        }
        catch (RemoveException re) {
            throw new ProcessException(re);
        }
        catch (InvalidStateException ise) {
            throw new ProcessException(ise);
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        }
        catch (VersionException ve) {
            throw new ProcessException(ve);
        }
        catch (WorkflowException we) {
            throw new ProcessException(we);
        }
        catch (TransactionDemarcationException tde) {
            throw new ProcessException(tde);
        }
        catch (EJBException ue) {
            // Unlike the other actions in this package, this wraps the EJBException itself rather
            // than its cause.
            throw new ProcessException(ue);
        }
    }

    // returns the action name
    public String getActionName()
    {
        return "createProjectForProcess";
    }
}
