package atg.epub.project;

import atg.deployment.server.DeploymentServer;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.pv.ProcessHome_PV;
import atg.epub.servlet.VersioningLayerTools;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJSupport;
import atg.service.lockmanager.LockManagerException;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;
import atg.workflow.process.action.VersionConflictException;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

/**
 * Home for Process objects. Every public method looks up the components it needs by their dynamo:/
 * paths and passes them, with this home, to one shared ProcessHomeMethods. The class is abstract;
 * _ProcessHome_ReposImpl is the subclass that adds the repository-backed create, find and wrap
 * methods.
 */
public abstract class _ProcessHome_Impl implements ProcessHome_PV, Serializable
{
  //--------------------------------------------------
  /**
   * Converts a Collection of one type of Process into another
   * @param pRepositoryItems must be a Collection of RepositoryItems.
   **/
  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  {
    // This base returns null for any input, including a non-empty collection. Callers that need
    // wrapped objects rely on a subclass override, such as the one in _ProcessHome_ReposImpl.
    return null;
  }



  //--------------------------------------------------
  /**
   * Converts a RepositoryItem of one type of Process into another
   * @param pRepositoryItem must be a RepositoryItem.
   **/
  public Process wrapRepositoryItem(RepositoryItem pRepositoryItem)
  {
    // This base returns null for every item. Wrapping only happens in a subclass override.
    return null;
  }



  /**
   * One instance is shared by every home object and every thread, so any state ProcessHomeMethods
   * kept in fields would carry over between calls. Because the field is static, it is not written
   * when a home is serialized. A deserialized home uses the class's own instance.
   */
  static ProcessHomeMethods _sprocessMethodsImpl = new ProcessHomeMethods();
  //--------------------------------------------------
  /**
   * Create a new process.
   *
   * @throws CreateException if an error occurs while trying to create the process.
   **/
  public Process createProcess(String pProcessName, String pWorkflowName)
    throws ActionException,WorkflowException,CreateException,TransactionDemarcationException,EJBException
  {
    // The services component is looked up on each call, not held in a field. This home is passed
    // along, so the shared implementation acts on whichever subclass instance received the call.
    return _sprocessMethodsImpl.createProcess(pProcessName, pWorkflowName, this, 
                                                (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","createProcess","atg.epub.project.Process"));
  }


  //--------------------------------------------------
  /**
   * Create a new process.  This method uses the TransactionManager to 
   * setup the transaction.
   * <p>
   * The (global) workflow passed in is used if non-null.  If the workfow is null,
   * then no action is taken here (use {@link #initializeProcess initializeProcess}
   * instead)
   *
   * @throws CreateException   if an error occurs while trying to create the process.
   * @see #initializeProcess
   **/
  public Process createProcessForImport(String pProcessName, String pWorkflowName)
    throws ActionException,WorkflowException,CreateException,TransactionDemarcationException,EJBException
  {
    // Unlike createProcess, this form also resolves the TransactionManager, since it sets up its
    // own transaction. The transaction manager must come before the services argument, matching
    // the shared method's order.
    return _sprocessMethodsImpl.createProcessForImport(pProcessName, pWorkflowName, this, 
                                                         (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true, "pTransactionManager","createProcessForImport","atg.epub.project.Process"),
                                                         (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","createProcessForImport","atg.epub.project.Process"));
  }


  //--------------------------------------------------
  /**
   * Create a new process.  This method uses the TransactionManager to 
   * setup the transaction.
   *
   * <p>The (global) workflow passed in is used if non-null.  If the workfow is null,
   *    then no action is taken here (use {@link #initializeProcess initializeProcess}
   *    instead)
   *
   * <p>The activity (within the global workflow) to transition to is passed in.
   *
   * @throws CreateException   if an error occurs while trying to create the process.
   * @see #initializeProcess
   **/
  public Process createProcessForImport(String pProcessName, String pWorkflowName, String pActivityId)
    throws ActionException,WorkflowException,CreateException,TransactionDemarcationException,EJBException
  {
    // A call with a literal null as the third argument binds to this overload, because the boolean
    // overload cannot take null. pActivityId names the activity within the global workflow to move
    // to.
    return _sprocessMethodsImpl.createProcessForImport(pProcessName, pWorkflowName, pActivityId, this, 
                                                         (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true, "pTransactionManager","createProcessForImport","atg.epub.project.Process"),
                                                         (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","createProcessForImport","atg.epub.project.Process"));
  }


  //--------------------------------------------------
  /**
   * Create a new process.  This method uses the TransactionManager to 
   * setup the transaction.
   * This can be used for non-2 phase commit processes only.
   *
   * <p>The (global) workflow passed in is used if non-null.  If the workfow is null,
   *    then no action is taken here (use {@link #initializeProcess initializeProcess}
   *    instead)
   *
   * <p>If this is a two phase commit process, nothing is done.
   *
   * @throws CreateException   if an error occurs while trying to create the process.
   * @see #initializeProcess
   **/
  public Process createProcessForImport(String pProcessName, String pWorkflowName, boolean pAutoDeploy)
    throws ActionException,WorkflowException,CreateException,TransactionDemarcationException,EJBException
  {
    // pAutoDeploy is a primitive, so every caller states it explicitly. As described above,
    // nothing is done for a two-phase commit process.
    return _sprocessMethodsImpl.createProcessForImport(pProcessName, pWorkflowName, pAutoDeploy, this, 
                                                         (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true, "pTransactionManager","createProcessForImport","atg.epub.project.Process"),
                                                         (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","createProcessForImport","atg.epub.project.Process"));
  }


  //--------------------------------------------------
  /**
   * Deploy a process that was created for import.
   * It is called after process has been committed.
   * This is a non-2 phase commit process.
   **/
  public void deployProcessForImport(String pWorkspaceId, String pUsername, String pComment, String pTargets[])
    throws FinderException,JMSException,WorkflowException,VersionException,VersionConflictException,AssetLockException,LockManagerException,PublishingException,TransactionDemarcationException,EJBException
  {
    // Meant to run only after the process created for import has been committed. It is the only
    // operation in this class that also resolves the DeploymentServer. pTargets is passed on
    // exactly as given, so what happens on a null or empty array is up to ProcessHomeMethods.
    _sprocessMethodsImpl.deployProcessForImport(pWorkspaceId, pUsername, pComment, pTargets, this, 
                                                  (DeploymentServer)(DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true, "pDeploymentServer","deployProcessForImport","atg.epub.project.Process"),
                                                  (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true, "pTransactionManager","deployProcessForImport","atg.epub.project.Process"),
                                                  (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","deployProcessForImport","atg.epub.project.Process"));
  }


  //--------------------------------------------------
  /**
   * Initialize a process
   *
   * <p>Assumption: process has already been created, but no workflow has been
   *    associated with it yet (see {@link #createProcessForImport createProcessForImport})
   *
   * <p>The (global) workflow passed in is used.
   *
   * <p>Unlike createXXXX, this method assumes a transaction has already been
   *    setup
   * @param pBeanProcess The process bean for which processing is initialized.
   * @param pWorkflowName Name of the workflow.
   **/
  public Process initializeProcess(Process pBeanProcess, String pWorkflowName)
    throws ActionException,WorkflowException,CreateException,TransactionDemarcationException,EJBException
  {
    // Expects a transaction to be open already, unlike the create methods. The process must have
    // no workflow yet, for example one made by createProcessForImport with a null workflow name.
    // Seven components are resolved on every call, and this two-argument form passes no segment.
    return _sprocessMethodsImpl.initializeProcess(pBeanProcess, pWorkflowName, this, 
                                                    (WorkflowView)(WorkflowView)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowView",WorkflowView.class,true, "pWorkflowView","initializeProcess","atg.epub.project.Process"),
                                                    (WorkflowManager)(WorkflowManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager",WorkflowManager.class,true, "pWorkflowManager","initializeProcess","atg.epub.project.Process"),
                                                    (VersionManager)(VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true, "pVersionManager","initializeProcess","atg.epub.project.Process"),
                                                    (VersioningLayerTools)(VersioningLayerTools)RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools",VersioningLayerTools.class,true, "pVersioningLayerTools","initializeProcess","atg.epub.project.Process"),
                                                    (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true, "pTransactionManager","initializeProcess","atg.epub.project.Process"),
                                                    (CurrentDate)(CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate",CurrentDate.class,true, "pCurrentDate","initializeProcess","atg.epub.project.Process"),
                                                    (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","initializeProcess","atg.epub.project.Process"));
  }


  //--------------------------------------------------
  /**
   * Initialize a process.
   *
   * <p>This is a non-2 phase commit process.
   *
   * <p>Assumption: process has already been created, but no workflow has been
   *    associated with it yet (see {@link #createProcessForImport createProcessForImport})
   * 
   * <p>The (global) workflow passed in is used.
   *
   * <p>Unlike createXXXX, this method assumes a transaction has already been
   *    setup.
   *
   * @param pBeanProcess The process bean for which processing is initialized.
   * @param pWorkflowName Name of the workflow.
   * @param pSegment The segment for which the process will be executed (this is an optional parameter and could be null or empty string).
   **/
  public Process initializeProcess(Process pBeanProcess, String pWorkflowName, String pSegment)
    throws ActionException,WorkflowException,CreateException,TransactionDemarcationException,EJBException
  {
    // pSegment may be null or an empty string. Apart from that, the components and their order
    // match the two-argument overload.
    return _sprocessMethodsImpl.initializeProcess(pBeanProcess, pWorkflowName, pSegment, this, 
                                                    (WorkflowView)(WorkflowView)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowView",WorkflowView.class,true, "pWorkflowView","initializeProcess","atg.epub.project.Process"),
                                                    (WorkflowManager)(WorkflowManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager",WorkflowManager.class,true, "pWorkflowManager","initializeProcess","atg.epub.project.Process"),
                                                    (VersionManager)(VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true, "pVersionManager","initializeProcess","atg.epub.project.Process"),
                                                    (VersioningLayerTools)(VersioningLayerTools)RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools",VersioningLayerTools.class,true, "pVersioningLayerTools","initializeProcess","atg.epub.project.Process"),
                                                    (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true, "pTransactionManager","initializeProcess","atg.epub.project.Process"),
                                                    (CurrentDate)(CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate",CurrentDate.class,true, "pCurrentDate","initializeProcess","atg.epub.project.Process"),
                                                    (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","initializeProcess","atg.epub.project.Process"));
  }


  //--------------------------------------------------
  /**
   * Initialize a process with a specific global workflow.
   *
   * <p>This is a non-2 phase commit process.
   *
   * <p>Assumption: process has already been created, but no workflow has been
   *    associated with it yet (see {@link #createProcessForImport createProcessForImport})
   * 
   * <p>The (global) workflow passed in is used if non-null.
   *
   * <p>Unlike createXXXX, this method assumes a transaction has already
   *    been setup.
   *
   * @throws ActionException    If one or more actions fail during the completion
   *                            of the Checkout activity.
   * @throws WorkflowException  If the specified Workflow is missing, incomplete,
   *                            or references a non-existent global workflow
   *                            definition.
   * @throws CreateException    When the creation of the Process fails.
   **/
  public Process initializeProcessWithGlobalWorkflow(Process pBeanProcess, String pWorkflowName)
    throws ActionException,WorkflowException,CreateException,TransactionDemarcationException,EJBException
  {
    // Resolves the same components as initializeProcess except WorkflowView, which is not passed
    // here. A transaction is again expected to be open already.
    return _sprocessMethodsImpl.initializeProcessWithGlobalWorkflow(pBeanProcess, pWorkflowName, this, 
                                                                      (WorkflowManager)(WorkflowManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager",WorkflowManager.class,true, "pWorkflowManager","initializeProcessWithGlobalWorkflow","atg.epub.project.Process"),
                                                                      (VersionManager)(VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true, "pVersionManager","initializeProcessWithGlobalWorkflow","atg.epub.project.Process"),
                                                                      (VersioningLayerTools)(VersioningLayerTools)RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools",VersioningLayerTools.class,true, "pVersioningLayerTools","initializeProcessWithGlobalWorkflow","atg.epub.project.Process"),
                                                                      (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true, "pTransactionManager","initializeProcessWithGlobalWorkflow","atg.epub.project.Process"),
                                                                      (CurrentDate)(CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate",CurrentDate.class,true, "pCurrentDate","initializeProcessWithGlobalWorkflow","atg.epub.project.Process"),
                                                                      (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices",EPubService.class,true, "pServices","initializeProcessWithGlobalWorkflow","atg.epub.project.Process"));
  }

}
