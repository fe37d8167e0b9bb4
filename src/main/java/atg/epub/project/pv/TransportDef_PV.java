/*
 * Declares a transport definition's properties: its id, a transport type, and a JNDI name and an
 * RMI URI as two separate strings, each with its own setter. It also declares version, removal
 * state, copying into another definition and the prepare and write calls, all but _isMutable
 * declaring EJBException.
 */
package atg.epub.project.pv;

import atg.epub.project.TransportDef;
import atg.epub.project.TransportDefEnumTransportType;


import javax.ejb.EJBException;

/**
 * Property view of TransportDef: redeclares its members.
 */
public interface TransportDef_PV
  extends TransportDef
{
  public String getId()
    throws EJBException;

  public void setId(String pId)
    throws EJBException;

  public String getJndiName()
    throws EJBException;

  public void setJndiName(String pJndiName)
    throws EJBException;

  public String getRmiURI()
    throws EJBException;

  public void setRmiURI(String pRmiURI)
    throws EJBException;

  /**
   * The type is an enumeration class of its own, separate from the two address strings.
   */
  public TransportDefEnumTransportType getTransportType()
    throws EJBException;

  public void setTransportType(TransportDefEnumTransportType pTransportType)
    throws EJBException;

  public int getVersion()
    throws EJBException;

  public boolean getHasVersion()
    throws EJBException;

  public boolean isRemoved()
    throws EJBException;

  public void copyTo(TransportDef pDst)
    throws EJBException;

  public void writeInstance()
    throws EJBException;

  public void prepareInstanceForWrite()
    throws EJBException;

  public boolean _isMutable();

}
