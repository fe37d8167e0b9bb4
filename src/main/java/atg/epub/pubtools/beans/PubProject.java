package atg.epub.pubtools.beans;

import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.repository.RepositoryException;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBLocalObject;

/**
 * This class provides a wrapper for an EPub Project object. It provides access
 * to Project data, as well as a few convenience methods.
 *
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/PubProject.java#3 $$Change: 1174377 $
 * **/
public class PubProject extends PubBean {
  /** CLASS_VERSION string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/pubtools/beans/PubProject.java#3 $$Change: 1174377 $";
  static final boolean DEBUG = true;

  /** Project object being wrapped */
  Project mProject;

  /**
   * Sets the Project object being wrapped
   * @param pProject Project object to be wrapped
   * @beaninfo description: Sets the Project object being wrapped
   **/
  public void setProject (Project pProject) {
    mProject = pProject;
  }

  /**
   * Returns the Project object being wrapped
   **/
  public Project getProject () {
    return mProject;
  }

  /**
   * Constructor creates PubProject from Project
   **/
  public PubProject (Project pProject) {
    super();
    // Every getter dereferences the wrapped Project without a check, so null is refused here.
    // setProject does no such check, so a later setProject(null) makes those getters throw
    // NullPointerException.
    if (pProject==null)
      throw new IllegalArgumentException ("A non-null Project is required to create a PubProject");
    setProject(pProject);
  }

  /**
   * Gets the Project ID
   **/
  public String getId () {
    return getProject().getId();
  }

  /**
   * Gets a flag determining whether project is editable
   **/
  public boolean getIsEditable () {
    return (getProject().isEditable());
  }

  /**
   * Gets a flag determining whether current user is project owner
   **/
  public boolean getIsCurrentUserOwner ()
    throws WorkflowException {

    // Ownership is answered by the workflow utilities, keyed by project ID, not by the Project
    // object.
    return getPublishingService().getWorkflowUtils().doesCurrentUserOwnProject (getId());
  }

  /**
   * Gets a flag determining whether current user can edit the project
   **/
  public boolean getIsEditableByCurrentUser ()
    throws WorkflowException {

    // The && short-circuits, so the owner lookup, which may throw WorkflowException, runs only for
    // editable projects.
    return (getIsEditable() && getIsCurrentUserOwner());
  }

  /**
   * Gets a flag determining whether the project is completed
   **/
  public boolean getIsCompleted () {
    // A null project status compares unequal here and yields false rather than throwing.
    return (ProjectEnumStatus.getCompleted().equals(getProject().getStatus()));
  }

  /**
   * Gets a flag determining whether the project is active
   **/
  public boolean getIsActive () {
    return (ProjectEnumStatus.getActive().equals(getProject().getStatus()));
  }

  /**
   * Gets a flag determining whether the project is suspended
   **/
  public boolean getIsSuspended () {
    return (ProjectEnumStatus.getSuspended().equals(getProject().getStatus()));
  }

  /**
   * Gets the priority of the project's process
   **/
  public int getPriority ()
    throws WorkflowException {

    return getPublishingService().getWorkflowUtils().getProjectPriority(getId());
  }

  /**
   * Gets project's display name
   **/
  public String getDisplayName () {
    return getProject().getDisplayName();
  }

  /**
   * Gets project's description
   **/
  public String getDescription () {
    return getProject().getDescription();
  }

  /**
   * Gets project's history
   **/
  public Collection getHistory () {
    return getProject().getHistory();
  }

  /**
   * Gets all tasks associated with this project. This DOES include
   * tasks that are not active (tasks that have either completed, been
   * rejected, deferred, etc).
   **/
  public Collection getAllTasks ()
    throws PubSecurityException, WorkflowException {

    return getPublishingService().getWorkflowUtils().getAllProjectTasks (getId());
  }

  /**
   * Gets only the active tasks associated with this project. Completed,
   * rejected, and deferred tasks (all examples of tasks that are not active),
   * will not be returned.
   **/
  public Collection getActiveTasks ()
    throws PubSecurityException, WorkflowException {

    return getPublishingService().getWorkflowUtils().getActiveProjectTasks (getId());
  }

  /**
   * Gets all task outcomes
   **/
  public Collection getTaskOutcomes ()
    throws WorkflowException {

    return getPublishingService().getWorkflowUtils().getTaskOutcomes (getId());
  }

  /**
   * Gets creation timestamp of Project
   **/
  public Timestamp getCreationTimestamp () {
    return getProject().getCreationDate();
  }

  /**
   * Returns the last time someone took some action on this project. This
   * is taken from the first of the project's tasks, if an action was taken on it.
   * @return Timestamp of last action, or null
   **/
  public Timestamp getLastUpdateTimestamp ()
    throws PubSecurityException, WorkflowException {

    // Null is returned for a null or empty task collection, or when the first task has no action
    // taken.
    Timestamp returnval = null;
    Collection coll = getAllTasks();

    if (coll != null) {
      Task task;
      Iterator iter = coll.iterator ();
      if (iter != null) {
        if (iter.hasNext()) {
          // Only the first element the iterator yields is examined, in whatever order getAllTasks
          // returns. Elements must implement Task or this cast throws ClassCastException.
          task = (Task) iter.next();
          // If the first task has had no action, the result stays null even when later tasks have
          // one.
          if (task.getIsActionTaken()) {
            returnval = task.getLastActionDate();
          }
        }
      }
    }
    return (returnval);
  }

  /**
   * Returns true if the provided item is included in this Project
   * @return boolean whether project includes item
   **/
  public boolean includesAsset (EJBLocalObject pAssetObject)
    throws VersionException, RepositoryException {
    // An asset counts as included exactly when a working version exists for it in this project; a
    // null lookup result means not included.
    return (getWorkingVersion(pAssetObject)!=null);
  }

  /**
   * Returns true if the provided item is new as a result of this project.
   * **/
  public boolean isAssetNew (EJBLocalObject pAssetObject)
    throws VersionException, RepositoryException {
    // Checking inclusion first ensures isAdded is only called on a non-null working version.
    if (includesAsset(pAssetObject))
      return getWorkingVersion(pAssetObject).isAdded();
    else
      return false;
  }

  /**
   * Returns true if the provided item is deleted as a result of this project.
   * **/
  public boolean isAssetDeleted (EJBLocalObject pAssetObject)
    throws VersionException, RepositoryException {
    if (includesAsset(pAssetObject))
      return getWorkingVersion(pAssetObject).isDeleted();
    else
      return false;
  }

  /**
   * Gets a String representation of the wrapped project
   **/
  public String toString () {
    return getProject().toString();
  }

  /**
   * Gets the working version for the asset in the context of this project
   **/
  private WorkingVersion getWorkingVersion (EJBLocalObject pAssetObject)
    throws VersionException, RepositoryException {

    // The lookup is scoped to the wrapped Project, so the same asset can give different answers in
    // different PubProject instances.
    return getPublishingService().getVersionUtils().getWorkingVersion (pAssetObject, getProject());
  }
}
