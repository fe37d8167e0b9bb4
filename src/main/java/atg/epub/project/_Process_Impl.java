package atg.epub.project;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.pv.Process_PV;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJSupport;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

/**
 * Holds the implementation of business methods declared on
 * {@link atg.epub.project.Process}, shared by the bean implementation 
 * ({@link atg.epub.project._Process_BeanImpl}) and the repository wrapper.
 * 
 * <p> Business methods are delegated to a shared
 * {@link atg.epub.project.ProcessMethods} instance.
 */
public abstract class _Process_Impl
implements Process_PV, Serializable
{

  /** Returns false */
  public boolean isRemoved()
  throws EJBException
  {
    // Beans cannot be removed; remove() does nothing there.
    return false;
  }
  /** Returns the repository item descriptor name "process" */
  public String _getItemDescriptorName()
  {
    return "process";
  }
  /** Returns interface class {@link atg.epub.project.Process} */
  public Class _getObjectInterfaceClass()
  {
    return Process.class;
  }
  /**
   * <P>Copies property values from this instance to a destination instance through its setters.
   *   
   * <P>Multi-valued collections are not cloned; the same collection instance is
   * shared by both the source and destination.</P>
   * 
   * @param pDest destination instance to receive this instance's properties
   * @throws EJBException
   */
  public void copyTo(Process pDest)
   throws EJBException
  {
       // Id, version and workflow are not copied, so the destination keeps its own identity and
       // version. Each value goes through the destination's setter, which on a repository wrapper
       // prepares a writable item first.
       pDest.setActivity(getActivity());
       pDest.setCompletionDate(getCompletionDate());
       pDest.setCreationDate(getCreationDate());
       pDest.setCreator(getCreator());
       pDest.setDescription(getDescription());
       pDest.setDisplayName(getDisplayName());
       // History, previous project ids, task infos and workflow instances are passed by reference.
       // A change through one instance is seen through the other.
       pDest.setHistory(getHistory());
       pDest.setPreviousProjectIds(getPreviousProjectIds());
       pDest.setProject(getProject());
       pDest.setSiteId(getSiteId());
       pDest.setStatus(getStatus());
       pDest.setStatusDetail(getStatusDetail());
       pDest.setTaskInfos(getTaskInfos());
       pDest.setWorkflowId(getWorkflowId());
       pDest.setWorkflowInstances(getWorkflowInstances());

  }
  /**
   * One instance serves every Process in the JVM. The process itself is passed into each call as
   * an argument, not held here.
   */
  static ProcessMethods _sprocessMethodImpls = new ProcessMethods();
  /**
   * The implementation is delegated to {@link atg.epub.project.ProcessMethods#addHistory}.
    * <P>Resolves the following implicit inputs:</P>
    * <PRE>
    *   pTransactionManager: dynamo:/atg/dynamo/transaction/TransactionManager
    *   pCurrentDate: dynamo:/atg/dynamo/service/InternalCurrentDate
    *   pServices: dynamo:/atg/epub/project/ProjectServices
    * </PRE>
  */
  public History addHistory(String pAction, String pActionType, String pDescription, Collection pParams)
    throws CreateException, TransactionDemarcationException, EJBException
  {
        // Unlike the other methods here, pServices for addHistory is resolved from
        // ProjectServices, not ProcessServices.
        return _sprocessMethodImpls.addHistory(pAction, pActionType, pDescription, pParams, this, (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "addHistory", "atg.epub.project.Process"), (CurrentDate)(CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate", CurrentDate.class, true, "pCurrentDate", "addHistory", "atg.epub.project.Process"), (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class, true, "pServices", "addHistory", "atg.epub.project.Process"));

  }

  /**
   * The implementation is delegated to {@link atg.epub.project.ProcessMethods#complete}.
    * <P>Resolves the following implicit inputs:</P>
    * <PRE>
    *   pTransactionManager: dynamo:/atg/dynamo/transaction/TransactionManager
    *   pCurrentDate: dynamo:/atg/dynamo/service/InternalCurrentDate
    *   pServices: dynamo:/atg/epub/project/ProcessServices
    * </PRE>
  */
  public void complete()
    throws TransactionDemarcationException, EJBException
  {
        // Implicit inputs are looked up again on every call and not cached on this instance.
        _sprocessMethodImpls.complete(this, (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "complete", "atg.epub.project.Process"), (CurrentDate)(CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate", CurrentDate.class, true, "pCurrentDate", "complete", "atg.epub.project.Process"), (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "complete", "atg.epub.project.Process"));

  }

  /**
   * The implementation is delegated to {@link atg.epub.project.ProcessMethods#delete}.
    * <P>Resolves the following implicit inputs:</P>
    * <PRE>
    *   pTransactionManager: dynamo:/atg/dynamo/transaction/TransactionManager
    *   pServices: dynamo:/atg/epub/project/ProcessServices
    * </PRE>
  */
  public void delete()
    throws InvalidStateException, RemoveException, TransactionDemarcationException, EJBException
  {
        // Delete needs no CurrentDate, only the transaction manager and services.
        _sprocessMethodImpls.delete(this, (TransactionManager)(TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "delete", "atg.epub.project.Process"), (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "delete", "atg.epub.project.Process"));

  }

  /**
   * The implementation is delegated to {@link atg.epub.project.ProcessMethods#getLastProject}.
    * <P>Resolves the following implicit input:</P>
    * <PRE>
    *   pServices: dynamo:/atg/epub/project/ProcessServices
    * </PRE>
  */
  public Project getLastProject()
    throws FinderException, EJBException
  {
        return _sprocessMethodImpls.getLastProject(this, (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "getLastProject", "atg.epub.project.Process"));

  }

  /**
   * The implementation is delegated to {@link atg.epub.project.ProcessMethods#getProcessData}.
    * <P>Resolves the following implicit inputs:</P>
    * <PRE>
    *   pVersionManager: dynamo:/atg/epub/version/VersionManagerService
    *   pServices: dynamo:/atg/epub/project/ProcessServices
    * </PRE>
  */
  public RepositoryItem getProcessData()
    throws EJBException
  {
        return _sprocessMethodImpls.getProcessData(this, (VersionManager)(VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class, true, "pVersionManager", "getProcessData", "atg.epub.project.Process"), (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "getProcessData", "atg.epub.project.Process"));

  }

  /**
   * The implementation is delegated to {@link atg.epub.project.ProcessMethods#setProcessData}.
    * <P>Resolves the following implicit inputs:</P>
    * <PRE>
    *   pVersionManager: dynamo:/atg/epub/version/VersionManagerService
    *   pServices: dynamo:/atg/epub/project/ProcessServices
    * </PRE>
  */
  public void setProcessData(RepositoryItem pValue)
    throws EJBException
  {
        // The new value comes before this process in the argument list, unlike the getter, which
        // passes only this.
        _sprocessMethodImpls.setProcessData(pValue, this, (VersionManager)(VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class, true, "pVersionManager", "setProcessData", "atg.epub.project.Process"), (EPubService)(EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "setProcessData", "atg.epub.project.Process"));

  }

}
