package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * This class is a wrapper for a RepositoryItem, passing along most calls to
 * RepositoryItem.
 */
public class _ReadOnlyProject_ReposImpl extends _ReadOnlyProject_Impl
  implements RepositoryItemWrapper, RJRepositoryObject
 {

  private static final long serialVersionUID = 1L;

  /**
   * Repository item.
   */
  RepositoryItem mItem;
  /**
   * Writeable repository item, only when item has been changed.
   */
  MutableRepositoryItem mMutableItem;
  /**
   * True if item has been created and not written to repository.
   */
  boolean mNewlyCreated;

  /**
   * Returns true if this object was newly created and not written
   * to the repository yet.
   */
  public boolean isNewlyCreated() {
    return mNewlyCreated;
  }

  /**
   * Constructor, called by create and finder methods.
   */
  _ReadOnlyProject_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated) {
    // A writable copy is kept at once only for a new item that is already mutable. Every other
    // item gets one lazily in prepareInstanceForWrite.
    this.mItem = pItem;
    this.mNewlyCreated = pNewlyCreated;
    if (mNewlyCreated && this.mItem instanceof MutableRepositoryItem) {
      mMutableItem = (MutableRepositoryItem)mItem;
    }
  }

  /**
   * Constructor.
   */
  _ReadOnlyProject_ReposImpl(RepositoryItem pItem) {
    // Leaves mNewlyCreated false and mMutableItem null, so the first write has to obtain a
    // writable item.
    this.mItem = pItem;
  }

  public String toString() {
    return super.toString() + "[item=" + mItem + "]";
  }

  /**
   * Gets the RepositoryItem wrapped by this class.
   */
  public RepositoryItem _getRepositoryItem() {
    return mItem;
  }

  /**
   * Gets a property value.
   *
   * @param propertyName
   * @return value
   */
  public Object getPropertyValue(String propertyName) {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

 
  /**
   * Writes go to mMutableItem, so prepareInstanceForWrite must have run first unless the object
   * was built from a new mutable item.
   */
  public void setPropertyValue(String propertyName, Object value) throws EJBException {
      RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }
   
  /**
   * Returns the value of the property.
   * <p/>
   * CMP field that has been mapped to a repository item property.
   * 
   * @return Timestamp
   * @throws EJBException
   *             Thrown if an error occurs.
   */

   public Timestamp getCompletionDate() throws EJBException {
      // The stored value must be a Timestamp or null, or the cast throws ClassCastException.
      return (Timestamp)RJSupport.getPropertyValue(mItem, "completionDate");
    }

  /**
   * Returns the value of the property.
   * <p/>
   * CMP field that has been mapped to a repository item property.
   * 
   * @return String
   * @throws EJBException
   *             Thrown if an error occurs.
   */

   public String getDisplayName() throws EJBException {
      return (String)RJSupport.getPropertyValue(mItem, "displayName");
    }

  /**
   * Returns the value of the property.
   * <p/>
   * CMP field that has been mapped to a repository item property.
   * 
   * @return intrinsic type boolean.
   * @throws EJBException
   *             Thrown if an error occurs.
   */

   public boolean isEditable() throws EJBException {
     // The class and property names are passed along with the raw value so RJSupport can name them
     // when converting it.
     return RJSupport.toBoolean(
       "atg.epub.project.ReadOnlyProject", "editable",
        RJSupport.getPropertyValue(mItem, "editable"));
    }

  /**
   * Returns whether the property has a value.
   * <p/>
   * CMP field that has been mapped to a repository item property.
   * 
   * @return true if the property is set
   * @throws EJBException
   *             Thrown if an error occurs.
   */
  public boolean getHasEditable() throws EJBException {
          // Tells an unset property apart from one set to false, which isEditable cannot do.
          return RJSupport.getPropertyValue(mItem, "editable") != null;
  }

  /**
   * Returns the value of the property.
   * <p/>
   * CMP field that has been mapped to a repository item property.
   * 
   * @return String
   * @throws EJBException
   *             Thrown if an error occurs.
   */

   public String getId() throws EJBException {
      return (String)RJSupport.getPropertyValue(mItem, "id");
    }

  /**
   * Method to implement isRemoved() on CMP bean.
   * 
   * @return true if overriding class is removed
   * @throws EJBException
   *             Thrown if an error occurs.
   */
  public boolean isRemoved() throws EJBException {
    return RJSupport.isRemoved(mItem);
  }

  /**
   * Writes this item to the repository.
   * 
   * @throws EJBException
   *             Thrown if an error occurs.
   */
  public void writeInstance() throws EJBException {
    // Must run first so that mMutableItem is non-null for the write.
    prepareInstanceForWrite();
    RJSupport.writeInstance(_ReadOnlyProjectHome_ReposImpl.sRepository,
      mMutableItem, mNewlyCreated, "atg.epub.project.ReadOnlyProject");
    // Cleared after a successful write, so later writes update the item instead of creating it
    // again.
    mNewlyCreated = false;
  }

  /**
   * Obtains a writeable item, if one is not held yet.
   * 
   * @throws EJBException
   *             Thrown if an error occurs.
   */
  public void prepareInstanceForWrite() throws EJBException {
    // Fetches a writable item at most once, so later calls reuse the same mutable item.
    if (this.mMutableItem == null) {
      mMutableItem = RJSupport.prepareInstanceForWrite(
        _ReadOnlyProjectHome_ReposImpl.sRepository, mItem,
        mMutableItem, "atg.epub.project.ReadOnlyProject");
    }
  }

  public boolean _isMutable() {
    return mMutableItem != null;
  }

  public EJBLocalHome getEJBLocalHome() {
    // The local home is the repository-backed home, and _getBeanHome gives the field-backed one.
    return EPubHomes.reposImpl.mReadOnlyProjectHome;
  }

  public EJBLocalHome _getBeanHome() {
    return EPubHomes.beanImpl.mReadOnlyProjectHome;
  }

  /**
    * The primary key of the repository item wrapped by this class.
    */
  public Object getPrimaryKey() {
      return mItem.getRepositoryId();
  }

  /**
   * Compares the wrapped items with RJSupport.isSameInstance, while equals relies on the items'
   * own equals.
   */
  public boolean isIdentical (EJBLocalObject obj) {
    if (obj instanceof _ReadOnlyProject_ReposImpl) {
        return RJSupport.isSameInstance(mItem, ((_ReadOnlyProject_ReposImpl)obj).mItem);
    }
    return false;
  }

  public boolean equals(Object obj) {
    if (obj instanceof _ReadOnlyProject_ReposImpl) {
      return mItem.equals(((_ReadOnlyProject_ReposImpl)obj).mItem);
    }
    else {
      return false;
    }
  }

  /**
   * Delegates to mItem to stay consistent with equals.
   */
  public int hashCode() {
    return mItem.hashCode();
  }

  public void remove() throws EJBException {
    // Removal needs the writable item, so one is obtained first. "readOnlyProject" is the item
    // descriptor name.
    prepareInstanceForWrite();
    RJSupport.removeInstance(_ReadOnlyProjectHome_ReposImpl.sRepository,
      mMutableItem,
      "readOnlyProject", 
      "atg.epub.project.ReadOnlyProject");
  }
}
