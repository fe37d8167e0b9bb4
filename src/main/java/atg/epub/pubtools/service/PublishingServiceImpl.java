package atg.epub.pubtools.service;

import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.diff.ChangeFinder;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.pubtools.beans.PubProject;
import atg.epub.pubtools.beans.WhackData;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.epub.pubtools.exceptions.WhackException;
import atg.epub.servlet.VersioningLayerTools;
import atg.nucleus.GenericService;
import atg.process.action.ActionException;
import atg.repository.RepositoryException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.servlet.ServletException;

/**
 * A pubtools service model. The implementation of this service calls things
 * like VersionUtils, WorkflowUtils and ProjectUtils.
 *
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/PublishingServiceImpl.java#3 $$Change: 1174377 $
 */
public class PublishingServiceImpl
  extends GenericService
  implements PublishingService {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/PublishingServiceImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // property: UserUtils
  UserUtils mUserUtils;

  /**
   * Set the UserUtils property.
   *
   * @param pUserUtils a <code>UserUtils</code> value
   */
  public void setUserUtils(UserUtils pUserUtils) {
    mUserUtils = pUserUtils;
  }

  /**
   * Return the UserUtils property.
   *
   * @return a <code>UserUtils</code> value
   */
  @Override
  public UserUtils getUserUtils() {
    return mUserUtils;
  }

  //-------------------------------------
  // property: ProjectUtils
  ProjectUtils mProjectUtils;

  /**
   * Set the ProjectUtils property.
   *
   * @param pProjectUtils a <code>ProjectUtils</code> value
   */
  public void setProjectUtils(ProjectUtils pProjectUtils) {
    mProjectUtils = pProjectUtils;
  }

  /**
   * Returns the ProjectUtils property.
   *
   * @return a <code>ProjectUtils</code> value
   */
  public ProjectUtils getProjectUtils() {
    return mProjectUtils;
  }

  //-------------------------------------
  // property: VersionUtils
  VersionUtils mVersionUtils;

  /**
   * Set the VersionUtils property.
   *
   * @param pVersionUtils a <code>VersionUtils</code> value
   */
  public void setVersionUtils(VersionUtils pVersionUtils) {
    mVersionUtils = pVersionUtils;
  }

  /**
   * Return the VersionUtils property.
   *
   * @return a <code>VersionUtils</code> value
   */
  @Override
  public VersionUtils getVersionUtils() {
    return mVersionUtils;
  }

  //-------------------------------------
  // property: WorkflowUtils
  WorkflowUtils mWorkflowUtils;

  /**
   * Set the WorkflowUtils property.
   *
   * @param pWorkflowUtils a <code>WorkflowUtils</code> value
   */
  public void setWorkflowUtils(WorkflowUtils pWorkflowUtils) {
    mWorkflowUtils = pWorkflowUtils;
  }

  /**
   * Return the WorkflowUtils property.
   *
   * @return a <code>WorkflowUtils</code> value
   */
  @Override
  public WorkflowUtils getWorkflowUtils() {
    return mWorkflowUtils;
  }

  //-------------------------------------
  // property: CompoundVersionManager
  CompoundVersionManager mCompoundVersionManager;

  /**
   * Set the CompoundVersionManager property.
   *
   * @param pCompoundVersionManager a <code>CompoundVersionManager</code> value
   */
  public void setCompoundVersionManager(CompoundVersionManager
                                        pCompoundVersionManager) {
    mCompoundVersionManager = pCompoundVersionManager;
  }

  /**
   * Return the CompoundVersionManager property.
   *
   * @return a <code>CompoundVersionManager</code> value
   */
  public CompoundVersionManager getCompoundVersionManager() {
     return mCompoundVersionManager;
  }

  //-------------------------------------
  // property: DeploymentUtils
  DeploymentUtils mDeploymentUtils;

  /**
   * Set the DeploymentUtils property.
   *
   * @param pDeploymentUtils a <code>DeploymentUtils</code> value
   */
  public void setDeploymentUtils(DeploymentUtils pDeploymentUtils) {
    mDeploymentUtils = pDeploymentUtils;
  }

  /**
   * Return the DeploymentUtils property.
   *
   * @return a <code>DeploymentUtils</code> value
   */
  @Override
  public DeploymentUtils getDeploymentUtils() {
    return mDeploymentUtils;
  }

  //-------------------------------------
  // property: VersioningLayerTools
  VersioningLayerTools mVersioningLayerTools;

  /**
   * Set the VersioningLayerTools property.
   *
   * @param pVersioningLayerTools a <code>VersioningLayerTools</code> value
   */
  public void setVersioningLayerTools(VersioningLayerTools
                                      pVersioningLayerTools) {
    mVersioningLayerTools = pVersioningLayerTools;
  }

  /**
   * Return the VersioningLayerTools property.
   *
   * @return a <code>VersioningLayerTools</code> value
   */
  public VersioningLayerTools getVersioningLayerTools() {
    return mVersioningLayerTools;
  }

  //--------------------------------------------------
  // accessors
  //-------------------------------------
  /**
   * Return a PubProject encapsulation of the given project.
   *
   * @param pProjectId a <code>String</code> value
   * @return a <code>PubProject</code> value
   */
  @Override
  public PubProject getProject(String pProjectId) {
    // Whatever ProjectUtils.getProject returns is wrapped as-is, including null.
    return new PubProject(ProjectUtils.getProject(pProjectId));
  }

  //-------------------------------------
  /**
   * Return the project PubProject wrapper of the given TaskInfo
   *
   * @param pTaskInfo a <code>TaskInfo</code> value
   * @return a <code>PubProject</code> value
   */
  @Override
  public PubProject getProject(TaskInfo pTaskInfo) {
    // The task's subject id is the workflow process id, so the project is reached through its
    // process.
    String processId = pTaskInfo.getSubjectId();
    atg.epub.project.Process process = ProjectUtils.getProcess(processId);
    Project project = process.getProject();
    return new PubProject(project);
  }

  //-------------------------------------
  // helpers
  //-------------------------------------
  // project management
  //-------------------------------------
  /**
   * Simplest way to create a project. Creates a bare-bones project with the
   * given name and description of the given workflow process type. The project
   * is started and initialized, and may be set as the current project for this
   * session or not.
   *
   * @param pWorkflowName the workflow process name
   * @param pProjectName the name of the project
   * @param pProjectDescription an informal description of the project
   * @param pProjectPriority the priority of the project
   * @param pSetAsCurrent whether to set the project as the current project in
   * the current session.
   * @param pClaimFirstTask whether to claim the first task in the newly created
   * project.
   * @return the id of the newly created and initialized project
   * @exception WorkflowException if workflow manager throws an exception
   * @exception ActionException if an error occurs during execution of an action
   * @exception ServletException if an exception is thrown by
   * VersioningLayerTools#setProjectContext(String)
   * @exception CreateException if project was not created
   * @see ProjectUtils#createProject(String, String, String, int)
   * @see WorkflowUtils#claimFirstTask(String)
   * @see VersioningLayerTools#setProjectContext(String)
   */
  @Override
  public String createAndInitializeProject(String pWorkflowName,
                                           String pProjectName,
                                           String pProjectDescription,
                                           int pProjectPriority,
                                           boolean pSetAsCurrent,
                                           boolean pClaimFirstTask)
    throws WorkflowException, ActionException, ServletException,
           CreateException, TransactionDemarcationException,
           PubSecurityException {
    // Topology is auto-initialized before the project is created, so creation always runs against
    // an initialized topology.
    getDeploymentUtils().autoInitializeTopology();
    String projid = getProjectUtils().createProject(pWorkflowName, pProjectName,
      pProjectDescription, pProjectPriority);
    // The context is switched before the first task is claimed, so when both flags are set the
    // claim runs with the new project already current in the session.
    if (pSetAsCurrent) setProjectContext(projid);
    if (pClaimFirstTask) getWorkflowUtils().claimFirstTask(projid);
    return projid;
  }

  //-------------------------------------
  /**
   * Merges all assets of the given project and fires all of its task
   * outcomes. If any repository is whacked a WhackException is thrown,
   * otherwise the current project is nulled.
   *
   * @param pProjectId cannot be null.
   * @param pChangeFinder the ChangeFinder used to compute the whacks. May be
   * null.
   * @exception WorkflowException if an error occurs during an operation of the
   * workflow component.
   * @exception ActionException if an error occurs during execution of an action
   * @exception WhackException if any repository is whacked.
   * @exception UnsupportedOperationException if the destination repository does
   * not support writing of repository assets
   */
  @Override
  public synchronized void completeProject(String pProjectId,
                                           ChangeFinder pChangeFinder)
    throws VersionException, RepositoryException,
           TransactionDemarcationException, InvalidAssetException,
           WorkflowException, ActionException, UnsupportedOperationException,
           PubSecurityException, WhackException {
    if (isLoggingDebug())
      logDebug("completeProject for id = " + pProjectId);

    // The merge result is kept but not acted on until the task outcomes below have fired, so the
    // workflow advances even when a WhackException is thrown afterwards.
    WhackData whackdata =
      getVersionUtils().forceMergeAllAssetsInProject(pProjectId, pChangeFinder);
    if (isLoggingDebug())
      logDebug("projects assets are merged");
    // fire the aggregated outcomes
    getWorkflowUtils().fireAllTaskOutcomes(pProjectId);
    if (isLoggingDebug())
      logDebug("done fireAllTaskOutcomes");
    // A non-null WhackData means another user's changes were overwritten. The project context is
    // then left as it was, and it is reset to main only on a clean merge.
    if (whackdata != null) {
      throw new WhackException("These changes overwrote the changes of another user.",
                               whackdata.getWhackedUser(),
                               whackdata.getDifferences());
    }
    else {
      setProjectContextToMain();
    }
  }
  //-------------------------------------
  /**
   * Returns true if the given project is editable. The state of claimability of
   * a project has no bearing on whether it is considered to be editable in this
   * aspect.
   *
   * @param pProjectId the String project key
   * @return true if the project exists, is editable and has any active tasks
   * @see Project#isEditable
   */
  @Override
  public boolean isProjectEditable(String pProjectId) {
    try {
      Project project = ProjectUtils.getProject(pProjectId);
      if (project != null && project.isEditable()) {
        // An editable project with no active tasks still counts as not editable. A
        // WorkflowException from the task lookup also yields false instead of propagating.
        return !(getWorkflowUtils().getActiveProjectTasks(pProjectId).isEmpty());
      }
    }
    catch (WorkflowException e) {}
    return false;
  }

  //-------------------------------------
  /**
   * Deletes the project and discards all assets changed as part of the project.
   * The current project is nulled.
   *
   * @param pProjectId the id of the project to remove. cannot be null
   * @exception VersionException
   * @exception InvalidAssetException
   * @exception TransactionDemarcationException
   * @see VersionUtils#discardAssets(String)
   * @see ProjectUtils#deleteProject(String, String)
   * @see #setProjectContextToMain()
   */
  @Override
  public void removeProject(String pProjectId)
    throws VersionException, TransactionDemarcationException, RepositoryException,
           InvalidAssetException, RemoveException, DeploymentException,
           PublishingException, JMSException {
    // discard assets
    // remove project
    getVersionUtils().discardAssets(pProjectId);
    // Assets are discarded before the project is deleted. If discarding throws, the project
    // remains and the context is not reset. The deleting user comes from the current request's
    // profile, so this expects a live request with a resolved profile.
    getProjectUtils().deleteProject(pProjectId, getUserUtils().getCurrentUserId());
    // reset request context
    setProjectContextToMain();
  }

  //-------------------------------------
  // passivation, activation
  //-------------------------------------
  @Override
  public void suspendContext() {
    try {
      // Suspends only when a project is current. A ServletException is logged and not rethrown, so
      // callers cannot tell that suspension failed.
      if (getCurrentProject() != null) {
        getVersioningLayerTools().suspendProjectContext();
      }
    }
    catch (ServletException e) {
      if (isLoggingError()) logError(e);
    }
  }

  //-------------------------------------
  @Override
  public void restoreContext() {
    if (isLoggingDebug()) {
      logDebug("\n\n\n ============================= \n restore context!\n========================\n\n\n");
    }
    try {
      DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
      // A blank suspended-project entry in the session means nothing was suspended, so the context
      // falls back to main instead of resuming.
      if (StringUtils.isBlank(getVersioningLayerTools().getSuspendedProjectInSession(req))) {
        if (isLoggingDebug())
          logDebug("suspended context is blank!");
        setProjectContextToMain();
      }
      else
        getVersioningLayerTools().resumeProjectContext();
    }
    catch (ServletException e) {
      if (isLoggingError()) logError(e);
    }
  }

  //-------------------------------------
  // context management
  //-------------------------------------
  @Override
  public void setProjectContextToMain() {
    try {
      // The project is first cleared on the request's project context and then through
      // VersioningLayerTools with null. If the first step throws, the second is skipped, and the
      // ServletException is logged and not rethrown.
      getVersioningLayerTools().getProjectContext(ServletUtil.getCurrentRequest()).setProject(null);
      setProjectContext(null);
    }
    catch (ServletException e) {
      if (isLoggingError()) logError(e);
    }

  }

  //-------------------------------------
  /**
   * Equivalent to getVersioningLayerTools().setProjectContext(pProjectId)
   *
   * @param pProjectId the id of the project to set as context, or null
   * @exception ServletException if the new context cannot be established
   */
  @Override
  public void setProjectContext(String pProjectId)
    throws ServletException {
    // Null is passed through as-is; setProjectContextToMain relies on this to clear the context.
    getVersioningLayerTools().setProjectContext(pProjectId);
  }

  //-------------------------------------
  // properties
  //-------------------------------------
  /**
   * Find the current project.
   *
   * @return Returns the current project or null if there isn't one.
   */
  @Override
  public PubProject getCurrentProject() {
    // Each call builds a new PubProject wrapper. Null means the request's project context holds no
    // project.
    Project p = getVersioningLayerTools().getProjectContext(ServletUtil.getCurrentRequest()).getProject();
    if (p == null) return null;
    return new PubProject(p);
  }

  @Override
  public String getCurrentProjectId() {
    // Same lookup as getCurrentProject, but returns only the id and skips the wrapper.
    Project p = getVersioningLayerTools().getProjectContext(ServletUtil.getCurrentRequest()).getProject();
    if (p == null) return null;
    return p.getId();

  }

}
