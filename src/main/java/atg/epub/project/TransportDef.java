/*
 * Local EJB component view of a deployment transport definition: paired getters and setters for
 * id, JNDI name, RMI URI and transport type, a read-only version, and general methods to copy
 * state into another TransportDef, test removal and mutability, and prepare or write the instance.
 * Every method except _isMutable declares the unchecked EJBException.
 */
package atg.epub.project;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

public  interface TransportDef
extends EJBLocalObject
{
  //-------------------------------------
  // Property: Id
  //-------------------------------------

  public  String  getId()
  throws EJBException;

  public  void  setId(String pValue)
  throws EJBException;


  //-------------------------------------
  // Property: JndiName
  //-------------------------------------

  public  String  getJndiName()
  throws EJBException;

  public  void  setJndiName(String pValue)
  throws EJBException;


  //-------------------------------------
  // Property: RmiURI
  //-------------------------------------

  public  String  getRmiURI()
  throws EJBException;

  public  void  setRmiURI(String pValue)
  throws EJBException;


  //-------------------------------------
  // Property: TransportType
  //-------------------------------------

  public  TransportDefEnumTransportType  getTransportType()
  throws EJBException;

  /**
   * Takes one of the TransportDefEnumTransportType instances, whose getRMI and getJNDI accessors
   * return null until that class's initialize() has run.
   */
  public  void  setTransportType(TransportDefEnumTransportType pValue)
  throws EJBException;


  //-------------------------------------
  // Property: Version
  //-------------------------------------

  public  int  getVersion()
  throws EJBException;

  /**
   * Version is read-only here: there is no setVersion, consistent with IsWritable FALSE for
   * version in TransportDefBeanInfo.
   */
  public  boolean  getHasVersion()
  throws EJBException;


  //-------------------------------------
  // General methods
  //-------------------------------------
  public  boolean  isRemoved()
  throws EJBException;


  //-------------------------------------
  // General methods
  //-------------------------------------
  public  void  copyTo(TransportDef pTarget)
  throws EJBException;

  public  void  writeInstance()
  throws EJBException;

  public  void  prepareInstanceForWrite()
  throws EJBException;

  public  boolean _isMutable();
}
