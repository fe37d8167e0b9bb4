/*
 * Declares the local EJB home for Project: creation, single-project lookups, paged finders and
 * counts, wrapping of repository items, and project setup. Most finders take start and maxResults
 * to page through results, and the count methods return int totals. The createProject and
 * initializeProject variants take a Process plus a name, with or without a workflow name. Separate
 * forms handle setup with no workflow, with a global workflow for a given workspace, or for import
 * against a target.
 */
package atg.epub.project;

import atg.dtm.TransactionDemarcationException;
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

public abstract interface ProjectHome
  extends javax.ejb.EJBLocalHome
{
  public abstract Project create()
    throws CreateException, EJBException;

  /**
   * The id overload lets the caller supply the primary key; the no-argument form takes none.
   */
  public abstract Project create(String pId)
    throws CreateException, EJBException;

  /**
   * findByPrimaryKey and findById both take a String id and return a single Project.
   */
  public abstract Project findByPrimaryKey(String pId)
    throws FinderException, EJBException;

  /**
   * Paged finders take a start position and a maximum result count, and return raw Collections.
   */
  public abstract Collection findActiveAndLocked(int start, int maxResults) throws FinderException, EJBException;
  public abstract Collection findAllProjects(int start, int maxResults) throws FinderException, EJBException;
  public abstract Project findById(String id) throws FinderException, EJBException;
  public abstract Collection findCheckedInPriorToInclusive(Timestamp date, int start, int maxResults) throws FinderException, EJBException;
  public abstract Collection findCheckedInProjects(int start, int maxResults) throws FinderException, EJBException;
  /**
   * The sort order is a free-form String, and the editable flag is passed alongside the paging
   * arguments.
   */
  public abstract Collection findEditableProjectsSort(boolean pEditable, int pStart, int pMaxResults, String pSortOrder)
    throws FinderException, EJBException;

  public abstract int countOfAllCompletedProjects() throws FinderException, EJBException;
  public abstract int countOfAllProjects() throws FinderException, EJBException;
  public abstract int countOfCheckedInProjects() throws FinderException, EJBException;
  public abstract Project findProjectByDeploymentSnapshot(String snapshot) throws FinderException, EJBException;
  public abstract Project findProjectByWorkspaceName(String workspaceName) throws FinderException, EJBException;
  /**
   * Status is passed as a String here, whereas Project.getStatus returns a ProjectEnumStatus.
   */
  public abstract Collection findProjectsByStatus(String status, int start, int maxResults) throws FinderException, EJBException;
  public abstract int countProjectsByStatus(String status) throws FinderException, EJBException;
  public abstract Collection findProjectsByStatusSort(String status, int start, int maxResults, String sortField) throws FinderException, EJBException;
  public abstract Collection findProjectsCheckedInLaterThan(Timestamp date, int start, int maxResults) throws FinderException, EJBException;
  /**
   * The two wrap methods declare no checked exceptions and return Project views built from
   * repository items.
   */
  public abstract Collection wrapRepositoryItems(Collection items);
  public abstract Project wrapRepositoryItem(RepositoryItem item);
  /**
   * Target-scoped finders and counts identify a target by a name string, as Project's
   * updateDeployment methods do.
   */
  public abstract Collection findDeployedToTarget(String target, int start, int maxResults) throws FinderException, EJBException;
  public abstract int findCountOfDeployedToTarget(String target) throws EJBException, FinderException;
  public abstract int findCountOfActiveDeployedToTarget(String target) throws EJBException, FinderException;
  public abstract int findCountOfCheckedinDeployedToTarget(String target) throws EJBException, FinderException;
  public abstract Collection findCheckedInDeployedToTarget(String target, int start, int maxResults) throws FinderException, EJBException;
  public abstract Project findLatestCheckedInDeployedToTarget(String target) throws FinderException, EJBException;
  /**
   * findByDeploymentSnapshot needs a target as well as the snapshot, unlike
   * findProjectByDeploymentSnapshot above.
   */
  public abstract Project findByDeploymentSnapshot(String target, String snapshot) throws FinderException, EJBException;
  public abstract Collection findActiveDeployedToTarget(String target, int start, int sMaxResults) throws FinderException, EJBException;
  public abstract Collection findActive(int start, int maxResults) throws FinderException, EJBException;
  public abstract Collection findOrphanedForTarget(String target, int start, int maxResults) throws FinderException, EJBException;
  public abstract Collection findCheckedInNotDeployedToTarget(String target, int start, int maxResults) throws FinderException, EJBException;
  public abstract Collection findByDeploymentStatus(String target, Integer status, int start, int maxResults) throws FinderException, EJBException;
  public abstract Project findLastestCheckedIn() throws FinderException, EJBException;
  /**
   * Unlike the other finders, this one also declares VersionException.
   */
  public abstract Project findProjectByWorkspaceId(String pWorkspaceId) throws FinderException, VersionException, EJBException;
  /**
   * The four-argument overload adds a workflow name string; both forms take the Process, a name
   * and a description.
   */
  public abstract Project createProject(Process process, String name, String description) throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  public abstract Project createProject(Process process, String name, String description, String workflow) throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  /**
   * Import creation takes a target instead of a workflow. It declares RemoveException and
   * FinderException, not workflow or version errors.
   */
  public abstract Project createProjectForImport(Process process, String name, String description, String target) throws CreateException, RemoveException, FinderException, EJBException;
  /**
   * Applies setup to a Project the caller passes in and returns a Project.
   */
  public abstract Project initializeProject(Process process, Project project, String name) throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  public abstract Project initializeProject(Process process, Project project, String name, String workflow) throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  /**
   * The no-workflow form takes no name and declares no workflow or action errors.
   */
  public abstract Project initializeProjectWithoutWorkflow(Process process, Project project) throws CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  public abstract Project initializeProjectWithGlobalWorkflow(Process process, Project project, String workspace) throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  /**
   * Takes a target name, an array of projects and an includeActive flag, and returns an array
   * rather than a Collection.
   */
  public abstract Project[] findDeploymentPrerequisites(String target, Project[] sortedProjects, boolean includeActive) throws EJBException, FinderException;
}
