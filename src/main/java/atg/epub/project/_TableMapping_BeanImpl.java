package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 *
 * The bean-like entry wrapper for TableMapping objects.  Property values
 * are held in plain fields rather than in a repository item
 * (cf. _TableMapping_ReposImpl.java).
 *
 * This class provides the interface to the _TableMapping_Impl interface,
 * which describes the functionality implemented by the master-level interface
 * for TableMapping.
 */


public class _TableMapping_BeanImpl extends _TableMapping_Impl
implements RJBeanObject
{
private static final long serialVersionUID = 1L;
/**
 *
 * mId is the primary key for the instance.
 */

  String mId;

  public String getId ()
  {
    return mId;
  }

  public void setId (String value)
  {
      mId = value;
  }
  

  /**
   *
   * mType records the "type" of the table mapping
   */

  TableMappingType mType;

  public TableMappingType getType ()
  {
    return mType;
  }

  public void setType (TableMappingType value)
  {
      mType = value;
  }
  

  /**
   *
   * mVersion records the repository item version
   */


  int mVersion;

  public int getVersion ()
  {
    return mVersion;
  }

  /**
   * No setter exists for the version. mHasVersion stays true, and getVersion returns the int
   * default 0 unless package code assigns mVersion.
   */
  boolean mHasVersion = true;

  public boolean getHasVersion () throws EJBException
  {
      return mHasVersion;
  }


    public _TableMapping_BeanImpl()
    {
    }

    public void writeInstance () throws EJBException
    {
        // do nothing, we have no persistent information associated with this object
    }

    public void prepareInstanceForWrite () throws EJBException
    {
        // do nothing, we have no persistent information associated with this object
    }

    /**
     * Fields are plain, so the bean is always mutable and writes need no preparation.
     */
    public boolean _isMutable ()
    {
        return true;
    }

    public EJBLocalHome getEJBLocalHome ()
    {
        // The bean reports the bean home as its own, and the repository home is exposed separately
        // through _getRepositoryHome.
        return EPubHomes.beanImpl.mTableMappingHome;
    }

    public EJBLocalHome _getRepositoryHome ()
    {
        return EPubHomes.reposImpl.mTableMappingHome;
    }

    public Object getPrimaryKey ()
    throws EJBException
    {
        // No repository id backs a bean, so the primary key request is handed to
        // RJSupport.cantCallGetPrimaryKeyOnBean.
        return RJSupport.cantCallGetPrimaryKeyOnBean();
    }

    public boolean isIdentical(EJBLocalObject obj)
    {
        // Two beans are identical only when they are the same reference.
        return (obj == this);
    }

    public void remove () throws RemoveException
    {
    }

}
