/*
 * Declares a topology's id, whether it is the primary topology, and its targets as an ordered
 * List, plus version, removal state, copying and the write calls. The primary flag comes with a
 * getHas/setHas pair beside its value. Every member except _isMutable declares EJBException.
 */
package atg.epub.project.pv;

import atg.epub.project.TopologyDef;

import java.util.List;

import javax.ejb.EJBException;

/**
 * Property view of TopologyDef: redeclares its members.
 */
public interface TopologyDef_PV
  extends TopologyDef
{
  public String getId()
    throws EJBException;

  public void setId(String pId)
    throws EJBException;

  public boolean isPrimary()
    throws EJBException;

  public boolean getHasPrimary()
    throws EJBException;

  public void setPrimary(boolean pPrimary)
    throws EJBException;

  public void setHasPrimary(boolean pHasPrimary)
    throws EJBException;

  public List getTargets()
    throws EJBException;

  public void setTargets(List pTargets)
    throws EJBException;

  public int getVersion()
    throws EJBException;

  public boolean getHasVersion()
    throws EJBException;

  public boolean isRemoved()
    throws EJBException;

  public void copyTo(TopologyDef pDst)
    throws EJBException;

  public void writeInstance()
    throws EJBException;

  public void prepareInstanceForWrite()
    throws EJBException;

  public boolean _isMutable();

}
