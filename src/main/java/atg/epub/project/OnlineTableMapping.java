/*
 * Declares the local EJB view of a table mapping: id, prefix and suffix accessors, a removal flag,
 * copying into another mapping, and write hooks, with every method declared here except _isMutable
 * able to throw EJBException.
 */
package atg.epub.project;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

public interface OnlineTableMapping extends EJBLocalObject, TableMapping {
  public String getId() throws EJBException;
  public void setId(String id) throws EJBException;
  public String getPrefix() throws EJBException;
  public void setPrefix(String prefix) throws EJBException;
  public String getSuffix() throws EJBException;
  public void setSuffix(String suffix) throws EJBException;

  public boolean isRemoved() throws EJBException;
  
  public void copyTo(OnlineTableMapping dstMapping) throws EJBException;
  
  void writeInstance() throws EJBException;

  void prepareInstanceForWrite() throws EJBException;
  
  boolean _isMutable();
  
}
