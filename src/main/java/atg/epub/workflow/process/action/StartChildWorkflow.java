package atg.epub.workflow.process.action;

import atg.epub.PublishingConfiguration;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;
import atg.security.Persona;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.util.Iterator;
import java.util.Map;

import javax.ejb.FinderException;

/**
 * <p>
 * Starts a child workflow.  Used from within workflows to automatically kick off
 * a new workflow based on a custom workflow (such as the administrator's
 * workflow).
 *
 *         <br>
 * @beaninfo
 *        icon: /atg/epub/images/epub.gif displayname: StartChildWorkflow
 */
public class StartChildWorkflow extends PublishingAction {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/StartChildWorkflow.java#3 $$Change: 1174377 $";
    public static final String PARAM_PROCESS_NAME = "processName";
    public static final String PARAM_WORKFLOW_SUBJECT_ID = "workflowSubjectId";
    public static final String PARAM_SEGMENT_NAME = "segmentName";
    public static final String PARAM_STARTER_ID = "starterId";
    public static final String PARAM_ERROR_RESPONSE = "errorResponse";


    
  /**
   * Initializes the action based on the parameters passed through pParams.
   * You must pass processName as a parameter.
   */
  public void initialize(Map pParameters) throws ProcessException {
    storeRequiredParameter(pParameters,PARAM_PROCESS_NAME,String.class);
    storeOptionalParameter(pParameters,PARAM_WORKFLOW_SUBJECT_ID,String.class);
    storeOptionalParameter(pParameters,PARAM_SEGMENT_NAME,String.class);
    storeOptionalParameter(pParameters,PARAM_STARTER_ID,String.class);
    // errorResponse must be an Integer. It becomes 0 below when absent.
    storeOptionalParameter(pParameters,PARAM_ERROR_RESPONSE,Integer.class);
  }

  /**
   * Starts a new child workflow of the configured type.  It runs in
   * the segment specified by the segmentName parameter. If this parameter is not
   * present, the "main" segment is used.
   *
   * If the workflowSubjectId parameter was passed in, that is
   * used as the id.  Otherwise, the id of the current subject is used.
   *
   * By default, it runs with the global workflow view of the workflow manager.
   * This can be customized by passing in the starterId parameter.  This must match the
   * primary key of a user in the user directory.  This user's persona is then
   * used for the starter.
   *
   * Afterwards, the project's workflow id is set to the first workflow instance
   * of the process other than the process's current workflow.
   */
  protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
    PublishingConfiguration config =
      getActionConfiguration().getConfiguration();
    UserDirectory userDir = config.getUserDirectory();
    UserDirectoryUserAuthority userAuth = config.getUserDirectoryUserAuthority();
    WorkflowManager workflowMgr = config.getWorkflowManager();

    String processName = (String) getParameterValue(PARAM_PROCESS_NAME, pContext);
    String segmentName = (String) getParameterValue(PARAM_SEGMENT_NAME, pContext);
    String workflowSubjectId = (String) getParameterValue(PARAM_WORKFLOW_SUBJECT_ID, pContext);
    String starterId = (String) getParameterValue(PARAM_STARTER_ID, pContext);
    Integer errorResponse = (Integer) getParameterValue(PARAM_ERROR_RESPONSE, pContext);

    // A null, empty or whitespace-only subject id falls back to the current subject's id.
    if (workflowSubjectId == null || workflowSubjectId.trim().length() == 0) {
      workflowSubjectId = pContext.getSubject().getRepositoryId();
    }

    WorkflowView wv = null;
    // Any non-null starterId, even an empty one, goes through the user directory lookup.
    if (starterId != null) {
      User user = userDir.findUserByPrimaryKey(starterId);
      if (user == null) {
        String msg =
        getResource("startWorkflowStarterNotFound",
        new String[] { starterId, userDir.getUserDirectoryName()});
        throw new ProcessException(msg);
      }
      Persona persona = userAuth.getPersonaForPrincipal(user);
      if (persona == null) {
        String msg =
        getResource("startWorkflowNoPrincipal",
        new String[] { starterId, getActionName() });
        throw new ProcessException(msg);
      }
      // A new security user holding only this persona sets the view the child workflow starts
      // under.
      atg.security.User atgUser = new atg.security.User();
      atgUser.addPersona(persona);
      wv = workflowMgr.getWorkflowView(atgUser);
    }
    else {
      wv = workflowMgr.getGlobalWorkflowView();
    }
    // Either branch can yield no view, and the message says which one failed.
    if (wv == null) {
      String msg = null;
      if (starterId == null) {
        msg = getResource("startWorkflowNoWorkflowViewGlobal", new String[] { getActionName() });
      }
      else {
        msg = getResource("startWorkflowNoWorkflowViewUser", new String[] { starterId, getActionName() });
      }
      throw new ProcessException(msg);
    }
    // Only null becomes "main". An empty segment name is passed as given.
    if (segmentName == null) {
      segmentName = "main";
    }
    int err = 0;
    if (errorResponse == null) {
      err = 0;
    } else {
      err = errorResponse.intValue();
    }
    try {
      wv.startWorkflow(processName, segmentName, workflowSubjectId, err);
    }
    catch (Exception exc) {
      String msg = getResource("startWorkflowErrorStarting", new String[] { getActionName() } );
      throw new ProcessException(msg, exc);
    }


    // Record the id of the newly started workflow instance on the project.
    try {
      // The current subject's id is used as the process id, not workflowSubjectId, so an
      // overridden subject id does not change which project is updated.
      atg.epub.project.Process proc = getProcessHome().findById(pContext.getSubject().getRepositoryId());
      Iterator iter = proc.getWorkflowInstances().iterator();
      RepositoryItem inst;
      while(iter.hasNext()) {
        inst = (RepositoryItem) iter.next();
        // The first instance whose id differs from the process's workflow id is taken. With
        // several such instances, iteration order decides, and if none differs the project keeps
        // its id.
        if(!inst.getRepositoryId().equals(proc.getWorkflowId())) {
          proc.getProject().setWorkflowId(inst.getRepositoryId());
          break;
        }
      }
    } catch (FinderException exc) {
      throw new ProcessException(getResource("startWorkflowErrorProcessWorkflowId"), exc);
    }

  }

  /**
   * Returns the name of the action.
   */
  public String getActionName() {
    return "startChildWorkflow";
  }
}
