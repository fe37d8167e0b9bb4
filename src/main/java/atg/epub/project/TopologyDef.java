package atg.epub.project;

import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

/**
 * There is a getVersion but no setVersion, so version is read-only through this interface. The
 * primitive boolean from isPrimary cannot show that primary is unset, so getHasPrimary and
 * setHasPrimary carry that separately, and getHasVersion does the same for version. getTargets and
 * setTargets use a raw List, so the element type is not checked at compile time.
 */
public interface TopologyDef extends EJBLocalObject {

  /**
   * Returns the ID of the TopologyDef.
   *
   * @return Id of the TopologyDef.
   */
  public String getId () throws EJBException;

  /**
   * Sets the ID of the TopologyDef.
   *
   * @param pId Bean property to be set.
   */
  public void setId (String pId) throws EJBException;

 /**
   * Returns whether this topology is primary topology or not
   *
   * @return boolean.
   */
  public boolean isPrimary () throws EJBException;

  /**
   * Returns whether the primary property has a value.
   *
   * @return boolean
   */
  public boolean getHasPrimary () throws EJBException;

  /**
   * Sets whether this topology is the primary topology.
   *
   * @param pPrimary Bean property to be set.
   */
  public void setPrimary (boolean pPrimary) throws EJBException;

  /**
   * Sets whether the primary property has a value.
   *
   * @param pHasPrimary Bean property to be set.
   */
  public void setHasPrimary (boolean pHasPrimary) throws EJBException;

  /**
   * Retrieves all the TargetDef for this Topology.
   *
   * @return List of TargetDef for this topology.
   */
  public List getTargets () throws EJBException;

  /**
   * Sets the TargetDefs for this Topology.
   *
   * @param pTargets List of TargetDef for this topology.
   */
  public void setTargets (List pTargets) throws EJBException;

  /**
   * Returns the current version of this TopologyDef.
   *
   * @return int
   */
  public int getVersion () throws EJBException;

  /**
   * Returns whether the version property has a value.
   *
   * @return boolean
   */
  public boolean getHasVersion () throws EJBException;

  /**
   * Checks whether the bean has been removed from the database.
   *
   * @return boolean
   */
  public boolean isRemoved () throws EJBException;

  /**
   * Copies state from this instance to another instance.
   *
   * @param pOther Other TopologyDef instance.
   */
  public void copyTo (TopologyDef pOther) throws EJBException;

  /**
   * Attempts to write non-persistent state back to the database.
   */
  public void writeInstance () throws EJBException;

  /**
   * This method is used to turn an immutable TopologyDef instance into an  writeable instance.
   */
  public void prepareInstanceForWrite () throws EJBException;

  /**
   * This method indicates whether this TopologyDef instance is mutable.
   *
   * @return boolean
   */
  public boolean _isMutable ();
}
