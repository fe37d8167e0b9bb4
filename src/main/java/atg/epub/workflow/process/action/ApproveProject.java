package atg.epub.workflow.process.action;

import atg.deployment.server.Target;
import atg.epub.project.AssetLockException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.Workspace;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Approves a project for deployment to the
 * deployment target that is configured for this step in the process.
 * The project must be the getProject(context) context parameter.
 *
 */
public class ApproveProject extends
    PublishingAction
{

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveProject.java#3 $$Change: 1174377 $";

  /**
   * Bundle base name for this package's workflow process messages.
   */
  static final String RESOURCE_NAME = "atg.epub.workflow.process.WorkflowProcessResources";

  /**
   * Loaded once using the licensed default locale. A missing bundle fails class initialization.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME,
							   LangLicense.getLicensedDefault());


  /**
   * Initializes this action with the given map of parameters.
   * <P>
   * target - the target.
   */
  public void initialize (Map pParameters)
      throws ProcessException
  {
    // "target" is mandatory and must be a String. Initialization fails without it.
    storeRequiredParameter (pParameters, "target", String.class);
  }

  /**
   * Executes the action on the given context
   *
   * @param  pContext the context with its context parameters
   * @throws ProcessException if any errors occur
   */
  protected void executeAction (ProcessExecutionContext pContext)
    throws ProcessException
  {
    // Resolved outside the try, so failures here are not rewrapped by the catch clauses below.
    Target target = getTarget(pContext, getActionConfiguration().getConfiguration());
    try {
      Project p = getProject(pContext);
      // Approval is requested before the freshness check, so the exception below is thrown after
      // approveDeployment has run.
      p.approveDeployment(target);

      // check whether the assets of the local project are up to date
      Workspace wksp = p.resolveWorkspace();
      // Only for projects not yet checked in: changes that do not conflict are merged first.
      if (!p.isCheckedIn() && !p.isAssetsUpToDate()) {
          wksp.resolveAllNonConflicting();
      }

      // Checked again after the merge. Assets still out of date raise code 1000, the same code
      // AssetsUpToDate uses.
      if (!p.isCheckedIn() && !p.isAssetsUpToDate()) {
        throw new ProcessException(getResource("assetsOutOfDate", new String[] {
          p.getDisplayName() }), 1000);
      }
    }

    catch (javax.ejb.FinderException ex) {
      throw new ProcessException(ex);
    }
    catch (AssetLockException ex) {
      // Prefers the user-facing message of the lock failure when one exists.
      if (ex.createUserMessage() != null)
        throw new ProcessException(ex.createUserMessage());
      else
        throw new ProcessException(ex);
    }
    catch (atg.epub.PublishingException ex) {
      throw new ProcessException(ex);
    }
    catch (atg.versionmanager.exceptions.VersionException ex) {
      throw new ProcessException(ex);
    }
    catch (javax.ejb.EJBException ex) {
      throw new ProcessException(ex.getCausedByException());
    }
  }

  /**
   * Returns the string name of the action
   *
   * @return "approveProject"
   */
  public String getActionName ()
  {
    return "approveProject";
  }

}
