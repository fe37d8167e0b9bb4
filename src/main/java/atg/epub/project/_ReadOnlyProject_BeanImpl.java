/*
 * Holds ReadOnlyProject data in plain fields rather than in a repository item, so writeInstance,
 * prepareInstanceForWrite and remove do nothing, and the instance always reports itself mutable.
 * The fields default to null and false, except mHasEditable, which starts true. isIdentical uses
 * reference equality, and getPrimaryKey delegates to RJSupport.cantCallGetPrimaryKeyOnBean.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _ReadOnlyProject_BeanImpl extends _ReadOnlyProject_Impl implements RJBeanObject
{
  private static final long serialVersionUID = 1L;

  Timestamp mCompletionDate;
  String mDisplayName;
  boolean mEditable;
  boolean mHasEditable = true;
  String mId;

  public Timestamp getCompletionDate() {
      return mCompletionDate;
  }

  public String getDisplayName() {
      return mDisplayName;
  }

  public boolean isEditable() {
      return mEditable;
  }

  public boolean getHasEditable() throws EJBException {
      return mHasEditable;
  }

  public String getId() {
      return mId;
  }

  public void writeInstance()
    throws EJBException
  {
  }

  public void prepareInstanceForWrite()
    throws EJBException
  {
  }

  public boolean _isMutable() { return true; }

  public EJBLocalHome getEJBLocalHome() { return EPubHomes.beanImpl.mReadOnlyProjectHome; }

  /**
   * Points to the repository-backed home of the same type, the counterpart of the bean home that
   * getEJBLocalHome returns.
   */
  public EJBLocalHome _getRepositoryHome() { return EPubHomes.reposImpl.mReadOnlyProjectHome; }

  public Object getPrimaryKey()
    throws EJBException
  {
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  public boolean isIdentical(EJBLocalObject obj)
  {
    return (obj == this);
  }

  public void remove()
      throws RemoveException
  {
  }
}
