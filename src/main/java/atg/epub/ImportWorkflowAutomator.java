package atg.epub;

import atg.core.i18n.LocaleTools;
import atg.security.ThreadSecurityManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This specialization of the {@link PublishingWorkflowAutomator} allows the user to
 * control whether the import should go into the next workflow state or not.
 * Also, a description may be specified for all imports since it must be set at
 * the time the project is created.
 */
public class ImportWorkflowAutomator
  extends PublishingWorkflowAutomator
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/ImportWorkflowAutomator.java#3 $$Change: 1174377 $";

  private boolean mAdvanceWorkflow;
  private String mProjectDescription;

  public boolean isAdvanceWorkflow() {
    return mAdvanceWorkflow;
  }
  public void setAdvanceWorkflow(boolean pAdvanceWorkflow) {
    mAdvanceWorkflow = pAdvanceWorkflow;
  }
  public String getProjectDescription() {
    return mProjectDescription;
  }
  public void setProjectDescription(String pProjectDescription) {
    mProjectDescription = pProjectDescription;
  }

  //-------------------------------------
  /**
   * Create a new workflow session.
   * @see PublishingWorkflowAutomator#startWorkflowSession
   */
  @Override
  public PublishingSession startWorkflowSession(String pSessionId)
    throws PublishingWorkflowException {

    final PublishingSession ps = super.startWorkflowSession(pSessionId);
    if ((ps != null) && (ps.getProcess() != null)) {
      atg.epub.project.Process p = (atg.epub.project.Process) ps.getProcess();
      p.setDescription(getProjectDescription());
    }
    return ps;
  }

  /**
   * @return A project name of the form:  <i>current date and time</i> <i>projectNameStub</i>,
   * the date formatted with the user's formatting locale
   */
  @Override
  protected String getProjectName(String pSessionId) {
    LocaleTools lt = new LocaleTools();
    DateFormat df = new SimpleDateFormat(lt.getUserFormattingLocaleHelper().
                                         getDateTimePattern(), lt.getUserFormattingLocaleHelper().
                                           getLocale());
    return df.format(new Date()) + " " + getProjectNameStub();
  }

  /**
   * End a workflow session.  This will advance the associated project 
   * to the next workflow step, or just pop the development line if
   * advancing the workflow is disabled. The session is abandoned if
   * no assets were created by the import.
   * @see PublishingWorkflowAutomator#endWorkflowSession
   */
  @Override
  public void endWorkflowSession(PublishingSession pSession) throws PublishingWorkflowException
  {
    String sessionId = pSession.getSessionId();
    Workspace workspace = (Workspace)pSession.getWorkspace();
    if ((workspace.getWorkingVersions() == null) ||
        workspace.getWorkingVersions().isEmpty())
      abandonWorkflowSession(pSession);
    else {
      if (isLoggingDebug()) {
        logDebug("Assets in current workspace:");
        for (Object asset : workspace.getWorkingVersions()) {
          logDebug(asset.toString());
        }
      }
      if (isAdvanceWorkflow()) {
        if (isLoggingDebug()) {
          logDebug("Advance workflow");
        }
        super.endWorkflowSession(pSession);
      }
      else {
        if (isLoggingDebug()) {
          logDebug("Don't advance workflow, just pop dev line");
        }
        WorkingContext.popDevelopmentLine();
        ThreadSecurityManager.setThreadUser(null); 
        mSessions.remove(sessionId);
      }
    }
  }
}
