package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

/**
 * <p>
 * Wraps a repository item of the onlineTableMapping item descriptor.
 * </p>
 * 
 * @see OnlineTableMapping
 */
public class _OnlineTableMapping_ReposImpl extends _OnlineTableMapping_Impl
    implements RepositoryItemWrapper, RJRepositoryObject
{
  private static final long serialVersionUID = 1L;

  /**
   * Return true if the repository item has been newly created and not yet
   * written with <code>writeInstance</code>.
   */
  public boolean isNewlyCreated()
  {
    return mNewlyCreated;
  }

  //--------------------------------------------------------------------
  // Internal Fields
  //--------------------------------------------------------------------

  RepositoryItem mItem;

  MutableRepositoryItem mMutableItem;

  boolean mNewlyCreated;

  /**
   * A mutable item is taken over directly only for a newly created item that is already a
   * MutableRepositoryItem. In every other case mMutableItem stays null until the first
   * prepareInstanceForWrite.
   */
  _OnlineTableMapping_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;

    if (mNewlyCreated) {
      
      if (mItem instanceof MutableRepositoryItem) {
        mMutableItem = (MutableRepositoryItem) mItem;
      }
    }
  }

  /**
   * Another form of the constructor. The mutable item is prepared on the
   * first write.
   */
  _OnlineTableMapping_ReposImpl(RepositoryItem pItem)
  {
    mItem = pItem;
  }

  /**
   * Show the type of class and the current repository item that this instance
   * wraps.
   */
  public String toString()
  {
    return super.toString() + "[item=" + mItem + "]";
  }

  //--------------------------------------------------------------------
  //
  // RepositoryItemWrapper
  //
  //--------------------------------------------------------------------

  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }

  //----------------------------------
  // getPropertyValue, setPropertyValue
  //----------------------------------

  public Object getPropertyValue(String propertyName)
  {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  public void setPropertyValue(String propertyName, Object value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  //--------------------------------------------------------------------
  //
  // Property methods
  //
  //--------------------------------------------------------------------

  /**
   * Get the property value.
   * 
   * @return id
   */
  public String getId() throws EJBException
  {
    String result;
    // 'id' is an id property of the OnlineTableMapping item descriptor.
    result = (String)RJSupport.getPropertyValue(mItem, "id");
    return result;
  }

  /**
   * Set the property value.
   * 
   * @param pId
   *          id
   */
  public void setId(final String pId) throws EJBException
  {
    // Every setter prepares first, so mMutableItem exists before the value is written to it.
    prepareInstanceForWrite();

    final Object val = RJSupport.toObject(pId);
    RJSupport.setPropertyValue(mMutableItem, val, "id",
        "atg.epub.project.OnlineTableMapping");
  }

  /**
   * Get the property value.
   * 
   * @return prefix
   */
  public String getPrefix() throws EJBException
  {
    String result;
    result = (String)RJSupport.getPropertyValue(mItem, "prefix");
    return result;
  }

  /**
   * Set the property value.
   * 
   * @param pPrefix
   *          prefix
   */
  public void setPrefix(final String pPrefix) throws EJBException
  {
    prepareInstanceForWrite();

    final Object val = RJSupport.toObject(pPrefix);
    RJSupport.setPropertyValue(mMutableItem, val, "prefix",
        "atg.epub.project.OnlineTableMapping");
  }

  /**
   * Get the property value.
   * 
   * @return suffix
   */
  public String getSuffix() throws EJBException
  {
    String result;
    result = (String)RJSupport.getPropertyValue(mItem, "suffix");
    return result;
  }

  /**
   * Set the property value.
   * 
   * @param pSuffix
   *          suffix
   */
  public void setSuffix(final String pSuffix) throws EJBException
  {
    prepareInstanceForWrite();

    final Object val = RJSupport.toObject(pSuffix);
    RJSupport.setPropertyValue(mMutableItem, val, "suffix",
        "atg.epub.project.OnlineTableMapping");
  }

  /**
   * Get the property value.
   * 
   * @return type
   */
  public TableMappingType getType() throws EJBException
  {
    TableMappingType result;
    // The stored value is mapped back to its enumeration instance.
    result = (TableMappingType)
        RJSupport.getEnumerationByValue(
            RJSupport.getPropertyValue(mItem, "type"),
            TableMappingType.sInstanceByValue,
            "atg.epub.project.TableMappingType",
            "type",
            "atg.epub.project.OnlineTableMapping"
        );
    return result;
  }

  /**
   * Set the property value.
   * 
   * @param pType
   *          type
   */
  public void setType(final TableMappingType pType) throws EJBException
  {
    prepareInstanceForWrite();

    // The enumeration is stored by its mValue. A null type stores null, and getType maps the
    // stored value back through TableMappingType.sInstanceByValue.
    final Object val = RJSupport.toObject(
           pType == null ? null : pType.mValue);
    RJSupport.setPropertyValue(mMutableItem, val, "type",
        "atg.epub.project.OnlineTableMapping");
  }

  /**
   * Get the property value.
   * 
   * @return version
   */
  public int getVersion() throws EJBException
  {
    // The stored value is converted by RJSupport.toInteger. Use getHasVersion to tell an absent
    // value apart from a stored one.
    return
      RJSupport.toInteger(
        "atg.epub.project.OnlineTableMapping",
        "version",
        RJSupport.getPropertyValue(mItem, "version"));
  }

  public boolean getHasVersion() throws EJBException
  {
    // True only when the wrapped item holds a non-null version.
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }

  public boolean isRemoved() throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }

  public void writeInstance() throws EJBException
  {
    prepareInstanceForWrite();
    // The newly-created flag is passed so the first write can be treated as an insert. It is
    // cleared only after writeInstance returns, so a write that throws leaves it set for a retry.
    RJSupport.writeInstance(_OnlineTableMappingHome_ReposImpl.sRepository,
      mMutableItem, mNewlyCreated, "atg.epub.project.OnlineTableMapping");
    mNewlyCreated = false;
  }

  public void prepareInstanceForWrite() throws EJBException
  {
    // Preparation happens at most once. A mutable item obtained earlier, or handed over by the
    // constructor, is kept.
    if (mMutableItem == null) 
      mMutableItem = RJSupport.prepareInstanceForWrite(
                        _OnlineTableMappingHome_ReposImpl.sRepository,
                        mItem, mMutableItem, "atg.epub.project.OnlineTableMapping");
  }

  public boolean _isMutable()
  {
    return mMutableItem != null;
  }

  /**
   * Return the <code>EJBLocalObject</code>'s local home interface.
   * 
   * @return <code>EJBLocalHome</code>
   */
  public javax.ejb.EJBLocalHome getEJBLocalHome()
  {
    return EPubHomes.reposImpl.mOnlineTableMappingHome;
  }

  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mOnlineTableMappingHome;
  }
  
  /**
   * EJB's method. See <code>EJBLocalObject</code>.
   */
  public Object getPrimaryKey() 
  {
    // The key is the wrapped item's repository id, read directly rather than through the "id"
    // property.
    return mItem.getRepositoryId();
  }

  /**
   * EJB's method. See <code>EJBLocalObject</code>.
   */
  public boolean isIdentical(javax.ejb.EJBLocalObject obj)
  {
    // Identity is decided by RJSupport.isSameInstance, which can differ from equals. Wrappers of
    // any other class are never identical.
    if (obj instanceof _OnlineTableMapping_ReposImpl) {
      return RJSupport.isSameInstance(mItem, ((_OnlineTableMapping_ReposImpl) obj).mItem);
    } else {
      return false;
    }
  }

  /**
   * equals method.
   */
  public boolean equals(Object obj)
  {
    // Equality and hashCode both delegate to the wrapped item, keeping them consistent. Both
    // require mItem to be non-null.
    if (obj instanceof _OnlineTableMapping_ReposImpl) {
      return mItem.equals(((_OnlineTableMapping_ReposImpl) obj).mItem);
    } else {
      return false;
    }
  }

  /**
   * hashCode method.
   */
  public int hashCode() 
  {
    return mItem.hashCode();
  }

  /**
   * remove method
   */
  public void remove() throws EJBException
  {
    // Removal goes through the mutable item, so the item is prepared first.
    prepareInstanceForWrite();
    RJSupport.removeInstance(_OnlineTableMappingHome_ReposImpl.sRepository, mMutableItem,
                      "onlineTableMapping", "atg.epub.project.OnlineTableMapping");
  }

}
