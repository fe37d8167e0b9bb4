/*
 * Local EJB home for Process objects: it creates processes, finds them by key, name, status,
 * activity or project, counts them, wraps repository items as Process objects, and creates,
 * initializes and deploys workflow-driven processes. In ProcessHomeMethods, createProcess calls
 * create() on the bean home and then initializeProcess on the persistent home. The import variants
 * instead go through initializeProcessWithGlobalWorkflow inside a REQUIRED transaction.
 */
package atg.epub.project;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.process.action.VersionConflictException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;
import javax.jms.JMSException;

public interface ProcessHome
  extends EJBLocalHome
{
  /**
   * Returns a Process with no display name; createProcess sets the name itself before
   * initialization, so a bare create() result is not yet workflow-enabled.
   */
  public Process create() throws CreateException, EJBException;
  
  public Process create(String pDisplayName) throws CreateException, EJBException;
  
  public Process findByPrimaryKey(String pObjectKey) throws FinderException, EJBException;
  
  public Collection findAllProcesses(int pMin, int pMax) throws FinderException, EJBException;
  
  public Collection findByDisplayName(String pDisplayname) throws FinderException, EJBException;
  
  public Process findById(String pId) throws FinderException, EJBException;
  
  public int countOfAllCompletedProcesses() throws FinderException, EJBException;
  
  public int countOfAllProcesses() throws FinderException, EJBException;
  
  public int countOfProcessesByStatus(String pStatus) throws FinderException, EJBException;
  
  public Process findProcessByPreviousProjectId(String pProjectId) throws FinderException, EJBException;
  
  public Process findProcessByProjectId(String pProjectId) throws FinderException, EJBException;
  
  public Collection findProcessesByNameAndStatus(String pName, String pStatus) throws FinderException, EJBException;
  
  public Collection findProcessesByStatus(String pStatus, int pMin, int pMax) throws FinderException, EJBException;
  
  public Collection findProcessesByStatusAndActivity(String pActivityId, String pStatus) throws FinderException, EJBException;
  
  public Collection findProcessesByStatusAndActivityForRangge(String pActivityId, String pStatus, int pMin, int pMax) throws FinderException, EJBException;
  
  public Collection findProcessesByStatusAndNameForRangge(String pStatus, String pName, int pMin, int pMax) throws FinderException, EJBException;
  
  public Collection findProcessesByStatusSort(String pStatus, int pMin, int pMax, String pSortBy) throws FinderException, EJBException;
  
  /**
   * Wraps each repository item of the collection as a Process, the collection form of
   * wrapRepositoryItem.
   */
  public Collection wrapRepositoryItems(Collection pItems);
  
  public Process wrapRepositoryItem(RepositoryItem pItem);
  
  /**
   * ProcessHomeMethods rejects a null or blank name with CreateException, creates and names a bean
   * process, then initializes it with the named workflow in its main segment.
   */
  public Process createProcess(String pProcessName, String pWorkflowName) throws ActionException, WorkflowException, CreateException, TransactionDemarcationException, EJBException;
  
  /**
   * ProcessHomeMethods forwards this to the String-activity overload with a null activity, so
   * initialization takes the activity from the current session.
   */
  public Process createProcessForImport(String pProcessName, String pWorkflowName) throws ActionException, WorkflowException, CreateException, TransactionDemarcationException, EJBException;
  
  /**
   * Creates, names and initializes the process in one REQUIRED transaction, storing pActivityId on
   * the bean before the global workflow view starts the workflow.
   */
  public Process createProcessForImport(String pProcessName, String pWorkflowName, String pActivityId) throws ActionException, WorkflowException, CreateException, TransactionDemarcationException, EJBException;
  
  public Process createProcessForImport(String pProcessName, String pWorkflowName, boolean pDeploy) throws ActionException, WorkflowException, CreateException, TransactionDemarcationException, EJBException;
  
  /**
   * Checks in the project found by workspace name, approves deployment to each named target, or
   * without a target when pTargets is null or empty, then completes it, all in one transaction;
   * unknown target names are only logged.
   */
  public void deployProcessForImport(String pWorkspaceName, String pUserName, String pComment, String[] pTargets) throws FinderException, JMSException, WorkflowException, VersionException, VersionConflictException, AssetLockException, LockManagerException, PublishingException, TransactionDemarcationException, EJBException;
  
  public Process initializeProcess(Process pProcess, String pWorkflowName) throws ActionException, WorkflowException, CreateException, TransactionDemarcationException, EJBException;
  
  /**
   * Returns a different, persistent Process: the bean is copied into a newly created one that gets
   * edit status, creation date, creator, ACL and workflow id, so callers must use the returned
   * object.
   */
  public Process initializeProcess(Process pProcess, String pWorkflowName, String pSegmentName) throws ActionException, WorkflowException, CreateException, TransactionDemarcationException, EJBException;
  
  /**
   * Like initializeProcess, but the workflow is started through the workflow manager's global
   * workflow view.
   */
  public Process initializeProcessWithGlobalWorkflow(Process pProcess, String pWorkflowName) throws ActionException, WorkflowException, CreateException, TransactionDemarcationException, EJBException;
}
