package atg.epub.project;

import atg.adapter.gsa.ChangeAwareMap;
import atg.adapter.secure.SecuredVersionRepositoryUtils;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.common.Utils;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.WorkflowAdvancer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.epub.messaging.PublishingStatusMessage;
import atg.epub.project.pv.Project_PV;
import atg.epub.servlet.VersioningLayerTools;
import atg.repository.ConcurrentUpdateException;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.security.PermissionDeniedException;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetUtils;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.LockReleaser;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.util.CurrentDate;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionID;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.WorkspaceRepositoryImpl;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.TaskQueryOptions;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowSubjectAccess;
import atg.workflow.process.action.VersionConflictException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * ProjectMethods provides logic for Project instances.
 */
public class ProjectMethods {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/ProjectMethods.java#4 $$Change: 1179550 $";

  /**
   * Complete the project, firing the complete message.
   */
  public void complete(Project_PV project, TransactionManager pTransactionManager,
                       WorkflowManager pWorkflowManager, WorkflowSubjectAccess pSubjectAccess,
                       CurrentDate pCurrentDate, EPubService pServices)
    throws TransactionDemarcationException, FinderException, WorkflowException, JMSException,
    EJBException {
    // Delegates to the project with the complete message enabled.
    project.complete(true);
  }

  /**
   * Set the status of the Project to completed and record completion date.
   * Also update the status of the process as follows:
   *
   * <pre>
   * edit          to deployed
   * edit running  to running
   * </pre>
   * Will also fire up the complete JMS message only if the
   * pFireCompleteMessage parameter is true.
   * @param pFireCompleteMessage if true the complete msg will be sent
   */
  public void complete(boolean pFireCompleteMessage, Project_PV project,
                       TransactionManager pTransactionManager, WorkflowManager pWorkflowManager,
                       WorkflowSubjectAccess pSubjectAccess, CurrentDate pCurrentDate,
                       EPubService pServices)
    throws TransactionDemarcationException, FinderException, WorkflowException, JMSException,
    EJBException {
    ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();
    Process process = null;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {
      project.setStatus(ProjectEnumStatus.getCompleted());
      project.setCompletionDate(pCurrentDate.getTimeAsTimestamp());
      process = processHome.findProcessByProjectId(project.getId());
      // Only the edit and edit-running process statuses are moved on. Any other status is left
      // unchanged.
      if (process.getStatus().equals(ProcessEnumStatus.getEdit()))
        process.setStatus(ProcessEnumStatus.getDeployed());
      else if (process.getStatus().equals(ProcessEnumStatus.getEditRunning()))
        process.setStatus(ProcessEnumStatus.getRunning());

      // Clear the owners of the workflow's open tasks
      RepositoryItem workflow = project.getWorkflow();
      if (workflow != null) {
        // Open tasks are looked up by the workflow's subject and its process and segment names,
        // restricted to tasks with WRITE access. Each one has its owner set to null, and then the
        // project forgets the workflow id.
        RepositoryItem subject = (RepositoryItem)workflow.getPropertyValue("subject");
        String subjectId = subject.getRepositoryId();
        TaskQueryOptions queryOptions =
          new TaskQueryOptions((String)workflow.getPropertyValue("processName"),
            (String)workflow.getPropertyValue("segmentName"));
        Collection taskInfos =
          pWorkflowManager.getGlobalWorkflowView().getAllTasks(subjectId, queryOptions,
            TaskAccessRights.WRITE, 0);
        Iterator iter = taskInfos.iterator();
        TaskInfo info;
        while (iter.hasNext()) {
          info = (TaskInfo)iter.next();
          pSubjectAccess.setTaskOwner(subjectId, info.getTaskDescriptor(), null, false, null);
        }
        project.setWorkflowId(null);

      } // end if

      // Project and process are written before the message is sent. A JMS failure still happens
      // inside the transaction, so it rolls both writes back.
      project.writeInstance();
      process.writeInstance();

      if (pFireCompleteMessage)
        PublishingStatusMessage.sendMessage(1,
          project.getId(), process.getId());

      rollback = false;

    } catch (WorkflowException e) {
      exceptionThrown = true;
      throw e;

    } catch (FinderException e) {
      exceptionThrown = true;
      throw e;

    } catch (JMSException e) {
      exceptionThrown = true;
      throw e;

    } catch (EJBException e) {
      exceptionThrown = true;
      throw e;

    } finally {
      try {
        // rollback is still true unless every step above finished, so any failure undoes the whole
        // operation. If ending the transaction fails while one of the caught exceptions is already
        // propagating, the end failure is only logged, so it does not replace that exception. For
        // exceptions outside the catch list, exceptionThrown stays false and a failed end is
        // thrown instead.
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;
        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
  }

  /**
   * Complete the Project and fire an abandon status message.
   */
  public void abandon(Project_PV project, TransactionManager pTransactionManager,
                      DeploymentServer pDeploymentServer,
                      EPubService pServices)
    throws TransactionDemarcationException, FinderException, WorkflowException, JMSException,
    EJBException {
    ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();
    Process process = null;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {
      // The process is looked up before the project is completed. A missing process therefore
      // aborts with FinderException before any change is made.
      process = processHome.findProcessByProjectId(project.getId());
      project.complete();
      project.writeInstance();

      PublishingStatusMessage.sendMessage(0,
        project.getId(), process.getId());

      rollback = false;

    } catch (WorkflowException e) {
      exceptionThrown = true;
      throw e;

    } catch (FinderException e) {
      exceptionThrown = true;
      throw e;

    } catch (JMSException e) {
      exceptionThrown = true;
      throw e;

    } catch (EJBException e) {
      exceptionThrown = true;
      throw e;

    } finally {
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;

        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
  }

  /**
   * Add all of the non-deleted assets from the source project
   * to the project.
   */
  public void cloneAssets(Project pSourceProject, Project_PV project,
                          TransactionManager pTransactionManager,
                          EPubService pServices)
    throws RepositoryException, VersionException, TransactionDemarcationException, EJBException,
    PublishingException, LockManagerException {
    // With no source project, nothing is done and no transaction is started.
    if (pSourceProject == null)
      return;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {
      Set checkedInAssets = pSourceProject.getCheckedInAssets();
      Set assets = pSourceProject.getAssets();
      // Both the checked-in and the current asset versions of the source are scanned. Deleted
      // versions are skipped.
      Set[] allAssetSets = {checkedInAssets, assets};
      List tempUris = new ArrayList(checkedInAssets.size() + assets.size());
      for (int i = 0; i < allAssetSets.length; i++) {
        Iterator iter = allAssetSets[i].iterator();
        while (iter.hasNext()) {
          AssetVersion av = (AssetVersion)iter.next();
          if (!av.isDeleted()) {
            try {
              // An asset whose URI cannot be resolved is silently left out, rather than failing
              // the clone.
              tempUris.add(av.getAsset().getURI().toString());

            } catch (VersionException ignore) {
            }
          }
        }
      }

      int j = 0;
      String[] uris = new String[tempUris.size()];
      Iterator uriIter = tempUris.iterator();
      while (uriIter.hasNext())
        uris[j++] = (String)uriIter.next();

      // addAsset is skipped when nothing was collected, but the project is still written.
      if (j > 0)
        project.addAsset(uris);

      project.writeInstance();
      rollback = false;

    } catch (RepositoryException e) {
      exceptionThrown = true;
      throw e;

    } catch (VersionException e) {
      exceptionThrown = true;
      throw e;

    } catch (InvalidAssetException e) {
      exceptionThrown = true;
      throw e;

    } catch (EJBException e) {
      exceptionThrown = true;
      throw e;

    } finally {
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;
        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
  }

  /**
   * Discard checked out assets (and changes to those assets) from the project.
   *
   * @param pAssetURIs
   *            array of uris of assets to remove
   * @param pProject
   *            the project that the assets are being discarded from
   * @param pVersionManager
   *            used to get/access the workspace and assets in question
   * @param pTransactionManager
   *            used to transaction the discard operation
   * @param pServices
   *            supporting services
   */
  public void discardAsset(String[] pAssetURIs, Project_PV pProject,
                           VersionManager pVersionManager,
                           TransactionManager pTransactionManager,
                           EPubService pServices) throws VersionException,
          TransactionDemarcationException, PublishingException {

    checkEditable(pProject, pServices);

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {

      Workspace wksp = pVersionManager.getWorkspaceByName(pProject
                                                          .getWorkspace());
      Collection wvs = new HashSet(pAssetURIs.length);
      int versionCount = wksp.getAllAssetVersionsCount();

      // When the number of URIs equals the workspace's asset version count, this loop never runs
      // and revertAll is used, so none of the URIs are resolved or checked against the workspace.
      // For example, a workspace holding 3 versions and a request for 3 URIs reverts everything
      // without looking at the URIs.
      for (int i = 0; versionCount != pAssetURIs.length
                      && i < pAssetURIs.length; i++) {
        String uriString = AssetUtils.convertAssetUriToVMUri(pAssetURIs[i]);
        VersionManagerURI uri = VersionManagerURI.getURI(uriString,
                                                         pVersionManager);
        if (uri == null)
          throw new InvalidAssetException(pServices.getResource(
            "CannotResolveAsset", ServletUtil.getUserLocale(),
            new String[]{uriString}));

        Asset asset = pVersionManager.getAsset(uri);
        if (asset == null)
          throw new InvalidAssetException(pServices.getResource(
            "CannotResolveAsset", ServletUtil.getUserLocale(),
            new String[]{uriString}));
        WorkingVersion wv = wksp.getWorkingVersion(asset);
        if (wv == null)
          throw new InvalidAssetException(pServices.getResource(
            "CannotFindAssetInProject", ServletUtil.getUserLocale(),
            new String[]{uri.toString(), pProject.getDisplayName()}));
        wvs.add(wv);
      }

      // Discarding every asset in the workspace reverts it all at once
      if (versionCount == pAssetURIs.length) {
        wksp.revertAll();
      } else {
        wksp.revert(wvs);
      }
      rollback = false;
    } catch (VersionException e) {
      exceptionThrown = true;
      throw e;

    } catch (InvalidAssetException e) {
      exceptionThrown = true;
      throw e;

    } finally {
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;

        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
  }

  /**
   * Revert an asset back to an older version. A new version of that asset is
   * created and it appears in the project, while the versions from that asset
   * already in the project are discarded.
   *
   * @param pAssetURI
   *            uri of asset whose version is being reverted
   * @param pVersion
   *            version string of version from which the asset is being reverted
   *            from
   * @param pProject
   *            proejct which the asset is contained within
   * @param pVersionManager
   *            used to access the workspace and assets in question
   * @param pTransactionManager
   *            used to transaction the discard operation
   * @param pServices
   *            supporting services
   */
  public void revertAsset(VersionManagerURI pAssetURI, String pVersion,
                          Project_PV pProject, VersionManager pVersionManager,
                          TransactionManager pTransactionManager,
                          EPubService pServices) throws InvalidAssetException,
          VersionException, RepositoryException,
          TransactionDemarcationException {

    checkEditable(pProject, pServices);

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {
      // Get the workspace and check it is valid
      Workspace wksp = pVersionManager.getWorkspaceByName(pProject.getWorkspace());
      // A missing workspace fails before any working version is looked up.
      if (wksp == null)
        throw new VersionException(pServices.getResource("CannotFindWorkspace",
          ServletUtil.getUserLocale(), new String[]{pProject.getDisplayName(), pProject.getWorkspace()}));

      // Now get the WV from the workspace, so the correct parent
      // version can be found
      WorkingVersion wv = null;
      wv = wksp.getWorkingVersion(pAssetURI);
      if (wv == null)
        throw new InvalidAssetException(pServices.getResource("CannotFindAssetInProject",
          ServletUtil.getUserLocale(), new String[]{pAssetURI.toString(), pProject.getDisplayName()}));

      // Get the above WV's version
      VersionID verId = wv.getVersion();

      // A non-blank version string that differs from the working version's own version selects
      // that version of the asset. Otherwise, including null, blank or equal input, the working
      // version's parent is used. Either way a missing version fails with
      // CannotFindAssetInProject.
      AssetVersion assetVersion = null;

      // If a non-empty version other than the loaded WV's current version
      // was passed in, then...
      if (pVersion != null && pVersion.trim().length() != 0 && !pVersion.equals(verId.getVersionAsString())) {
        // Use the passed in version string
        assetVersion = wv.getAsset().getVersion(pVersion);
      } else {
        // Otherwise use the parent version
        assetVersion = wv.getParentVersion();
      }
      if (assetVersion == null)
        throw new InvalidAssetException(pServices.getResource("CannotFindAssetInProject",
          ServletUtil.getUserLocale(), new String[]{pAssetURI.toString(), pProject.getDisplayName()}));

      // Revert to the specified version
      wv.revert();
      // The working version has just been reverted, so the workspace no longer holds one for this
      // asset when it is checked out again from the chosen version.
      wksp.checkOut(assetVersion);
      rollback = false;
    } catch (InvalidAssetException e) {
      exceptionThrown = true;
      throw e;

    } catch (VersionException e) {
      exceptionThrown = true;
      throw e;
    } catch (RepositoryException e) {
      exceptionThrown = true;
      throw e;

    } finally {
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;

        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
  }

  /**
   * Add one or more assets to the workspace for the specified project.
   *
   * @param pAssetURIs
   *            array of assets to add to the workspace of the specified project
   * @param pProject
   *            the object representation of the project to add the assets to
   * @param pVersionManager
   *            used to get/access the workspace in the project in question
   * @param pTransactionManager
   *            used to transaction the add operation
   * @param pClientLockManager
   *            the application wide lock manager
   * @param pServices
   *            supporting services
   */
  public void addAsset(String[] pAssetURIs, Project_PV pProject,
                       VersionManager pVersionManager,
                       TransactionManager pTransactionManager,
                       ClientLockManager pClientLockManager, EPubService pServices)
    throws VersionException, RepositoryException, TransactionDemarcationException,
    LockManagerException, PublishingException {

    checkEditable(pProject, pServices);

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {
      Workspace wksp = pVersionManager.getWorkspaceByName(pProject.getWorkspace());
      List assets = new ArrayList(pAssetURIs.length);
      // Every URI is resolved before anything is checked out. An unresolvable URI therefore fails
      // before the workspace changes.
      for (int i = 0; i < pAssetURIs.length; i++) {
        String uriString = AssetUtils.convertAssetUriToVMUri(pAssetURIs[i]);
        VersionManagerURI uri = VersionManagerURI.getURI(uriString, pVersionManager);
        if (uri == null)
          throw new InvalidAssetException(pServices.getResource("CannotResolveAsset",
            ServletUtil.getUserLocale(), new String[]{uriString}));

        Asset asset = pVersionManager.getAsset(uri);
        if (asset == null)
          throw new InvalidAssetException(pServices.getResource("CannotResolveAsset",
            ServletUtil.getUserLocale(), new String[]{uriString}));

        // Assets that already have a working version in this workspace are skipped, so adding an
        // asset twice checks it out only once.
        if (wksp.getWorkingVersion(asset) == null)
          assets.add(asset);
      }

      Iterator iter = assets.iterator();
      while (iter.hasNext())
        wksp.checkOut(((Asset)iter.next()));

      rollback = false;

    } catch (InvalidAssetException e) {
      exceptionThrown = true;
      throw e;

    } catch (VersionException e) {
      exceptionThrown = true;
      throw e;

    } catch (RepositoryException e) {
      exceptionThrown = true;
      throw e;

    } finally {
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;

        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
  }

  /**
   * Tells whether or not the specified asset is in the specified project.
   */
  public boolean assetInProject(VersionManagerURI pAssetURI, Project_PV pProject,
                                VersionManager pVersionManager, EPubService pServices)
    throws InvalidAssetException {
    Asset asset = pVersionManager.getAsset(pAssetURI);
    if (asset == null)
      throw new InvalidAssetException(pServices.getResource("CannotResolveAsset",
        ServletUtil.getUserLocale(), new String[]{pAssetURI.toString()}));
    String workspaceName = pProject.getWorkspace();
    // A project with no workspace name is rejected before the lookup.
    if (workspaceName == null)
      throw new InvalidAssetException(pServices.getResource("WorkspaceNotSetInProject",
        ServletUtil.getUserLocale(), new String[]{pProject.getId()}));

    Workspace workspace = null;
    // A lookup failure is treated like an unknown name and reported as InvalidWorkspaceName.
    try {
      workspace = pVersionManager.getWorkspaceByName(workspaceName);

    } catch (VersionException ignore) {
    }
    if (workspace == null)
      throw new InvalidAssetException(pServices.getResource("InvalidWorkspaceName",
        ServletUtil.getUserLocale(), new String[]{workspaceName}));

    if (pServices.isLoggingDebug())
      pServices.logDebug("assetInProject: "
        + pAssetURI.toString()
        + " is"
        + (workspace.getWorkingVersion(asset) != null ? ""
        : " NOT")
        + " in project " + pProject.getId());

    // The asset is in the project exactly when the project's workspace holds a working version of
    // it.
    return (workspace.getWorkingVersion(asset) != null);
  }

  /**
   * Check in all assets in the workspace of a project using the user
   * information supplied as the new owner and comment.
   *
   * @param pUsername
   *            the username of the principal who will be recorded as having
   *            checked in the assets
   * @param pComment
   *            the comment that will be placed on all assets being checked in
   * @param pProject
   *            the project whose workspace is being checked in
   * @param pDeploymentServer
   *            the deployment server (given to us in the context)
   * @param pVersionManager
   *            used to access the workspace in question
   * @param pTransactionManager
   *            used to transaction the checkin operation
   * @param pClientLockManager
   *            the application wide lock manager
   * @param pServices
   *            supporting services
   *
   */
  public void checkin(String pUsername, String pComment, Project_PV pProject,
                      DeploymentServer pDeploymentServer,
                      VersionManager pVersionManager,
                      TransactionManager pTransactionManager,
                      ClientLockManager pClientLockManager, EPubService pServices)
    throws LockManagerException, VersionException, VersionConflictException, PublishingException,
    AssetLockException, TransactionDemarcationException {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {
      Target[] targets = pDeploymentServer.getTargets();
      for (int i = 0; targets != null && i < targets.length; i++) {
        Target target = targets[i];
        Deployment currentDeployment = target.getCurrentDeployment();
        // Only a target's current deployment whose state is not 7 is considered. Any such
        // deployment that lists this project blocks the check-in before the lock is taken or
        // anything is written.
        if (currentDeployment != null && currentDeployment.getStatus().getState() != Status.DEPLOYMENT_DELETED) {
          String[] projectIDs = currentDeployment.getProjectIDs();
          if (projectIDs != null && projectIDs.length > 0 && Arrays.asList(projectIDs).contains(pProject.getId())) {
            // An errored deployment and a still-running one are reported with different messages.
            // Both stop the check-in.
            if (currentDeployment.getStatus().isStateError())
              throw new PublishingException(pServices.getResource(
                "ProjectInCurrentDeploymentFailed", ServletUtil.getUserLocale(),
                new String[]{target.getName()}));
            throw new PublishingException(pServices.getResource(
              "ProjectInCurrentDeploymentRunning", ServletUtil.getUserLocale(),
              new String[]{target.getName()}));
          }
        }
      }

      // The write lock name is built from the project id, so concurrent check-ins of the same
      // project serialize on it, while check-ins of different projects do not contend.
      try {
        // Get the write lock
        pClientLockManager.acquireWriteLock("atg.workflow.process.action.CheckInWorkspace-"
                                            + pProject.getId());
        try {
          // Registering the lock with the current transaction's LockReleaser ties its release to
          // the end of that transaction. If registration fails, the lock is released here at once,
          // so it is not left held.
          LockReleaser lr = new LockReleaser(pClientLockManager, pTransactionManager.getTransaction());
          lr.addWriteLock("atg.workflow.process.action.CheckInWorkspace-" + pProject.getId());
        } catch (LockManagerException e) {
          if (pServices.isLoggingError())
            pServices.logError(e.getMessage());
          pClientLockManager.releaseWriteLock("atg.workflow.process.action.CheckInWorkspace-" + pProject.getId());
          throw e;
        }
      } catch (DeadlockException e) {
        // Deadlocks and failures to read the current transaction are reported as
        // LockManagerException, which the outer catch passes through unchanged.
        throw new LockManagerException(e);

      } catch (SystemException e) {
        throw new LockManagerException(e);
      }

      // If we are set to acquire locks at checkin,
      // than attempt to do so here.
      if (PublishingConfiguration.getPublishingConfiguration().getAcquireAssetLocksOnCheckin()
        && !pProject.resolveWorkspace().isLocked())
        pProject.acquireAssetLocks();

      // Get the workspace to check in
      Workspace workspace = pVersionManager.getWorkspaceByName(pProject.getWorkspace());

      // Inspect our workspace thresholdCount if we are running against
      // repository impl and optimized mode for in project checkin request
      // was enabled
      int assetVersionCount = 0;
      // Only a WorkspaceRepositoryImpl uses assetVersionCount. It holds the workspace's version
      // count when the optimization threshold is above 0, and -1 otherwise. For other workspace
      // types it stays 0 and is never passed on.
      if (workspace instanceof WorkspaceRepositoryImpl) {
        assetVersionCount = (pVersionManager.getWorkspaceOptimizationThresholdAssetCount() > 0) ? workspace
          .getAllAssetVersionsCount() : -1;
      }

      try {
        boolean assetsUpToDate;
        // The workspace must be up to date before check-in. A stale workspace fails with
        // VersionConflictException, and nothing has been checked in at that point.
        if (workspace instanceof WorkspaceRepositoryImpl)
          assetsUpToDate = ((WorkspaceRepositoryImpl)workspace).isUpToDate();
        else
          assetsUpToDate = workspace.isUpToDate();

        if (!assetsUpToDate)
          throw new VersionConflictException(pServices.getResource("OutOfDateWorkspace",
            ServletUtil.getUserLocale(), new String[]{pProject.getWorkspace()}));

      } catch (VersionException e) {
        // A security failure is rewritten into a readable VersionException. A permission denial
        // also names the READ right, and any other RepositorySecurityException gets the generic
        // no-rights message. Both keep the original as the cause.
        if (e.getCause() instanceof RepositorySecurityException) {
          RepositorySecurityException rse = (RepositorySecurityException)e.getCause();
          if (rse.getCause() instanceof PermissionDeniedException) {
            throw new VersionException(((PermissionDeniedException)rse.getCause()).getMessage() + " "
              + pServices.getResource("NoRightsToCheckinArg",
              ServletUtil.getUserLocale(),
              new String[]{StandardAccessRights.READ.getDisplayName()}), rse);
          }
          throw new VersionException(pServices.getResource("NoRightsToCheckin",
            ServletUtil.getUserLocale()), rse);
        }
        throw e;
      }
      // Check in the actual assets, using the optimized method
      // if running against a repository impl
      if (workspace instanceof WorkspaceRepositoryImpl) {
        ((WorkspaceRepositoryImpl)workspace).checkInAll(pUsername, pComment, assetVersionCount);

      } else {
        workspace.checkInAll(pUsername, pComment);
      }

      // Set the checked in flag and it's date
      pProject.setCheckedIn(true);
      // After check-in, neither the project nor its workspace is editable. checkEditable tests
      // both flags.
      pProject.setEditable(false);
      workspace.setEditable(false);
      pProject.setCheckinDate(new Timestamp(workspace.getCheckInTime()));

      // Create a snapshot for each target that the project is deployed to.
      for (int i = 0; targets != null && i < targets.length; i++) {
        Target target = targets[i];
        Map deploymentStatuses = pProject.getDeploymentStatuses();
        Object object = deploymentStatuses.get(target.getID());
        // Status values are parsed through their string form, so a stored Integer and a stored
        // numeric String compare alike. A snapshot is created only for targets whose status equals
        // DEPLOYED_TO_TARGET. The targets array is the one read at the start of the method.
        if (object != null && new Integer(object + "").equals(Constants.DEPLOYED_TO_TARGET)) {
          Snapshot snapshot = target.createOrGetDeploymentSnapshot(pVersionManager, pProject);
          pProject.updateDeploymentSnapshots(target.getID(), snapshot.getID());
        }
      }

      // Release any asset locks
      if (workspace.isLocked())
        pProject.releaseAssetLocks();

      // Add history item
      try {
        // A failure to create the history item is ignored, so it never undoes a check-in that has
        // already succeeded.
        pProject.addHistory("checkin", "workflow", pComment, Collections.EMPTY_LIST);
      } catch (CreateException ce) {
      }
      // persist
      pProject.writeInstance();

      rollback = false;

    } catch (LockManagerException e) {
      exceptionThrown = true;
      throw e;

    } catch (VersionException e) {
      exceptionThrown = true;
      throw e;

    } catch (VersionConflictException e) {
      exceptionThrown = true;
      throw e;

    } catch (AssetLockException e) {
      exceptionThrown = true;
      throw e;

    } catch (PublishingException e) {
      exceptionThrown = true;
      throw e;

    } catch (Throwable t) {
      // Every other Throwable, including runtime exceptions, is wrapped in a PublishingException.
      // As a result, the checked exceptions declared by this method are the only kinds that leave
      // it.
      exceptionThrown = true;
      String[] args = new String[]{t.toString()};
      throw new PublishingException(pServices.getResource("CaughtThrowableAtCheckin",
        ServletUtil.getUserLocale(), args), t);

    } finally {
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;

        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
  }

  /**
   * Same as isAssetsUpToDate.
   *
   * @see #isAssetsUpToDate(Project_PV, VersionManager, EPubService)
   */
  public boolean getAssetsUpToDate(Project_PV project, VersionManager pVersionManager,
                                   EPubService pServices)
    throws VersionException {
    return isAssetsUpToDate(project, pVersionManager, pServices);
  }

  /**
   * Return boolean reflecting whether this project's assets
   * match what the server currently has. If some are out
   * of date, this will return false.
   */
  public boolean isAssetsUpToDate(Project_PV project, VersionManager pVersionManager,
                                  EPubService pServices)
    throws VersionException {
    final String PERFMON = "Project.assetsUpToDate";
    try {
      // Every startOperation is paired with the endOperation in the finally. A stack mismatch
      // there is only logged, so it never hides the result or the original exception.
      PerformanceMonitor.startOperation(PERFMON);
      // Get the project's workspace
      Workspace workspace = pVersionManager.getWorkspaceByName(project.getWorkspace());
      // check to see that the assets are up to date
      return workspace.isUpToDate();

    } catch (VersionException e) {
      // Security failures are reported as ImproperAccessRights, with the original cause kept.
      // Other VersionExceptions pass through unchanged.
      if (e.getCause() instanceof RepositorySecurityException) {
        throw new VersionException(pServices.getResource(
          "ImproperAccessRights", ServletUtil.getUserLocale()), e.getCause());
      }
      throw e;

    } finally {
      try {
        PerformanceMonitor.endOperation(PERFMON);

      } catch (PerfStackMismatchException pme) {
        if (pServices.isLoggingError())
          pServices.logError(pme);
      }
    }
  }

  /**
   * Finds the project for the given workspace
   */
  protected Project getProject(Workspace pWorkspace)
    throws EJBException, FinderException {
    // The project is found by its workspace's name, so the name must identify exactly one project.
    Project project = ProjectConstants.getPersistentHomes().getProjectHome().
      findProjectByWorkspaceName(pWorkspace.getName());
    return project;
  }

  /**
   * Find out if there are cross project dependencies between the assets
   * deleted in the workspace belonging to the given project and the working
   * versions in any of the specified projects, and the other way around.
   *
   * @param pCandidateProjects
   *            the projects to examine for cross project reference dependencies.
   * @param project
   *            the project whose workspace should be examined for cross project
   *            reference dependencies.
   * @param pVersionManager
   *            needed for doing the cross project analysis
   * @param pTransactionManager
   *            transaction manager
   * @param pServices
   *            supporting services
   * @return a Collection of VirtualCrossProjectReference objects.
   */
  public Collection findCrossProjectDeleteDependencies(
                                                       Collection pCandidateProjects, Project_PV project,
                                                       VersionManager pVersionManager,
                                                       TransactionManager pTransactionManager,
                                                       EPubService pServices) throws VersionException,
          TransactionDemarcationException {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    Set transProjectReferences = new HashSet();
    try {
      td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

      // The candidate projects other than this one
      Collection candidates = new HashSet();
      // Candidates are copied into a set so the caller's collection is left alone and repeated
      // projects collapse. The current project is then removed so it is not compared with itself.
      candidates.addAll(pCandidateProjects);
      Project currentProject = project;
      candidates.remove(currentProject);

      Workspace thisPrjWS = pVersionManager.getWorkspaceByName(currentProject.getWorkspace());
      Set thisPrjDelAVs = thisPrjWS.getDeletedAssetVersions();
      int deletedAssetCount = thisPrjDelAVs.size();

      // Collects deleted wvs set in workspaces of the other projects
      Map projectToDeletedAssets = new HashMap();
      boolean skip = false;
      // The first pass caches each other project's deleted working versions. The second pass
      // reuses the cache instead of reading them again.
      for (Iterator otherPrjIter = candidates.iterator(); otherPrjIter.hasNext() && !skip;) {
        Project otherPrj = (Project)otherPrjIter.next();
        Workspace otherWS = pVersionManager.getWorkspaceByName(otherPrj.getWorkspace());
        Set otherWSDelWVSet = otherWS.getDeletedAssetVersions();
        projectToDeletedAssets.put(otherPrj, otherWSDelWVSet);
        deletedAssetCount += otherWSDelWVSet.size();
      }

      for (Iterator otherPrjIter = candidates.iterator(); otherPrjIter.hasNext();) {
        Project otherPrj = (Project)otherPrjIter.next();
        Workspace otherWS = pVersionManager.getWorkspaceByName(otherPrj.getWorkspace());

        // Determine if the assets deleted in this project's workspace are referenced in other
        // project's workspaces.
        for (Iterator thisPrjDelAssetIter = thisPrjDelAVs.iterator(); thisPrjDelAssetIter.hasNext();) {
          WorkingVersion thisPrjsDelWV = (WorkingVersion)thisPrjDelAssetIter.next();
          Collection referencingAssetsInOtherWorkspace = otherWS.findWorkingReferencesToAsset(thisPrjsDelWV);
          if (!referencingAssetsInOtherWorkspace.isEmpty()) {
            Iterator referencingIter = referencingAssetsInOtherWorkspace.iterator();
            while (referencingIter.hasNext()) {
              WorkingVersion referencingWV = (WorkingVersion)referencingIter.next();
              // only record this reference if the other workspace has no working version of the deleted asset
              if ((otherWS.getWorkingVersion(thisPrjsDelWV.getAsset()) == null)) {
                transProjectReferences.add(new VirtualCrossProjectReference(thisPrjsDelWV, currentProject,
                  referencingWV, otherPrj));
              } // if
            } // while
          } // if
        } // for

        // Determine if the assets deleted in the other project's workspace are referenced in this project's
        // workspace.
        Set otherWSDelWVSet = (Set)projectToDeletedAssets.get(otherPrj);
        Iterator otherWSDelWVIter = otherWSDelWVSet.iterator();
        while (otherWSDelWVIter.hasNext()) {
          WorkingVersion delWV = (WorkingVersion)otherWSDelWVIter.next();
          Collection referencingAssetsInThisPrj = thisPrjWS.findWorkingReferencesToAsset(delWV);
          for (Iterator refIter = referencingAssetsInThisPrj.iterator(); refIter.hasNext();) {
            WorkingVersion refWV = (WorkingVersion)refIter.next();
            // only record this reference if this workspace has no working version of the deleted asset
            if (thisPrjWS.getWorkingVersion(delWV.getAsset()) == null) {
              transProjectReferences.add(new VirtualCrossProjectReference(delWV, otherPrj, refWV, currentProject));
            } // if
          } // for
        } // while
      } // for
      // Nothing is written in this method. The transaction only brackets the reads, and it is
      // committed once the scan is done.
      rollback = false;
    } catch (VersionException e) {
      exceptionThrown = true;
      if (e.getCause() instanceof RepositorySecurityException)
        throw new VersionException(pServices.getResource("ImproperAccessRights",
          ServletUtil.getUserLocale()), e.getCause());
      throw e;

    } catch (EJBException e) {
      // EJB failures while resolving projects or workspaces are reported to the caller as
      // VersionException.
      exceptionThrown = true;
      throw new VersionException(e);

    } finally {
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;
        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }

    return transProjectReferences;
  }

  /**
   * Delete this project, along with its workspace.
   *
   * @param pInitiatorID
   *            the id of the entity who caused the delete operation
   * @param pVersionManager
   *            used to access the workspace in question
   * @param pDeploymentServer
   *            the deployment server
   * @param pTransactionManager
   *            used to transaction the delete operation
   * @param pVLTools
   *            versioning layer tools
   * @param pServices
   *            supporting services
   */
  public void delete(String pInitiatorID, Project_PV pProject,
                     VersionManager pVersionManager,
                     DeploymentServer pDeploymentServer,
                     TransactionManager pTransactionManager,
                     VersioningLayerTools pVLTools, EPubService pServices)
    throws RemoveException, VersionException, DeploymentException, PublishingException,
    JMSException, TransactionDemarcationException {
    pProject.delete(0, pInitiatorID);
  }

  /**
   * Delete this project, along with its workspace, and its process if the
   * process has only this workflow.
   *
   * @param pInitiatorID
   *            the id of the entity who caused the delete operation
   * @param pVersionManager
   *            used to access the workspace in question
   * @param pDeploymentServer
   *            the deployment server
   * @param pTransactionManager
   *            used to transaction the delete operation
   * @param pVLTools
   *            versioning layer tools
   * @param pServices
   *            supporting services
   */
  public void delete(int pMessageStatus, String pInitiatorID,
                     Project_PV pProject, VersionManager pVersionManager,
                     DeploymentServer pDeploymentServer,
                     TransactionManager pTransactionManager,
                     VersioningLayerTools pVLTools, EPubService pServices)
    throws RemoveException, VersionException, DeploymentException,
    PublishingException, JMSException, TransactionDemarcationException {

    ProcessHome processHome = ProjectConstants.getPersistentHomes().getProcessHome();

    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();

    Process process = null;
    Workspace wksp = null;
    String projectId = pProject.getId();

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;
    boolean isSingleWorkflow = false;
    boolean isPreviousProject = false;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    // Ensure that we aren't part of a deployment.
    Deployment[] ds = pDeploymentServer.getDeploymentsForProject(pProject);
    int dIdx = 0;
    // Any deployment returned for the project blocks the delete. Only the first one's target is
    // named in the message. This check runs before anything is changed.
    if ((ds != null) && (dIdx < ds.length)) {
      Object[] args =
        new String[]{pProject.getDisplayName(), pProject.getId(), ds[dIdx].getTarget().getName()};
      td.end(true);
      throw new PublishingException(pServices.getResource(), "CannotDeleteProjectPartOfDeployment",
        args);
    }

    try {

      // Collect info about deleting the associated process
      try {
        // A project with no process found by its own id is handled as a previous project, that is,
        // one listed in some process's previous project ids.
        process = processHome.findProcessByProjectId(projectId);

      } catch (FinderException e) {
        isPreviousProject = true;
        if (pServices.isLoggingDebug())
          pServices.logDebug("Attempting to delete project with id " + projectId
                             + " which is a previous project");

      }

      // isSingleWorkflow is true when the process has a workflow but the project does not, or when
      // both carry the same workflow id. Only then is the process itself deleted after the commit.
      if (!isPreviousProject) {
        // If this process only has one workflow in it then we can delete the
        // process as well as the workflow
        isSingleWorkflow = ((process.getWorkflow() != null && pProject.getWorkflow() == null) || process
          .getWorkflowId().equals(pProject.getWorkflowId()));

        if (process.getStatus().equals(ProcessEnumStatus.getEdit()))
          process.setStatus(ProcessEnumStatus.getDeployed());
        else if (process.getStatus().equals(ProcessEnumStatus.getEditRunning()))
          process.setStatus(ProcessEnumStatus.getRunning());

        // Remove task info element from the process that this project
        // was associated with.
        RepositoryItem workflow = pProject.getWorkflow();
        if (workflow != null) {
          String processName = (String)workflow.getPropertyValue("processName");
          Iterator iter = process.getTaskInfos().iterator();
          ProcessTaskInfo pti;
          while (iter.hasNext()) {
            pti = (ProcessTaskInfo)iter.next();
            // Every task info whose process name matches the project's workflow is dropped. This
            // can be more than one entry.
            if (processName.equals(pti.getProcessName()))
              iter.remove();
          }
          // Also, get rid of the Workflow instance
          MutableRepository pubRep = (MutableRepository)PublishingConfiguration.getPublishingConfiguration()
            .getPublishingRepository();

          // Remove the workflow instance from the process's list
          iter = process.getWorkflowInstances().iterator();

          RepositoryItem inst;
          while (iter.hasNext()) {
            inst = (RepositoryItem)iter.next();
            // Only the first matching workflow instance is removed from the process's list.
            if (workflow.getRepositoryId().equals(inst.getRepositoryId())) {
              iter.remove();
              break;
            }
          }
          try {
            // A failure to remove the workflow item is only logged as a warning, and the delete
            // continues.
            pubRep.removeItem(workflow.getRepositoryId(), workflow.getItemDescriptor().getItemDescriptorName());

          } catch (RepositoryException e) {
            if (pServices.isLoggingWarning())
              pServices.logWarning(pServices.getResource("CannotDeleteWorkflowData",
                ServletUtil.getUserLocale(), new String[]{pProject.getDisplayName(), pProject.getId()}), e);
          }
        }

        // If we have not already completed the project then try to clean up
        // related data
        if (pProject.getStatus() != ProjectEnumStatus.getCompleted()) {
          // Workspace cleanup runs only for projects that are not completed. A completed project
          // keeps its workspace.
          try {
            wksp = pVersionManager.getWorkspaceByName(pProject.getWorkspace());

          } catch (VersionException e2) {
            wksp = null;
            if (pServices.isLoggingWarning())
              pServices.logWarning(pServices.getResource("CannotFindWorkspaceForDelete",
                ServletUtil.getUserLocale(),
                new String[]{pProject.getDisplayName(), pProject.getId()}), e2);

          }

          // Can we delete the workspace? If not, ignore it.
          if (wksp != null) {
            // The secured repository check is switched off only if it was on, and the finally
            // below restores it only in that case. The revert and delete below then run without
            // per-asset security checks.
            boolean securityEnabled = SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity();
            try {
              if (securityEnabled)
                SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();

              // Remove all assets from the working version
              // do this until empty or until a limit is reached
              // to prevent infinite loops
              for (int loopCount = 1; wksp.getAllAssetVersionsCount() > 0 && loopCount <= 100; loopCount++)
                wksp.revertAll();

              // The loop above makes at most 100 revertAll calls, with loopCount running from 1 to
              // 100. The delete is attempted even if versions remain after that.
              wksp.delete();

            } catch (VersionException e) {
              if (pServices.isLoggingError())
                pServices.logError(e);
              if (e.getCause() instanceof RepositorySecurityException) {
                RepositorySecurityException rse = (RepositorySecurityException)e.getCause();
                if (rse.getCause() instanceof PermissionDeniedException)
                  throw new VersionException(pServices.getResource("ImproperAccessRightsDelete",
                    ServletUtil.getUserLocale()), rse);
              }
              // A permission denial becomes a VersionException. Every other workspace failure
              // becomes a RemoveException that carries only the project name and workspace name,
              // after the original has been logged.
              throw new RemoveException(pServices.getResource("CannotDeleteWorkspace",
                ServletUtil.getUserLocale(),
                new String[]{pProject.getDisplayName(), pProject.getWorkspace()}));

            } finally {
              if (securityEnabled)
                SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
            }
          } // end if wksp != null
        } // end if status != completed
      } else { // this is a previous project
        try {
          wksp = pVersionManager.getWorkspaceByName(pProject.getWorkspace());

        } catch (VersionException e2) {
          wksp = null;
          if (pServices.isLoggingWarning())
            pServices.logWarning(pServices.getResource("CannotFindWorkspaceForDelete",
              ServletUtil.getUserLocale(), new String[]{pProject.getDisplayName(), pProject.getId()}), e2);
        }

        // Can we delete the workspace? If not, warn about it
        if (wksp != null) {
          try {
            // A previous project's workspace is deleted directly, without reverting and without
            // suspending security. A failure is only a warning.
            wksp.delete();

          } catch (VersionException e) {
            if (pServices.isLoggingWarning())
              pServices.logWarning(pServices.getResource("CannotDeleteWorkspaceForPreviousProject",
                ServletUtil.getUserLocale(), new String[]{pProject.getDisplayName(), pProject.getId()}), e);
          }
        }
      }

      // Remove the project from the process's list.
      if (!isPreviousProject) {
        List prevIds = process.getPreviousProjectIds();
        if (prevIds.size() > 0) {
          // The process falls back to its most recent previous project, and that id is popped off
          // the list. For example, previous ids [A, B] leave B as the process's project and [A] as
          // the list. With no previous ids, the process is left with no project.
          Project prj = projectHome.findById((String)prevIds.get(prevIds.size() - 1));
          process.setProject(prj);
          prevIds.remove(prevIds.size() - 1);

        } else
          process.setProject(null);

      } else { // we must be in a previous project's list
        {
          try {
            // A previous project is removed from the list of whichever process still names it. If
            // no such process exists, there is nothing to update.
            process = processHome.findProcessByPreviousProjectId(projectId);

          } catch (FinderException ignore) {
            // Don't need to do anything here
          }
          if (process != null) {
            List prevIds = process.getPreviousProjectIds();
            prevIds.remove(projectId);
            process.setPreviousProjectIds(prevIds);
            process.writeInstance();
          }
        }
      }

      // Send out a message indicating that this project
      // is being removed.
      if (pProject.getStatus() != ProjectEnumStatus.getCompleted())
        PublishingStatusMessage.sendMessage(pMessageStatus, projectId, process == null ? null : process.getId());

      // And finally, remove the project itself
      pProject.remove();
      if (process != null)
        process.writeInstance();
      rollback = false;

    } catch (JMSException e) {
      exceptionThrown = true;
      throw e;

    } catch (RemoveException e) {
      exceptionThrown = true;
      throw e;

    } catch (FinderException e) {
      exceptionThrown = true;
      throw new PublishingException(e);

    } finally {
      // When this transaction ends, the project removal is committed. The process delete and the
      // context reset that follow run outside it, and they run only if no exception was thrown.
      try {
        td.end(rollback);

      } catch (TransactionDemarcationException tde) {
        if (!exceptionThrown)
          throw tde;

        if (pServices.isLoggingError())
          pServices.logError(tde);
      }
    }
    // If we removed the entire process, remove it now.
    if (isSingleWorkflow)
      process.delete();

    // Clean up the VersioningLayerTools
    pVLTools.unsetProjectContext();
  }

  /**
   * Add a History item to this project.
   *
   * @param pAction
   *            the action being performed that is to be added to history.
   * @param pActionType
   *            the class name or enumeration that best matches the
   *            publishing operation being logged (used for localization)
   * @param pDescription
   *            a description that will be logged to the History object
   * @param pParams
   *            collection of parameter values for the given action that
   *            are to be placed on the history object
   * @param pProject
   *            the Project to record the history on
   * @param pTransactionManager
   *            transaction manager
   * @param pCurrentDate
   *            the current date
   * @param pServices
   *            supporting services
   */
  public History addHistory(String pAction, String pActionType,
                            String pDescription, Collection pParams,
                            Project_PV pProject, TransactionManager pTransactionManager,
                            CurrentDate pCurrentDate, EPubService pServices)
    throws CreateException, TransactionDemarcationException {
    HistoryHome historyHome = ProjectConstants.getPersistentHomes().getHistoryHome();
    boolean success = false;
    // Retries up to 10 times on concurrent updates
    int attemptCount = 10;
    while (!success) {
      History history = null;
      try {
        // A new History item is created on every attempt. It is written before being appended to
        // the project's history list, and the project is then written.
        history = historyHome.create();
        // A Profile contributes its underlying data source. Any other non-null profile object is
        // stored as a RepositoryItem. With no profile, none is set.
        Object profile = ServletUtil.getCurrentUserProfile();
        if (profile instanceof Profile && profile != null) {
          history.setProfile(((Profile)profile).getDataSource());

        } else if (profile != null) {
          history.setProfile((RepositoryItem)profile);
        }
        history.setAction(pAction);
        history.setActionType(pActionType);
        history.setDescription(pDescription);
        history.setTimestamp(pCurrentDate.getTimeAsTimestamp());
        // A List of params is stored as given. Any other collection is copied into an ArrayList.
        // Null leaves the params unset.
        if (pParams != null) {
          if (pParams instanceof List)
            history.setActionParams((List)pParams);
          else
            history.setActionParams(new ArrayList(pParams));
        }
        history.writeInstance();
        List histList = pProject.getHistory();
        histList.add(history);
        pProject.writeInstance();
        return history;

      } catch (EJBException ejbe) {
        if (ejbe.getCausedByException() != null && ejbe.getCausedByException() instanceof ConcurrentUpdateException) {
          // The post-decrement allows 10 retries, so there are 11 attempts in all. The debug
          // message counts down "9 of 10" through "0 of 10", and the 11th failure rethrows. Each
          // attempt creates a fresh History item.
          if (attemptCount-- > 0) {
            if (pServices.isLoggingDebug()) {
              pServices.logDebug("ConcurrentUpdateException caught updating Project history "
                                 + pProject.getDisplayName() + ":" + pProject.getId() + " trying again "
                                 + attemptCount + " of " + 10 + " times.", ejbe.getCausedByException());
            }
          } else {
            throw ejbe;
          }
        } else {
          throw ejbe;
        }
      }
    }
    return null;
  }

  /**
   * A project counts as editable only if both its own flag and its workspace's flag are true. If
   * the workspace cannot be resolved, the project's own flag decides. Non-editable projects fail
   * with EJBException.
   */
  void checkEditable(Project_PV pProject, EPubService pServices)
    throws EJBException {
    boolean editable = pProject.isEditable();
    if (editable) {
      try {
        editable = pProject.resolveWorkspace().isEditable();

      } catch (PublishingException e) {

      } catch (VersionException e) {
      }
    }
    if (!editable)
      throw new EJBException(pServices.getResource("ProjectNotEditable", ServletUtil.getUserLocale()));

  }

  /**
   * Set the bean attribute map values which are used by the
   * dynamic project for the dimension and storage of the deployment
   * status.
   * @param pTargetID the id of the current target
   * @param pApprovalFlag the approval flag
   */
  public void updateDeploymentStatuses(String pTargetID, Integer pApprovalFlag,
                                       Project_PV pProject, DeploymentServer pDeploymentServer,
                                       EPubService pServices) {

    boolean success = false;
    int attemptCount = 10;
    // The whole read-modify-write is repeated on a ConcurrentUpdateException, so the maps are
    // fetched fresh on every attempt. Any other EJBException, or running out of retries, rethrows
    // at once.
    while (!success) {
      try {
        Map approvals = pProject.getDeploymentStatuses();
        Map approvalTimes = pProject.getDeploymentApprovalTimes();
        Map deployTimes = pProject.getDeploymentTimes();

        if (pApprovalFlag != null) {
          approvals.put(pTargetID, pApprovalFlag);
          // A ChangeAwareMap is not passed back through the setter. Any other map is set back on
          // the project so the changed copy is what gets written.
          if (!(approvals instanceof ChangeAwareMap))
            pProject.setDeploymentStatuses(approvals);

          // Approval and deployment timestamps come from the system clock, not from CurrentDate.
          if (pApprovalFlag.equals(Constants.APPROVED_FOR_TARGET)) {
            // Record when it happened.
            approvalTimes.put(pTargetID, new Timestamp(System.currentTimeMillis()));
            if (!(approvalTimes instanceof ChangeAwareMap))
              pProject.setDeploymentApprovalTimes(approvalTimes);
          }
          if (pApprovalFlag.equals(Constants.DEPLOYED_TO_TARGET)) {
            // Record when it happened.
            deployTimes.put(pTargetID, new Timestamp(System.currentTimeMillis()));
            if (!(deployTimes instanceof ChangeAwareMap))
              pProject.setDeploymentTimes(deployTimes);
          }
        } else {
          // A null flag clears the target: its status and approval time are removed, and its
          // deployment time is removed only if the status was DEPLOYED_TO_TARGET. Values are
          // parsed through their string form, so both "5" and Integer 5 become Integer 5.
          Object current = approvals.get(pTargetID);
          // Drop the deployment time of a target the project was deployed to.
          if (current != null && new Integer(current + "").equals(Constants.DEPLOYED_TO_TARGET)) {
            deployTimes.remove(pTargetID);
          }

          approvals.remove(pTargetID);
          // In the clearing branch the setters are always called, whatever the map type.
          pProject.setDeploymentStatuses(approvals);
          approvalTimes.remove(pTargetID);
          pProject.setDeploymentApprovalTimes(approvalTimes);
        }

        pProject.writeInstance();
        success = true;
      } catch (EJBException ejbe) {
        if (ejbe.getCausedByException() != null && ejbe.getCausedByException() instanceof ConcurrentUpdateException) {
          // 10 retries with no pause between them, 11 writes in all. Each retry rereads the maps
          // from the project before changing them again.
          if (attemptCount-- > 0) {
            if (pDeploymentServer.isLoggingDebug()) {
              pDeploymentServer.logDebug("ConcurrentUpdateException caught updating Project "
                                         + pProject.getDisplayName() + ":" + pProject.getId() + " for target "
                                         + pTargetID + ", trying again " + attemptCount + " of " + 10 + " times.",
                ejbe.getCausedByException());
            }
          } else {
            throw ejbe;
          }
        } else {
          throw ejbe;
        }
      }
    }
  }

  /**
   * Update the bean attribute map values which are used by the
   * dynamic project for the dimension and storage of the deployment
   * snapshots.
   * @param pTargetID the id of the current target
   * @param pSnapshotID the id of the snapshot, or null to remove the target's snapshot
   */
  public void updateDeploymentSnapshots(String pTargetID, String pSnapshotID,
                                        Project_PV pProject, DeploymentServer pDeploymentServer,
                                        EPubService pServices) {

    boolean success = false;
    int attemptCount = 10;
    while (!success) {
      try {
        Map snapshots = pProject.getDeploymentSnapshots();
        if (pSnapshotID != null) {
          snapshots.put(pTargetID, pSnapshotID);
          if (!(snapshots instanceof ChangeAwareMap))
            pProject.setDeploymentSnapshots(snapshots);

        } else {
          // Removing a target's snapshot also deletes that snapshot from the version manager, but
          // only if one was recorded.
          String snapshotId = (String)snapshots.remove(pTargetID);
          if (!(snapshots instanceof ChangeAwareMap))
            pProject.setDeploymentSnapshots(snapshots);
          // Remove the old snapshot from the version manager.
          if (snapshotId != null) {
            VersionManager versionManager = pDeploymentServer.getVersionManager();
            versionManager.removeSnapshot(versionManager.getSnapshotByID(snapshotId));
          }
        }
        pProject.writeInstance();
        success = true;
      } catch (EJBException ejbe) {
        if (ejbe.getCausedByException() != null && ejbe.getCausedByException() instanceof ConcurrentUpdateException) {
          // Same budget of 10 retries, with a 5000 ms pause before each one. That adds up to about
          // 50 seconds of waiting before the final ConcurrentUpdateException is rethrown. An
          // interrupt only cuts a pause short.
          if (attemptCount-- > 0) {
            try {
              Thread.sleep(5000);
            } catch (InterruptedException ie) {
            }
            if (pDeploymentServer.isLoggingDebug()) {
              pDeploymentServer.logDebug("ConcurrentUpdateException caught updating Project "
                                         + pProject.getDisplayName() + ":" + pProject.getId() + " for target "
                                         + pTargetID + ", trying again " + attemptCount + " of " + 10 + " times.",
                ejbe.getCausedByException());
            }
          } else {
            throw ejbe;
          }
        } else {
          throw ejbe;
        }
      } catch (VersionException ve) {
        if (pDeploymentServer.isLoggingError())
          pDeploymentServer.logError(ve);
      }
    }
  }

  /**
   * Update the bean attribute map values which are used by the
   * dynamic project for the dimension and storage of the deployment
   * time.
   * @param pTargetID the id of the current target
   * @param pDeploymentTime the deployment time id of the current target
   */
  public void updateDeploymentTimes(String pTargetID, Timestamp pDeploymentTime,
                                    Project_PV pProject, DeploymentServer pDeploymentServer,
                                    EPubService pServices) {

    boolean success = false;
    int attemptCount = 10;
    while (!success) {
      try {
        Map deploymentTimes = pProject.getDeploymentTimes();
        if (pDeploymentTime != null) {
          deploymentTimes.put(pTargetID, pDeploymentTime);
          if (!(deploymentTimes instanceof ChangeAwareMap))
            pProject.setDeploymentTimes(deploymentTimes);

        } else {
          deploymentTimes.remove(pTargetID);
          if (!(deploymentTimes instanceof ChangeAwareMap))
            pProject.setDeploymentTimes(deploymentTimes);

        }
        pProject.writeInstance();
        success = true;
      } catch (EJBException ejbe) {
        if (ejbe.getCausedByException() != null && ejbe.getCausedByException() instanceof ConcurrentUpdateException) {
          // 10 retries of the write, each preceded by a 5000 ms pause, so the caller can be held
          // for roughly 50 seconds before the exception surfaces.
          if (attemptCount-- > 0) {
            try {
              Thread.sleep(5000);
            } catch (InterruptedException ie) {
            }

            if (pDeploymentServer.isLoggingDebug()) {
              pDeploymentServer.logDebug("ConcurrentUpdateException caught updating Project "
                                         + pProject.getDisplayName() + ":" + pProject.getId() + " for target "
                                         + pTargetID + ", trying again " + attemptCount + " of " + 10 + " times.",
                ejbe.getCausedByException());
            }
          } else {
            throw ejbe;
          }
        } else {
          throw ejbe;
        }
      }
    }
  }

  /**
   * Update the bean attribute map values which are used by the
   * dynamic project for the dimension and storage of the deployment id.
   * @param pTargetID the id of the current target
   * @param pDeploymentId the deployment id of the current target
   */
  public void updateDeploymentIds(String pTargetID, String pDeploymentId,
                                  Project_PV pProject, DeploymentServer pDeploymentServer,
                                  EPubService pServices) {

    boolean success = false;
    int attemptCount = 10;
    while (!success) {
      try {
        Map deploymentIds = pProject.getDeploymentIds();
        if (pDeploymentId != null) {
          deploymentIds.put(pTargetID, pDeploymentId);
          if (!(deploymentIds instanceof ChangeAwareMap))
            pProject.setDeploymentIds(deploymentIds);

        } else {
          deploymentIds.remove(pTargetID);
          if (!(deploymentIds instanceof ChangeAwareMap))
            pProject.setDeploymentIds(deploymentIds);

        }
        pProject.writeInstance();
        success = true;
      } catch (EJBException ejbe) {
        if (ejbe.getCausedByException() != null && ejbe.getCausedByException() instanceof ConcurrentUpdateException) {
          // 10 retries of the write, each preceded by a 5000 ms pause, so the caller can be held
          // for roughly 50 seconds before the exception surfaces.
          if (attemptCount-- > 0) {
            try {
              Thread.sleep(5000);
            } catch (InterruptedException ie) {
            }

            if (pDeploymentServer.isLoggingDebug()) {
              pDeploymentServer.logDebug("ConcurrentUpdateException caught updating Project "
                                         + pProject.getDisplayName() + ":" + pProject.getId() + " for target "
                                         + pTargetID + ", trying again " + attemptCount + " of " + 10 + " times.",
                ejbe.getCausedByException());
            }
          } else {
            throw ejbe;
          }
        } else {
          throw ejbe;
        }
      }
    }
  }

  /**
   * This method resolves the VersionManagerProject's workspace name to
   * an actual Workspace object.
   * @return workspace the resolved workspace.
   * @exception PublishingException thrown if the VersionManagerProject's
   * workspace name can not be found.
   */
  public Workspace resolveWorkspace(Project_PV pProject, VersionManager pVersionManager, EPubService pServices)
    throws PublishingException, VersionException {
    // Get the workspace name.  This should not be null if the project
    // is properly initialized.
    String workspaceName = pProject.getWorkspace();
    // A project with no workspace name fails with CannotRevertNoWorkspace. A name the version
    // manager does not know fails with WorkspaceNotFoundForProject.
    if (workspaceName == null) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      throw new PublishingException(pServices.getResource(), "CannotRevertNoWorkspace", args);
    }
    // Resolve the workspace name.
    Workspace w = pVersionManager.getWorkspaceByName(workspaceName);
    if (w == null) {
      Object[] args = new String[]{workspaceName, pProject.getDisplayName(), pProject.getId()};
      throw new PublishingException(pServices.getResource(), "WorkspaceNotFoundForProject", args);
    }

    return w;
  }

  /**
   * Marks the project approved for the given target, acquiring asset locks
   * first if the project is not checked in. Does nothing if the project is
   * checked in and already marked deployed to the target.
   * @param pTarget the current target.
   * @exception PublishingException
   * @exception VersionException
   * @exception AssetLockException
   */

  public void approveDeployment(Target pTarget, Project_PV pProject,
                                VersionManager pVersionManager,
                                TransactionManager pTransactionManager,
                                EPubService pServices)
    throws PublishingException, VersionException, AssetLockException {
    TransactionDemarcation td = new TransactionDemarcation();

    boolean rollbackTransaction = true;
    VersionException innerVE = null;
    PublishingException innerPE = null;
    try {
      try {
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        // Returning here leaves rollbackTransaction true, so the transaction is ended with a
        // rollback. Nothing has been changed by this point.
        if (pProject.isCheckedIn() && Utils.isMarkedDeployed(pProject, pTarget))
          return;

        // Lock the assets, if not done from checkin.
        if (!pProject.isCheckedIn())
          pProject.acquireAssetLocks();

        // Set the deployment approval status.
        pProject.updateDeploymentStatuses(pTarget.getID(), Constants.APPROVED_FOR_TARGET);
        rollbackTransaction = false;
      } catch (VersionException ve) {
        innerVE = ve;
        throw innerVE;

      } catch (PublishingException de) {
        innerPE = de;
        throw innerPE;

      } finally {
        // The inner finally always ends the transaction. If that end fails, its exception replaces
        // whatever the inner block was throwing, and the outer catch below rethrows the saved
        // innerVE or innerPE. A bare TransactionError is reported only when nothing else failed.
        td.end(rollbackTransaction);
      }
    } catch (TransactionDemarcationException tde) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      if (innerVE == null && innerPE == null)
        throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);

      if (pServices.isLoggingError())
        pServices.logError(tde);

      if (innerVE != null)
        throw innerVE;
      else if (innerPE != null)
        throw innerPE;
    }
  }

  /**
   * Approve the deployment of the passed in project
   * for every target.
   *
   * @param pDeploymentServer
   *                          deployment server
   */
  public void approveDeployment(Project_PV pProject,
                                DeploymentServer pDeploymentServer,
                                TransactionManager pTransactionManager,
                                EPubService pServices)
    throws PublishingException, VersionException, AssetLockException {

    TransactionDemarcation td = new TransactionDemarcation();

    boolean rollbackTransaction = true;
    VersionException innerVE = null;
    PublishingException innerPE = null;

    try {
      try {
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        Target[] targets = pDeploymentServer.getTargets();

        // All per-target approvals run while this one transaction is open. A failure on any target
        // rolls back the approvals already made for earlier targets in the loop.
        if (targets != null) {
          for (int i = 0; i < targets.length; i++) {
            // This must be done in a single transaction.
            pProject.approveDeployment(targets[i]);
          }
        }
        rollbackTransaction = false;
      } catch (VersionException ve) {
        innerVE = ve;
        throw innerVE;
      } catch (PublishingException de) {
        innerPE = de;
        throw innerPE;
      } finally {
        td.end(rollbackTransaction);
      }
    } catch (TransactionDemarcationException tde) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      if (innerVE == null && innerPE == null)
        throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);

      if (pServices.isLoggingError())
        pServices.logError(tde);

      if (innerVE != null)
        throw innerVE;
      else if (innerPE != null)
        throw innerPE;
    }
  }

  /**
   * Acquire asset locks for a given project.
   *
   * @param pProject the project that is claiming the locks.
   * @exception PublishingException thrown if the project is checked in
   * @exception AssetLockException thrown if any problems occuring in setting
   * the locks for the assets.
   */
  public void acquireAssetLocks(Project_PV pProject, VersionManager pVersionManager, EPubService pServices)
    throws PublishingException, VersionException, AssetLockException {
    // Locking is refused for a checked-in workspace. If lockAllAssets reports failure, the
    // AssetLockException names the project holding the locks.
    Workspace w = pProject.resolveWorkspace();

    // Not allowed if checked in.
    if (w.isCheckedIn()) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      throw new PublishingException(pServices.getResource(), "CannotLockProjectCheckedin", args);
    }

    // Acquire locks for the asset versions in the workspace.
    // If unable to get the locks, then throw an exception
    // indicating the project that has the locks.
    if (!w.lockAllAssets()) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      AssetLockException ale = new AssetLockException(pServices.getResource(), "CannotLockProjectAssetsLockedByOther",
        args, pProject, w, pServices);
      if (pServices.isLoggingDebug())
        pServices.logDebug(ale.getMessage() + "\n" + ale.getAssetsLockedByProjectString());
      throw ale;
    }

    // Indicate that this project has locks.
    pProject.setLocked(true);
    Workspace workspace = pProject.resolveWorkspace();
    // A locked project's workspace is made read-only, in addition to the project being flagged as
    // locked.
    workspace.setEditable(false);
    pProject.writeInstance();
  }

  /**
   * The inverse of acquireAssetLocks.
   *
   * @see #acquireAssetLocks
   */
  public void releaseAssetLocks(Project_PV pProject, DeploymentServer pDeploymentServer,
                                VersionManager pVersionManager, EPubService pServices)
    throws PublishingException, VersionException {
    // Resolve project workspace.
    Workspace w = pProject.resolveWorkspace();

    // Release the workspace locks only if the workspace is locked.
    if (w.isLocked()) {
      // A workspace that is not checked in may not be unlocked while it is
      // approved, accepted or deployed for a target that is not one-off.
      if (!w.isCheckedIn()) {
        // Only workspaces that are not checked in are checked here. Checked-in workspaces are
        // unlocked without looking at deployment statuses.
        Map approvals = pProject.getDeploymentStatuses();
        Set entries = approvals.entrySet();
        Iterator i = entries.iterator();
        while (i.hasNext()) {
          Map.Entry e = (Map.Entry)i.next();
          String targetID = (String)e.getKey();
          Target t = pDeploymentServer.getTargetByID(targetID);
          // A target id the deployment server no longer knows is treated as not one-off, so its
          // approved, accepted or deployed status still blocks the unlock.
          if (t == null || !t.isOneOff()) {
            Object object = e.getValue();
            Integer approvalState = new Integer(object + "");
            if (Constants.APPROVED_FOR_TARGET.equals(approvalState)
              || Constants.ACCEPTED_FOR_TARGET.equals(approvalState)
              || Constants.DEPLOYED_TO_TARGET.equals(approvalState)) {
              String tname = (t == null ? "null" : t.getName());
              Object[] args = new String[]{pProject.getDisplayName(), pProject.getId(), tname, targetID};
              throw new PublishingException(pServices.getResource(), "CannotUnlockAssetsForProject", args);
            }
          }
        }
      }

      // Unlock the assets in the workspace.
      w.unlockAllAssets();

      // Unset the locked flag of the vmp
      pProject.setLocked(false);
      Workspace workspace = pProject.resolveWorkspace();
      // Unlocking makes the workspace editable again and clears the project's locked flag.
      workspace.setEditable(true);
      pProject.writeInstance();
    }
  }

  /**
   * Revoke the deployment approval of this project for the target
   * and advance its workflow to failure.
   *
   * @param pTarget
   *                the deployment target parameters.
   * @param pProject
   *                the project whose approval is revoked
   */

  public void revokeDeploymentApproval(Target pTarget, Project_PV pProject,
                                       TransactionManager pTransactionManager,
                                       WorkflowAdvancer pWorkflowAdvancer,
                                       EPubService pServices)
    throws PublishingException, JMSException, TransactionDemarcationException {
    TransactionDemarcation td = new TransactionDemarcation();

    boolean rollbackTransaction = true;
    PublishingException innerPE = null;
    JMSException innerJMSE = null;
    TransactionDemarcationException innerTDE = null;

    try {
      try {
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        Map approvals = pProject.getDeploymentStatuses();
        Map approvalTimes = pProject.getDeploymentApprovalTimes();
        Object object = approvals.get(pTarget.getID());
        // revoking approval from project that it was not approved for
        // so do nothing
        if (object != null) {
          // A target with no status is a no-op. Statuses are parsed through their string form
          // before being compared.
          Integer approvalState = new Integer(object + "");

          // Only a target whose status is APPROVED_FOR_TARGET can be revoked. Any other recorded
          // status fails with CannotRevokeDeploymentApprovalItMoved.
          if (!Constants.APPROVED_FOR_TARGET.equals(approvalState)) {
            Object[] args = new String[]{pProject.getDisplayName(), pProject.getId(), pTarget.getName(), pTarget.getID()};
            throw new PublishingException(pServices.getResource(), "CannotRevokeDeploymentApprovalItMoved", args);
          }

          if (!Constants.DEPLOYED_TO_TARGET.equals(approvalState))
            pProject.updateDeploymentStatuses(pTarget.getID(), null);

          // The project's workflow is advanced to failure for this target within the same
          // transaction, so a JMS failure rolls back the status change.
          pWorkflowAdvancer.advanceWorkflowFailure(new String[]{pProject.getId()}, pTarget);
        }
        rollbackTransaction = false;
      } catch (PublishingException pe) {
        innerPE = pe;
        throw innerPE;
      } catch (JMSException jmse) {
        innerJMSE = jmse;
        throw innerJMSE;
      } catch (TransactionDemarcationException tde) {
        innerTDE = tde;
        throw innerTDE;
      } finally {
        td.end(rollbackTransaction);
      }
    } catch (TransactionDemarcationException tde) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      if (innerPE == null && innerJMSE == null && innerTDE == null)
        throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);

      if (pServices.isLoggingError())
        pServices.logError(tde);

      if (innerPE != null)
        throw innerPE;
      else if (innerJMSE != null)
        throw innerJMSE;
      else if (innerTDE != null)
        throw innerTDE;
    }
  }

  /**
   * Works directly on the project's status and approval-time maps and writes nothing. Persisting
   * the change is left to the caller. A target with no status is a no-op, and a status other than
   * approved fails.
   */
  void revokeApproval(Target pTarget, Project_PV pProject, WorkflowAdvancer pWorkflowAdvancer,
                      EPubService pServices)
    throws PublishingException, JMSException, TransactionDemarcationException {
    Map approvals = pProject.getDeploymentStatuses();
    Map approvalTimes = pProject.getDeploymentApprovalTimes();
    Object object = approvals.get(pTarget.getID());
    // revoking approval from project that it was not approved for
    // so do nothing
    if (object != null) {
      Integer approvalState = new Integer(object + "");
      if (!Constants.APPROVED_FOR_TARGET.equals(approvalState)) {
        Object[] args = new String[]{pProject.getDisplayName(), pProject.getId(), pTarget.getName(), pTarget.getID()};
        throw new PublishingException(pServices.getResource(), "CannotRevokeDeploymentApprovalItMoved", args);
      }

      if (!Constants.DEPLOYED_TO_TARGET.equals(approvalState)) {
        approvals.remove(pTarget.getID());
        approvalTimes.remove(pTarget.getID());
      }

      pWorkflowAdvancer.advanceWorkflowFailure(new String[]{pProject.getId()}, pTarget);
    }
  }

  /**
   * Reopens this project if it is not approved or accepted for any target.
   *
   * If the project is checked in an exception will be thrown.
   *
   * @param pDeploymentServer
   *            the related deployment server
   * @param pVersionManager
   *            used to access the workspace in question
   * @param pTransactionManager
   *            used to transaction the reopen operation
   * @param pServices
   *            supporting services
   */
  public void reopen(Project_PV pProject, DeploymentServer pDeploymentServer,
                     VersionManager pVersionManager,
                     TransactionManager pTransactionManager,
                     EPubService pServices)
    throws PublishingException, VersionException {
    // Checked-in projects are refused before any transaction is begun.
    insureWorkspaceOpen("reopen()", pProject, pVersionManager, pServices);

    TransactionDemarcation td = new TransactionDemarcation();

    boolean rollbackTransaction = true;
    PublishingException innerPE = null;
    try {
      try {
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        // If it is approved or accepted for a target, don't reopen.
        Map approvals = pProject.getDeploymentStatuses();
        Set entries = approvals.entrySet();
        Iterator i = entries.iterator();
        while (i.hasNext()) {
          Map.Entry e = (Map.Entry)i.next();
          String targetID = (String)e.getKey();
          Object object = e.getValue();
          Integer approvalState = new Integer(object + "");
          // Only approved or accepted targets block reopening. A target that is only deployed does
          // not.
          if (Constants.APPROVED_FOR_TARGET.equals(approvalState) || Constants.ACCEPTED_FOR_TARGET.equals(approvalState)) {
            Target t = pDeploymentServer.getTargetByID(targetID);
            String tname = (t == null ? "null" : t.getName());
            if (pDeploymentServer.isLoggingDebug())
              pDeploymentServer.logDebug("Project " + pProject.getDisplayName() + ":" + pProject.getId()
                                         + " reopen failed because of " + tname + " = " + approvalState);
            Object[] args = new String[]{pProject.getDisplayName(), pProject.getId(), tname};
            throw new PublishingException(pServices.getResource(), "CannotReopenProjectDeploymentPending", args);
          }
        }

        // The project can be edited or deleted.
        pProject.setStatus(ProjectEnumStatus.getActive());
        pProject.setEditable(true);

        // Make sure the workspace can be edited.
        Workspace workspace = pProject.resolveWorkspace();
        workspace.setEditable(true);
        pProject.writeInstance();
        rollbackTransaction = false;
      } catch (PublishingException de) {
        innerPE = de;
        throw innerPE;
      } finally {
        td.end(rollbackTransaction);
      }
    } catch (TransactionDemarcationException tde) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      if (innerPE == null)
        throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);

      if (pServices.isLoggingError())
        pServices.logError(tde);

      if (innerPE != null)
        throw innerPE;
    }
  }

  /**
   * Revert the deployment of this project on the specified target.
   *
   * @param pTarget
   *            specified target.
   * @param pInitiatorID
   *            initiator identifier
   * @param pDeployTime
   *            deployment time
   * @param pDeploymentServer
   *            the related deployment server
   * @param pTransactionManager
   *            used to transaction the revert operation
   * @param pServices
   *            supporting services
   */
  public void revertDeployment(Target pTarget, String pInitiatorID,
                               Calendar pDeployTime, Project_PV pProject,
                               DeploymentServer pDeploymentServer,
                               VersionManager pVersionManager,
                               TransactionManager pTransactionManager,
                               EPubService pServices)
    throws PublishingException, VersionException, DeploymentException {
    TransactionDemarcation td = new TransactionDemarcation();

    boolean rollbackTransaction = true;
    DeploymentException innerDE = null;
    VersionException innerVE = null;
    PublishingException innerPE = null;

    try {
      try {
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        // Only this target is reverted, and only if the project's status for it is
        // DEPLOYED_TO_TARGET.
        revertDeployments(pTarget, pInitiatorID, pDeployTime, pProject, pDeploymentServer,
          pVersionManager, pServices);
        rollbackTransaction = false;

      } catch (DeploymentException de) {
        innerDE = de;
        throw innerDE;

      } catch (VersionException ve) {
        innerVE = ve;
        throw innerVE;

      } catch (PublishingException de) {
        innerPE = de;
        throw innerPE;

      } finally {
        td.end(rollbackTransaction);
      }
    } catch (TransactionDemarcationException tde) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      if (innerDE == null && innerVE == null && innerPE == null)
        throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);

      if (pServices.isLoggingError())
        pServices.logError(tde);

      if (innerDE != null)
        throw innerDE;
      else if (innerVE != null)
        throw innerVE;
      else if (innerPE != null)
        throw innerPE;
    }
  }

  /**
   * Revert the deployments of this project on all the targets
   * it is deployed to.
   *
   * @param pInitiatorID
   *            initiator identifier
   * @param pDeployTime
   *            deployment time
   * @param pDeploymentServer
   *            the related deployment server
   * @param pTransactionManager
   *            used to transaction the revert operation
   * @param pServices
   *            supporting services
   */
  public void revertDeployments(String pInitiatorID, Calendar pDeployTime,
                                Project_PV pProject, DeploymentServer pDeploymentServer,
                                VersionManager pVersionManager, TransactionManager pTransactionManager,
                                EPubService pServices)
    throws PublishingException, VersionException, DeploymentException {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollbackTransaction = true;
    DeploymentException innerDE = null;
    VersionException innerVE = null;
    PublishingException innerPE = null;
    try {
      try {
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        // A null target means every target the project is recorded as deployed to.
        revertDeployments(null, pInitiatorID, pDeployTime, pProject, pDeploymentServer,
          pVersionManager, pServices);
        rollbackTransaction = false;

      } catch (VersionException ve) {
        innerVE = ve;
        throw innerVE;

      } catch (PublishingException de) {
        innerPE = de;
        throw innerPE;

      } finally {
        td.end(rollbackTransaction);
      }
    } catch (TransactionDemarcationException tde) {
      Object[] args = new String[]{pProject.getDisplayName(), pProject.getId()};
      if (innerDE == null && innerVE == null && innerPE == null)
        throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);

      if (pServices.isLoggingError())
        pServices.logError(tde);

      if (innerDE != null)
        throw innerDE;
      else if (innerVE != null)
        throw innerVE;
      else if (innerPE != null)
        throw innerPE;
    }
  }

  /**
   * A null pTarget covers all targets. Checked-in projects are refused first. Any non-revert
   * deployment of the project for a covered target blocks the revert before any target is touched.
   */
  void revertDeployments(Target pTarget, String pInitiatorID,
                         Calendar pDeployTime, Project_PV pProject,
                         DeploymentServer pDeploymentServer,
                         VersionManager pVersionManager, EPubService pServices)
    throws PublishingException, VersionException, DeploymentException {
    insureWorkspaceOpen("revertDeployments()", pProject, pVersionManager, pServices);

    String projectID = pProject.getId();
    // Refuse if the project is part of a deployment for the target(s)
    // that is not a revert deployment.
    Deployment[] ds = pDeploymentServer.getDeploymentsForProject(pProject);

    for (int dIdx = 0; (ds != null) && (dIdx < ds.length); dIdx++) {
      if ((pTarget == null || ds[dIdx].getTarget().getID().equals(pTarget.getID()))
        && !ds[dIdx].isRevertDeployment()) {
        Object[] args = new String[]{pProject.getDisplayName(), pProject.getId(), ds[dIdx].getTarget().getName()};
        throw new PublishingException(pServices.getResource(), "CannotReopenProjectPartOfDeployment", args);
      }
    }

    // Revert each target the project is deployed to.
    Map statuses = pProject.getDeploymentStatuses();
    Set keys = statuses.keySet();
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      String targetID = (String)i.next();
      Object object = statuses.get(targetID);
      if (object != null) {
        Integer approvalState = new Integer(object + "");
        // If this is only for one target make sure that we
        // only revert that one.
        if (Constants.DEPLOYED_TO_TARGET.equals(approvalState)) {
          // A target id the server no longer knows is logged and skipped, so the remaining targets
          // are still reverted.
          if (pTarget == null || pTarget.getID().equals(targetID)) {
            // Get the target object itself.
            Target t = pDeploymentServer.getTargetByID(targetID);
            // This is because the target has been deleted.
            if (t == null) {
              if (pDeploymentServer.isLoggingError())
                pDeploymentServer.logError(pServices.getResource(
                  "RevertCalledOnNonExistentTarget", ServletUtil.getUserLocale(),
                  new String[]{pProject.getDisplayName(), targetID}));
              continue;
            }

            t.deployRevert(projectID, pDeployTime, pInitiatorID);
          }
        }
      }
    }
  }

  /**
   * Only the checked-in flag is tested. The method name and project name go into the error
   * message.
   */
  void insureWorkspaceOpen(String pMethodName, Project pProject,
                           VersionManager pVersionManager, EPubService pServices)
    throws PublishingException, VersionException {
    // A checked in project can't be opened up for editing.
    if (pProject.isCheckedIn()) {
      Object[] args = new String[]{pMethodName, pProject.getDisplayName()};
      throw new PublishingException(pServices.getResource(), "CannotCallMethodProjectImmutable", args);
    }
  }

  /**
   * No longer supported.
   */
  public void renounce(String pComment, Project_PV pProject,
                       DeploymentServer pDeploymentServer, TransactionManager pTransactionManager,
                       EPubService pServices)
    throws EJBException, PublishingException, JMSException {
    // Always throws, whatever the arguments.
    throw new UnsupportedOperationException(
      "Operation can not be supported anymore due to systemic changes");
  }

  /**
   * No longer supported.
   */
  public void renounce(Target pTarget, String pComment, Project_PV pProject,
                       TransactionManager pTransactionManager,
                       EPubService pServices)
    throws EJBException, PublishingException, JMSException {
    throw new UnsupportedOperationException(
      "Operation can not be supported anymore due to systemic changes");
  }

}
