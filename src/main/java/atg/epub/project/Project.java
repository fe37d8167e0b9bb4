/*
 * Declares the local EJB interface for a publishing project, which is what ProjectHome's create
 * and finder methods return. Most members are bean properties: several booleans that each carry a
 * separate has-flag, plus five per-target deployment maps. The rest are operations that move a
 * project through checkin, completion, abandonment, reopening and deletion, and that manage its
 * assets, locks and deployments. The checked exceptions each operation declares show which
 * services it reaches: versioning, locking, transactions, workflow, JMS messaging and deployment.
 */
package atg.epub.project;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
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

public interface Project
  extends javax.ejb.EJBLocalObject
{
  /**
   * Returned as a raw Set, so this interface does not fix the element type and callers must cast.
   */
  public Set getAssets()
    throws EJBException;

  public boolean isCheckedIn()
    throws EJBException;

  /**
   * Each of checkedIn, editable and locked has an is-getter and a matching has-getter, and each of
   * the two has its own setter, so the has-flag can be written independently of the value.
   */
  public boolean getHasCheckedIn()
    throws EJBException;

  public void setCheckedIn(boolean pCheckedIn)
    throws EJBException;

  public void setHasCheckedIn(boolean pHasCheckedIn)
    throws EJBException;

  public Set getCheckedInAssets()
    throws EJBException;

  public Timestamp getCheckinDate()
    throws EJBException;

  public void setCheckinDate(Timestamp pCheckinDate)
    throws EJBException;

  public Timestamp getCompletionDate()
    throws EJBException;

  public void setCompletionDate(Timestamp pCompletionDate)
    throws EJBException;

  public Timestamp getCreationDate()
    throws EJBException;

  public void setCreationDate(Timestamp pCreationDate)
    throws EJBException;

  public RepositoryItem getCreator()
    throws EJBException;

  public void setCreator(RepositoryItem pCreator)
    throws EJBException;

  /**
   * The five deployment maps are raw Maps. Each updateDeployment method further down takes a
   * target name plus one value, typed Integer, String, Timestamp and String; these line up with
   * statuses, snapshots, times and ids. Approval times have no such per-target update method.
   */
  public Map getDeploymentApprovalTimes()
    throws EJBException;

  public void setDeploymentApprovalTimes(Map pDeploymentApprovalTimes)
    throws EJBException;

  public Map getDeploymentIds()
    throws EJBException;

  public void setDeploymentIds(Map pDeploymentIds)
    throws EJBException;

  public Map getDeploymentSnapshots()
    throws EJBException;

  public void setDeploymentSnapshots(Map pDeploymentSnapshots)
    throws EJBException;

  public Map getDeploymentStatuses()
    throws EJBException;

  public void setDeploymentStatuses(Map pDeploymentStatuses)
    throws EJBException;

  public Map getDeploymentTimes()
    throws EJBException;

  public void setDeploymentTimes(Map pDeploymentTimes)
    throws EJBException;

  public String getDescription()
    throws EJBException;

  public void setDescription(String pDescription)
    throws EJBException;

  public String getDisplayName()
    throws EJBException;

  public void setDisplayName(String pDisplayName)
    throws EJBException;

  public boolean isEditable()
    throws EJBException;

  public boolean getHasEditable()
    throws EJBException;

  public void setEditable(boolean pEditable)
    throws EJBException;

  public void setHasEditable(boolean pHasEditable)
    throws EJBException;

  /**
   * History is a raw List. addHistory below creates a History entry from an action, a type, a
   * message and recipients, and ProjectConstants supplies the standard action and type strings.
   */
  public List getHistory()
    throws EJBException;

  public void setHistory(List pHistory)
    throws EJBException;

  public String getId()
    throws EJBException;

  public void setId(String pId)
    throws EJBException;

  public boolean isLocked()
    throws EJBException;

  public boolean getHasLocked()
    throws EJBException;

  public void setLocked(boolean pLocked)
    throws EJBException;

  public void setHasLocked(boolean pHasLocked)
    throws EJBException;

  /**
   * Status is a ProjectEnumStatus here, whereas ProjectHome's status finders take the status as a
   * plain String.
   */
  public ProjectEnumStatus getStatus()
    throws EJBException;

  public void setStatus(ProjectEnumStatus pStatus)
    throws EJBException;

  public String getStatusDetail()
    throws EJBException;

  public void setStatusDetail(String pStatusDetail)
    throws EJBException;

  /**
   * Version has getters only; no setter is declared for it, unlike the other scalar properties.
   */
  public int getVersion()
    throws EJBException;

  public boolean getHasVersion()
    throws EJBException;

  /**
   * The workflow is exposed as a repository item but is set only through its String id.
   */
  public RepositoryItem getWorkflow()
    throws EJBException;

  public String getWorkflowId()
    throws EJBException;

  public void setWorkflowId(String pWorkflowId)
    throws EJBException;

  /**
   * getWorkspace yields a name string; resolveWorkspace further down returns the Workspace object
   * itself and can throw VersionException.
   */
  public String getWorkspace()
    throws EJBException;

  public void setWorkspace(String pWorkspace)
    throws EJBException;

  public boolean isRemoved()
    throws EJBException;

  /**
   * These four are declared without public, yet interface methods are implicitly public, so any
   * client can call them.
   */
  boolean _isMutable();

  void prepareInstanceForWrite()
    throws EJBException;

  void writeInstance()
    throws EJBException;

  void copyTo(Project pDst)
    throws EJBException;

  /**
   * Checkin takes a workflow task name and a form name. Besides transaction and publishing errors,
   * it declares lock-manager, version-conflict and asset-lock failures.
   */
  public void checkin(String pTaskName, String pFormName)
    throws LockManagerException, VersionException, VersionConflictException, TransactionDemarcationException, PublishingException, AssetLockException, EJBException;

  /**
   * There are two spellings of the up-to-date check, and unlike the plain property getters both
   * declare VersionException.
   */
  public boolean isAssetsUpToDate()
    throws VersionException, EJBException;

  public boolean getAssetsUpToDate()
    throws VersionException, EJBException;

  public void complete()
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;

  /**
   * The boolean overload lets the caller say the completion comes from a combined
   * checkin-and-deploy; the no-argument form declares the same exceptions.
   */
  public void complete(boolean pIsCheckinAndDeploy)
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;

  public void abandon()
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;

  public void cloneAssets(Project pSourceProject)
    throws RepositoryException, InvalidAssetException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException;

  public History addHistory(String pAction, String pType, String pMessage, Collection pRecipients)
    throws CreateException, TransactionDemarcationException, EJBException;

  /**
   * There are two delete forms: one takes a name string, the other an int lock type and a comment.
   * Both declare the same exceptions, including DeploymentException.
   */
  public void delete(String pName)
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException;

  public void delete(int pLockType, String pComment)
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException;

  /**
   * Assets are added as an array of URI strings, whereas assetInProject and revertAsset take
   * VersionManagerURI objects.
   */
  public void addAsset(String[] pUris)
    throws InvalidAssetException, RepositoryException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException;

  public boolean assetInProject(VersionManagerURI pUri)
    throws InvalidAssetException, EJBException;

  public void revertAsset(VersionManagerURI pUri, String pVersion)
    throws InvalidAssetException, VersionException, TransactionDemarcationException, RepositoryException, EJBException;

  /**
   * discardAsset also takes a string array, but it does not declare the LockManagerException or
   * RepositoryException that addAsset does.
   */
  public void discardAsset(String[] uris)
    throws InvalidAssetException, PublishingException, VersionException, TransactionDemarcationException, EJBException;

  public void updateDeploymentStatuses(String pTarget, Integer pStatus)
    throws EJBException;

  public void updateDeploymentSnapshots(String pTarget, String pSnapshot)
    throws EJBException;

  public void updateDeploymentTimes(String pTarget, Timestamp pTime)
    throws EJBException;

  public void updateDeploymentIds(String pTarget, String pDeploymentId)
    throws EJBException;

  public Workspace resolveWorkspace()
    throws PublishingException, VersionException, EJBException;

  /**
   * Deployment approval can name a Target or take no argument. Like acquireAssetLocks it can raise
   * AssetLockException, whereas releaseAssetLocks cannot.
   */
  public void approveDeployment(Target pTarget)
    throws PublishingException, VersionException, AssetLockException, EJBException;

  public void approveDeployment()
    throws PublishingException, VersionException, AssetLockException, EJBException;

  public void renounce(Target pTarget, String pComment)
    throws PublishingException, EJBException, JMSException;

  public void renounce(String pComment)
    throws PublishingException, EJBException, JMSException;

  public void acquireAssetLocks()
    throws PublishingException, VersionException, AssetLockException, EJBException;

  public void releaseAssetLocks()
    throws PublishingException, VersionException, EJBException;

  public void revokeDeploymentApproval(Target pTarget)
    throws PublishingException, JMSException, TransactionDemarcationException, EJBException;

  public void reopen()
    throws PublishingException, VersionException, EJBException;

  /**
   * The singular form takes a Target object and a message, the plural one a target name string;
   * both take a Calendar.
   */
  public void revertDeployment(Target pTarget, String pMessage, Calendar pCalendar)
    throws PublishingException, VersionException, DeploymentException, EJBException;

  public void revertDeployments(String pTarget, Calendar pCalendar)
    throws PublishingException, VersionException, DeploymentException, EJBException;

  Collection findCrossProjectDeleteDependencies(Collection pAssets)
    throws VersionException, TransactionDemarcationException, EJBException;
}
