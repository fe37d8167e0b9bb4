/*
 * Local EJB view of a table mapping: a string id and a TableMappingType with getter/setter pairs,
 * a read-only version, and calls to copy into another mapping and to prepare and write the
 * instance.
 */
package atg.epub.project;

public
interface TableMapping extends javax.ejb.EJBLocalObject {
  public String getId()
    throws javax.ejb.EJBException;

  public void setId(String pValue)
    throws javax.ejb.EJBException;

  public TableMappingType getType()
    throws javax.ejb.EJBException;

  public void setType(TableMappingType pValue)
    throws javax.ejb.EJBException;

  public int getVersion()
    throws javax.ejb.EJBException;

  public boolean getHasVersion()
    throws javax.ejb.EJBException;

  public boolean isRemoved()
    throws javax.ejb.EJBException;

  public void copyTo(TableMapping pTgt)
    throws javax.ejb.EJBException;

  public void writeInstance()
    throws javax.ejb.EJBException;

  public void prepareInstanceForWrite()
    throws javax.ejb.EJBException;

  /**
   * Unlike every other method here, declares no EJBException.
   */
  public boolean _isMutable();
}
