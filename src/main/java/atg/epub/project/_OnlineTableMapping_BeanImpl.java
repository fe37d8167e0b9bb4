package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

/**
 * <p>
 * Bean implementation of OnlineTableMapping items. Property values are held
 * in plain fields.
 * </p>
 * 
 * @see OnlineTableMapping
 */
public class _OnlineTableMapping_BeanImpl extends _OnlineTableMapping_Impl
    implements RJBeanObject
{
  //--------------------------------------------------------------------
  //
  // Serialization
  //
  //--------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  //--------------------------------------------------------------------
  // Internal Fields
  //--------------------------------------------------------------------

  // Id
  String mId;
  // Prefix
  String mPrefix;
  // Suffix
  String mSuffix;
  // Type
  TableMappingType mType;
  // Version
  int mVersion;

  //--------------------------------------------------------------------
  //
  // Property methods
  //
  //--------------------------------------------------------------------

  //----------------------------------
  // id
  //----------------------------------

  /**
   * Get the property value.
   * 
   * @return id
   */
  public String getId()
  {
    // Returns the field as stored: null until setId is called, since this bean never loads from a
    // repository.
    return mId;
  }

  /**
   * Set the property value.
   * 
   * @param pId
   *          id
   */
  public void setId(final String pId)
  {
    mId = pId;
  }

  //----------------------------------
  // prefix
  //----------------------------------

  /**
   * Get the property value.
   * 
   * @return prefix
   */
  public String getPrefix()
  {
    return mPrefix;
  }

  /**
   * Set the property value.
   * 
   * @param pPrefix
   *          prefix
   */
  public void setPrefix(final String pPrefix)
  {
    mPrefix = pPrefix;
  }

  //----------------------------------
  // suffix
  //----------------------------------

  /**
   * Get the property value.
   * 
   * @return suffix
   */
  public String getSuffix()
  {
    return mSuffix;
  }

  /**
   * Set the property value.
   * 
   * @param pSuffix
   *          suffix
   */
  public void setSuffix(final String pSuffix)
  {
    mSuffix = pSuffix;
  }

  //----------------------------------
  // type
  //----------------------------------

  /**
   * Get the property value.
   * 
   * @return type
   */
  public TableMappingType getType()
  {
    return mType;
  }

  /**
   * Set the property value.
   * 
   * @param pType
   *          type
   */
  public void setType(final TableMappingType pType)
  {
    mType = pType;
  }

  //----------------------------------
  // version
  //----------------------------------

  boolean mHasVersion = true;

  /**
   * Get the property value.
   * 
   * @return version
   */
  public int getVersion()
  {
    return mVersion;
  }

  /**
   * Returns the flag, which starts true and is not changed in this class. A bean therefore reports
   * a version even while mVersion still holds its default of 0. The repository wrapper answers
   * this by checking for a stored value instead.
   */
  public boolean getHasVersion() throws EJBException
  {
    return mHasVersion;
  }

  /**
   * Values live only in this object's fields, so there is nothing to write and the call has no
   * effect.
   */
  public void writeInstance() throws EJBException
  {
  }

  /**
   * No-op: fields are always writable, so there is no mutable copy to prepare.
   */
  public void prepareInstanceForWrite() throws EJBException
  {
  }

  /**
   * Always true, matching the empty prepare step; the repository wrapper answers true only once it
   * holds a mutable item.
   */
  public boolean _isMutable()
  {
    return true;
  }

  //--------------------------------------------------------------------
  //
  // RJBeanObject
  //
  //--------------------------------------------------------------------

  /**
   * Return the <code>EJBLocalObject</code>'s local home interface.
   * 
   * @return <code>EJBLocalHome</code>
   */
  public javax.ejb.EJBLocalHome getEJBLocalHome()
  {
    // The bean home; its counterpart from the repository-backed homes is returned by
    // _getRepositoryHome.
    return EPubHomes.beanImpl.mOnlineTableMappingHome;
  }

  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mOnlineTableMappingHome;
  }

  /**
   * EJB's method. See <code>EJBLocalObject</code>.
   */
  public Object getPrimaryKey() throws javax.ejb.EJBException
  {
    // A bean has no repository id of its own. The result comes from RJSupport, not from mId.
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  /**
   * EJB's method. See <code>EJBLocalObject</code>.
   */
  public boolean isIdentical(javax.ejb.EJBLocalObject obj)
  {
    // It's true only if it's the same instance.
    return obj == this;
  }

  /**
   * Nothing is stored anywhere, so removal has no effect.
   */
  public void remove() throws javax.ejb.RemoveException
  {
  }

}
