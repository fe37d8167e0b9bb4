/*
 * Implements the project home's finder and creation calls by forwarding each one to a single
 * static ProjectHomeMethods helper, passing this home as a ProjectHome_PV so the helper can call
 * back into it. Query methods pass their target IDs, statuses and paging numbers through
 * unchanged. Methods that create or initialize projects, or look one up by workspace, first
 * resolve the components they need through RJSupport.resolveImplicitInput, using the path and name
 * constants, and then pass them to the helper as trailing arguments. The class holds no instance
 * fields, and because it is abstract a concrete subclass is needed to create an instance.
 */
package atg.epub.project;

import atg.epub.project.pv.ProjectHome_PV;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

/**
 * Serializable, yet all its state is static: the helper and the constant strings. Java
 * serialization does not write static fields, so a deserialized home reaches the same helper as
 * every other instance loaded by the same class loader.
 */
public abstract class _ProjectHome_Impl implements ProjectHome_PV, Serializable {
  // Nucleus component paths and parameter names handed to RJSupport.resolveImplicitInput
  static final String EPUB_SERVICES_PATH = "dynamo:/atg/epub/project/ProjectServices";

  /**
   * Each *_FIELD_NAME is paired with the path just above it, and both travel together in every
   * resolveImplicitInput call, so a changed path should be checked against its matching name.
   */
  static final String EPUB_SERVICES_FIELD_NAME = "pServices";
  /**
   * Resolved by findProjectByWorkspaceId and by all four initialize methods.
   */
  static final String VERSION_MANAGER_PATH = "dynamo:/atg/epub/version/VersionManagerService";

  static final String VERSION_MANAGER_FIELD_NAME = "pVersionManager";
  /**
   * Only the two initializeProject overloads resolve the workflow view. The global-workflow and
   * no-workflow variants skip it.
   */
  static final String WORKFLOW_VIEW_PATH = "dynamo:/atg/epub/workflow/WorkflowView";

  static final String WORKFLOW_VIEW_FIELD_NAME = "pWorkflowView";
  /**
   * Resolved by both initializeProject overloads and by initializeProjectWithGlobalWorkflow, but
   * not by initializeProjectWithoutWorkflow.
   */
  static final String WORKFLOW_MANAGER_PATH = "dynamo:/atg/epub/workflow/WorkflowManager";

  static final String WORKFLOW_MANAGER_FIELD_NAME = "pWorkflowManager";
  /**
   * The transaction manager and the current date are always resolved together, by every initialize
   * method and by no other method here.
   */
  static final String TRANSACTION_MANAGER_PATH = "dynamo:/atg/dynamo/transaction/TransactionManager";

  static final String TRANSACTION_MANAGER_FIELD_NAME = "pTransactionManager";
  static final String CURRENT_DATE_PATH = "dynamo:/atg/dynamo/service/InternalCurrentDate";

  static final String CURRENT_DATE_FIELD_NAME = "pCurrentDate";
  /**
   * Used only by createProjectForImport.
   */
  static final String INTERNAL_PROFILE_REPOSITORY_PATH = "dynamo:/atg/userprofiling/InternalProfileRepository";

  static final String INTERNAL_PROFILE_REPOSITORY_FIELD_NAME = "pProfileRepository";
  public Collection wrapRepositoryItems(Collection pRepositoryItems) { return null; }
  public Project wrapRepositoryItem(RepositoryItem pRepositoryItem) { return null; }

  /**
   * One helper is shared by every instance of this class. It is static and not final, so assigning
   * a new object here redirects all homes at once. Per-home behaviour reaches the helper only
   * through the ProjectHome_PV argument that each wrapper appends.
   */
  static ProjectHomeMethods _sprojectMethodsImpl = new ProjectHomeMethods();

  /**
   * No range checking happens here. A start of 20 and a count of 10 reach the helper as exactly 20
   * and 10, and zero or negative values are not caught at this level.
   */
  public Collection findDeployedToTarget(String pTargetID, int pStartIndex, int pCount) throws javax.ejb.FinderException, javax.ejb.EJBException {
    // The cast is a no-op at runtime because the class implements ProjectHome_PV. It only fixes
    // the static type that is passed to the helper's parameter.
    return _sprojectMethodsImpl.findDeployedToTarget( pTargetID,  pStartIndex,  pCount, (ProjectHome_PV)this) ;
  }

  /**
   * The three count methods take only the target ID and differ only in which helper method they
   * call.
   */
  public int findCountOfDeployedToTarget(String pTargetID) throws javax.ejb.EJBException, javax.ejb.FinderException {
    return _sprojectMethodsImpl.findCountOfDeployedToTarget( pTargetID, (ProjectHome_PV)this) ;
  }

  public int findCountOfActiveDeployedToTarget(String pTargetID) throws javax.ejb.EJBException, javax.ejb.FinderException {
    return _sprojectMethodsImpl.findCountOfActiveDeployedToTarget( pTargetID, (ProjectHome_PV)this) ;
  }

  public int findCountOfCheckedinDeployedToTarget(String pTargetID) throws javax.ejb.EJBException, javax.ejb.FinderException {
    return _sprojectMethodsImpl.findCountOfCheckedinDeployedToTarget( pTargetID, (ProjectHome_PV)this) ;
  }

  public Collection findCheckedInDeployedToTarget(String pTargetID, int pStartIndex, int pCount) throws javax.ejb.FinderException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.findCheckedInDeployedToTarget( pTargetID,  pStartIndex,  pCount, (ProjectHome_PV)this) ;
  }

  /**
   * Returns a single Project rather than a collection, with no paging arguments.
   */
  public Project findLatestCheckedInDeployedToTarget(String pTargetID) throws javax.ejb.FinderException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.findLatestCheckedInDeployedToTarget( pTargetID, (ProjectHome_PV)this) ;
  }

  /**
   * Both IDs are forwarded in the same order: target first, then snapshot.
   */
  public Project findByDeploymentSnapshot(String pTargetID, String pSnapshotID) throws javax.ejb.FinderException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.findByDeploymentSnapshot( pTargetID,  pSnapshotID, (ProjectHome_PV)this) ;
  }

  public Collection findActiveDeployedToTarget(String pTargetID, int pStartIndex, int pCount) throws javax.ejb.FinderException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.findActiveDeployedToTarget( pTargetID,  pStartIndex,  pCount, (ProjectHome_PV)this) ;
  }

  /**
   * The only finder here that takes no target ID, just the paging pair.
   */
  public Collection findActive(int pStartIndex, int pCount) throws javax.ejb.FinderException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.findActive( pStartIndex,  pCount, (ProjectHome_PV)this) ;
  }

  public Collection findOrphanedForTarget(String pTargetID, int pStartIndex, int pCount) throws FinderException, EJBException {
    return _sprojectMethodsImpl.findOrphanedForTarget( pTargetID,  pStartIndex,  pCount, (ProjectHome_PV)this) ;
  }

  public Collection findCheckedInNotDeployedToTarget(String pTargetID, int pStartIndex, int pCount) throws FinderException, EJBException {
    return _sprojectMethodsImpl.findCheckedInNotDeployedToTarget( pTargetID,  pStartIndex,  pCount, (ProjectHome_PV)this) ;
  }

  /**
   * pDeploymentStatus is a boxed Integer, so a null value reaches the helper as null instead of
   * failing here on unboxing.
   */
  public Collection findByDeploymentStatus(String pTargetID, Integer pDeploymentStatus, int pStartIndex, int pCount) throws FinderException, EJBException {
    return _sprojectMethodsImpl.findByDeploymentStatus( pTargetID,  pDeploymentStatus,  pStartIndex,  pCount, (ProjectHome_PV)this) ;
  }

  /**
   * Takes nothing but this home.
   */
  public Project findLastestCheckedIn() throws javax.ejb.FinderException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.findLastestCheckedIn( (ProjectHome_PV)this) ;
  }

  /**
   * Resolves the version manager before the project services, because Java evaluates arguments
   * left to right. If either resolution throws, the helper is never called. VersionException is
   * declared alongside the finder exceptions.
   */
  public Project findProjectByWorkspaceId(String pWorkspaceId) throws javax.ejb.FinderException, atg.versionmanager.exceptions.VersionException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.findProjectByWorkspaceId( pWorkspaceId, 
      (ProjectHome_PV)this,( VersionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( VERSION_MANAGER_PATH, VersionManager.class, true, VERSION_MANAGER_FIELD_NAME, "findProjectByWorkspaceId", "atg.epub.project.Project"),( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "findProjectByWorkspaceId", "atg.epub.project.Project")) ;
  }

  /**
   * Both createProject overloads resolve only the project services. The workflow name is forwarded
   * as a plain string, and no workflow component is resolved for project creation.
   */
  public Project createProject(Process pProcess, String pProjectName, String pWorkflowName) throws atg.process.action.ActionException, atg.workflow.WorkflowException, javax.ejb.CreateException, atg.epub.project.InvalidStateException, atg.versionmanager.exceptions.VersionException, atg.dtm.TransactionDemarcationException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.createProject( pProcess,  pProjectName,  pWorkflowName, 
      (ProjectHome_PV)this,( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "createProject", "atg.epub.project.Project")) ;
  }

  /**
   * The same as the three-argument form, except that pSegmentName is inserted after the workflow
   * name and before this home in the helper call.
   */
  public Project createProject(Process pProcess, String pProjectName, String pWorkflowName, String pSegmentName) throws atg.process.action.ActionException, atg.workflow.WorkflowException, javax.ejb.CreateException, atg.epub.project.InvalidStateException, atg.versionmanager.exceptions.VersionException, atg.dtm.TransactionDemarcationException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.createProject( pProcess,  pProjectName,  pWorkflowName,  pSegmentName, 
      (ProjectHome_PV)this,( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "createProject", "atg.epub.project.Project")) ;
  }

  /**
   * Resolves the internal profile repository first and then the project services. pUser is
   * forwarded as a plain string, and RemoveException is declared in addition to the create and
   * finder exceptions.
   */
  public Project createProjectForImport(Process pProcess, String pProjectName, String pWorkflowName, String pUser) throws javax.ejb.CreateException, javax.ejb.RemoveException, javax.ejb.FinderException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.createProjectForImport( pProcess,  pProjectName,  pWorkflowName,  pUser, 
      (ProjectHome_PV)this,( Repository )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( INTERNAL_PROFILE_REPOSITORY_PATH, Repository.class, true, INTERNAL_PROFILE_REPOSITORY_FIELD_NAME, "createProjectForImport", "atg.epub.project.Project"),( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "createProjectForImport", "atg.epub.project.Project")) ;
  }

  /**
   * Resolves six components fresh on every call, in this order: workflow view, workflow manager,
   * version manager, transaction manager, current date, and project services. Left-to-right
   * evaluation means a failure in an early resolution stops the later ones and skips the helper
   * entirely.
   */
  public Project initializeProject(Process pProcess, Project pBeanProject, String pWorkflowName) throws atg.process.action.ActionException, atg.workflow.WorkflowException, javax.ejb.CreateException, atg.epub.project.InvalidStateException, atg.versionmanager.exceptions.VersionException, atg.dtm.TransactionDemarcationException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.initializeProject( pProcess,  pBeanProject,  pWorkflowName, 
      (ProjectHome_PV)this,( WorkflowView )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( WORKFLOW_VIEW_PATH, WorkflowView.class, true, WORKFLOW_VIEW_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( WorkflowManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( WORKFLOW_MANAGER_PATH, WorkflowManager.class, true, WORKFLOW_MANAGER_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( VersionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( VERSION_MANAGER_PATH, VersionManager.class, true, VERSION_MANAGER_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( TransactionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( TRANSACTION_MANAGER_PATH, TransactionManager.class, true, TRANSACTION_MANAGER_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( CurrentDate )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( CURRENT_DATE_PATH, CurrentDate.class, true, CURRENT_DATE_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "initializeProject", "atg.epub.project.Project")) ;
  }

  /**
   * Resolves the same six components in the same order as the overload above, with pSegmentName
   * forwarded after the workflow name.
   */
  public Project initializeProject(Process pProcess, Project pBeanProject, String pWorkflowName, String pSegmentName) throws atg.process.action.ActionException, atg.workflow.WorkflowException, javax.ejb.CreateException, atg.epub.project.InvalidStateException, atg.versionmanager.exceptions.VersionException, atg.dtm.TransactionDemarcationException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.initializeProject( pProcess,  pBeanProject,  pWorkflowName,  pSegmentName, 
      (ProjectHome_PV)this,( WorkflowView )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( WORKFLOW_VIEW_PATH, WorkflowView.class, true, WORKFLOW_VIEW_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( WorkflowManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( WORKFLOW_MANAGER_PATH, WorkflowManager.class, true, WORKFLOW_MANAGER_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( VersionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( VERSION_MANAGER_PATH, VersionManager.class, true, VERSION_MANAGER_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( TransactionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( TRANSACTION_MANAGER_PATH, TransactionManager.class, true, TRANSACTION_MANAGER_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( CurrentDate )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( CURRENT_DATE_PATH, CurrentDate.class, true, CURRENT_DATE_FIELD_NAME, "initializeProject", "atg.epub.project.Project"),( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "initializeProject", "atg.epub.project.Project")) ;
  }

  /**
   * Resolves no workflow component, and unlike the other initialize methods it declares neither
   * WorkflowException nor ActionException. Four components are resolved, starting with the version
   * manager.
   */
  public Project initializeProjectWithoutWorkflow(Process pProcess, Project pBeanProject) throws javax.ejb.CreateException, atg.epub.project.InvalidStateException, atg.versionmanager.exceptions.VersionException, atg.dtm.TransactionDemarcationException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.initializeProjectWithoutWorkflow( pProcess,  pBeanProject, 
      (ProjectHome_PV)this,( VersionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( VERSION_MANAGER_PATH, VersionManager.class, true, VERSION_MANAGER_FIELD_NAME, "initializeProjectWithoutWorkflow", "atg.epub.project.Project"),( TransactionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( TRANSACTION_MANAGER_PATH, TransactionManager.class, true, TRANSACTION_MANAGER_FIELD_NAME, "initializeProjectWithoutWorkflow", "atg.epub.project.Project"),( CurrentDate )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( CURRENT_DATE_PATH, CurrentDate.class, true, CURRENT_DATE_FIELD_NAME, "initializeProjectWithoutWorkflow", "atg.epub.project.Project"),( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "initializeProjectWithoutWorkflow", "atg.epub.project.Project")) ;
  }

  /**
   * Resolves five components, starting with the workflow manager. This is the initializeProject
   * set minus the workflow view.
   */
  public Project initializeProjectWithGlobalWorkflow(Process pProcess, Project pBeanProject, String pWorkflowName) throws atg.process.action.ActionException, atg.workflow.WorkflowException, javax.ejb.CreateException, atg.epub.project.InvalidStateException, atg.versionmanager.exceptions.VersionException, atg.dtm.TransactionDemarcationException, javax.ejb.EJBException {
    return _sprojectMethodsImpl.initializeProjectWithGlobalWorkflow( pProcess,  pBeanProject,  pWorkflowName, 
      (ProjectHome_PV)this,( WorkflowManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( WORKFLOW_MANAGER_PATH, WorkflowManager.class, true, WORKFLOW_MANAGER_FIELD_NAME, "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),( VersionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( VERSION_MANAGER_PATH, VersionManager.class, true, VERSION_MANAGER_FIELD_NAME, "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),( TransactionManager )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( TRANSACTION_MANAGER_PATH, TransactionManager.class, true, TRANSACTION_MANAGER_FIELD_NAME, "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),( CurrentDate )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( CURRENT_DATE_PATH, CurrentDate.class, true, CURRENT_DATE_FIELD_NAME, "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, EPUB_SERVICES_FIELD_NAME, "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project")) ;
  }

  /**
   * Returns an array instead of a collection. The projects array and the full-deployment flag are
   * passed through unchanged, and only the project services are resolved.
   */
  public Project[] findDeploymentPrerequisites(String pTargetID, Project[] pDeploymentProjects, boolean pFullDeployment) throws javax.ejb.EJBException, javax.ejb.FinderException {
    return _sprojectMethodsImpl.findDeploymentPrerequisites( pTargetID,  pDeploymentProjects,  pFullDeployment, 
      (ProjectHome_PV)this,( EPubService )atg.repository.tojava.runtime.RJSupport.resolveImplicitInput( EPUB_SERVICES_PATH, EPubService.class, true, "pService", "findDeploymentPrerequisites", "atg.epub.project.Project")) ;
  }
}
