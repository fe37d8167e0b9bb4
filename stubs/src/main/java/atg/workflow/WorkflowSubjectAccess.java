// Stand-in for the host platform's WorkflowSubjectAccess: finds workflow subjects (items of
// subjectItemType in its repository) and records workflow instances as items of instanceItemType
// (processName, segmentName, subject) added to the subject's instancesProperty, and the instances'
// tasks as items of taskInfoItemType added to the subject's taskInfosProperty.
package atg.workflow;

import java.util.Collection;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.userdirectory.DirectoryPrincipal;

public class WorkflowSubjectAccess extends GenericService {
  private MutableRepository mRepository;
  private String mSubjectItemType = "process";
  private String mInstanceItemType = "individualWorkflow";
  private String mInstancesProperty = "workflowInstances";
  private String mTaskInfoItemType = "processTaskInfo";
  private String mTaskInfosProperty = "taskInfos";
  private WorkflowManager mWorkflowManager;

  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }

  public String getSubjectItemType() { return mSubjectItemType; }
  public void setSubjectItemType(String pType) { mSubjectItemType = pType; }

  public String getInstanceItemType() { return mInstanceItemType; }
  public void setInstanceItemType(String pType) { mInstanceItemType = pType; }

  public String getInstancesProperty() { return mInstancesProperty; }
  public void setInstancesProperty(String pName) { mInstancesProperty = pName; }

  public String getTaskInfoItemType() { return mTaskInfoItemType; }
  public void setTaskInfoItemType(String pType) { mTaskInfoItemType = pType; }

  public String getTaskInfosProperty() { return mTaskInfosProperty; }
  public void setTaskInfosProperty(String pName) { mTaskInfosProperty = pName; }

  public WorkflowManager getWorkflowManager() { return mWorkflowManager; }
  public void setWorkflowManager(WorkflowManager pManager) { mWorkflowManager = pManager; }

  public RepositoryItem getSubject(String pSubjectId) throws WorkflowException {
    try {
      return mRepository.getItem(pSubjectId, mSubjectItemType);
    }
    catch (RepositoryException exc) {
      throw new WorkflowException(exc);
    }
  }

  /** Adds an instance item for the subject and returns its id. */
  String recordInstance(String pSubjectId, String pProcessName, String pSegmentName) throws WorkflowException {
    try {
      MutableRepositoryItem subject = mRepository.getItemForUpdate(pSubjectId, mSubjectItemType);
      MutableRepositoryItem inst = mRepository.createItem(mInstanceItemType);
      inst.setPropertyValue("processName", pProcessName);
      inst.setPropertyValue("segmentName", pSegmentName);
      inst.setPropertyValue("subject", subject);
      RepositoryItem added = mRepository.addItem(inst);
      Collection instances = (Collection)subject.getPropertyValue(mInstancesProperty);
      instances.add(added);
      mRepository.updateItem(subject);
      return added.getRepositoryId();
    }
    catch (RepositoryException exc) {
      throw new WorkflowException(exc);
    }
  }

  /** Writes the task's item (added to the subject's task infos when first written). */
  void recordTaskInfo(TaskInfo pTask) {
    try {
      MutableRepositoryItem info = pTask.mItemId == null ? mRepository.createItem(mTaskInfoItemType)
        : mRepository.getItemForUpdate(pTask.mItemId, mTaskInfoItemType);
      if (info == null)
        return;   // removed
      WorkflowDescriptor wd = pTask.getTaskDescriptor().getWorkflow();
      info.setPropertyValue("processName", wd.getProcessName());
      info.setPropertyValue("segmentName", wd.getSegmentName());
      info.setPropertyValue("taskElementId", pTask.getTaskDescriptor().getTaskElementId());
      info.setPropertyValue("ownerName", pTask.getOwnerName());
      info.setPropertyValue("priority", Integer.valueOf(pTask.getPriority()));
      info.setPropertyValue("acl", pTask.getRuntimeAclString());
      info.setPropertyValue("lastActorName", pTask.getLastActorName());
      info.setPropertyValue("lastActionDate", pTask.getLastActionDate());
      info.setPropertyValue("lastOutcomeElementId", pTask.getLastOutcomeElementId());
      if (pTask.mItemId != null) {
        mRepository.updateItem(info);
        return;
      }
      MutableRepositoryItem subject = mRepository.getItemForUpdate(pTask.getSubjectId(), mSubjectItemType);
      info.setPropertyValue("process", subject);
      RepositoryItem added = mRepository.addItem(info);
      pTask.mItemId = added.getRepositoryId();
      ((Collection)subject.getPropertyValue(mTaskInfosProperty)).add(added);
      mRepository.updateItem(subject);
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Can't write the task info of " + pTask, exc);
    }
  }

  /** The task of the subject's running workflow. */
  public TaskInfo getTaskInfo(String pSubjectId, TaskDescriptor pTask) {
    WorkflowDescriptor wd = pTask.getWorkflow();
    try {
      return mWorkflowManager.findTask(wd.getProcessName(), wd.getSegmentName(), pSubjectId, pTask.getTaskElementId());
    }
    catch (MissingWorkflowDescriptionException exc) {
      return null;
    }
  }

  /** Sets (null clears) the owner of a task of the subject's running workflow. */
  public void setTaskOwner(String pSubjectId, TaskDescriptor pTask, DirectoryPrincipal pOwner, boolean pClaim,
                           String pRuntimeAcl) throws WorkflowException {
    WorkflowDescriptor wd = pTask.getWorkflow();
    TaskInfo ti = mWorkflowManager.requireTask(wd.getProcessName(), wd.getSegmentName(), pSubjectId, pTask.getTaskElementId());
    ti.setOwner(pOwner);
  }
}
