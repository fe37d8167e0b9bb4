package atg.epub.project.pv;

import atg.epub.project.ReadOnlyProject;

import java.sql.Timestamp;

import javax.ejb.EJBException;

/**
 * Bean-level view of a read-only project, exposing getters only, with no property setters.
 * writeInstance and prepareInstanceForWrite are still declared. Editable is a primitive boolean,
 * so check getHasEditable before reading isEditable. copyTo accepts any ReadOnlyProject as target.
 * _isMutable is the only method here without a throws clause.
 */
public interface ReadOnlyProject_PV extends ReadOnlyProject {

  /**
   * Getter method for date/time that this object was completed.
   *
   */
  public Timestamp getCompletionDate ()
    throws EJBException;


  /**
   * Getter method for display name.
   *
   */
  public String getDisplayName ()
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
   * Getter method for item's ID.
   *
   */
  public String getId ()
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
  public void copyTo (ReadOnlyProject pTarget)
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
