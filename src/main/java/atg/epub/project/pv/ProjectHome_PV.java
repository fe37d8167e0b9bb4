package atg.epub.project.pv;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.InvalidStateException;
import atg.epub.project.Project;
import atg.epub.project.ProjectHome;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ProjectHome_PV extends ProjectHome {




  /**
   * Create a new Project instance.
   *
   */
  public Project create ()
    throws CreateException, EJBException;


  /**
   * Create a new Project instance with the given primary key.
   *
   * @param pId the primary key of the new Project
   */
  public Project create (String pId)
    throws CreateException, EJBException;


  /**
   * Find a Project instance by primary key.
   *
   *
   * @return a Project instance
   */
  public Project findByPrimaryKey (String pId)
    throws FinderException, EJBException;


  /**
   * Find active and locked projects.
   *
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findActiveAndLocked (int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find all projects.
   *
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findAllProjects (int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find a project by id.
   *
   * @param pId a project id
   * @return a Project instance
   */
  public Project findById (String pId)
    throws FinderException, EJBException;


  /**
   * Find projects checked in on or before the given date.
   *
   * @param pCheckinDate a checkin date
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findCheckedInPriorToInclusive (Timestamp pCheckinDate, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find checked in projects.
   *
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findCheckedInProjects (int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find projects by editable state, sorted by a property.
   *
   * @param pIsEditable the editable state
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @param pSortProperty a sort property
   * @return a Collection of Project objects
   */
  public Collection findEditableProjectsSort (boolean pIsEditable, int pStart, int pCount, String pSortProperty)
    throws FinderException, EJBException;


  /**
   * Find the count of completed Projects
   *
   * @return a count
   */
  public int countOfAllCompletedProjects ()
    throws FinderException, EJBException;


  /**
   * Find the count of Projects not completed
   *
   * @return a count
   */
  public int countOfAllProjects ()
    throws FinderException, EJBException;


  /**
   * Find the count of checked in Projects
   *
   * @return a count
   */
  public int countOfCheckedInProjects ()
    throws FinderException, EJBException;


  /**
   * Find the Project associate with a deployed project snapshot
   *
   * @param pSnapshot the name of a project snapshot
   * @return a Project instance
   */
  public Project findProjectByDeploymentSnapshot (String pSnapshot)
    throws FinderException, EJBException;


  /**
   * Find the Project associated with a Workspace
   *
   * @param pWorkspaceName a name of a workspace
   * @return a Project instance
   */
  public Project findProjectByWorkspaceName (String pWorkspaceName)
    throws FinderException, EJBException;


  /**
   * Find projects that possess a given status
   *
   * @param pStatus a status enum
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findProjectsByStatus (String pStatus, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Count projects that possess a given status
   *
   * @param pStatus a status enum
   */
  public int countProjectsByStatus (String pStatus)
    throws FinderException, EJBException;


  /**
   * Find projects that possess a given status
   *
   * @param pStatus a status enum
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @param pSortProperty a sort property
   * @return a Collection of Project objects
   */
  public Collection findProjectsByStatusSort (String pStatus, int pStart, int pCount, String pSortProperty)
    throws FinderException, EJBException;


  /**
   * Find projects checked in later than the given date.
   *
   * @param pCheckinDate a checkin date
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findProjectsCheckedInLaterThan (Timestamp pCheckinDate, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Wrap a collection of repository items.
   *
   * @param pItems a Collection of repository items
   * @return a Collection of wrapper objects wrapping the
   * Repository Items in the specified collection.
   */
  public Collection wrapRepositoryItems (Collection pItems);


  /**
   * Wrap a single repository item.
   *
   * @param pItem a repository item
   * @return a wrapper object wrapping the Repository item
   * specified.
   */
  public Project wrapRepositoryItem (RepositoryItem pItem);


  /**
   * Find all Projects deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findDeployedToTarget (String pTargetId, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Count all Projects deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @return a count
   */
  public int findCountOfDeployedToTarget (String pTargetId)
    throws EJBException, FinderException;


  /**
   * Count active Projects deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @return a count
   */
  public int findCountOfActiveDeployedToTarget (String pTargetId)
    throws EJBException, FinderException;


  /**
   * Count checked in Projects deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @return a count
   */
  public int findCountOfCheckedinDeployedToTarget (String pTargetId)
    throws EJBException, FinderException;


  /**
   * Find checked in projects deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findCheckedInDeployedToTarget (String pTargetId, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find the most recently checked in project deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @return a Project object
   */
  public Project findLatestCheckedInDeployedToTarget (String pTargetId)
    throws FinderException, EJBException;


  /**
   * Find a project by the snapshot that was deployed.
   *
   * @param pTargetId an XML id for a target
   * @param pSnapshotName a snapshot name
   * @return a Project object
   */
  public Project findByDeploymentSnapshot (String pTargetId, String pSnapshotName)
    throws FinderException, EJBException;


  /**
   * Find all active projects deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findActiveDeployedToTarget (String pTargetId, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find all active projects
   *
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findActive (int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find orphaned Projects for a given target.
   *
   * @param pTargetId an XML id for a target
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findOrphanedForTarget (String pTargetId, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find all checked in projects not deployed to a given target.
   *
   * @param pTargetId an XML id for a target
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findCheckedInNotDeployedToTarget (String pTargetId, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find projects by the deployment status of a particular target.
   *
   * @param pTargetId an XML id for a target
   * @param pStatus a deployment status code
   * @param pStart the start index of the collection
   * @param pCount the number of items to return
   * @return a Collection of Project objects
   */
  public Collection findByDeploymentStatus (String pTargetId, Integer pStatus, int pStart, int pCount)
    throws FinderException, EJBException;


  /**
   * Find the most recently checked in project.
   *
   * @return a last checked in Project
   */
  public Project findLastestCheckedIn ()
    throws FinderException, EJBException;


  /**
   * Find the Project associated with a Workspace
   *
   * @param pWorkspaceId a workspace id
   * @return a Project instance
   */
  public Project findProjectByWorkspaceId (String pWorkspaceId)
    throws FinderException, VersionException, EJBException;


  /**
   * Creates a new project for the given user and returns the newly created
   * project.
   *
   * @param pUser - the name of the user
   * @return Project - the newly created project
   */
  public Project createProject (atg.epub.project.Process pProcess, String pUser, String pProjectType)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;


  /**
   * Creates a new project for the given user and returns the newly created
   * project.
   *
   * @param pUser - the name of the user
   * @param pWorkflowId - workflow type
   * @return Project - the newly created project
   */
  public Project createProject (atg.epub.project.Process pProcess, String pUser, String pProjectType, String pWorkflowId)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;


  /**
   * Creates a new project associated with a workspace and without running
   * a workflow.	This is used for importing checked in projects.
   *
   * @param pWorkspaceName - the name of the workspace
   * @param pOwnerName - the name of the user that owns the project
   * @param pDescription - a description of the project
   * @return Project - the newly created project
   */
  public Project createProjectForImport (atg.epub.project.Process pProcess, String pWorkspaceName, String pOwnerName, String pDescription)
    throws CreateException, RemoveException, FinderException, EJBException;


  /**
   * Run the workflow associated with the project to initialize it.
   *
   * @param pProject - the newly created project
   */
  public Project initializeProject (atg.epub.project.Process pProcess, Project pProject, String pProjectType)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;


  /**
   * Run the workflow associated with the project to initialize it.
   *
   * @param pProject - the newly created project
   * @param pWorkflowId - workflow type
   */
  public Project initializeProject (atg.epub.project.Process pProcess, Project pProject, String pProjectType, String pWorkflowId)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;


  /**
   * Initialize the project without running a workflow.
   *
   * @param pProject - the newly created project
   */
  public Project initializeProjectWithoutWorkflow (atg.epub.project.Process pProcess, Project pProject)
    throws CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;


  /**
   * Initialize a project using the specified global workflow.
   *
   * @param pProject - the newly created project
   * @param pProjectType - project type
   */
  public Project initializeProjectWithGlobalWorkflow (atg.epub.project.Process pProcess, Project pProject, String pProjectType)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;




  /**
   * Finds planned deployment prerequisites for the specified projects.
   *
   * @param pTarget - the target server
   * @param pProjects - the planned deployment projects
   * @param pDeployAll - the value of the deploy all checkbox
   * @exception FinderException thrown if an error occurs in the finder.
   * @exception EJBException
   */
  public Project[] findDeploymentPrerequisites (String pTarget, Project[] pProjects, boolean pDeployAll)
    throws EJBException, FinderException;


}
