/*
 * A narrower local EJB view of a project, with getters for completion date, display name, editable
 * flags, id and removal state, and no setters. Its _isMutable, write and copy members mirror
 * Project's, but copyTo accepts only a ReadOnlyProject.
 */
package atg.epub.project;

import java.sql.Timestamp;

import javax.ejb.EJBException;

public interface ReadOnlyProject
  extends javax.ejb.EJBLocalObject
{
  public Timestamp getCompletionDate()
    throws EJBException;

  public String getDisplayName()
    throws EJBException;

  public boolean isEditable()
    throws EJBException;
  
  public boolean getHasEditable()
    throws EJBException;

  public String getId()
    throws EJBException;

  public boolean isRemoved()
    throws EJBException;
  
  boolean _isMutable();

  void prepareInstanceForWrite()
    throws EJBException;

  void writeInstance()
    throws EJBException;

  void copyTo(ReadOnlyProject pDst)
    throws EJBException;
}
