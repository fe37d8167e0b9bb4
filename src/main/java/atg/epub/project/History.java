/*
 * Local EJB interface for a history record of an action, with accessors for the action, its
 * parameters and type, a description, an id, a profile item and a timestamp. Besides the accessors
 * it exposes removal state, copying into another History, and the write-preparation and write
 * steps.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

/**
 * Local interface for History beans, recording a performed action.
 */
public interface History
  extends javax.ejb.EJBLocalObject
{
  public String getAction()
    throws javax.ejb.EJBException;

  public void setAction( String pAction )
    throws javax.ejb.EJBException;

  public java.util.List getActionParams()
    throws javax.ejb.EJBException;

  public void setActionParams( java.util.List pActionParams )
    throws javax.ejb.EJBException;

  public String getActionType()
    throws javax.ejb.EJBException;

  public void setActionType( String pActionType )
    throws javax.ejb.EJBException;

  public String getDescription()
    throws javax.ejb.EJBException;

  public void setDescription( String pDescription )
    throws javax.ejb.EJBException;

  public String getId()
    throws javax.ejb.EJBException;

  public void setId( String pId )
    throws javax.ejb.EJBException;

  public RepositoryItem getProfile()
    throws javax.ejb.EJBException;

  public void setProfile( RepositoryItem pProfile )
    throws javax.ejb.EJBException;

  /**
   * The timestamp is a java.sql.Timestamp, unlike the java.util.Date arguments taken by
   * DeploymentLogHome.
   */
  public java.sql.Timestamp getTimestamp()
    throws javax.ejb.EJBException;

  public void setTimestamp( java.sql.Timestamp pTimestamp )
    throws javax.ejb.EJBException;

  public boolean isRemoved()
    throws javax.ejb.EJBException;

  public void copyTo( History pHistory )
    throws javax.ejb.EJBException;

  public void writeInstance()
    throws javax.ejb.EJBException;

  public void prepareInstanceForWrite()
    throws javax.ejb.EJBException;

  /**
   * This is the only method here that declares no EJBException.
   */
  public boolean _isMutable();

}
