package atg.epub.project.pv;

import atg.epub.project.ProcessTaskInfo;

import java.sql.Timestamp;

import javax.ejb.EJBException;

/**
 * Bean-level view of a process task info, with plain accessors plus the lifecycle hooks isRemoved,
 * copyTo, writeInstance and prepareInstanceForWrite. Every method except _isMutable declares
 * EJBException, which is unchecked, so callers are not forced to handle it. Priority and version
 * are returned as primitive int and so cannot carry null. Read getHasPriority or getHasVersion
 * before trusting getPriority or getVersion, because an absent value still comes back as some int.
 * Priority can be written through setPriority and setHasPriority, but version has only its getter
 * and getHasVersion. The owning process is held both as an object (getProcess) and as a name
 * (getProcessName), with separate setters and nothing here tying the two together. copyTo accepts
 * any ProcessTaskInfo, not only this bean type.
 */
public interface ProcessTaskInfo_PV extends ProcessTaskInfo {

  /**
   * Getter method for access control list.
   *
   */
  public String getAcl ()
    throws EJBException;


  /**
   * Setter method for access control list.
   *
   */
  public void setAcl (String pAcl)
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
   * Getter method for Date of last action performed on task info.
   *
   */
  public Timestamp getLastActionDate ()
    throws EJBException;


  /**
   * Setter method for Date of last action performed on task info.
   *
   */
  public void setLastActionDate (Timestamp pLastActionDate)
     throws EJBException;


  /**
   * Getter method for Name of last actor performing an action.
   *
   */
  public String getLastActorName ()
    throws EJBException;


  /**
   * Setter method for Name of last actor performing an action.
   *
   */
  public void setLastActorName (String pLastActorName)
     throws EJBException;


  /**
   * Getter method for Element ID of last outcome of a workflow
   * action.
   *
   */
  public String getLastOutcomeElementId ()
    throws EJBException;


  /**
   * Setter method for Element ID of last outcome of a workflow
   * action.
   *
   */
  public void setLastOutcomeElementId (String pLastOutcomeElementId)
     throws EJBException;


  /**
   * Getter method to retrieve the name of the actor that owns
   * the task.
   *
   */
  public String getOwnerName ()
    throws EJBException;


  /**
   * Setter method to set the name of the actor that owns the
   * task.
   *
   */
  public void setOwnerName (String pOwnerName)
     throws EJBException;


  /**
   * Getter method for Task priority.  This property is nullable.
   * A check must be made using the hasPriority method to determine
   * if the priority exists.
   *
   */
  public int getPriority ()
    throws EJBException;


  /**
   * Check if priority value exists.
   *
   * @return true if priority value exists on object.
   */
  public boolean getHasPriority ()
    throws EJBException;


  /**
   * Setter method for Task priority.  This property is nullable.
   *
   */
  public void setPriority (int pPriority)
     throws EJBException;


  /**
   * Set value as existent.
   *
   * @param pHasPriority boolean to indicate if priority value exists on object.
   */
  public void setHasPriority (boolean pHasPriority)
     throws EJBException;


  /**
   * Getter method for the process this task info belongs to.
   *
   */
  public atg.epub.project.Process getProcess ()
    throws EJBException;


  /**
   * Setter method for the process this task info belongs to.
   *
   */
  public void setProcess (atg.epub.project.Process pProcess)
     throws EJBException;


  /**
   * Getter method for process name.
   *
   */
  public String getProcessName ()
    throws EJBException;


  /**
   * Setter method for process name.
   *
   */
  public void setProcessName (String pProcessName)
     throws EJBException;


  /**
   * Getter method for segment name.
   *
   */
  public String getSegmentName ()
    throws EJBException;


  /**
   * Setter method for segment name.
   *
   */
  public void setSegmentName (String pSegmentName)
     throws EJBException;


  /**
   * Getter method for Property of ElementId of a task
   *
   */
  public String getTaskElementId ()
    throws EJBException;


  /**
   * Setter method for Property of ElementId of a task
   *
   */
  public void setTaskElementId (String pTaskElementId)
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
  public void copyTo (ProcessTaskInfo pTarget)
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


}
