package atg.epub.project.pv;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.History;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.process.action.VersionConflictException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;

public interface Project_PV extends Project {

  /**
   * Getter method for assets in project.
   *
   */
  public Set getAssets ()
    throws EJBException;




  /**
   * Test whether project is currently checked in.
   *
   */
  public boolean isCheckedIn ()
    throws EJBException;


  /**
   * Check if checkedIn value exists.
   *
   * @return true if checkedIn value exists on object.
   */
  public boolean getHasCheckedIn ()
    throws EJBException;


  /**
   * Setter method for checked-in status.
   *
   */
  public void setCheckedIn (boolean pCheckedIn)
     throws EJBException;


  /**
   * Set value as existent.
   *
   * @param pHasCheckedIn boolean to indicate if checkedIn value exists on object.
   */
  public void setHasCheckedIn (boolean pHasCheckedIn)
     throws EJBException;


  /**
   * returns checked in assets for a repository item in a
   * project
   *
   */
  public Set getCheckedInAssets ()
    throws EJBException;


  /**
   * Getter method for date/time that this object was checked-in
   * to its segment.
   *
   */
  public Timestamp getCheckinDate ()
    throws EJBException;


  /**
   * Setter method for date/time that this object was checked-in
   * to its segment.
   *
   */
  public void setCheckinDate (Timestamp pCheckinDate)
     throws EJBException;


  /**
   * Getter method for date/time that this object was completed.
   *
   */
  public Timestamp getCompletionDate ()
    throws EJBException;


  /**
   * Setter method for date/time that this object was completed.
   *
   */
  public void setCompletionDate (Timestamp pCompletionDate)
     throws EJBException;


  /**
   * Getter method for date/time that this object was created.
   *
   */
  public Timestamp getCreationDate ()
    throws EJBException;


  /**
   * Setter method for date/time that this object was created.
   *
   */
  public void setCreationDate (Timestamp pCreationDate)
     throws EJBException;


  /**
   * Getter method for creator.
   *
   */
  public RepositoryItem getCreator ()
    throws EJBException;


  /**
   * Setter method for creator.
   *
   */
  public void setCreator (RepositoryItem pCreator)
     throws EJBException;


  /**
   * Getter method for map of deployment approval times.
   *
   */
  public Map getDeploymentApprovalTimes ()
    throws EJBException;


  /**
   * Setter method for map of deployment approval times.
   *
   */
  public void setDeploymentApprovalTimes (Map pApprovalTimes)
     throws EJBException;


  /**
   * Getter method for map of deployment ids.
   *
   */
  public Map getDeploymentIds ()
    throws EJBException;


  /**
   * Setter method for map of deployment ids.
   *
   */
  public void setDeploymentIds (Map pDeploymentIds)
     throws EJBException;


  /**
   * Getter method for map of deployment snapshot names.
   *
   */
  public Map getDeploymentSnapshots ()
    throws EJBException;


  /**
   * Setter method for map of deployment snapshot names.
   *
   */
  public void setDeploymentSnapshots (Map pDeploymentSnapshots)
     throws EJBException;


  /**
   * Getter method for map of deployment status.
   *
   */
  public Map getDeploymentStatuses ()
    throws EJBException;


  /**
   * Setter method for map of deployment status.
   *
   */
  public void setDeploymentStatuses (Map pDeploymentStatuses)
     throws EJBException;


  /**
   * Getter method for map of deployment times.
   *
   */
  public Map getDeploymentTimes ()
    throws EJBException;


  /**
   * Setter method for map of deployment times.
   *
   */
  public void setDeploymentTimes (Map pDeploymentTimes)
     throws EJBException;


  /**
   * Getter method for description.
   *
   */
  public String getDescription ()
    throws EJBException;


  /**
   * Setter method for description.
   *
   */
  public void setDescription (String pDescription)
     throws EJBException;


  /**
   * Getter method for display name.
   *
   */
  public String getDisplayName ()
    throws EJBException;


  /**
   * Setter method for display name.
   *
   */
  public void setDisplayName (String pDisplayName)
     throws EJBException;


  /**
   * Test whether project is editable.
   *
   */
  public boolean isEditable ()
    throws EJBException;


  /**
   * Check if editable value exists.
   *
   * @return true if editable value exists on object.
   */
  public boolean getHasEditable ()
    throws EJBException;


  /**
   * Setter method for editable.
   *
   */
  public void setEditable (boolean pEditable)
     throws EJBException;


  /**
   * Set value as existent.
   *
   * @param pHasEditable boolean to indicate if editable value exists on object.
   */
  public void setHasEditable (boolean pHasEditable)
     throws EJBException;


  /**
   * Getter method for project history.
   *
   */
  public List getHistory ()
    throws EJBException;


  /**
   * Setter method for project history.
   *
   */
  public void setHistory (List pHistory)
     throws EJBException;


  /**
   * Getter method for item's ID.
   *
   */
  public String getId ()
    throws EJBException;


  /**
   * Setter method for item's ID.
   *
   */
  public void setId (String pId)
     throws EJBException;


  /**
   * Test whether project is locked.
   *
   */
  public boolean isLocked ()
    throws EJBException;


  /**
   * Check if locked value exists.
   *
   * @return true if locked value exists on object.
   */
  public boolean getHasLocked ()
    throws EJBException;


  /**
   * Setter method for project lock.
   *
   */
  public void setLocked (boolean pLocked)
     throws EJBException;


  /**
   * Set value as existent.
   *
   * @param pHasLocked boolean to indicate if locked value exists on object.
   */
  public void setHasLocked (boolean pHasLocked)
     throws EJBException;


  /**
   * Getter method for status.
   *
   */
  public ProjectEnumStatus getStatus ()
    throws EJBException;


  /**
   * Setter method for status.
   *
   */
  public void setStatus (ProjectEnumStatus pStatus)
     throws EJBException;


  /**
   * Getter method for status detail.
   *
   */
  public String getStatusDetail ()
    throws EJBException;


  /**
   * Setter method for status detail.
   *
   */
  public void setStatusDetail (String pStatusDetail)
     throws EJBException;


  /**
   * Getter method for JBO version.	This property is nullable.	 A
   * check must be made using the hasVersion method to determine
   * if the value exists.
   *
   */
  public int getVersion ()
    throws EJBException;


  /**
   * Check if version value exists.
   *
   * @return true if version value exists on object.
   */
  public boolean getHasVersion ()
    throws EJBException;


  /**
   * Getter method for workflow.
   *
   */
  public RepositoryItem getWorkflow ()
    throws EJBException;


  /**
   * Getter method for workflow ID.
   *
   */
  public String getWorkflowId ()
    throws EJBException;


  /**
   * Setter method for workflow ID.
   *
   */
  public void setWorkflowId (String pWorkflowId)
     throws EJBException;


  /**
   * project version manager workspace.
   *
   */
  public String getWorkspace ()
    throws EJBException;


  /**
   * project version manager workspace.
   *
   */
  public void setWorkspace (String pWorkspace)
     throws EJBException;


  /**
   * Test whether or not this bean has been marked for removal.
   * This is intended to be used only within the implementation,
   * not calling code.
   *
   * @return true if the object has been deleted
   */
  public boolean isRemoved ()
    throws EJBException;


  /**
   * Copy the contents of the specified object into the Java bean.
   *
   */
  public void copyTo (Project pTarget)
    throws EJBException;


  /**
   * Update the persistent storage with the current state of this
   * object.  This method is only called if the object has been
   * modified.
   *
   */
  public void writeInstance ()
    throws EJBException;


  /**
   * Setup the current bean implementation instance for writing.
   * If the implementation object is immutable, an instance of
   * a mutable implementation will be created.
   *
   */
  public void prepareInstanceForWrite ()
    throws EJBException;


  /**
   * Test whether or not this bean is immutable.
   *
   * @return true if this bean may not be altered, false otherwise.
   */
  public boolean _isMutable ();


  /**
   * Check in project.
   *
   * @param pComment a label describing why the checkin is made
   * @param pLabel a label describing this checkin
   */
  public void checkin (String pComment, String pLabel)
    throws LockManagerException, VersionException, VersionConflictException, TransactionDemarcationException, PublishingException, AssetLockException, EJBException;


  /**
   * Test to determine if project is up to date with segment
   * repository.
   *
   * @return true if the project is up to date with the segment
   */
  public boolean isAssetsUpToDate ()
    throws VersionException, EJBException;


  /**
   * Getter method for assetsUpToDate.
   *
   * @return true if the project is up to date with the segment
   */
  public boolean getAssetsUpToDate ()
    throws VersionException, EJBException;


  /**
   * Perform the "complete" transition on the workflow for this
   * project.
   *
   */
  public void complete (boolean pForce)
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;


  /**
   * Perform the "complete" transition on the workflow for this
   * project.
   *
   */
  public void complete ()
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;


  /**
   * Perform the "abandon" transition on the workflow for this
   * project.
   *
   */
  public void abandon ()
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;


  /**
   * Clone assets newly added to this project from source
   * project's vm workspace.
   *
   * @param pSourceRevision source project revision.
   */
  public void cloneAssets (Project pSourceRevision)
    throws RepositoryException, InvalidAssetException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException;


  /**
   * Add an item to the history collection.
   *
   * @param pAction an action name
   * @param pOutcome an outcome name
   * @param pComment a comment
   * @param pActors the actors that performed the action
   * @return a History instance
   */
  public History addHistory (String pAction, String pOutcome, String pComment, Collection pActors)
    throws CreateException, TransactionDemarcationException, EJBException;


  /**
   * Run the delete action on the workflow associated with this
   * project.
   *
   * @param pComment a message
   */
  public void delete (String pComment)
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException;


  /**
   * Run the delete action of the workflow for this project.
   *
   * @param pRollbackType the rollback type
   * @param pComment a message
   */
  public void delete (int pRollbackType, String pComment)
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException;


  /**
   * Add assets to project from its associated segment repository.
   *
   * @param pAssetIds array of id properties of repository items to
	 acquire from the segment repository.
   */
  public void addAsset (String[] pAssetIds)
    throws InvalidAssetException, RepositoryException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException;


  /**
   * Test to see if the specified asset has been checked out
   * into the workspace.
   *
   * @param pAssetId URI of the asset
   * @return true if asset is available in workspace
   */
  public boolean assetInProject (VersionManagerURI pAssetId)
    throws InvalidAssetException, EJBException;




  /**
   * Remove the specified asset from the project, abandoning all
   * changes.
   *
   * @param pAssetId URI of the asset in project.
   * @param pComment a message
   */
  public void revertAsset (VersionManagerURI pAssetId, String pComment)
    throws InvalidAssetException, VersionException, TransactionDemarcationException, RepositoryException, EJBException;


  /**
   * Remove the specified assets from the project, abandoning
   * all changes.
   *
   * @param pRepositoryIds array of asset repository ids to
	 discard from the workspace.
   */
  public void discardAsset (String[] pRepositoryIds)
    throws InvalidAssetException, PublishingException, VersionException, TransactionDemarcationException, EJBException;


  /**
   * Update the deployment statuses for a particular deployed
   * project target.
   *
   * @param pTarget
   * @param pStatus
   */
  public void updateDeploymentStatuses (String pTarget, Integer pStatus)
    throws EJBException;


  /**
   * Update the deployment snapshot for a particular deployed
   * project target.
   *
   * @param pTarget
   * @param pSnapshot
   */
  public void updateDeploymentSnapshots (String pTarget, String pSnapshot)
    throws EJBException;


  /**
   * Update the deployment times for a particular deployed project
   * target.
   *
   * @param pTarget
   * @param pTime
   */
  public void updateDeploymentTimes (String pTarget, Timestamp pTime)
    throws EJBException;


  /**
   * Update the deployment ids for a particular deployed project
   * target.
   *
   * @param pTarget
   * @param pId
   */
  public void updateDeploymentIds (String pTarget, String pId)
    throws EJBException;



  /**
   * Find the workspace associated with this Project.
   *
   */
  public Workspace resolveWorkspace ()
    throws PublishingException, VersionException, EJBException;


  /**
   * Approve project from a particular deployment target.
   *
   * @param pDeploymentTarget Target specific to the given
	 deployment.
   */
  public void approveDeployment (Target pDeploymentTarget)
    throws PublishingException, VersionException, AssetLockException, EJBException;




  /**
   * Approve a project for all targets
   *
   */
  public void approveDeployment ()
    throws PublishingException, VersionException, AssetLockException, EJBException;


  /**
   * Renounce approval of project from a particular deployment
   * target.
   *
   * @param pDeploymentTarget Target specific to the given
	 deployment.
   * @param pRenounceMessage a reason for the renouncing of approval
   */
  public void renounce (Target pDeploymentTarget, String pRenounceMessage)
    throws PublishingException, EJBException, JMSException;


  /**
   * Renounce approval for all targets.
   *
   * @param pRenounceMessage a reason for the renouncing of approval
   */
  public void renounce (String pRenounceMessage)
    throws PublishingException, EJBException, JMSException;


  /**
   * Acquire locks on all assets in project.
   *
   */
  public void acquireAssetLocks ()
    throws PublishingException, VersionException, AssetLockException, EJBException;


  /**
   * Release locks on all assets in project.
   *
   */
  public void releaseAssetLocks ()
    throws PublishingException, VersionException, EJBException;


  /**
   * Revoke approval of project for a particular deployment target.
   *
   * @param pDeploymentTarget target to revoke.
   */
  public void revokeDeploymentApproval (Target pDeploymentTarget)
    throws PublishingException, JMSException, TransactionDemarcationException, EJBException;


  /**
   * Reopen project, removing all deployment details.
   *
   */
  public void reopen ()
    throws PublishingException, VersionException, EJBException;


  /**
   * Rollback a specific deployment, using a deployment snapshot
   * name and a target
   *
   * @param pTarget Target specific to the given
	 deployment.
   * @param pSnapshot name of the snapshot in which to run the revert
   * @param pDate the time to which files should be reverted
   */
  public void revertDeployment (Target pTarget, String pSnapshot, Calendar pDate)
    throws PublishingException, VersionException, DeploymentException, EJBException;


  /**
   * Reverts all deployments of the project to a prior deployment
   * state.
   *
   * @param pDeploymentType the deployment type
   * @param pDate the time to which files should be reverted
   */
  public void revertDeployments (String pDeploymentType, Calendar pDate)
    throws PublishingException, VersionException, DeploymentException, EJBException;


  /**
   * Find all projects that prevent the deletion of the specified project.
   *
   * @param pVersions a collection of asset versions mapped to repository ids
   * @return collection of project ids that prevent the project
	 from being deleted
   */
  public Collection findCrossProjectDeleteDependencies (Collection pVersions)
    throws VersionException, TransactionDemarcationException, EJBException;


}
