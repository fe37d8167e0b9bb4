package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

//--------------------------------------------------------------------------------
/**
 * High level wrapper for History items in a repository.
 * This is the implementation of this interface relying upon
 * a repository as the persistence store.
 **/
public
class _History_ReposImpl
  extends    _History_Impl
  implements RepositoryItemWrapper,
             RJRepositoryObject
{
  //----------------------------------------
  // This section contains a serial version.

  private static final long serialVersionUID =
    1;

  //----------------------------------------
  // This section contains instance methods.

  /**
   * True if newly created.
   **/

  public boolean isNewlyCreated()
  {
    return mNewlyCreated;
  }

  /**
   * Wrap an item in the repository.
   */
    
  _History_ReposImpl
    (RepositoryItem pItem,
     boolean pCreatedEntity)
  {
    // A newly created item that is already mutable is used for writes at once. Any other item
    // leaves mMutableItem null until prepareInstanceForWrite converts it.
    mItem = pItem;
    mNewlyCreated = pCreatedEntity;
    if (mNewlyCreated  &&  mItem instanceof MutableRepositoryItem)
      mMutableItem = (MutableRepositoryItem)mItem;
  }

  /**
   * Wraps an existing item: mNewlyCreated stays false and mMutableItem stays null, so the first
   * write goes through prepareInstanceForWrite.
   */
  _History_ReposImpl
    (RepositoryItem pItem)
  {
    mItem = pItem;
  }
    

  public String toString()
  {
      return super.toString() + "[item=" + mItem + "]";
  }

  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }

  /**
   * Returns any Repository property value
   *
   * @param propertyName
   * @return value
   */
  public Object getPropertyValue( String propertyName )
  {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  /**
   * Sets any Repository property value
   *
   * @param propertyName
   * @param value
   */
  public void setPropertyValue( String propertyName, Object value )
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  // PROPERTY: Action

  /**
   * Gets the action property.
   **/
  public String getAction()
    throws EJBException
  {
    // Getters read mItem, not mMutableItem. The cast throws ClassCastException if the stored value
    // has another type.
    return (String)RJSupport.getPropertyValue(mItem, "action");
  }

  /**
   * Sets the action property.
   **/
  public void setAction
    (String pValue)
    throws EJBException
  {
    // Setters must run this first so that mMutableItem is non-null before the value is written.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(pValue), "action", "atg.epub.project.History");
  }

  // PROPERTY: Action parameters

  /**
   * Gets the actionParams property.
   **/
  public List getActionParams()
    throws EJBException
  {
    return (List)RJSupport.getPropertyValue(mItem, "actionParams");
  }

  /**
   * Sets the actionParams property.
   **/
  public void setActionParams
    (List pValue)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(pValue), "actionParams", "atg.epub.project.History");
  }

  // PROPERTY: Action type

  /**
   * Gets the actionType property.
   **/
  public String getActionType()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "actionType");
  }

  /**
   * Sets the actionType property.
   **/
  public void setActionType
    (String pValue)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(pValue), "actionType", "atg.epub.project.History");
  }

  // PROPERTY: Description

  /**
   * Gets the description property.
   **/
  public String getDescription()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "description");
  }

  /**
   * Sets the description property.
   **/
  public void setDescription
    (String pValue)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(pValue), "description", "atg.epub.project.History");
  }

  // PROPERTY: History id

  /**
   * Gets the id property.
   **/
  public String getId()
    throws EJBException
  {
    return (String)RJSupport.getPropertyValue(mItem, "id");
  }

  /**
   * Sets the id property.
   **/
  public void setId
    (String pValue)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(pValue), "id", "atg.epub.project.History");
  }

  // PROPERTY: User

  /**
   * Gets the profile property.
   **/
  public RepositoryItem getProfile()
    throws EJBException
  {
    return (RepositoryItem)RJSupport.getPropertyValue(mItem, "profile");
  }

  /**
   * Sets the profile property.
   **/
  public void setProfile
    (RepositoryItem pValue)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(pValue), "profile", "atg.epub.project.History");
  }

  // PROPERTY: Timestamp

  /**
   * Gets the timestamp property.
   **/
  public Timestamp getTimestamp()
    throws EJBException
  {
    return (Timestamp)RJSupport.getPropertyValue(mItem, "timestamp");
  }

  /**
   * Sets the timestamp property.
   **/
  public void setTimestamp
    (Timestamp pValue)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(pValue), "timestamp", "atg.epub.project.History");
  }

  /**
   * Returns true if this item represents a removed instance.
   **/
  public boolean isRemoved()
    throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }

  /**
   * Write this instance to the repository.
   **/

  public void writeInstance()
    throws EJBException
  {
    prepareInstanceForWrite();
    // mNewlyCreated tells the repository call whether to insert or update.
    RJSupport.writeInstance(_HistoryHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.History");
    // Cleared only after a successful write, so later writes are updates. If writeInstance throws,
    // the flag stays true.
    mNewlyCreated = false;
  }

  /**
   * Prepares an instance for writing by ensuring that it is mutable.
   **/

  public void prepareInstanceForWrite()
    throws EJBException
  {
    // Converts at most once; after that the same mutable item is reused for every write.
    if (mMutableItem == null)
      mMutableItem = RJSupport.prepareInstanceForWrite(_HistoryHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.History");
  }

  /**
   * Return true if this instance is mutable.
   **/
  public boolean _isMutable()
  {
    // True once prepareInstanceForWrite has run, or from construction for a new mutable item.
    return (mMutableItem != null);
  }

  /**
   * Return home associated with this local object.
   */
  public EJBLocalHome getEJBLocalHome()
  {
    // The local home is the repository-backed one; _getBeanHome returns the bean one.
    return EPubHomes.reposImpl.mHistoryHome;
  }

  /**
   * Return home associated with the embedded bean for this local object.
   */
  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mHistoryHome;
  }

  /**
   * Return the repositoryId
   */
  public Object getPrimaryKey()
  {
    // The key comes from the repository id, not from the "id" property.
    return mItem.getRepositoryId();
  }

  /**
   * Return true if the given object wraps the same repository instance.
   */
  public boolean isIdentical(EJBLocalObject o)
  {
    // Identity is decided by RJSupport.isSameInstance, while equals compares items with equals.
    // Both return false for any other wrapper type.
    if (o instanceof _History_ReposImpl)
      return RJSupport.isSameInstance( mItem, ((_History_ReposImpl)o).mItem );
    else
      return false;
  }

  /**
   * equals and hashCode both delegate to mItem so that they stay consistent. A null mItem makes
   * them throw NullPointerException.
   */
  public boolean equals(Object o)
  {
    if (o instanceof _History_ReposImpl)
      return mItem.equals(((_History_ReposImpl)o).mItem);
    else
      return false;
  }

  public int hashCode()
  {
    return mItem.hashCode();
  }

  //----------------------------------------
  // This section contains instance fields.

  /**
   * The repository item wrapped by this class.
   **/

  RepositoryItem mItem;

  /**
   * Mutable form of the wrapped item; non-null once mutation has occurred.
   **/

  MutableRepositoryItem mMutableItem;

  /**
   * Set to true if the current item was just created.
   **/

  boolean mNewlyCreated;

  /**
   * Removes this instance from the repository.
   **/
  public void remove()
    throws EJBException
  {
    prepareInstanceForWrite();
    // The item descriptor name "history" is passed alongside the class name.
    RJSupport.removeInstance(_HistoryHome_ReposImpl.sRepository, mMutableItem, "history", "atg.epub.project.History");
  }
}
