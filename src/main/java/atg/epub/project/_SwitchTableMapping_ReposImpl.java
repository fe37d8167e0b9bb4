/*
 * Wraps a repository item so it can act as a SwitchTableMapping entity. Every getter reads a named
 * property from the wrapped item through RJSupport, converting it to a String, an int version or a
 * TableMappingType enumeration. Every setter first calls prepareInstanceForWrite, which obtains a
 * writable item once and caches it, and then writes to that writable item. writeInstance and
 * remove pass the writable item to the repository held in
 * _SwitchTableMappingHome_ReposImpl.sRepository. Equality, hashing and the primary key all come
 * from the wrapped item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import javax.ejb.EJBException;

public class _SwitchTableMapping_ReposImpl extends _SwitchTableMapping_Impl implements RepositoryItemWrapper, RJRepositoryObject
{
  private static final long serialVersionUID = 1L;

  /**
   * The item that every getter, equals, hashCode and getPrimaryKey read; a constructor sets it
   * once.
   */
  RepositoryItem mItem;
  /**
   * Writable view used by the setters, writeInstance and remove; null until
   * prepareInstanceForWrite fills it, unless the two-argument constructor receives a new item that
   * is already mutable.
   */
  MutableRepositoryItem mMutableItem;
  /**
   * Passed to RJSupport.writeInstance on every write and cleared after a write completes, so later
   * writes are not flagged as new.
   */
  boolean mNewlyCreated;

  public boolean isNewlyCreated ()
  {
    return mNewlyCreated;
  }

  _SwitchTableMapping_ReposImpl (RepositoryItem pItem, boolean pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // For a new item that is already mutable, the cast gives the setters a writable item at once;
    // otherwise mMutableItem stays null until the first write calls prepareInstanceForWrite.
    if (mNewlyCreated) {
      if (mItem instanceof MutableRepositoryItem) {
        mMutableItem = (MutableRepositoryItem) mItem;
      }
    }
  }

  /**
   * Leaves mNewlyCreated false and mMutableItem null, so the first write has to go through
   * prepareInstanceForWrite.
   */
  _SwitchTableMapping_ReposImpl (RepositoryItem pItem)
  {
    mItem = pItem;
  }

  public String toString ()
  {
    return super.toString() + "[item=" + mItem + "]";
  }

  public RepositoryItem _getRepositoryItem ()
  {
    return mItem;
  }

  /**
   * Generic read by property name, for properties that have no typed getter.
   */
  public Object getPropertyValue (String propertyName)
  {
    return RJSupport.getPropertyValue (mItem, propertyName);
  }

  public void setPropertyValue (String propertyName, Object value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    // Unlike the typed setters, this passes null where they pass the item type name.
    RJSupport.setPropertyValue (mMutableItem, value, propertyName, null);
  }

  public String getFirstDatasourceName ()
    throws EJBException
  {
    // The cast throws ClassCastException if the stored property value is not a String.
    return (String) ((String) RJSupport.getPropertyValue (mItem, "firstDatasourceName"));
  }

  public void setFirstDatasourceName (String value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), 
                                "firstDatasourceName", 
                                "atg.epub.project.SwitchTableMapping");
  }
  public String getFirstPrefix ()
    throws EJBException
  {
    return (String) ((String) RJSupport.getPropertyValue (mItem, "firstPrefix"));
  }

  public void setFirstPrefix (String value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), 
                                "firstPrefix", 
                                "atg.epub.project.SwitchTableMapping");
  }
  public String getFirstSuffix ()
    throws EJBException
  {
    return (String) ((String) RJSupport.getPropertyValue (mItem, "firstSuffix"));
  }

  public void setFirstSuffix (String value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), 
                                "firstSuffix", 
                                "atg.epub.project.SwitchTableMapping");
  }
  public String getId ()
    throws EJBException
  {
    return (String) ((String) RJSupport.getPropertyValue (mItem, "id"));
  }

  public void setId (String value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), 
                                "id", 
                                "atg.epub.project.SwitchTableMapping");
  }
  public String getSecondDatasourceName ()
    throws EJBException
  {
    return (String) ((String) RJSupport.getPropertyValue (mItem, "secondDatasourceName"));
  }

  public void setSecondDatasourceName (String value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), 
                                "secondDatasourceName", 
                                "atg.epub.project.SwitchTableMapping");
  }
  public String getSecondPrefix ()
    throws EJBException
  {
    return (String) ((String) RJSupport.getPropertyValue (mItem, "secondPrefix"));
  }

  public void setSecondPrefix (String value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), 
                                "secondPrefix", 
                                "atg.epub.project.SwitchTableMapping");
  }
  public String getSecondSuffix ()
    throws EJBException
  {
    return (String) ((String) RJSupport.getPropertyValue (mItem, "secondSuffix"));
  }

  public void setSecondSuffix (String value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), 
                                "secondSuffix", 
                                "atg.epub.project.SwitchTableMapping");
  }
  public TableMappingType getType ()
    throws EJBException
  {
    // Maps the raw stored value to a shared TableMappingType instance by looking it up in
    // sInstanceByValue.
    return (TableMappingType) ((TableMappingType) RJSupport.getEnumerationByValue (RJSupport.getPropertyValue (mItem, "type"),
                                                                                   TableMappingType.sInstanceByValue,
                                                                                   "atg.epub.project.TableMappingType",
                                                                                   "type",
                                                                                   "atg.epub.project.SwitchTableMapping"));
  }

  public void setType (TableMappingType value)
    throws EJBException
  {
    prepareInstanceForWrite ();
    // Stores the enumeration's mValue rather than the object itself, so the stored value matches
    // what getType looks up; a null argument stores null.
    RJSupport.setPropertyValue (
      mMutableItem,
      RJSupport.toObject (value == null ? null: value.mValue),
      "type",
      "atg.epub.project.SwitchTableMapping");
  }
  public int getVersion ()
    throws EJBException
  {
    // The value is converted to a primitive int, so callers that need to know whether a version is
    // present should check getHasVersion first.
    return
      RJSupport.toInteger ("atg.epub.project.SwitchTableMapping",
                           "version",
                           RJSupport.getPropertyValue (mItem, "version"));
  }

  public boolean getHasVersion ()
    throws EJBException
  {
    return RJSupport.getPropertyValue (mItem, "version") != null;
  }

  public boolean isRemoved ()
    throws EJBException
  {
    return RJSupport.isRemoved (mItem);
  }

  public void writeInstance ()
    throws EJBException
  {
    prepareInstanceForWrite ();
    // Writes the same cached writable item that the setters changed, so those setter calls must
    // come before this one.
    RJSupport.writeInstance (_SwitchTableMappingHome_ReposImpl.sRepository, 
                             mMutableItem, mNewlyCreated,
                             "atg.epub.project.SwitchTableMapping");
    // Runs only if the write returned without throwing; after a failed write the item is still
    // flagged as new.
    mNewlyCreated = false;
  }

  public void prepareInstanceForWrite ()
    throws EJBException
  {
    // The writable item is fetched only once, so every later setter call reuses the same copy and
    // its pending changes.
    if (mMutableItem == null) {
      mMutableItem = RJSupport.prepareInstanceForWrite (
        _SwitchTableMappingHome_ReposImpl.sRepository, 
        mItem, mMutableItem,
        "atg.epub.project.SwitchTableMapping");
    }
  }

  public boolean _isMutable ()
  {
    return mMutableItem != null;
  }

  public javax.ejb.EJBLocalHome getEJBLocalHome ()
  {
    return EPubHomes.reposImpl.mSwitchTableMappingHome;
  }

  public javax.ejb.EJBLocalHome _getBeanHome ()
  {
    return EPubHomes.beanImpl.mSwitchTableMappingHome;
  }

  public Object getPrimaryKey ()
  {
    // The repository id serves as the primary key, so wrappers around items with the same id
    // report the same key.
    return mItem.getRepositoryId();
  }

  public boolean isIdentical (javax.ejb.EJBLocalObject obj)
  {
    if (obj instanceof _SwitchTableMapping_ReposImpl) {
      // Identity is decided by RJSupport.isSameInstance, whereas equals below uses mItem.equals.
      return RJSupport.isSameInstance (mItem, ((_SwitchTableMapping_ReposImpl) obj).mItem);
    }
    return false;
  }

  public boolean equals (Object obj)
  {
    if (obj instanceof _SwitchTableMapping_ReposImpl) {
      return mItem.equals (((_SwitchTableMapping_ReposImpl) obj).mItem);
    }
    return false;
  }

  public int hashCode ()
  {
    // Delegates to mItem, so it stays consistent with equals.
    return mItem.hashCode();
  }

  public void remove ()
    throws EJBException
  {
    // Removal needs the writable item and names the item descriptor "switchTableMapping".
    prepareInstanceForWrite ();
    RJSupport.removeInstance (_SwitchTableMappingHome_ReposImpl.sRepository, 
                              mMutableItem, "switchTableMapping",
                              "atg.epub.project.SwitchTableMapping");
  }

}
