/*
 * Declares a table mapping's id and type, both readable and writable, plus its version, removal
 * state, copying into another mapping, and the prepare and write calls. Every member except
 * _isMutable may throw EJBException, which is unchecked, so callers such as the topology wrappers
 * catch it explicitly.
 */
package atg.epub.project.pv;

import atg.epub.project.TableMapping;
import atg.epub.project.TableMappingType;


import javax.ejb.EJBException;

/**
 * Property view of TableMapping: redeclares its members.
 */
public interface TableMapping_PV
  extends TableMapping
{
  public String getId()
    throws EJBException;

  public void setId(String pId)
    throws EJBException;

  public TableMappingType getType()
    throws EJBException;

  public void setType(TableMappingType pType)
    throws EJBException;

  public int getVersion()
    throws EJBException;

  public boolean getHasVersion()
    throws EJBException;

  public boolean isRemoved()
    throws EJBException;

  public void copyTo(TableMapping pDst)
    throws EJBException;

  public void writeInstance()
    throws EJBException;

  public void prepareInstanceForWrite()
    throws EJBException;

  public boolean _isMutable();

}
