package atg.epub.servlet;

import atg.adapter.gsa.GSAItem;
import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.TaskQueryOptions;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowView;

import java.util.Collection;
import java.util.Iterator;

/**
   Object representing project context
 **/
public class ProjectContext {

  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ProjectContext.java#3 $$Change: 1174377 $";

  
  //-------------------------------------
  // member variables
  //-------------------------------------
  private Project mProject = null;
  /**
     The project.
  **/
  public Project getProject() { return mProject; }
  public void setProject(Project pProject) { mProject = pProject; }

  //--------------------------------------
  private String mPreviousProjectId = null;
  /**
     ID of project that was previously active
  **/
  public String getPreviousProjectId() { return mPreviousProjectId; }
  public void setPreviousProjectId(String pPreviousProjectId) { mPreviousProjectId = pPreviousProjectId; }

  //--------------------------------------
  private String mSuspendedProjectId = null;
  /**
     ID of project that was previously active but now suspended
  **/
  public String getSuspendedProjectId() { return mSuspendedProjectId; }
  public void setSuspendedProjectId(String pSuspendedProjectId) { mSuspendedProjectId = pSuspendedProjectId; }

  //--------------------------------------
  private String mTaskId = null;
  /**
   * The task is kept as its element ID and subject ID, not as a TaskInfo. getTask queries the
   * workflow view again on every call.
   */
  private String mSubjectId = null;
  /**
     Task connected to current process in the project
  **/
  public TaskInfo getTask()  {
    // Set the TaskInfo object from looking up the TaskInfo object using
    // our WorkflowView object.
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    // The workflow view is resolved from the current request, so getTask needs an active request.
    WorkflowView wv = (WorkflowView)request.resolveName(PublishingConfiguration.getPublishingConfiguration().getWorkflowViewPath());

    // Goes through getWorkflow so that a removed workflow item is dropped first and yields no
    // task.
    RepositoryItem workflow = getWorkflow();
    Collection tasks = null;
    TaskInfo task = null;
    if (workflow != null) {
      try {
        // Tasks are narrowed by the workflow's process and segment names and the stored task ID,
        // for the stored subject with EXECUTE access.
        TaskQueryOptions opts = new TaskQueryOptions((String)mWorkflow.getPropertyValue("processName"),
                                                     (String)mWorkflow.getPropertyValue("segmentName"),
                                                     mTaskId);
        tasks = wv.getAllTasks(mSubjectId, opts,
                               TaskAccessRights.EXECUTE, 0);
      }
      catch(WorkflowException e) {
        // On a workflow error, null is returned and the stored task and workflow are left as they
        // are.
        return null;
      }
    }
    if (tasks != null) {
      Iterator iter = tasks.iterator();
      // Only the first task returned is used. The task is null when the collection is empty.
      task = ((TaskInfo) ((iter.hasNext()) ? iter.next() : null));
    }

    // An inactive task clears the stored IDs and workflow, but this call still returns that
    // inactive task. Later calls return null.
    if (task != null && (!task.isActive())) {
      setTask(null);
      mWorkflow = null;
    }
    
    return task;
  }

  /**
   * Stores the task and subject IDs of the given task, or clears them if null
   */
  public void setTask(TaskInfo pTask)  {
    if (pTask == null) {
      mTaskId = null;
      mSubjectId = null;
    }
    else {
      // Stores IDs only, so the TaskInfo object itself is not kept.
      mTaskId = pTask.getTaskDescriptor().getTaskElementId();
      mSubjectId = pTask.getSubjectId();
    }
  }

  //--------------------------------------
  private RepositoryItem mWorkflow = null;
  /**
     "workflow" repository item for current process in the current project
     @return the workflow repository item or null if there is none
  **/
  public RepositoryItem getWorkflow()  {

    if (mWorkflow != null) {
      GSAItem  item = null;
      if (mWorkflow instanceof GenericSecuredRepositoryItem) {
         // A secured wrapper is unwrapped so that the underlying item's removed state can be
         // checked. The item is expected to be a GSAItem either way.
         item = (GSAItem)((GenericSecuredRepositoryItem)mWorkflow).getRepositoryItem();      
      }
      else {
         item = (GSAItem)mWorkflow;      
      }
            
      // Once the item is removed, the workflow and task are cleared, so this call and later ones
      // return null.
      if (item.isRemoved()) {
        // Drop the workflow and task if the item was removed
        mWorkflow = null;
        setTask(null);
      }
    }

    return mWorkflow;
  }

  /**
   * Leaves the stored task IDs as they are.
   */
  public void setWorkflow(RepositoryItem pWorkflow) {

    mWorkflow = pWorkflow;
  }

  //--------------------------------------
  private String mActivity = null;
  /**
     Type of current activity that user is performing
     @return the current activity; null if there is none
  **/
  public String getActivity()  { return mActivity; }
  public void setActivity(String pActivity) { mActivity = pActivity; }

};
