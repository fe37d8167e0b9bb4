package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.epub.project.Project;
import atg.nucleus.ServiceMap;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.workflow.ActorAccessException;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.TaskDescriptor;
import atg.workflow.WorkflowDescriptor;

import java.util.Enumeration;

import javax.ejb.FinderException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * A form handler for handling requests for tasks that the application user is 
 * taking action on.
 */
public class TaskActionFormHandler
    extends PublishingPortletFormHandler
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/" +
      "TaskActionFormHandler.java#3 $$Change: 1174377 $";
  
  /**
   * A handler function argument for the release task function.
   */
  public static final String ASSIGN_RELEASE = "RELEASE";

  /**
   * A handler function argument for the assign unassigned function.
   */
  public static final String ASSIGN_UNASSIGNED = "UNASSIGNED";

  //-------------------------------------
  // property: TaskElementId
  private String mTaskElementId = null;
  //-------------------------------------
  /**
   * Gets the request parameter that specifies the ID of the business process
   * task element that to be assigned.
   */
  public String getTaskElementId() {
    return mTaskElementId;
  }
  /**
   * Sets the request parameter that specifies the ID of the business process
   * task element that to be assigned.
   */ 
  public void setTaskElementId(String pTaskElementId) {
    mTaskElementId = pTaskElementId;
  }

  //-------------------------------------
  // property: Assignee
  private String mAssignee = null;
  //-------------------------------------
  /**
   * Gets the request parameter that specifies the assignee of the business
   * process task element that to be assigned.
   */
  public String getAssignee() {
    return mAssignee;
  }
  /**
   * Sets the request parameter that specifies the assignee of the business
   * process task element that to be assigned.
   */ 
  public void setAssignee(String pAssignee) {
    mAssignee = pAssignee;
  }

  /**
   * Override this method to prepare something prior to the claiming
   * of a task. The default implementation is a no-op.
   *
   *<p>
   * This method is intended to override; if so, do not call
   *   super.preClaimTask() as there is nothing useful done there.
   */
  public void preClaimTask(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse)
  {
  }
  /**
   * Override this method to process something after the task is
   * claimed.
   *<p>
   * This method is intended to override; if so, do not call
   *   super.postClaimTask() as there is nothing useful done there.
   */
  public void postClaimTask(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
  {
  }

  /**
   * Claims the assigned task in the workflow.
   */
  public void handleClaimTask(PortletRequest pRequest,
                               PortletResponse pResponse)
      throws ServletException
  {    
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleClaimTask(request, getCurrentDynamoResponse(request));
  }

  /**
   * Claims the assigned task in the workflow.
   */
  public void handleClaimTask(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
      throws ServletException
  {
    RepositoryItem user = ServletUtil.getCurrentUserProfile();
    // The assignee is stored as "<repository id>:<user directory name>", e.g. "1001:dirA", because
    // handleAssignTask splits it at the first colon to find the user.
    setAssignee(user.getRepositoryId() + ":" + 
                getConfiguration().getUserDirectory().getUserDirectoryName());
    // The assignee must be set before preClaimTask so overrides see the claiming user.
    // postClaimTask runs even when handleAssignTask returned early after adding a form exception.
    preClaimTask(pRequest, pResponse);
    handleAssignTask(pRequest, pResponse);
    postClaimTask(pRequest, pResponse);
  }

  /**
   * Override this method to prepare something prior to the assignment
   * of a task. The default implementation is a no-op.
   *
   *<p>
   * This method is intended to override; if so, do not call
   * super.preAssignTask() as there is nothing useful done there.
   */
  public void preAssignTask(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
  {
  }
  /**
   * Override this method to process something after the task is
   * assigned.
   *<p>
   * This method is intended to override; if so, do not call
   *   super.postAssignTask() as there is nothing useful done there.
   */
  public void postAssignTask(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
  {
  }

  /**
   * Assigns a task in the workflow.
   */
  public void handleAssignTask(PortletRequest pRequest,
                               PortletResponse pResponse)
      throws ServletException
  {    
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleAssignTask(request, getCurrentDynamoResponse(request));
  }

  /**
   * Assigns a task in the workflow.
   */
  public void handleAssignTask(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
      throws ServletException
  {

    if (isLoggingDebug()) {
      logDebug("executing handleAssignTask()");
    }

    //----------------------------------
    // Null assignees are dangerous
    //----------------------------------
    if (StringUtils.isBlank(getAssignee())) {
      addFormException(new ServletException(
          getResource("missingAssigneeTaskAction")));
      return;
    }
    // "UNASSIGNED" returns at once: no workflow call, no form exception, and neither assign hook
    // runs.
    if (getAssignee().equals(ASSIGN_UNASSIGNED)) {
      return;
    }
    // "RELEASE" is handed to the release handler, so only preReleaseTask and postReleaseTask run,
    // not the assign hooks.
    if (getAssignee().equals(ASSIGN_RELEASE)) {
      handleReleaseTask(pRequest, pResponse);
      return;
    }

    //----------------------------------
    // If these are not specified, we cannot proceed
    //----------------------------------
    if (StringUtils.isBlank(getProcessId())) {
      addFormException(new ServletException(
          getResource("missingProcessTaskAction")));
      return;
    }
    if (StringUtils.isBlank(getTaskElementId())) {
      addFormException(new ServletException(
          getResource("missingTaskElementId")));
      return;
    }

    //----------------------------------
    // Get the process specified
    //----------------------------------
    atg.epub.project.Process process = null;
    Project project = null;
    RepositoryItem workflowInstance = null;

    // The process's workflow is the default; a lookup failure here is reported with the raw
    // process ID, because no display name is available yet.
    try {
      process = getProcess();
      workflowInstance = process.getWorkflow();
    } catch (FinderException fe) {
      addFormException(new ServletException(
          getResource("unableToAssignTask", new String[] {getProcessId()}), fe));
      return;
    }

    // When a project ID is given, the project's workflow replaces the one taken from the process.
    try {
      if (getProjectId() != null) {
        project = getProject();
        workflowInstance = project.getWorkflow();
      }
    } catch (FinderException fe) {
      addFormException(new ServletException(
          getResource("unableToAssignTask", new String[] {process.getDisplayName()}), fe));
      return;
    }

    //----------------------------------
    // Assign the task
    //----------------------------------
    if (workflowInstance == null) {
      // A missing workflow is thrown out of the handler rather than added as a form exception.
      throw new ServletException(getResource("unableToFindWorkflow"));
    }

    // preAssignTask runs only after every check and lookup has passed.
    preAssignTask(pRequest, pResponse);

    User user = null;
    String userId = getAssignee();
    if (userId != null) {
      // The split happens at the first colon: "1001:dirA" gives primary key "1001" and directory
      // "dirA". Any later colons stay in the directory name.
      int index = userId.indexOf(":");
      String primaryKey = userId.substring(0, index);
      String userDirectoryName = 
          userId.substring(index + 1, userId.length());
      
      ServiceMap userDirs = 
          getConfiguration().getUserDirectoryUserAuthority().
            getUserDirectories();
      
      UserDirectory userDirectory = null;
      // Every directory with a matching name is tried, stopping at the first one that finds the
      // user. If none does, user stays null and null is passed as the owner.
      Enumeration dirs = userDirs.elements();
      while (dirs.hasMoreElements()) {
        UserDirectory thisDir = (UserDirectory)dirs.nextElement();
        if (thisDir.getUserDirectoryName().equals(userDirectoryName)) {
          userDirectory = thisDir;
          user = userDirectory.findUserByPrimaryKey(primaryKey);
          if (user != null) {
            break;
          }
        }
      }
    }

    try {
      // The process and segment names come from the chosen workflow instance, while the request's
      // process ID names the task's process.
      getWorkflowView().setTaskOwner(
          (String)workflowInstance.getPropertyValue("processName"),
          (String)workflowInstance.getPropertyValue("segmentName"),
          getProcessId(), 
          getTaskElementId(), 
          user);
    } catch (ActorAccessException aae) {
      // The descriptor is fetched only to put the task's display name into the error message.
      WorkflowDescriptor wd = getConfiguration().getWorkflowManager(). 
        getWorkflowDescriptor(
          (String)workflowInstance.getPropertyValue("processName"),
          (String)workflowInstance.getPropertyValue("segmentName"));
      TaskDescriptor td = wd.getTaskByElementId(getTaskElementId());
      addFormException(new Exception(
          getResource("unableToAssignTask", 
                      new String[] {td.getDisplayName(), process.getDisplayName()}), aae));
      return;
    } catch (MissingWorkflowDescriptionException mwde) {
      addFormException(mwde);
      return;
    }

    // Reached only when setTaskOwner succeeded.
    postAssignTask(pRequest, pResponse);

  }

  /**
   * Override this method to prepare something prior to the release
   * of a task. The default implementation is a no-op.
   *
   *<p>
   * This method is intended to override; if so, do not call
   * super.preReleaseTask() as there is nothing useful done there.
   */
  public void preReleaseTask(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
  {
  }
  /**
   * Override this method to process something after the task is
   * released.
   *<p>
   * This method is intended to override; if so, do not call
   *   super.postReleaseTask() as there is nothing useful done there.
   */
  public void postReleaseTask(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  {
  }

  /**
   * Releases a task in the workflow.
   */
  public void handleReleaseTask(PortletRequest pRequest,
                               PortletResponse pResponse)
      throws ServletException
  {    
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleReleaseTask(request, getCurrentDynamoResponse(request));
  }

  /**
   * Releases a task in the workflow.
   */
  public void handleReleaseTask(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
      throws ServletException
  {

    if (isLoggingDebug()) {
      logDebug("executing handleReleaseTask()");
    }

    //----------------------------------
    // If these are not specified, we cannot proceed
    //----------------------------------
    if (StringUtils.isBlank(getProcessId())) {
      // The same checks as assignment apply, but the missing-process message uses its own key.
      addFormException(new ServletException(getResource("missingProcess")));
      return;
    }
    if (StringUtils.isBlank(getTaskElementId())) {
      addFormException(new ServletException(
          getResource("missingTaskElementId")));
      return;
    }

    //----------------------------------
    // Get the process specified
    //----------------------------------
    atg.epub.project.Process process = null;
    Project project = null;
    RepositoryItem workflowInstance = null;

    try {
      process = getProcess();
      workflowInstance = process.getWorkflow();
    } catch (FinderException fe) {
      addFormException(new ServletException(
          getResource("unableToAssignTask", new String[] {getProcessId()}), fe));
      return;
    }

    // As in assignment, a project's workflow overrides the process's.
    try {
      if (getProjectId() != null) {
        project = getProject();
        workflowInstance = project.getWorkflow();
      }
    } catch (FinderException fe) {
      addFormException(new ServletException(
          getResource("unableToAssignTask", new String[] {process.getDisplayName()}), fe));
      return;
    }

    //----------------------------------
    // Release the task
    //----------------------------------
    if (workflowInstance == null) {
      // A missing workflow is thrown, not added as a form exception.
      throw new ServletException(getResource("unableToFindWorkflow"));
    }

    // preReleaseTask runs only after all checks and lookups have passed.
    preReleaseTask(pRequest, pResponse);

    try {
      // The ID of the loaded process is passed here, where assignment passes the request's process
      // ID.
      getWorkflowView().releaseTask(
          (String)workflowInstance.getPropertyValue("processName"),
          (String)workflowInstance.getPropertyValue("segmentName"),
          process.getId(),
          getTaskElementId());
    } catch (ActorAccessException aae) {
      WorkflowDescriptor wd = getConfiguration().getWorkflowManager(). 
        getWorkflowDescriptor(
          (String)workflowInstance.getPropertyValue("processName"),
          (String)workflowInstance.getPropertyValue("segmentName"));
      TaskDescriptor td = wd.getTaskByElementId(getTaskElementId());
      addFormException(new Exception(
          getResource("unableToReleaseTask", 
                      new String[] {td.getDisplayName(), process.getDisplayName()}), aae));
      return;
    } catch (MissingWorkflowDescriptionException mwde) {
      addFormException(mwde);
      return;
    }

    // Reached only when releaseTask succeeded.
    postReleaseTask(pRequest, pResponse);

  }


}
