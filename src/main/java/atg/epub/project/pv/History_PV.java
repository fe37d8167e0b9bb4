/*
 * Extends History with accessors for one recorded action: its name, type, parameter list,
 * description, id, acting profile and timestamp, plus removal, copy and write operations. All
 * methods except _isMutable declare EJBException.
 */
package atg.epub.project.pv;

import atg.epub.project.History;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;

public interface History_PV
  extends History
{
  public String getAction()
    throws EJBException;


  public void setAction(String pAction)
    throws EJBException;


  /**
   * Action parameters are an untyped List, so this interface fixes no element type.
   */
  public List getActionParams()
    throws EJBException;


  public void setActionParams(List pActionParams)
    throws EJBException;


  public String getActionType()
    throws EJBException;


  public void setActionType(String pActionType)
    throws EJBException;


  public String getDescription()
    throws EJBException;


  public void setDescription(String pDescription)
    throws EJBException;


  public String getId()
    throws EJBException;


  public void setId(String pId)
    throws EJBException;


  /**
   * The profile is a plain RepositoryItem rather than a type from this package.
   */
  public RepositoryItem getProfile()
    throws EJBException;


  public void setProfile(RepositoryItem pProfile)
    throws EJBException;


  public Timestamp getTimestamp()
    throws EJBException;


  public void setTimestamp(Timestamp pTimestamp)
    throws EJBException;


  public boolean isRemoved()
    throws EJBException;

  public void copyTo( History pDst )
    throws EJBException;


  public void writeInstance()
    throws EJBException;


  public void prepareInstanceForWrite()
    throws EJBException;


  public boolean _isMutable();


}
