/*
 * Describes a workflow task through read-only bean properties; TaskImpl supplies them by wrapping
 * a TaskInfo, taking per-instance state such as owner, priority and last action from it, and
 * definition data such as outcomes, names and default priority from its TaskDescriptor.
 * PubProject.getLastUpdateTimestamp casts the first of a project's tasks to this type and reads
 * getIsActionTaken before getLastActionDate.
 */
package atg.epub.pubtools.beans;

import atg.process.ProcessWaitState;
import atg.security.AccessControlList;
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
 * This interface describes a workflow task.
 *
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/Task.java#3 $$Change: 1174377 $
 * **/
public interface Task {
  /** CLASS_VERSION string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/Task.java#3 $$Change: 1174377 $";

  public TaskDescriptor getTaskDescriptor ();

  public TaskInfo getTaskInfo ();

  public String getProjectId ();

  public boolean getIsActive ();

  public String getRuntimeAclString ();

  public AccessControlList getAccessControlList ();

  /**
   * TaskImpl returns null when getAccessControlList is null; otherwise it returns the users that
   * list grants execute rights.
   */
  public Collection getAssignableUsers ();

  /**
   * In TaskImpl this is the instance's priority, which can differ from getDefaultPriority, taken
   * from the task descriptor.
   */
  public int getPriority ();

  public String getOwnerName ();

  public DirectoryPrincipal getOwner ();

  public String getLastActorName ();

  public DirectoryPrincipal getLastActor ();

  public Timestamp getLastActionDate ();

  /**
   * PubProject checks this first and returns null instead of reading getLastActionDate when it is
   * false.
   */
  public boolean getIsActionTaken ();

  public String getLastOutcomeElementId ();

  public WorkflowDescriptor getWorkflow ();

  public String getTaskElementId ();

  public AccessControlList getDefaultAccessControlList ();

  public int getDefaultPriority ();

  public boolean getIsAssignable ();

  /**
   * TaskImpl passes itself to the publishing service's workflow utilities for the claim, release
   * and assign checks.
   */
  public boolean getCanClaim ()
    throws MissingWorkflowDescriptionException;

  public boolean getCanRelease ()
    throws MissingWorkflowDescriptionException;

  public boolean getCanAssign ()
    throws MissingWorkflowDescriptionException;

  public List getOutcomes ();

  public OutcomeDescriptor getOutcomeByElementId (String pOutcomeElementId);

  public OutcomeDescriptor getOutcomeByName (String pName);

  public List getWaitElementIds ();

  public ProcessWaitState getWaitState ();

  public String getName ();

  public String getDisplayName ();

  public String getDisplayName (Locale pLocale);

  public String getDescription ();

  public String getDescription (Locale pLocale);

  public int getPresentationOrdinal ();
}
