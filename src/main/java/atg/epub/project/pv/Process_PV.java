package atg.epub.project.pv;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.History;
import atg.epub.project.InvalidStateException;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.Project;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface Process_PV extends atg.epub.project.Process {

  /**
   * Getter method for activity.
   *
   */
  public String getActivity ()
    throws EJBException;


  /**
   * Setter method for activity.
   *
   */
  public void setActivity (String pActivity)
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
   * Getter method for history.
   *
   */
  public List getHistory ()
    throws EJBException;


  /**
   * Setter method for history.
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
   * Getter method for previous project ids.
   *
   */
  public List getPreviousProjectIds ()
    throws EJBException;


  /**
   * Setter method for previous project ids.
   *
   */
  public void setPreviousProjectIds (List pPreviousProjectIds)
     throws EJBException;


  /**
   * Getter method for project.
   *
   */
  public Project getProject ()
    throws EJBException;


  /**
   * Setter method for project.
   *
   */
  public void setProject (Project pProject)
     throws EJBException;


  /**
   * Getter method for site ID.
   *
   */
  public String getSiteId ()
    throws EJBException;


  /**
   * Setter method for site ID.
   *
   */
  public void setSiteId (String pSiteId)
     throws EJBException;


  /**
   * Getter method for status.
   *
   */
  public ProcessEnumStatus getStatus ()
    throws EJBException;


  /**
   * Setter method for status.
   *
   */
  public void setStatus (ProcessEnumStatus pStatus)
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
   * Getter method for task infos.
   *
   */
  public Set getTaskInfos ()
    throws EJBException;


  /**
   * Setter method for task infos.
   *
   */
  public void setTaskInfos (Set pTaskInfos)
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
   * Getter method for workflow instances.
   *
   */
  public Set getWorkflowInstances ()
    throws EJBException;


  /**
   * Setter method for workflow instances.
   *
   */
  public void setWorkflowInstances (Set pWorkflowInstances)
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
  public void copyTo (atg.epub.project.Process pTarget)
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
   * Perform the "complete" transition on the workflow for this process.
   *
   */
  public void complete ()
    throws TransactionDemarcationException, EJBException;


  /**
   * Perform the "delete" transition on the workflow.
   *
   */
  public void delete ()
    throws InvalidStateException, RemoveException, TransactionDemarcationException, EJBException;


  /**
   * Find the most recent project of this process.
   *
   */
  public Project getLastProject ()
    throws FinderException, EJBException;


  /**
   * Return the Process Data repository item.
   *
   */
  public RepositoryItem getProcessData ()
    throws EJBException;


  /**
   * Set the Process Data repository item.
   *
   */
  public void setProcessData (RepositoryItem pProcessData)
    throws EJBException;


}
