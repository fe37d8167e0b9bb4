package atg.epub.pubtools.service;

import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.Process;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.action.ActionException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;

/**
 * Utilities to provide functionality to the code layer manipulating projects.
 *
 *
 * @see atg.epub.pubtools.service.PublishingService
 **/
public class ProjectUtils
  extends GenericService
{
  //-------------------------------------

  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/ProjectUtils.java#3 $$Change: 1174377 $";

  WorkflowUtils mWorkflowUtils;

  //-------------------------------------
    
  /**
   * On start, initializes the workflow timer.
   */
  @Override
  public void doStartService() throws ServiceException {
    // This must run before waitForWorkflow is useful. It records the start time only when no
    // projects exist yet.
    initializeWorkflowTimer();
  }

  //-------------------------------------
  /**
   * WorkflowUtils handle.
   **/
  public void setWorkflowUtils(WorkflowUtils pWorkflowUtils)
  {
    mWorkflowUtils = pWorkflowUtils;
  }

  //-------------------------------------
  /**
   * WorkflowUtils handle.
   **/
  public WorkflowUtils getWorkflowUtils()
  {
    return mWorkflowUtils;
  }

  
  //-------------------------------------
  /**
   * Returns the home for projects.
   **/
  static public ProjectHome getProjectHome()
  {
    return ProjectConstants.getPersistentHomes().getProjectHome();
  }
  
  //-------------------------------------
  /**
   * Returns the home for processes.
   **/
  static public ProcessHome getProcessHome()
  {
    return ProjectConstants.getPersistentHomes().getProcessHome();
  }

  //-------------------------------------
  /**
   * Returns the process that is identified by the given process ID.
   * If the ID is null or empty after passing through StringUtils.isEmpty
   * then we will return null.
   **/
  static public Process getProcess(String pProcessId)
  {
    try {
      if(StringUtils.isEmpty(pProcessId)) {
        return null;
      }
      else {
        // FinderException is caught below. Callers get null both for an empty ID and for a failed
        // lookup, and cannot tell the two apart.
        return getProcessHome().findById(pProcessId);
      }
    }
    catch (FinderException e) {
      e.printStackTrace();
      // this shouldn't happen, so we don't expect it to be handled by the caller.
      return null;
    }
  }

  //-------------------------------------
  /**
   * Returns the project that is identified by the given project ID.
   * If the ID is null or empty after passing through StringUtils.isEmpty
   * then we will return null.
   **/
  static public Project getProject(String pProjectId)
  {
    try {
      if(StringUtils.isEmpty(pProjectId)) {
        return null;
      }
      else {
        return getProjectHome().findById(pProjectId);
      }
    }
    catch (FinderException e) {
      e.printStackTrace();
      // this shouldn't happen, so we don't expect it to be handled by the caller.
      return null;
    }
  }

  //-------------------------------------
  /**
   * Returns the process for the given project id
   * If the project id doesn't exist or is null or empty after passing through
   * StringUtils.isEmpty then we will return null.
   **/
  static public Process getProcessForProject(String pProjectId)
  {
    if(StringUtils.isEmpty(pProjectId)) {
      return null;
    }

    Process p = null;
    try {
      // The current project ID is tried first, then the previous project ID. A FinderException
      // from either lookup is treated as "not found" and ignored.
      p =
	ProjectConstants.getPersistentHomes().getProcessHome().
	findProcessByProjectId(pProjectId);
    } catch (FinderException e) {}

    if (p == null) {
      try {
	p =
	  ProjectConstants.getPersistentHomes().getProcessHome().
	  findProcessByPreviousProjectId(pProjectId);
      } catch (FinderException e) {}
    }

    return p;
  }

  //-------------------------------------
  /**
   * Returns all projects.
   **/
  static public Collection getAllProjects()
  {
    try {
      // Returns null if the finder fails. initializeWorkflowTimer treats null the same as no
      // projects.
      return getProjectHome().findAllProjects(0,1);
    }
    catch (FinderException e) {
      return null;//this should not happen
    }
  }

  //-------------------------------------
  /**
   * Creates a project with the given workflow type and project values.
   *
   * @returns String The project ID.
   **/
  public String createProject(String pWorkflowName, String pProjectName ,
                              String pProjectDescription, int pProjectPriority)
    throws CreateException, WorkflowException, ActionException,
	   TransactionDemarcationException, EJBException
  {
    if(isLoggingDebug())
      logDebug("About to create a Project");

    ProcessHome processHome = 
      ProjectConstants.getPersistentHomes().getProcessHome();
    // The project is created through its process. The returned ID is the project's ID, not the
    // process's ID.
    Process process = processHome.createProcess(pProjectName,pWorkflowName);
    Project project = process.getProject();
    
    if(isLoggingDebug()) {
      logDebug("created process : " + process.getId());
      logDebug("project in process : " + project.getId());
    }

    // The priority goes through updateProject, so -1 leaves the new project's priority as the
    // workflow set it.
    updateProject(project, pProjectName, pProjectDescription, pProjectPriority);
    
    if(isLoggingDebug()) {
      logDebug("project updated with new name, description, priority: " + project);
    }
    
    // and return the new projectId
    return project.getId();
  }

  //-------------------------------------
  /**
   * Updates the project values to the given values.
   **/
  public void updateProject(String pProjectId, String pProjectName, String pDescription,
                            int pProjectPriority)
    throws WorkflowException
  {
    // pProjectId must be non-empty. getProject returns null for an empty ID, and the overload
    // below dereferences the project.
    updateProject
      (getProject(pProjectId), pProjectName, pDescription, pProjectPriority);
  }

  //-------------------------------------
  /**
   * Updates the project values to the given values.
   * A priority of -1 leaves the priority unchanged.
   **/
  public void updateProject(Project pProject, String pProjectName, String pDescription,
                            int pProjectPriority)
    throws WorkflowException
  {
    // The name and description are written before the priority is set. If setProjectPriority
    // throws, they stay written.
    pProject.setDisplayName(pProjectName);
    // setting the description too
    pProject.setDescription(pDescription);
    // Write the instance
    pProject.writeInstance();

    // -1 is reserved for "leave unchanged", so it can never be set as a real priority.
    if(pProjectPriority != -1)
      {
        getWorkflowUtils().setProjectPriority(pProject, pProjectPriority);
      }
  }

  //-------------------------------------
  /**
   * Adds a note to the project's history.
   **/
  public void addNoteToProject(String pNote, String pProjectId)
    throws CreateException, TransactionDemarcationException
  {
    // The ID must be non-empty, since a null project is dereferenced on the next line. The same
    // applies to deleteProject.
    Project project = getProject(pProjectId);
    project.addHistory("", "", pNote, null);
  }

  public void deleteProject(String pProjectId, String pUserId)
    throws VersionException, RemoveException, DeploymentException,
	   PublishingException, TransactionDemarcationException,
	   JMSException
  {
    getProject(pProjectId).delete(pUserId);
  }

  /**
   * By looking at all the projects we determine if the workflow API is running for 1st time.
   * If we find no project then it may be the case the workflow tables are completely 
   * empty and hence, we should give a little time for the workflow engine to initialize.
   *
   */
  private long mWorkflowKickstartTime = -1L;    
  
  /**
   * -1 means no wait is pending. Otherwise it holds the millisecond time at which an empty project
   * store was first seen.
   */
  private void initializeWorkflowTimer() {
    Collection allprojects = getAllProjects();
    if(allprojects == null || allprojects.size() == 0) {
      // Initialize the start time
      mWorkflowKickstartTime = System.currentTimeMillis();
    }
  }

  /**
   * Waits until 60 seconds have passed since the workflow kickstart time,
   * if one is set.
   */
  private void waitForWorkflow() {        
    // Nothing to wait for unless initializeWorkflowTimer found no projects at startup.
    if(mWorkflowKickstartTime == -1) {
      return;
    }

    // Take the difference of the current time with the kickstart time. If 
    // its less than 60 secs then wait for the difference
    long timeToWait =     (mWorkflowKickstartTime + 60000) - System.currentTimeMillis();
        
    // For example, with a kickstart time T and a call at T+45000, this sleeps 15000 ms. A call at
    // or after T+60000 returns at once.
    if(timeToWait > 0) {
      // Wait until the remaining time slice is available for the workflow.
      try {
	Thread.sleep(timeToWait);
	// The marker is cleared only after a sleep that is not interrupted. An interrupted wait leaves
	// it set, so a later call waits out the remaining time.
	mWorkflowKickstartTime = -1;
      }
      catch (InterruptedException e) {}
    }
  }
};
