package atg.epub.pubtools.service;

import atg.deployment.common.DeploymentException;
import atg.diff.ChangeFinder;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.epub.pubtools.beans.PubProject;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.epub.pubtools.exceptions.WhackException;
import atg.process.action.ActionException;
import atg.repository.RepositoryException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.servlet.ServletException;

/**
 * This is the main interface to the publishing UI. It will provide all
 * public APIs necessary to perform all of the operations of the pubtools.
 * It is to be implemented as a singleton nucleus component named PublishingService.
 *
 * The pubtools will not use the {@link ProjectContextManager} for tracking their projects;
 * this behavior must be implemented by the subclass if it is desired.
 *
 **/
public interface PublishingService
{
  //-------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/service/PublishingService.java#3 $$Change: 1174377 $";

  /**
   * These are preset priority values. ProjectUtils.updateProject gives -1 its own meaning, "leave
   * unchanged", so -1 must not be used as a priority.
   */
  public static final int PROJECT_PRIORITY_HIGH = 100;
  public static final int PROJECT_PRIORITY_MEDIUM = 50;
  public static final int PROJECT_PRIORITY_LOW = 25;

  //-------------------------------------
  /**
   * If the user specifically wants to take the changes in their workspace.
   **/
  public static final int RESOLUTION_METHOD_YOURS = 1;
  //-------------------------------------
  /**
   * If the user specifically wants to take the changes in the mainline - this will always
   * represent what was already in the main.
   *
   **/
  public static final int RESOLUTION_METHOD_THEIRS = 2;

  //-------------------------------------
  /**
   * If they want to programmatically merge the changes.
   **/
  public static final int RESOLUTION_METHOD_MERGE = 3;

  /**
   * A fixed key shared by implementations and callers. Changing the string breaks any stored or
   * compared value that uses it.
   */
  public static final String WORKING_VERSION = "working_version";
  
  //-------------------------------------
  /**
   * Returns the user utils for this application.
   *
   * @return UserUtils The UserUtils for this application.
   **/
  UserUtils getUserUtils();

  //-------------------------------------
  /**
   * Returns the version utils for this application.
   *
   * @return VersionUtils The VersionUtils for this application.
   **/
  VersionUtils getVersionUtils();
  
  //-------------------------------------
  /**
   * Returns the workflow utils for this application.
   *
   * @return WorkflowUtils The WorkflowUtils provided by this application.
   **/
  WorkflowUtils getWorkflowUtils();

  //-------------------------------------
  /**
   * Returns the deployment utils for this application.
   *
   * @return DeploymentUtils The DeploymentUtils provided by this application.
   **/
  DeploymentUtils getDeploymentUtils();
  
  //-------------------------------------
  /**
   * Returns the project for the given project ID.
   *
   * @param pProjectId The ID of the project to return.
   * @returns PubProject The found PubProject object with the given projectId or null if the projectId
   * is null or empty after passing through StringUtils.isEmpty().
   **/
  PubProject getProject(String pProjectId);

  //-------------------------------------
  /**
   * Gets the project that is on the other end of the passed task Info.
   * @param pTaskInfo The task info representative of the project whose info we need.
   * @return PubProject The PubProject for the given task info.
   **/
  PubProject getProject(TaskInfo pTaskInfo);
    
  //-------------------------------------
  /**
   * Creates a project with the given parameters.
   *
   * @param pWorkflowName The name of the workflow to associate with this project.
   * @param pProjectName The name of the project.
   * @param pProjectDescription The project's description.
   * @param pProjectPriority The project's priority.
   * @param pForceWorkflowStart Whether the workflow should be forced to start.
   * @param pShouldModifyTags Whether tags should be modified.
   * @returns String The project ID of the newly created project.
   * 
   * @exception CreateException if the project cannot be created.
   * @exception WorkflowException When any project initialization problems occur.
   **/
  String createAndInitializeProject(String pWorkflowName,
                                    String pProjectName ,
                                    String pProjectDescription,
                                    int pProjectPriority,
                                    boolean pForceWorkflowStart,
				    boolean pShouldModifyTags
				    )
    throws WorkflowException, ActionException, ServletException, CreateException, TransactionDemarcationException, PubSecurityException;

  //-------------------------------------
  /**
   * Completes the given project.
   *
   * @param pProjectId The ID of the project to complete.
   * @param pChangeFinder The change finder to use.
   * @exception atg.versionmanager.exceptions.VersionException
   *            If there's a problem with the version management system.
   * @exception atg.repository.RepositoryException
   *            If there's a problem with the repository system.
   * @exception atg.epub.project.InvalidAssetException
   *            If there's a problem with the Asset handling.    
   * @exception WorkflowException If it's not appropriate to call this method in the
   *                              current user task Wait task.
   **/
  void completeProject(String pProjectId, ChangeFinder pChangeFinder)
  throws VersionException, RepositoryException, TransactionDemarcationException, InvalidAssetException, WorkflowException, ActionException, UnsupportedOperationException, PubSecurityException, WhackException;

  //-------------------------------------
  /**
   * Checks to see if the current project is editable.
   * A project is editable under the following conditions:
   * 1) The current user is the initiator or owner of the workflow
   * 2) The current user has previously worked on the workflow on this
   * login's session.
   * 3) There is an active wait task for the current user.
   *
   * @param pProjectId The ID of the project to check.
   *
   * @return boolean Indicating whether or not the current project is editable.
   *
   **/
  boolean isProjectEditable(String pProjectId);

  //-------------------------------------
  /**
   * Removes the current project and all content within the project. <strong>This is an irreversible operation
   * - so be sure that you want to do this if you call this method!</strong>
   **/
  void removeProject(String pProjectId)
    throws VersionException,TransactionDemarcationException, RepositoryException,
	   InvalidAssetException, RemoveException, DeploymentException,
	   PublishingException, JMSException;

  //-------------------------------------
  /**
   * Suspends the context of the current user until such time that it is restored with
   * a call to {@link #restoreContext}.
   *
   * <BR><strong>REMINDER:</strong> The version system itself is not managed by the
   * PublishingService - modifications to asset versions <strong>should</strong> be suspended
   * while the context is switched in order to prevent unexpected results.
   **/
  void suspendContext();
  
  //-------------------------------------
  /**
   * Restores the context suspending
   * using {@link #suspendContext}.
   *
   * <BR><strong>REMINDER:</strong> The version system itself is not managed by the
   * PublishingService - modifications to asset versions <strong>should</strong> be restored
   * only after this method is called in order to prevent unexpected results.
   **/
  void restoreContext();
  
  //-------------------------------------
  /**
   * Sets the current project to the main version of the system.  No project is tracked after calling
   * this method.  To enter the context of another project - call {@link #setProjectContext}
   * and pass the ID of the project to select.
   *
   * <BR><strong>REMINDER:</strong> The version system itself is not managed by the
   * PublishingService - this is strictly for the project context that is not visible in the version
   * system unless it is selected in a workflow task.  Please note that versions of assets that are part
   * of the <i>working</i> version may have modifications applied to them before the project
   * is completed - there is now way to restore versions of assets that have been modified outside
   * of the context of the project in which they were modified.
   **/
  void setProjectContextToMain();

  //-------------------------------------
  /**
   * Sets the version management context to that of the given project.
   * <BR><strong>REMINDER:</strong> The version system itself is not managed by the
   * PublishingService - this is strictly for the project context that is not visible in the version
   * system unless it is selected in a workflow task.  Please note that versions of assets that are part
   * of the <i>working</i> version may have modifications applied to them before the project
   * is completed - there is now way to restore versions of assets that have been modified outside
   * of the context of the project in which they were modified.
   *
   * @param pProjectId The project ID to set the context to.
   *
   * @exception ServletException If there's a problem resetting the project context.
   **/
  void setProjectContext(String pProjectId) throws ServletException;

  //-------------------------------------
  /**
   * Returns the current project tracked by the PublishingService.
   * This should only be used when absolutely necessary - generally
   * methods within the PublishingService should be able to
   * handle getting the current project IDs themselves.
   *
   * @return PubProject The project currently being tracked.
   **/
  PubProject getCurrentProject();

  //-------------------------------------
  /**
   * The current project tracked by the PublishingService.
   *
   * @return String The project ID of the project currently being tracked, or
   *                the empty string if no work is being performed in the context of a
   *                project.
   **/
  String getCurrentProjectId();
};
