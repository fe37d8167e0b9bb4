// Stand-in for the host platform's WorkflowView: a user's access to the workflow engine. Its user is
// the one it was made for, else the thread's current user; the global view may do everything.
// Rights come from the ACLs of the definitions (none given: everyone may).
package atg.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import atg.nucleus.GenericService;
import atg.process.action.ActionException;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.StandardAccessRights;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.UserDirectoryUserAuthority;

public class WorkflowView extends GenericService {
  private WorkflowManager mWorkflowManager;
  private User mUser;
  private boolean mGlobal;

  public WorkflowManager getWorkflowManager() { return mWorkflowManager; }
  public void setWorkflowManager(WorkflowManager pManager) { mWorkflowManager = pManager; }

  public User getUser() { return mUser != null ? mUser : ThreadSecurityManager.currentUser(); }
  public void setUser(User pUser) { mUser = pUser; }

  public boolean isGlobal() { return mGlobal; }
  public void setGlobal(boolean pGlobal) { mGlobal = pGlobal; }

  /** The directory principal of the view's user (its first persona's), or null. */
  public DirectoryPrincipal getDirectoryPrincipal() {
    User user = getUser();
    UserDirectoryUserAuthority ua = mWorkflowManager.getSecurityConfiguration() == null ? null
      : mWorkflowManager.getSecurityConfiguration().getUserAuthority();
    if (user == null || ua == null || user.getPrimaryPersona() == null)
      return null;
    return ua.getPrincipalForPersona(user.getPrimaryPersona());
  }

  private boolean allows(AccessControlList pAcl, AccessRight pRight) {
    if (mGlobal || pAcl == null)
      return true;
    return pAcl.hasAccess(getUser(), pRight);
  }

  // ---- workflows

  public boolean canStartWorkflow(String pProcessName, String pSegmentName) throws MissingWorkflowDescriptionException {
    return allows(mWorkflowManager.requireDescriptor(pProcessName, pSegmentName).getAccessControlList(),
                  StandardAccessRights.EXECUTE);
  }

  /** Starts the workflow for the subject; its start actions run now. */
  public void startWorkflow(String pProcessName, String pSegmentName, String pSubjectId, int pFlags)
    throws WorkflowException, ActionException {
    if (!canStartWorkflow(pProcessName, pSegmentName))
      throw new ActorAccessException("Not allowed to start workflow " + pProcessName);
    mWorkflowManager.startWorkflow(mWorkflowManager.requireDescriptor(pProcessName, pSegmentName), pSubjectId,
                                   getDirectoryPrincipal());
  }

  // ---- tasks

  public boolean canFireTaskOutcome(TaskInfo pTask) {
    return pTask.isActive() && allows(pTask.getAccessControlList(), TaskAccessRights.EXECUTE)
      && (pTask.getOwner() == null || mGlobal || pTask.getOwner().equals(getDirectoryPrincipal()));
  }

  public boolean canClaimTask(TaskInfo pTask) {
    return pTask.isActive() && pTask.getTaskDescriptor().isAssignable() && pTask.getOwner() == null
      && allows(pTask.getAccessControlList(), TaskAccessRights.EXECUTE);
  }

  public boolean canReleaseTask(TaskInfo pTask) {
    return pTask.getOwner() != null && (mGlobal || pTask.getOwner().equals(getDirectoryPrincipal())
                                        || allows(pTask.getAccessControlList(), TaskAccessRights.WRITE));
  }

  public boolean canSetTaskOwner(TaskInfo pTask) {
    return pTask.getTaskDescriptor().isAssignable() && allows(pTask.getAccessControlList(), TaskAccessRights.WRITE);
  }

  public boolean canSetTaskPriority(TaskInfo pTask) {
    return allows(pTask.getAccessControlList(), TaskAccessRights.WRITE);
  }

  public void fireTaskOutcome(String pProcessName, String pSegmentName, String pSubjectId, String pOutcomeElementId,
                              int pFlags)
    throws MissingWorkflowDescriptionException, ActorAccessException, ActionException {
    WorkflowManager.Instance inst = mWorkflowManager.findInstance(pProcessName, pSegmentName, pSubjectId);
    if (inst == null)
      throw new MissingWorkflowDescriptionException("No running workflow " + pProcessName + " for subject " + pSubjectId);
    for (Iterator i = new ArrayList(inst.mTasks.values()).iterator(); i.hasNext();) {
      TaskInfo ti = (TaskInfo)i.next();
      OutcomeDescriptor od = ti.getTaskDescriptor().getOutcomeByElementId(pOutcomeElementId);
      if (od != null && ti.isActive()) {
        if (!canFireTaskOutcome(ti))
          throw new ActorAccessException("Not allowed to fire outcome " + pOutcomeElementId + " of task " + ti.getTaskDescriptor().getName());
        try {
          mWorkflowManager.fireOutcome(inst, ti, od, getDirectoryPrincipal());
        }
        catch (MissingWorkflowDescriptionException | ActorAccessException exc) {
          throw exc;
        }
        catch (WorkflowException exc) {
          throw new MissingWorkflowDescriptionException(exc.getMessage(), exc);
        }
        return;
      }
    }
    throw new MissingWorkflowDescriptionException("No active task of " + pProcessName + " has outcome " + pOutcomeElementId);
  }

  public void claimTask(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId)
    throws ActorAccessException, MissingWorkflowDescriptionException {
    TaskInfo ti = mWorkflowManager.requireTask(pProcessName, pSegmentName, pSubjectId, pTaskElementId);
    if (!canClaimTask(ti))
      throw new ActorAccessException("Not allowed to claim task " + pTaskElementId);
    ti.setOwner(getDirectoryPrincipal());
  }

  public void releaseTask(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId)
    throws ActorAccessException, MissingWorkflowDescriptionException {
    TaskInfo ti = mWorkflowManager.requireTask(pProcessName, pSegmentName, pSubjectId, pTaskElementId);
    if (!canReleaseTask(ti))
      throw new ActorAccessException("Not allowed to release task " + pTaskElementId);
    ti.setOwner(null);
  }

  public void setTaskOwner(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId,
                           atg.userdirectory.User pOwner) throws ActorAccessException, MissingWorkflowDescriptionException {
    TaskInfo ti = mWorkflowManager.requireTask(pProcessName, pSegmentName, pSubjectId, pTaskElementId);
    if (!canSetTaskOwner(ti))
      throw new ActorAccessException("Not allowed to set the owner of task " + pTaskElementId);
    ti.setOwner(pOwner);
  }

  public void setTaskPriority(String pProcessName, String pSegmentName, String pSubjectId, String pTaskElementId,
                              int pPriority) throws ActorAccessException, MissingWorkflowDescriptionException {
    TaskInfo ti = mWorkflowManager.requireTask(pProcessName, pSegmentName, pSubjectId, pTaskElementId);
    if (!canSetTaskPriority(ti))
      throw new ActorAccessException("Not allowed to set the priority of task " + pTaskElementId);
    ti.setPriority(pPriority);
  }

  /** Tasks of the subject (all subjects for null) this view has the right on. */
  public Collection getAllTasks(String pSubjectId, TaskQueryOptions pOptions, AccessRight pRight, int pOwnership)
    throws WorkflowException {
    return filter(mWorkflowManager.getAllTasks(pSubjectId, pOptions), pRight, pOwnership);
  }

  /** Active tasks this view has the right on; ownership 1: owned by the view's user, 2: owned or unowned. */
  public Collection getActiveTasks(TaskQueryOptions pOptions, AccessRight pRight, int pOwnership)
    throws WorkflowException {
    return filter(mWorkflowManager.getActiveTasks(null, pOptions), pRight, pOwnership);
  }

  public Collection getActiveTasks(String pSubjectId, TaskQueryOptions pOptions, AccessRight pRight, int pOwnership)
    throws WorkflowException {
    return filter(mWorkflowManager.getActiveTasks(pSubjectId, pOptions), pRight, pOwnership);
  }

  private Collection filter(Collection pTasks, AccessRight pRight, int pOwnership) {
    List result = new ArrayList();
    DirectoryPrincipal me = getDirectoryPrincipal();
    for (Iterator i = pTasks.iterator(); i.hasNext();) {
      TaskInfo ti = (TaskInfo)i.next();
      if (pRight != null && !allows(ti.getAccessControlList(), pRight))
        continue;
      if (pOwnership == 1 && (ti.getOwner() == null || !ti.getOwner().equals(me)))
        continue;
      if (pOwnership == 2 && ti.getOwner() != null && !ti.getOwner().equals(me))
        continue;
      result.add(ti);
    }
    return result;
  }
}
