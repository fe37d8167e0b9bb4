package atg.epub.workflow.process.action;

import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * <p>
 * This action should be used as part of a Project Workflow.
 * It reopens a project that has been placed in the review state.
 *         <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: ReopenProject
 */
public class ReopenProject extends PublishingAction {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/ReopenProject.java#3 $$Change: 1174377 $";



  /**
   * Executes the action on the passed project.
   */
  protected void executeAction(ProcessExecutionContext pContext) 
    throws atg.process.ProcessException {

    // Lookup, version and publishing failures are all wrapped as ProcessException. Unlike the
    // revert actions, an EJBException is wrapped whole here, not by its cause.
    try {
      Project project = getProject(pContext);

      project.reopen();
    } catch (FinderException e) {
      throw new ProcessException(e);
    } catch (VersionException e) {
      throw new ProcessException(e);
    } catch (PublishingException e) {
      throw new ProcessException(e);
    } catch (EJBException e) {
      throw new ProcessException(e);
    }
  }

  /**
   * Returns the name of the action.
   */
  public String getActionName() {
    return "reopenProject";
  }
}
