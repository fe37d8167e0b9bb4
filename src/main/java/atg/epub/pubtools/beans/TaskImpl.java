package atg.epub.pubtools.beans;

import atg.epub.pubtools.service.ProjectUtils;
import atg.process.ProcessWaitState;
import atg.security.AccessControlList;
import atg.security.StandardAccessRights;
import atg.userdirectory.DirectoryPrincipal;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.TaskDescriptor;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowDescriptor;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * This class wraps a TaskInfo object as a Task.
 *
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/TaskImpl.java#3 $$Change: 1174377 $
 * **/
public class TaskImpl extends PubBean implements Task {
  /** CLASS_VERSION string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/TaskImpl.java#3 $$Change: 1174377 $";
  static final boolean DEBUG = false;

  /** Task being wrapped */
  TaskInfo mTaskInfo;

  /**
   * Sets the task information for this task
   * @param pTaskInfo TaskInfo object containing information on the task
   * @beaninfo description: Sets the task information for this task
   **/
  public void setTaskInfo (TaskInfo pTaskInfo) {
    mTaskInfo = pTaskInfo;
  }

  /**
   * Gets the task information for this task
   * @return TaskInfo object containing information on the task
   **/
  public TaskInfo getTaskInfo () {
    return mTaskInfo;
  }

  /**
   * Constructor creates Task from TaskInfo
   **/
  public TaskImpl (TaskInfo pTaskInfo) {
    super();
    // Null is refused because every getter delegates to the TaskInfo; setTaskInfo does not repeat
    // this check.
    if (pTaskInfo==null)
      throw new IllegalArgumentException ("A non-null TaskInfo is required to create a Task");
    setTaskInfo(pTaskInfo);
  }

  /**
   * Gets the task descriptor for this task
   * @return TaskDescriptor object encapsulating the task descriptor
   **/
  public TaskDescriptor getTaskDescriptor () {
    // Per-instance data such as owner, priority, ACL and last action come from the TaskInfo, while
    // outcomes, names and defaults come from this shared descriptor.
    return getTaskInfo().getTaskDescriptor();
  }

  /**
   * Gets the process ID associated with the task
   **/
  public String getProcessId () {
    return getTaskInfo().getSubjectId();
  }

  /**
   * Gets the project ID associated with the task
   **/
  public String getProjectId () {
    // The project is reached through the process found by the TaskInfo subject ID, so the lookup
    // repeats on every call.
    return ProjectUtils.getProcess(getProcessId()).getProject().getId();
  }

  /**
   * Gets a flag indicating whether the task is currently active
   **/
  public boolean getIsActive () {
    return getTaskInfo().isActive();
  }

  /**
   * Gets the runtime ACL string for the task
   **/
  public String getRuntimeAclString () {
    return getTaskInfo().getRuntimeAclString();
  }

  /**
   * Gets the access control list for the task
   **/
  public AccessControlList getAccessControlList () {
    return getTaskInfo().getAccessControlList();
  }

  /**
   * Gets the list of users to whom the task can be assigned
   **/
  public Collection getAssignableUsers () {
    // non-null if there's a specified ACL
    Collection users = null;
    // Null, not an empty collection, means the task has no ACL. Otherwise only users granted
    // EXECUTE by the ACL are listed.
    if (getAccessControlList()!=null)
      users = getPublishingService().getUserUtils().expandACL (getAccessControlList(), StandardAccessRights.EXECUTE);
    return users;
  }

  /**
   * Gets the priority of this task
   **/
  public int getPriority () {
    // Runtime priority from the TaskInfo, which is read separately from the descriptor's default
    // in getDefaultPriority.
    return getTaskInfo().getPriority();
  }

  /**
   * Gets the name of the user who owns this task
   **/
  public String getOwnerName () {
    return getTaskInfo().getOwnerName();
  }

  /**
   * Gets the user who owns this task
   **/
  public DirectoryPrincipal getOwner () {
    return getTaskInfo().getOwner();
  }

  /**
   * Gets the name of the user who last worked on this task
   **/
  public String getLastActorName () {
    return getTaskInfo().getLastActorName();
  }

  /**
   * Gets the user who last worked on this task
   **/
  public DirectoryPrincipal getLastActor () {
    return getTaskInfo().getLastActor();
  }

  /**
   * Gets the time an action was last taken on this task
   **/
  public Timestamp getLastActionDate () {
    return getTaskInfo().getLastActionDate();
  }

  /**
   * Gets a flag indicating whether an action has been taken on this task
   **/
  public boolean getIsActionTaken () {
    return getTaskInfo().isActionTaken();
  }

  /**
   * Gets the last outcome for this task
   **/
  public String getLastOutcomeElementId () {
    return getTaskInfo().getLastOutcomeElementId();
  }

  /**
   * Gets the workflow associated with this task
   **/
  public WorkflowDescriptor getWorkflow () {
    return getTaskDescriptor().getWorkflow();
  }

  /**
   * Gets the task element ID
   **/
  public String getTaskElementId () {
    return getTaskDescriptor().getTaskElementId();
  }

  /**
   * Gets the default access control list
   **/
  public AccessControlList getDefaultAccessControlList () {
    // The descriptor's ACL, as opposed to the runtime ACL from getAccessControlList that
    // getAssignableUsers expands.
    return getTaskDescriptor().getAccessControlList();
  }

  /**
   * Gets the default priority for this type of task
   **/
  public int getDefaultPriority () {
    return getTaskDescriptor().getPriority();
  }

  /**
   * Gets a flag indicating whether the task is assignable
   **/
  public boolean getIsAssignable () {
    return getTaskDescriptor().isAssignable();
  }

  /**
   * Gets a flag indicating whether the current user can claim the task
   **/
  public boolean getCanClaim ()
    throws MissingWorkflowDescriptionException {

    // This wrapper is passed to the workflow utilities, which decide for the current user.
    return getPublishingService().getWorkflowUtils().canClaimTask(this);
  }

  /**
   * Gets a flag indicating whether the current user can release the task
   **/
  public boolean getCanRelease ()
    throws MissingWorkflowDescriptionException {

    return getPublishingService().getWorkflowUtils().canReleaseTask(this);
  }

  /**
   * Gets a flag indicating whether the current user can assign the task to
   * another user
   **/
  public boolean getCanAssign ()
    throws MissingWorkflowDescriptionException {

    return getPublishingService().getWorkflowUtils().canAssignTask(this);
  }

  /**
   * Gets the list of possible outcomes for the task
   **/
  public List getOutcomes () {
    List outcomes = this.getTaskDescriptor().getOutcomes();
    return (outcomes);
  }

  /**
   * Gets an outcome by the element ID
   **/
  public OutcomeDescriptor getOutcomeByElementId (String pOutcomeElementId) {
    return this.getTaskDescriptor().getOutcomeByElementId(pOutcomeElementId);
  }

  /**
   * Gets an outcome by the name
   **/
  public OutcomeDescriptor getOutcomeByName (String pName) {
    return this.getTaskDescriptor().getOutcomeByName(pName);
  }

  /**
   * Gets the wait element IDs associated with this task
   **/
  public List getWaitElementIds () {
    return getTaskDescriptor().getWaitElementIds();
  }

  /**
   * Gets the wait state for this task
   **/
  public ProcessWaitState getWaitState () {
    return getTaskDescriptor().getWaitState();
  }

  /**
   * Gets the task name
   **/
  public String getName () {
    return getTaskDescriptor().getName();
  }

  /**
   * Gets the task display name
   **/
  public String getDisplayName () {
    return getTaskDescriptor().getDisplayName();
  }

  /**
   * Get the task display name for the specified locale
   **/
  public String getDisplayName (Locale pLocale) {
    return getTaskDescriptor().getDisplayName(pLocale);
  }

  /**
   * Gets the task description
   **/
  public String getDescription () {
    return getTaskDescriptor().getDescription();
  }

  /**
   * Get the task description for the specified locale
   **/
  public String getDescription (Locale pLocale) {
    return getTaskDescriptor().getDescription(pLocale);
  }

  /**
   * Gets a String representation for this task
   **/
  public String toString () {
    // Delegates to the TaskInfo, so two wrappers of the same TaskInfo print alike.
    return getTaskInfo().toString();
  }

  /**
   * Gets the numeric order used to display this task
   **/
  public int getPresentationOrdinal () {
    return getTaskDescriptor().getPresentationOrdinal();
  }
}
