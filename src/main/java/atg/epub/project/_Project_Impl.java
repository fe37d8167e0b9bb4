/*
 * Represents a publishing project and forwards each of its operations to one shared ProjectMethods
 * helper. Property handling is limited to three things: a fixed descriptor name and interface
 * class, a removal flag that is always false, and copyTo. copyTo reads every property through
 * accessors that this abstract class calls but does not define, and writes them into another
 * Project. Each business method resolves its collaborating services from "dynamo:/" component
 * paths on every call. It then passes its own arguments, then this, then those services in a fixed
 * order to the matching ProjectMethods method, and returns that method's result unchanged. No
 * project state is kept in this class; all of it lives behind the accessors and the services.
 */
package atg.epub.project;

import atg.deployment.common.DeploymentException;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.pv.Project_PV;
import atg.repository.RepositoryException;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.process.action.VersionConflictException;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;

/**
 * Abstract because the Project_PV accessors it relies on, such as getStatus and setStatus, are
 * left to a concrete subclass. Serializable covers instance state only, so the static helper below
 * is never written into a serialized project.
 */
public abstract class _Project_Impl
  implements Project_PV, Serializable
{

  // --- Methods ----------------------------------------------
  public _Project_Impl() {
  }

  
  // --- Property Methods -------------------------------------

  @Override
  public boolean isRemoved() 
    throws EJBException
  {
    // Always returns false here, whatever the project's state; a subclass must override this for
    // callers to ever see true.
    return false;
  }


  /**
   * Always returns the literal "project", which pairs this class with the repository item
   * descriptor of that name.
   */
  public String _getItemDescriptorName() 
  {
    // Renaming this string would change which item descriptor the project is associated with.
    return "project";
  }

  /**
   * Always returns the Project interface rather than this class or a subclass.
   */
  public Class _getObjectInterfaceClass() 
  {
    // Returning Project.class means callers typing objects by this value see the public interface,
    // not the implementation.
    return Project.class;
  }

  /**
   * Copies the properties of this Project to another 
   * Project instance.
   * @param destination  The Project instance to which the properties will be copied.
   */
  @Override
  public void copyTo(Project destination) 
    throws EJBException
  {
    // checkedIn is three-state: unset, true or false. When this project has no value, the
    // destination's flag is cleared rather than set to false, so "unset" is preserved. For
    // example, a source with getHasCheckedIn() false leaves the destination unset even if it
    // previously held true.
    if (!getHasCheckedIn()) { destination.setHasCheckedIn(false); }
    else { destination.setCheckedIn(isCheckedIn()); }
    // The remaining properties, and the three-state ones above, are handled in alphabetical order
    // of property name. Each setter receives whatever its getter returns, null included, so a null
    // on this project overwrites the destination's value.
    destination.setCheckinDate(getCheckinDate());
    destination.setCompletionDate(getCompletionDate());
    destination.setCreationDate(getCreationDate());
    destination.setCreator(getCreator());
    // These five deployment properties are copied as whole values, not merged per target, so any
    // entries the destination held that this project lacks are replaced.
    destination.setDeploymentApprovalTimes(getDeploymentApprovalTimes());
    destination.setDeploymentIds(getDeploymentIds());
    destination.setDeploymentSnapshots(getDeploymentSnapshots());
    destination.setDeploymentStatuses(getDeploymentStatuses());
    destination.setDeploymentTimes(getDeploymentTimes());
    destination.setDescription(getDescription());
    destination.setDisplayName(getDisplayName());
    // Same three-state rule as checkedIn: an unset editable flag on this project clears the
    // destination's flag instead of writing false.
    if (!getHasEditable()) { destination.setHasEditable(false); }
    else { destination.setEditable(isEditable()); }
    // History is copied as a single property; no History entries are created here, unlike
    // addHistory.
    destination.setHistory(getHistory());
    // Same three-state rule again, applied to locked.
    if (!getHasLocked()) { destination.setHasLocked(false); }
    else { destination.setLocked(isLocked()); }
    destination.setStatus(getStatus());
    destination.setStatusDetail(getStatusDetail());
    destination.setWorkflowId(getWorkflowId());
    // This copies the stored workspace property, not the result of resolveWorkspace, so a
    // destination may end up with an unresolved or null workspace.
    destination.setWorkspace(getWorkspace());
  }

  // --- Business Methods -------------------------------------
  static ProjectMethods _sprojectMethodImpls = new ProjectMethods();

  /**
   * Check-in takes a user name and comment and passes them first, then this project, then five
   * services. Only the deployment server and client lock manager set this apart from addAsset,
   * whose list otherwise overlaps.
   */
  @Override
  public void  checkin (java.lang.String pUsername, java.lang.String pComment) 
    throws LockManagerException, VersionException, VersionConflictException, TransactionDemarcationException, PublishingException, AssetLockException, EJBException
  {
      // Each resolveImplicitInput call receives four things: a component path, the expected type,
      // the ProjectMethods parameter name it fills, and this method's name. The result is cast to
      // the parameter type. The argument order must match ProjectMethods.checkin exactly:
      // deployment server, version manager, transaction manager, client lock manager, services.
      _sprojectMethodImpls.checkin(pUsername, pComment, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "checkin", "atg.epub.project.Project"), (atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "checkin", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "checkin", "atg.epub.project.Project"), (atg.service.lockmanager.ClientLockManager )(atg.service.lockmanager.ClientLockManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/ClientLockManager", atg.service.lockmanager.ClientLockManager.class, true, "pClientLockManager", "checkin", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "checkin", "atg.epub.project.Project"));
  }

  /**
   * Asks the helper whether this project's assets are up to date, using only the version manager
   * and the project services. The boolean comes straight back from ProjectMethods.
   */
  @Override
  public boolean  isAssetsUpToDate () 
    throws VersionException, EJBException
  {
    // Both services are resolved anew on every call; nothing is cached in this class, so repeated
    // calls repeat the lookups.
    return _sprojectMethodImpls.isAssetsUpToDate(this ,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "isAssetsUpToDate", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "isAssetsUpToDate", "atg.epub.project.Project"));
  }

  /**
   * Property-style twin of isAssetsUpToDate. It resolves the same two services but forwards to the
   * helper's separate getAssetsUpToDate, so the two can differ only in what ProjectMethods does.
   */
  @Override
  public boolean  getAssetsUpToDate () 
    throws VersionException, EJBException
  {
    // The method name passed to each lookup is "getAssetsUpToDate", matching this method rather
    // than isAssetsUpToDate.
    return _sprojectMethodImpls.getAssetsUpToDate(this ,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "getAssetsUpToDate", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "getAssetsUpToDate", "atg.epub.project.Project"));
  }

  /**
   * Completion with an explicit flag for firing the complete message. The flag goes first, ahead
   * of this project, and then the same five services as the no-argument overload.
   */
  @Override
  public void  complete (boolean pFireCompleteMessage) 
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException
  {
      // Services in order: transaction manager, workflow manager, workflow subject access,
      // internal current date, project services. The current date component supplies any timestamp
      // the helper records.
      _sprojectMethodImpls.complete(pFireCompleteMessage, this,(javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "complete", "atg.epub.project.Project"), (atg.workflow.WorkflowManager )(atg.workflow.WorkflowManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager", atg.workflow.WorkflowManager.class, true, "pWorkflowManager", "complete", "atg.epub.project.Project"), (atg.workflow.WorkflowSubjectAccess )(atg.workflow.WorkflowSubjectAccess)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowSubjectAccess", atg.workflow.WorkflowSubjectAccess.class, true, "pSubjectAccess", "complete", "atg.epub.project.Project"), (atg.service.util.CurrentDate )(atg.service.util.CurrentDate)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate", atg.service.util.CurrentDate.class, true, "pCurrentDate", "complete", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "complete", "atg.epub.project.Project"));
  }

  /**
   * No-argument completion calls the helper's one-argument complete, so the default for firing a
   * message is decided in ProjectMethods, not here.
   */
  @Override
  public void  complete () 
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException
  {
      // Resolves the identical five services as the overload above, in the same order.
      _sprojectMethodImpls.complete(this,(javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "complete", "atg.epub.project.Project"), (atg.workflow.WorkflowManager )(atg.workflow.WorkflowManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager", atg.workflow.WorkflowManager.class, true, "pWorkflowManager", "complete", "atg.epub.project.Project"), (atg.workflow.WorkflowSubjectAccess )(atg.workflow.WorkflowSubjectAccess)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowSubjectAccess", atg.workflow.WorkflowSubjectAccess.class, true, "pSubjectAccess", "complete", "atg.epub.project.Project"), (atg.service.util.CurrentDate )(atg.service.util.CurrentDate)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate", atg.service.util.CurrentDate.class, true, "pCurrentDate", "complete", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "complete", "atg.epub.project.Project"));
  }

  /**
   * Abandon needs no caller arguments; the project plus the transaction manager, deployment server
   * and services are all the helper receives.
   */
  @Override
  public void  abandon () 
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException
  {
      // The deployment server sits between the transaction manager and the services, matching
      // ProjectMethods.abandon's parameter order.
      _sprojectMethodImpls.abandon(this,(javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "abandon", "atg.epub.project.Project"), (atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "abandon", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "abandon", "atg.epub.project.Project"));
  }

  /**
   * Copies assets from pSourceProject into this project. The source goes first and this project
   * second, so swapping them would copy in the opposite direction.
   */
  @Override
  public void  cloneAssets (atg.epub.project.Project pSourceProject) 
    throws RepositoryException, InvalidAssetException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException
  {
      // Only the transaction manager and services are resolved. No version manager or lock manager
      // is passed, unlike addAsset.
      _sprojectMethodImpls.cloneAssets(pSourceProject, this,(javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "cloneAssets", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "cloneAssets", "atg.epub.project.Project"));
  }

  /**
   * Adds a history record built from the action, action type, description and parameter
   * collection, and returns the History object the helper produces.
   */
  @Override
  public atg.epub.project.History  addHistory (java.lang.String pAction, java.lang.String pActionType, java.lang.String pDescription, java.util.Collection pParams) 
    throws CreateException, TransactionDemarcationException, EJBException
  {
    // The internal current date component is passed so the helper can stamp the entry; the
    // transaction manager lets it demarcate the creation, which can fail with CreateException.
    return _sprojectMethodImpls.addHistory(pAction, pActionType, pDescription, pParams, this ,(javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "addHistory", "atg.epub.project.Project"), (atg.service.util.CurrentDate )(atg.service.util.CurrentDate)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/InternalCurrentDate", atg.service.util.CurrentDate.class, true, "pCurrentDate", "addHistory", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "addHistory", "atg.epub.project.Project"));
  }

  /**
   * Deletes the project on behalf of pInitiatorID. This overload gives the helper no message
   * status, leaving that choice to ProjectMethods.
   */
  @Override
  public void  delete (java.lang.String pInitiatorID) 
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException
  {
      // Five services are resolved, including the versioning layer tools that no other method here
      // uses, in the order version manager, deployment server, transaction manager, versioning
      // layer tools, services.
      _sprojectMethodImpls.delete(pInitiatorID, this,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "delete", "atg.epub.project.Project"), (atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "delete", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "delete", "atg.epub.project.Project"), (atg.epub.servlet.VersioningLayerTools )(atg.epub.servlet.VersioningLayerTools)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools", atg.epub.servlet.VersioningLayerTools.class, true, "pVLTools", "delete", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "delete", "atg.epub.project.Project"));
  }

  /**
   * Same as the overload above, but with an explicit message status passed as the first argument,
   * before the initiator id.
   */
  @Override
  public void  delete (int pMessageStatus, java.lang.String pInitiatorID) 
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException
  {
      // Service list and order are identical to the one-argument delete; only the leading int
      // differs.
      _sprojectMethodImpls.delete(pMessageStatus, pInitiatorID, this,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "delete", "atg.epub.project.Project"), (atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "delete", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "delete", "atg.epub.project.Project"), (atg.epub.servlet.VersioningLayerTools )(atg.epub.servlet.VersioningLayerTools)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools", atg.epub.servlet.VersioningLayerTools.class, true, "pVLTools", "delete", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "delete", "atg.epub.project.Project"));
  }

  /**
   * Adds the assets named by the URI strings to this project. The array is handed over as is, so
   * empty, null or duplicate entries are left to ProjectMethods to handle.
   */
  @Override
  public void  addAsset (java.lang.String[] pAssetURIs) 
    throws InvalidAssetException, RepositoryException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException
  {
      // Needs the version manager, transaction manager and client lock manager, in that order,
      // before the services, so adding assets can involve locking as well as versioning.
      _sprojectMethodImpls.addAsset(pAssetURIs, this,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "addAsset", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "addAsset", "atg.epub.project.Project"), (atg.service.lockmanager.ClientLockManager )(atg.service.lockmanager.ClientLockManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/ClientLockManager", atg.service.lockmanager.ClientLockManager.class, true, "pClientLockManager", "addAsset", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "addAsset", "atg.epub.project.Project"));
  }

  /**
   * Tests whether a single asset URI belongs to this project; the boolean is returned unchanged
   * from the helper.
   */
  @Override
  public boolean  assetInProject (atg.versionmanager.VersionManagerURI pAssetURI) 
    throws InvalidAssetException, EJBException
  {
    // Only the version manager and services are resolved, so no transaction is passed for this
    // check.
    return _sprojectMethodImpls.assetInProject(pAssetURI, this ,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "assetInProject", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "assetInProject", "atg.epub.project.Project"));
  }

  /**
   * Reverts one asset to the version named by pVersion. The URI and version string are forwarded
   * without validation here.
   */
  @Override
  public void  revertAsset (atg.versionmanager.VersionManagerURI pAssetURI, java.lang.String pVersion) 
    throws InvalidAssetException, VersionException, TransactionDemarcationException, RepositoryException, EJBException
  {
      // Services in order: version manager, transaction manager, project services.
      _sprojectMethodImpls.revertAsset(pAssetURI, pVersion, this,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "revertAsset", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "revertAsset", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "revertAsset", "atg.epub.project.Project"));
  }

  /**
   * Removes the listed assets from the project. Like addAsset it takes URI strings, not
   * VersionManagerURI objects as assetInProject and revertAsset do.
   */
  @Override
  public void  discardAsset (java.lang.String[] pAssetURIs) 
    throws InvalidAssetException, PublishingException, VersionException, TransactionDemarcationException, EJBException
  {
      // Resolves the same three services as revertAsset, in the same order.
      _sprojectMethodImpls.discardAsset(pAssetURIs, this,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "discardAsset", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "discardAsset", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "discardAsset", "atg.epub.project.Project"));
  }

  /**
   * Records an approval flag for one deployment target. The Integer is passed as is, so null
   * reaches the helper unchanged.
   */
  @Override
  public void  updateDeploymentStatuses (java.lang.String pTargetID, java.lang.Integer pApprovalFlag) 
    throws EJBException
  {
      // This and the next three update methods each resolve just the deployment server and
      // services, and declare only EJBException.
      _sprojectMethodImpls.updateDeploymentStatuses(pTargetID, pApprovalFlag, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "updateDeploymentStatuses", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "updateDeploymentStatuses", "atg.epub.project.Project"));
  }

  /**
   * Associates a snapshot id with a deployment target through the helper.
   */
  @Override
  public void  updateDeploymentSnapshots (java.lang.String pTargetID, java.lang.String pSnapshotID) 
    throws EJBException
  {
      // Same two-service pattern as updateDeploymentStatuses, with the method name
      // "updateDeploymentSnapshots" in each lookup.
      _sprojectMethodImpls.updateDeploymentSnapshots(pTargetID, pSnapshotID, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "updateDeploymentSnapshots", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "updateDeploymentSnapshots", "atg.epub.project.Project"));
  }

  /**
   * Records a deployment timestamp for a target; the Timestamp is forwarded without conversion.
   */
  @Override
  public void  updateDeploymentTimes (java.lang.String pTargetID, java.sql.Timestamp pDeploymentTime) 
    throws EJBException
  {
      // Deployment server then services, as in the other per-target update methods.
      _sprojectMethodImpls.updateDeploymentTimes(pTargetID, pDeploymentTime, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "updateDeploymentTimes", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "updateDeploymentTimes", "atg.epub.project.Project"));
  }

  /**
   * Records a deployment id for a target, the last of the four per-target updates.
   */
  @Override
  public void  updateDeploymentIds (java.lang.String pTargetID, java.lang.String pDeploymentId) 
    throws EJBException
  {
      // Same two-service pattern; the target id and deployment id go first.
      _sprojectMethodImpls.updateDeploymentIds(pTargetID, pDeploymentId, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "updateDeploymentIds", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "updateDeploymentIds", "atg.epub.project.Project"));
  }

  /**
   * Computes the project's workspace through the helper. This differs from getWorkspace, which
   * copyTo uses and which returns only the stored property.
   */
  @Override
  public atg.versionmanager.Workspace  resolveWorkspace () 
    throws PublishingException, VersionException, EJBException
  {
    // Needs the version manager and services only; it can throw PublishingException or
    // VersionException if resolution fails.
    return _sprojectMethodImpls.resolveWorkspace(this ,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "resolveWorkspace", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "resolveWorkspace", "atg.epub.project.Project"));
  }

  /**
   * Approves deployment to one target. This overload passes the version manager and not the
   * deployment server, the reverse of the no-argument form.
   */
  @Override
  public void  approveDeployment (atg.deployment.server.Target pTarget) 
    throws PublishingException, VersionException, AssetLockException, EJBException
  {
      // Order is version manager, transaction manager, services.
      _sprojectMethodImpls.approveDeployment(pTarget, this,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "approveDeployment", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "approveDeployment", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "approveDeployment", "atg.epub.project.Project"));
  }

  /**
   * Approves deployment without naming a target, so which targets are affected is decided by
   * ProjectMethods using the deployment server.
   */
  @Override
  public void  approveDeployment () 
    throws PublishingException, VersionException, AssetLockException, EJBException
  {
      // Order is deployment server, transaction manager, services; the version manager is not
      // resolved here.
      _sprojectMethodImpls.approveDeployment(this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "approveDeployment", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "approveDeployment", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "approveDeployment", "atg.epub.project.Project"));
  }

  /**
   * Renounces for one target with a comment. Only the transaction manager and services are passed,
   * since the target is supplied by the caller.
   */
  @Override
  public void  renounce (atg.deployment.server.Target pTarget, java.lang.String pComment) 
    throws PublishingException, EJBException, JMSException
  {
      // The target and comment precede this project in the argument list.
      _sprojectMethodImpls.renounce(pTarget, pComment, this,(javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "renounce", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "renounce", "atg.epub.project.Project"));
  }

  /**
   * Renounce without a target. The deployment server is resolved in addition, unlike the targeted
   * overload.
   */
  @Override
  public void  renounce (java.lang.String pComment) 
    throws PublishingException, EJBException, JMSException
  {
      // Order is deployment server, transaction manager, services.
      _sprojectMethodImpls.renounce(pComment, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "renounce", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "renounce", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "renounce", "atg.epub.project.Project"));
  }

  /**
   * Acquires locks on the project's assets. It can fail with AssetLockException, which propagates
   * to the caller unchanged.
   */
  @Override
  public void  acquireAssetLocks () 
    throws PublishingException, VersionException, AssetLockException, EJBException
  {
      // Only the version manager and services are passed. No client lock manager is resolved here,
      // unlike checkin and addAsset.
      _sprojectMethodImpls.acquireAssetLocks(this,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "acquireAssetLocks", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "acquireAssetLocks", "atg.epub.project.Project"));
  }

  /**
   * Releases asset locks. It resolves the deployment server as well as the version manager, so
   * release and acquire do not take the same services.
   */
  @Override
  public void  releaseAssetLocks () 
    throws PublishingException, VersionException, EJBException
  {
      // Order is deployment server, version manager, services.
      _sprojectMethodImpls.releaseAssetLocks(this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "releaseAssetLocks", "atg.epub.project.Project"), (atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "releaseAssetLocks", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "releaseAssetLocks", "atg.epub.project.Project"));
  }

  /**
   * Revokes a previously given approval for one target. It is the only method here that resolves
   * the workflow advancer.
   */
  @Override
  public void  revokeDeploymentApproval (atg.deployment.server.Target pTarget) 
    throws PublishingException, JMSException, TransactionDemarcationException, EJBException
  {
      // Order is transaction manager, workflow advancer, services; the path for the advancer lies
      // under the deployment area rather than the workflow area.
      _sprojectMethodImpls.revokeDeploymentApproval(pTarget, this,(javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "revokeDeploymentApproval", "atg.epub.project.Project"), (atg.deployment.server.WorkflowAdvancer )(atg.deployment.server.WorkflowAdvancer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/deployment/WorkflowAdvancer", atg.deployment.server.WorkflowAdvancer.class, true, "pWorkflowAdvancer", "revokeDeploymentApproval", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "revokeDeploymentApproval", "atg.epub.project.Project"));
  }

  /**
   * Reopens the project, passing deployment server, version manager, transaction manager and
   * services.
   */
  @Override
  public void  reopen () 
    throws PublishingException, VersionException, EJBException
  {
      // Every lookup names "reopen", so the parameter names recorded with each resolution match
      // ProjectMethods.reopen.
      _sprojectMethodImpls.reopen(this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "reopen", "atg.epub.project.Project"), (atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "reopen", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "reopen", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "reopen", "atg.epub.project.Project"));
  }

  /**
   * Reverts a deployment on one target. The initiator id and deploy time follow the target, then
   * this project and four services.
   */
  @Override
  public void  revertDeployment (atg.deployment.server.Target pTarget, java.lang.String pInitiatorID, java.util.Calendar pDeployTime) 
    throws PublishingException, VersionException, DeploymentException, EJBException
  {
      // Order is deployment server, version manager, transaction manager, services, the same as
      // revertDeployments.
      _sprojectMethodImpls.revertDeployment(pTarget, pInitiatorID, pDeployTime, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "revertDeployment", "atg.epub.project.Project"), (atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "revertDeployment", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "revertDeployment", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "revertDeployment", "atg.epub.project.Project"));
  }

  /**
   * Multi-target form of revertDeployment: it has no target argument, so which targets are
   * reverted is decided by the helper.
   */
  @Override
  public void  revertDeployments (java.lang.String pInitiatorID, java.util.Calendar pDeployTime) 
    throws PublishingException, VersionException, DeploymentException, EJBException
  {
      // Identical service list to revertDeployment; only the method name in the lookups and the
      // missing target differ.
      _sprojectMethodImpls.revertDeployments(pInitiatorID, pDeployTime, this,(atg.deployment.server.DeploymentServer )(atg.deployment.server.DeploymentServer)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", atg.deployment.server.DeploymentServer.class, true, "pDeploymentServer", "revertDeployments", "atg.epub.project.Project"), (atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "revertDeployments", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "revertDeployments", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "revertDeployments", "atg.epub.project.Project"));
  }

  /**
   * Returns the collection the helper computes from the candidate projects and this one. Any null
   * or empty-input handling belongs to ProjectMethods.
   */
  @Override
  public java.util.Collection  findCrossProjectDeleteDependencies (java.util.Collection pCandidateProjects) 
    throws VersionException, TransactionDemarcationException, EJBException
  {
    // Order is version manager, transaction manager, services; the result is returned without
    // copying or filtering.
    return _sprojectMethodImpls.findCrossProjectDeleteDependencies(pCandidateProjects, this ,(atg.versionmanager.VersionManager )(atg.versionmanager.VersionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", atg.versionmanager.VersionManager.class, true, "pVersionManager", "findCrossProjectDeleteDependencies", "atg.epub.project.Project"), (javax.transaction.TransactionManager )(javax.transaction.TransactionManager)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", javax.transaction.TransactionManager.class, true, "pTransactionManager", "findCrossProjectDeleteDependencies", "atg.epub.project.Project"), (atg.epub.project.EPubService )(atg.epub.project.EPubService)atg.repository.tojava.runtime.RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", atg.epub.project.EPubService.class, true, "pServices", "findCrossProjectDeleteDependencies", "atg.epub.project.Project"));
  }

}
