// Stand-in for the host platform's TaskInfo: a task of a running workflow instance: whether it is
// active, its owner, priority and the last action taken on it; written to the subject's task info
// item (see WorkflowSubjectAccess.recordTaskInfo) when the workflow starts and on each change.
package atg.workflow;


import atg.security.AccessControlList;
import atg.userdirectory.DirectoryPrincipal;

public class TaskInfo {
  private final String mSubjectId;
  private final String mInstanceId;
  private final TaskDescriptor mTaskDescriptor;
  private boolean mActive;
  private DirectoryPrincipal mOwner;
  private int mPriority;
  private boolean mActionTaken;
  private DirectoryPrincipal mLastActor;
  private java.sql.Timestamp mLastActionDate;
  private String mLastOutcomeElementId;
  private String mRuntimeAclString;
  private final WorkflowSubjectAccess mAccess;
  String mItemId;   // the task info item, once written

  TaskInfo(String pSubjectId, String pInstanceId, TaskDescriptor pTaskDescriptor, WorkflowSubjectAccess pAccess) {
    mAccess = pAccess;
    mSubjectId = pSubjectId;
    mInstanceId = pInstanceId;
    mTaskDescriptor = pTaskDescriptor;
    mPriority = pTaskDescriptor.getPriority();
  }

  public String getSubjectId() { return mSubjectId; }

  public String getWorkflowInstanceId() { return mInstanceId; }

  public TaskDescriptor getTaskDescriptor() { return mTaskDescriptor; }

  public boolean isActive() { return mActive; }
  void setActive(boolean pActive) { mActive = pActive; }

  public DirectoryPrincipal getOwner() { return mOwner; }
  void setOwner(DirectoryPrincipal pOwner) { mOwner = pOwner; store(); }

  public String getOwnerName() { return mOwner == null ? null : mOwner.getName(); }

  public int getPriority() { return mPriority; }
  void setPriority(int pPriority) { mPriority = pPriority; store(); }

  public boolean isActionTaken() { return mActionTaken; }

  public DirectoryPrincipal getLastActor() { return mLastActor; }

  public String getLastActorName() { return mLastActor == null ? null : mLastActor.getName(); }

  public java.sql.Timestamp getLastActionDate() { return mLastActionDate; }

  public String getLastOutcomeElementId() { return mLastOutcomeElementId; }

  void recordAction(DirectoryPrincipal pActor, String pOutcomeElementId) {
    mActionTaken = true;
    mLastActor = pActor;
    mLastActionDate = new java.sql.Timestamp(System.currentTimeMillis());
    mLastOutcomeElementId = pOutcomeElementId;
    store();
  }

  void store() {
    if (mAccess != null)
      mAccess.recordTaskInfo(this);
  }

  /** The task's ACL with runtime changes (none here, so its definition's). */
  public String getRuntimeAclString() {
    return mRuntimeAclString != null ? mRuntimeAclString
      : mTaskDescriptor.getAccessControlList() == null ? null : mTaskDescriptor.getAccessControlList().toString();
  }

  public AccessControlList getAccessControlList() { return mTaskDescriptor.getAccessControlList(); }

  public String toString() { return "TaskInfo[" + mTaskDescriptor.getName() + " of " + mSubjectId + (mActive ? ", active" : "") + "]"; }
}
