package atg.epub.pubtools.service;

import atg.epub.project.Project;
import atg.epub.pubtools.beans.Task;
import atg.epub.pubtools.beans.TaskImpl;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.nucleus.GenericService;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userdirectory.User;
import atg.workflow.ActorAccessException;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskDescriptor;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowSubjectAccess;
import atg.workflow.WorkflowView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is a utility component which wraps up common workflow operations.
 */
public class WorkflowUtils
  extends GenericService
{

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/WorkflowUtils.java#3 $$Change: 1174377 $";

  ////////////////////////
  // Properties
  ////////////////////////

  WorkflowManager  mWorkflowManager;
  WorkflowSubjectAccess  mWorkflowSubjectAccess;
  WorkflowView     mWorkflowView;
  String           mWorkflowViewComponentName;
  UserUtils        mUserUtils;

  /**
   * Sets workflow manager property
   */
  public void setWorkflowManager(WorkflowManager pWorkflowManager)
  {
    mWorkflowManager =  pWorkflowManager; 
  }

  /**
   * Returns workflow manager property
   */
  public WorkflowManager getWorkflowManager()
  {
    return mWorkflowManager;
  } 

  /**
   * Sets the WorkflowSubjectAccess
   * @beaninfo description: the component used to access Workflow
   */
  public void setWorkflowSubjectAccess(WorkflowSubjectAccess pWorkflowSubjectAccess) {
     mWorkflowSubjectAccess = pWorkflowSubjectAccess;
  }
  
  /**
   * Returns the Workflow Subject Access
   */
  public WorkflowSubjectAccess getWorkflowSubjectAccess() {
    return mWorkflowSubjectAccess;
  }

  /**
   * Sets workflow view component name property
   */
  public void setWorkflowViewComponentName(String pWorkflowViewComponentName)
  {
    mWorkflowViewComponentName =  pWorkflowViewComponentName;
  }

  /**
   * Returns workflow view component name property
   */
  public String getWorkflowViewComponentName()
  {
    return mWorkflowViewComponentName;
  }
 
  /**
   * Set the UserUtils property.
   * @beaninfo description: The utility bean for common user related tasks.
   */
  public void setUserUtils(UserUtils pUserUtils) {
    mUserUtils = pUserUtils;
  }

  /**
   * Returns the UserUtils property.
   */
  public UserUtils getUserUtils() {
    return mUserUtils;
  }

  ////////////////////////
  // API
  ////////////////////////

  /**
   * Release a task back to the pool of unclaimed tasks
   */
  public Task releaseTask(Task pTask)
               throws ActorAccessException,
                      MissingWorkflowDescriptionException,
                      UnsupportedOperationException
  {
    atg.epub.project.Process process = 
      ProjectUtils.getProcessForProject(pTask.getProjectId());

    WorkflowDescriptor wd = pTask.getTaskDescriptor().getWorkflow();
    getWorkflowView().releaseTask(wd.getProcessName(),
                                   wd.getSegmentName(),
                                   process.getId(),
                                   pTask.getTaskDescriptor().getTaskElementId());
    // The caller's Task still holds the status from before the release, so the returned object
    // must be used from here on.
    return new TaskImpl(refreshTaskInfo(pTask.getTaskInfo()));
  }

  /**
   * Claim a task
   */
  public Task claimTask(Task pTask)
               throws ActorAccessException,
                      MissingWorkflowDescriptionException,
                      UnsupportedOperationException
  {
    atg.epub.project.Process process = 
      ProjectUtils.getProcessForProject(pTask.getProjectId());

    WorkflowDescriptor wd = pTask.getTaskDescriptor().getWorkflow();

    getWorkflowView().claimTask(wd.getProcessName(),
                                wd.getSegmentName(),
                                process.getId(),
                                pTask.getTaskDescriptor().getTaskElementId());
    // The returned Task carries the status after the claim, while pTask does not.
    return new TaskImpl(refreshTaskInfo(pTask.getTaskInfo()));
  }

  public Task assignTask(String pProjectId, String pTaskElementId,
                         Object pUserId)
    throws MissingWorkflowDescriptionException,
           ActorAccessException,
           WorkflowException {
    // pTaskElementId must name a task of this project, because the result is passed on without a
    // check.
    Task task = getTask(pProjectId, pTaskElementId);
    User user = getUserUtils().getUserByPrimaryKey(pUserId);
    return assignTask(task, user);
  }
  /**
   * Assign a task to a user. If there is a currently owner, they will be
   * replaced by the new user.
   */
  public Task assignTask(Task pTask, User pUser)
               throws ActorAccessException,
                      MissingWorkflowDescriptionException,
                      UnsupportedOperationException
  {
    atg.epub.project.Process process = 
      ProjectUtils.getProcessForProject(pTask.getProjectId());

    WorkflowDescriptor wd = pTask.getTaskDescriptor().getWorkflow();

    // Replaces any current owner, whether or not the task was claimed.
    getWorkflowView().setTaskOwner(wd.getProcessName(),
                                   wd.getSegmentName(),
                                   process.getId(),
                                   pTask.getTaskDescriptor().getTaskElementId(),
                                   pUser);
    return new TaskImpl(refreshTaskInfo(pTask.getTaskInfo()));
  }

  /**
   * Claim the first active task for the passed in project.
   */
  public void claimFirstTask(String pProjectId)
    throws WorkflowException,
    MissingWorkflowDescriptionException,
    ActorAccessException,
    PubSecurityException
  {
    // Only the first active task is considered. If the project has none, this returns without
    // claiming anything.
    Collection coll = getActiveProjectTasks(pProjectId);
    if(coll != null) {
      Iterator iter = coll.iterator();
      if((iter!=null) && iter.hasNext()) {
        Task task = (Task)iter.next();
        // The message assumes the caller has just created the project.
        if(!getWorkflowView().canClaimTask(task.getTaskInfo()))
          throw new PubSecurityException("Project was created successfully.  However, the current user may not claim this task.");
        claimTask(task);
      }
    }
  }

  /**
   * Retrieve the current active tasks for the specified project. If there
   * are no active tasks (the project was completed by an associated workflow)
   * this method will return an empty collection.
   */
  public Collection getActiveProjectTasks(String pProjectId)
    throws WorkflowException
  {
    if(isLoggingDebug()) {
      logDebug("in getActiveProjectTasks for project = " + pProjectId);
    }

    atg.epub.project.Process process = 
      ProjectUtils.getProcessForProject(pProjectId);

    Collection taskInfos = 
      getWorkflowManager().getActiveTasks(process.getId(), null);

    if(isLoggingDebug())
      logDebug("taskInfos = " + taskInfos);

    return taskInfosToTasks(taskInfos);
  }
  
  /**
   * Set the priority of all the tasks for the current project.
   */
  public void setProjectPriority(Project pProject, int pProjectPriority)
    throws
    WorkflowException,
    MissingWorkflowDescriptionException,
    ActorAccessException,
    UnsupportedOperationException
  {
    if(isLoggingDebug())
      logDebug("in setProjectPriority for project = " + pProject.getId());

    // Covers every task, not only the active ones. Tasks the user may not reprioritize are skipped
    // silently. Any other exception stops the loop, leaving the tasks already handled changed.
    Collection tasks = getAllProjectTasks(pProject.getId());

    if(isLoggingDebug())
      logDebug("taskinfos are: " + tasks);
  
    if(tasks == null)
      return;
    
    Iterator iter = tasks.iterator();

    while(iter.hasNext()) {
      Task task = (Task)iter.next();
      try {
        setTaskPriority(task.getTaskInfo(), pProjectPriority);
      }
      catch(PubSecurityException e) {
        // if we can't set this task's priority, skip over it
      }     
    }
  }

  /**
   * Returns the priority of the first active task, then of the first task of any status, and 0
   * when the project has no tasks.
   */
  public int getProjectPriority(String pProjectId)
    throws WorkflowException
  {
    Collection coll = getActiveProjectTasks(pProjectId);
    if(coll != null) {
      Iterator iter = coll.iterator();
      if((iter!=null) && iter.hasNext()) {
        Task task = (Task)iter.next();
        return(task.getPriority());
      }
    }
    coll = getAllProjectTasks(pProjectId);
    if(coll != null) {
      Iterator iter = coll.iterator();
      if((iter!=null) && iter.hasNext()) {
        Task task = (Task)iter.next();
        return(task.getPriority());
      }
    }
    return(0);
  }

  /**
   * Check to see if the current user owns the project.
   * Project ownership simply means being able to fire task
   * outcomes. While tasks can be claimed or released without owning them
   * they can only be submitted (or rejected) if the current user owns
   * them.
   */
  public boolean doesCurrentUserOwnProject(String pProjectId)
    throws WorkflowException
  {
    // A null id or an unknown project counts as owned. A known project with no active tasks counts
    // as not owned.
    if((pProjectId==null) || 
       (ProjectUtils.getProject(pProjectId)==null))
      return(true);
    
    Iterator iter = getActiveProjectTasks(pProjectId).iterator();
    while(iter.hasNext()) {
      Task task = (Task)iter.next();
      if(doesCurrentUserOwnTask(task.getTaskInfo()))
        return(true);
    }
    return(false);
  }

  /**
   * Collect the outcomes of all active tasks of the project.
   */
  public Collection getTaskOutcomes(String pProjectId)
    throws WorkflowException
  {
    // Outcomes from all active tasks are concatenated, and duplicates are kept.
    ArrayList result = new ArrayList();
    // A project can have multiple pending tasks, so we must loop through the
    // collection

    Iterator tasks = getActiveProjectTasks(pProjectId).iterator();

    if(tasks != null) {
      while (tasks.hasNext()) {
        Task task = (Task) tasks.next();
        result.addAll(getTaskOutcomes(task));
      }
    }

    return(result);
  }

  public Collection getTaskOutcomes(Task pTask)
  {
    return pTask.getTaskDescriptor().getOutcomes();
  }

  /**
   * Fire the first outcome found among the project's active tasks.
   * see @ getTaskOutcomes(String pProjectId)
   */
  public void fireAllTaskOutcomes(String pProjectId)
    throws
    WorkflowException,
    MissingWorkflowDescriptionException,
    ActorAccessException,
    ActionException,
    UnsupportedOperationException,
    PubSecurityException
  {
    // Despite the name, at most one outcome is fired: the first one across the project's active
    // tasks, in iteration order. If there are no outcomes, nothing happens.
    Collection coll = getTaskOutcomes(pProjectId);
    Iterator iter = coll.iterator();
    // can only fire one outcome, and should only ensure / enforce one
    // outcome existing per pagelet
    if(iter.hasNext()) {  // use if instead while.
      OutcomeDescriptor od = (OutcomeDescriptor)iter.next();
      fireTaskOutcome(pProjectId,od.getOutcomeElementId());
    }
  }



  /**
   * Fire the given outcome in the project's workflow.
   */
  public void fireTaskOutcome(String pProjectId, 
                              String pOutcomeId)
    throws
    WorkflowException,
    MissingWorkflowDescriptionException,
    ActorAccessException,
    ActionException,
    UnsupportedOperationException,
    PubSecurityException
  {
    if(isLoggingDebug())
      logDebug("fireTaskOutcome for project = " + pProjectId + 
                 " and outcome = " + pOutcomeId);


    atg.epub.project.Process process = 
      ProjectUtils.getProcessForProject(pProjectId);

    // The segment is always "main", the same as in getWorkflowDescriptor. The workflow name is
    // null when the project has no workflow item.
    getWorkflowView().fireTaskOutcome(getWorkflowNameForProject(pProjectId),
                                      "main",
                                      process.getId(),
                                      pOutcomeId,
                                      0);
  }

  /**
   * Retrieve all tasks for a given project. Activity status is irrelevant
   * in this call.
   */
  public Collection getAllProjectTasks(String pProjectId)
    throws WorkflowException
  {
    atg.epub.project.Process process = 
      ProjectUtils.getProcessForProject(pProjectId);

    return taskInfosToTasks(getWorkflowManager().getAllTasks(process.getId(), null));
  }

  /**
   * Retrieve the active tasks the current user may execute, filtered by
   * ownership.
   */
  public Collection getActiveTasks(boolean pUnclaimedOnly,
                                   boolean pOwnedOnly)
    throws WorkflowException
  {
    // The two flags map to the ownership filter as follows: both give 3, unclaimed only gives 2,
    // owned only gives 1, and neither gives 0.
    int ownership = 0;

    if(pUnclaimedOnly && pOwnedOnly)
      ownership = 3;
    else if(pUnclaimedOnly)
      ownership = 2;
    else if (pOwnedOnly)
      ownership = 1;

    return taskInfosToTasks(getWorkflowView().getActiveTasks(null,TaskAccessRights.EXECUTE,
                                    ownership));
  }

  /**
   * Retrieve a task given a project id and task element id. If a task is
   * uniquely identified by a project id and a task element id.
   */
  public Task getTask(String pProjectId,
                      String pTaskElementId)
    throws WorkflowException
  {
    if(isLoggingDebug()) {
      logDebug("In getTask(). ProjectId = "+pProjectId+
               " TaskElementId = "+pTaskElementId);
    }

    Iterator iter = getAllProjectTasks(pProjectId).iterator();
    while(iter.hasNext()) {
      Task ti = (Task)iter.next();
      // pTaskElementId must not be null. The first task with a matching id wins, whether or not it
      // is active.
      if(pTaskElementId.equals(ti.getTaskElementId())) {
        if(isLoggingDebug())
          logDebug("found the task: "+ti);
        return ti;
      }
    }
    return null;
  }


  public Map getTasksInWorkflow(String pWorkflowName)
  {

    WorkflowDescriptor wd = getWorkflowDescriptor(pWorkflowName);
    // The map is sorted by task element id. If two tasks share an id, the later display name
    // replaces the earlier one. An unknown workflow yields an empty map.
    TreeMap tasks = new TreeMap();
    if(wd != null) {
      Iterator iter = wd.getTasks().iterator();
      while(iter.hasNext()) {
        TaskDescriptor td = (TaskDescriptor) iter.next();
        tasks.put(td.getTaskElementId(),td.getDisplayName());
      }
    }
    
    return(tasks);
  }

  /**
   * Generate a new TaskInfo object with the current status of
   * the passed in TaskInfo.
   */
  public TaskInfo refreshTaskInfo(TaskInfo pTaskInfo)
  {
    // Reads through the subject access component rather than the request-scoped view, so
    // refreshing also works outside an HTTP request.
    return(getWorkflowSubjectAccess().getTaskInfo(pTaskInfo.getSubjectId(), pTaskInfo.getTaskDescriptor()));
  }
  /**
   * Check to determine whether or not it is possible to release a task for
   * the current user.
   */
  public boolean canReleaseTask(Task pTask)
    throws MissingWorkflowDescriptionException
  {
    return getWorkflowView().canReleaseTask(pTask.getTaskInfo());
  }

  /**
   * Check to determine whether or not it is possible to claim a task
   * for the current user.
   */
  public boolean canClaimTask(Task pTask)
    throws MissingWorkflowDescriptionException
  {
    return getWorkflowView().canClaimTask(pTask.getTaskInfo());
  }

   /**
   * Check to determine whether or not it is possible to assign a task
   * for the current user.
   */
  public boolean canAssignTask(Task pTask)
    throws MissingWorkflowDescriptionException
  {
    return getWorkflowView().canSetTaskOwner(pTask.getTaskInfo());
  }


  public boolean canFireTaskOutcome(TaskInfo pTaskInfo)
    throws MissingWorkflowDescriptionException
  {
    return(getWorkflowView().canFireTaskOutcome(pTaskInfo));
  }

  /**
   * Resolved from the current request on every call rather than cached, so each request gets its
   * own view. Outside an HTTP request this returns null, and every method here that calls it will
   * then throw a NullPointerException.
   */
  public WorkflowView getWorkflowView()
  {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();

    // Protect against this code being used by a non-HTTP entry point like
    // a scenario or app initialization.
    if(request==null)
      return null;

    return (WorkflowView)
      request.resolveName(getWorkflowViewComponentName ());
  }
  
  private TaskInfo setTaskPriority(TaskInfo pTask, int pPriority)
    throws
    MissingWorkflowDescriptionException,
    ActorAccessException,
    UnsupportedOperationException,
    PubSecurityException
  {
    // The permission check runs first and throws PubSecurityException, so setProjectPriority can
    // skip this task without anything being changed.
    if(!getWorkflowView().canSetTaskPriority(pTask))
      throw new PubSecurityException("Current user lacks permission to set task priority");
    
    TaskDescriptor td = pTask.getTaskDescriptor();
    WorkflowDescriptor wd = td.getWorkflow();
    // Here the task info's subject id takes the place of the process id that the other calls get
    // from ProjectUtils.
    getWorkflowView().setTaskPriority(wd.getProcessName(),
                                      wd.getSegmentName(),
                                      pTask.getSubjectId(),
                                      td.getTaskElementId(),
                                      pPriority);
    return(refreshTaskInfo(pTask));
  }

  private WorkflowDescriptor getWorkflowDescriptor(String pName)
  {
    // Only the "main" segment is looked up, matching fireTaskOutcome.
    return getWorkflowManager().getWorkflowDescriptor(pName,"main");
  }
  
  private boolean doesCurrentUserOwnTask(TaskInfo pTaskInfo)
  {
    // An unowned task never counts as owned by the current user.
    return((pTaskInfo.getOwner() != null) &&
           (pTaskInfo.getOwner().equals(getWorkflowView().getDirectoryPrincipal())));
  }

  public String getWorkflowNameForProject(String pProjectId)
  {
    // The project must exist. A project with no workflow item gives null.
    Project p = ProjectUtils.getProject(pProjectId);
    RepositoryItem w = p.getWorkflow();
    if(w == null) 
      return(null);
    return (String) w.getPropertyValue("processName");
  }

  private Collection taskInfosToTasks(Collection pTaskInfos)
  {
    // Always returns a new list, never null. pTaskInfos must not be null, and every element must
    // be a TaskInfo.
    ArrayList tasks = new ArrayList();
    Iterator iter = pTaskInfos.iterator();
    while(iter.hasNext())
      tasks.add(new TaskImpl((TaskInfo)iter.next()));
    return(tasks);
  }
}
