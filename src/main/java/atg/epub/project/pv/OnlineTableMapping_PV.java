/*
 * Extends OnlineTableMapping with id, prefix and suffix accessors plus removal, copy and write
 * operations, and also inherits every member of TableMapping_PV.
 */
package atg.epub.project.pv;

import atg.epub.project.OnlineTableMapping;

import javax.ejb.EJBException;

/**
 * Because it extends two interfaces, an implementation must satisfy both OnlineTableMapping and
 * TableMapping_PV.
 */
public interface OnlineTableMapping_PV
  extends OnlineTableMapping, TableMapping_PV
{
  public String getId()
    throws EJBException;


  public void setId(String pId)
    throws EJBException;


  public String getPrefix()
    throws EJBException;


  public void setPrefix(String pPrefix)
    throws EJBException;


  public String getSuffix()
    throws EJBException;


  public void setSuffix(String pSuffix)
    throws EJBException;


  public boolean isRemoved()
    throws EJBException;

  public void copyTo( OnlineTableMapping pDst )
    throws EJBException;


  public void writeInstance()
    throws EJBException;


  public void prepareInstanceForWrite()
    throws EJBException;


  public boolean _isMutable();


}
