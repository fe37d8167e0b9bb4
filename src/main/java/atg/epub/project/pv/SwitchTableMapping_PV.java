package atg.epub.project.pv;

import atg.epub.project.SwitchTableMapping;

import javax.ejb.EJBException;

/**
 * Bean-level view of a switch table mapping that extends both SwitchTableMapping and
 * TableMapping_PV. It holds two parallel sets of datasource name, prefix and suffix, named First
 * and Second, each with its own getter and setter. Setting one set never changes the other through
 * these methods. Unlike the other beans here, this interface declares no version or getHas...
 * properties. copyTo takes a SwitchTableMapping target. As elsewhere, every method except
 * _isMutable declares the unchecked EJBException.
 */
public interface SwitchTableMapping_PV extends SwitchTableMapping, TableMapping_PV {

  /**
   * Getter method for First datasource name.
   *
   */
  public String getFirstDatasourceName ()
    throws EJBException;


  /**
   * Setter method for First datasource name.
   *
   */
  public void setFirstDatasourceName (String pFirstDatasourceName)
     throws EJBException;


  /**
   * Getter method for First prefix.
   *
   */
  public String getFirstPrefix ()
    throws EJBException;


  /**
   * Setter method for First prefix.
   *
   */
  public void setFirstPrefix (String pFirstPrefix)
     throws EJBException;


  /**
   * Getter method for First suffix.
   *
   */
  public String getFirstSuffix ()
    throws EJBException;


  /**
   * Setter method for First suffix.
   *
   */
  public void setFirstSuffix (String pFirstSuffix)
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
   * Getter method for 2nd datasource name.
   *
   */
  public String getSecondDatasourceName ()
    throws EJBException;


  /**
   * Setter method for 2nd datasource name.
   *
   */
  public void setSecondDatasourceName (String pSecondDatasourceName)
     throws EJBException;


  /**
   * Getter method for 2nd table prefix.
   *
   */
  public String getSecondPrefix ()
    throws EJBException;


  /**
   * Setter method for 2nd table prefix.
   *
   */
  public void setSecondPrefix (String pSecondPrefix)
     throws EJBException;


  /**
   * Getter method for 2nd table suffix.
   *
   */
  public String getSecondSuffix ()
    throws EJBException;


  /**
   * Setter method for 2nd table suffix.
   *
   */
  public void setSecondSuffix (String pSecondSuffix)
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
  public void copyTo (SwitchTableMapping pTarget)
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
