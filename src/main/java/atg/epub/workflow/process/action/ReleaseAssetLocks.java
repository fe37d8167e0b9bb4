/*
 * Workflow action that releases the asset locks held by the project of the process being executed.
 * executeAction finds the process by the context subject's repository ID through the inherited
 * getProject, then asks that project to release its locks. Each checked failure is rethrown as a
 * ProcessException, so the workflow engine sees one exception type.
 */
package atg.epub.workflow.process.action;

import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Releases all locks held by assets in this Project
 * <p>
 *
 * <dl>
 * <dt><b>Action Name:</b></dt>
 *    <dd><code>releaseAssetLocks</code></dd>
 * <dt><b>Parameters:</b></dt>
 *    <dd>none</dd>
 * </dl>
 */
public class ReleaseAssetLocks
    extends PublishingAction
{
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ReleaseAssetLocks.java#3 $$Change: 1174377 $";

    /**
     * @beaninfo-ignore
     */
    protected void executeAction(ProcessExecutionContext pExecutionContext)
        throws ProcessException
    {
        try {
            // getProject fails with a FinderException when no process matches the subject's
            // repository ID.
            Project project = getProject(pExecutionContext);
            project.releaseAssetLocks();
            return;
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        }
        catch (VersionException ve) {
            throw new ProcessException(ve);
        }
        catch (AssetLockException ale) {
            throw new ProcessException(ale);
        }
        catch (PublishingException pe) {
            throw new ProcessException(pe);
        }
        catch (EJBException ue) {
            // Only the EJBException's underlying cause is wrapped, not the EJBException itself.
            throw new ProcessException(ue.getCausedByException());
        }
    }

    // returns the action name
    public String getActionName()
    {
        return "releaseAssetLocks";
    }
}
