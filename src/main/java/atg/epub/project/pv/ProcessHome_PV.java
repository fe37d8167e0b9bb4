/*
 * Home contract for Process objects: finders and counters over processes by status, activity, name
 * and project, plus higher-level operations that create a process for a project, create or deploy
 * one during import, and attach a workflow to an existing process. The workflow-related methods
 * widen the exception set to action, workflow and transaction demarcation failures, and the import
 * deploy method adds messaging, versioning, asset-lock, lock-manager and publishing failures, so
 * callers must handle each of these checked types.
 */
package atg.epub.project.pv;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.Process;
import atg.epub.project.ProcessHome;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.process.action.VersionConflictException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.jms.JMSException;

public interface ProcessHome_PV extends ProcessHome {

  /**
   * Create a new empty repository item.
   */
  public Process create() throws CreateException, EJBException;

    
  /**
   * Create a new empty repository item.
   */
  public Process create(String pNamespace)
    throws CreateException, EJBException;

    
  /**
   * Lookup a Process by its unique identifier in the repository.
   */
  public Process findByPrimaryKey(String pKey)
    throws FinderException, EJBException;


  /**
   * Paged listing of every process; countOfAllProcesses below reports the matching total.
   */
  public Collection findAllProcesses(int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;
        
  public Collection findByDisplayName(String pDisplayName)
    throws FinderException, EJBException;
    
  public Process findById(String pId)
    throws FinderException, EJBException;
    
  public int countOfAllCompletedProcesses()
    throws FinderException, EJBException;
  
  public int countOfAllProcesses()
    throws FinderException, EJBException;
  
  public int countOfProcessesByStatus(String pStatus)
    throws FinderException, EJBException;
    
  /**
   * Looks up by a previous project id, separately from findProcessByProjectId below, which takes
   * the current one.
   */
  public Process findProcessByPreviousProjectId(String pId) 
    throws FinderException, EJBException;
    
  public Process findProcessByProjectId(String pId)
    throws FinderException, EJBException;
  
  public Collection findProcessesByNameAndStatus(String pProcessDisplayName, String pStatus)
    throws FinderException, EJBException;
        
  public Collection findProcessesByStatus(String pStatus, int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;

  public Collection findProcessesByStatusAndActivity(String pStatus, String pActivity)
    throws FinderException, EJBException;
      
  /**
   * Narrows findProcessesByStatusAndActivity to a page given by start index and maximum rows; the
   * name variant below pages the same way using a name pattern.
   */
  public Collection findProcessesByStatusAndActivityForRangge(String pStatus, String pActivity, int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;
      
  public Collection findProcessesByStatusAndNameForRangge(String pStatus, String pNamePattern, int pStartIdx, int pMaxRows)
    throws FinderException, EJBException;
  
  /**
   * Paged by index and maximum record count, with pSortOrder passed as a String to choose the
   * ordering.
   */
  public Collection findProcessesByStatusSort(String pStatus, int pIndex, int pMaxRec, String pSortOrder)
    throws FinderException, EJBException;

  
  /**
   * Wrap the specified RepositoryItem in a Process object.
   */
  public Process wrapRepositoryItem(RepositoryItem pItem);

    
  /**
   * Wrap a collection of RepositoryItems.
   * @return The collection of wrapped items.
   */
  public Collection wrapRepositoryItems(Collection pItems);

  
  /**
   * Builds a process from a name and project id; unlike create, it can fail with action, workflow
   * and transaction demarcation exceptions as well as CreateException.
   */
  public Process createProcess(String pName, String pProjectId)
    throws ActionException, WorkflowException, CreateException,
           TransactionDemarcationException, EJBException;
  
  /**
   * All three createProcessForImport overloads take a name and project id; the others add either a
   * description or a force-replace flag, with the same exception list.
   */
  public Process createProcessForImport(String pName, String pProjectId)
    throws ActionException, WorkflowException, CreateException,
           TransactionDemarcationException, EJBException;

  public Process createProcessForImport(String pName, String pProjectId,
                                        String pDescription)
    throws ActionException, WorkflowException, CreateException,
           TransactionDemarcationException, EJBException;
  
  public Process createProcessForImport(String pName, String pProjectId, boolean pForceReplace)
        throws ActionException, WorkflowException, CreateException,
               TransactionDemarcationException, EJBException;
  
  
  /**
   * Takes a deployment id, a current id and an array of targets, and declares the longest
   * exception list in this interface, ten types including JMSException and
   * VersionConflictException.
   */
  public void deployProcessForImport(String pName, String pDeploymentId,
                                  String pCurrentId, String[] pTargetsArray)
    throws FinderException, JMSException, WorkflowException, VersionException,
           atg.workflow.process.action.VersionConflictException,
           AssetLockException, LockManagerException, PublishingException,
           TransactionDemarcationException, EJBException;
  
  /**
   * Takes an existing Process and a workflow name and returns a Process; the overload below adds
   * an action string.
   */
  public Process initializeProcess(Process pProcess, String pWorkflowName)
  throws ActionException, WorkflowException, CreateException,
         TransactionDemarcationException, EJBException;

  public Process initializeProcess(Process pProcess, String pWorkflowName, String pAction)
  throws ActionException, WorkflowException, CreateException,
         TransactionDemarcationException, EJBException;

  /**
   * Same arguments as the two-argument initializeProcess, but a separate entry point for a global
   * workflow.
   */
  public Process initializeProcessWithGlobalWorkflow(Process pProcess, String pWorkflowName)
    throws ActionException, WorkflowException, CreateException,
           TransactionDemarcationException, EJBException;
}
