package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * Wraps one repository item as an AgentDef. Reads always go through mItem and never through
 * mMutableItem. Writes go through mMutableItem, which is obtained on the first write unless the
 * constructor was handed a newly created item that is already mutable.
 */
public class _AgentDef_ReposImpl
  extends _AgentDef_Impl
  implements RepositoryItemWrapper,RJRepositoryObject {

  private static final long serialVersionUID = 1L;

  /**
   * Indicates whether this instance was newly created 
   * @return Whether this instance was newly created 
   */
  public boolean isNewlyCreated ()
  {
    return mNewlyCreated;
  }
  /**
   * Constructor.
   * @param item The underlying Repository item.
   * @param newlyCreated Whether this is a newly-created item
   */
  /* package */ _AgentDef_ReposImpl(RepositoryItem item, boolean newlyCreated) {
    mItem = item;
    mNewlyCreated = newlyCreated;
    // The given item is used directly for writes only when it is both newly created and already
    // mutable. In every other case mMutableItem stays null until prepareInstanceForWrite runs.
    if (mNewlyCreated && (mItem instanceof MutableRepositoryItem)) {
      mMutableItem = (MutableRepositoryItem)item;
    }
  }

  /**
   * Constructor with no new-ness.
   * @param item The underlying Repository item.
   */
  /* package */ _AgentDef_ReposImpl(RepositoryItem item) {
    // mNewlyCreated stays false and mMutableItem stays null. writeInstance therefore passes false
    // for this item, and the first write fetches a mutable item through prepareInstanceForWrite.
    mItem = item;
  }

  /**
   * Overrides the superclass to add the repository item to the toString content.
   * @return The string version of this object.
   */
  public String toString() {
    return super.toString() + "[item=" + mItem + "]";
  }

  /**
   * Returns the underlying repository item (may be null).
   *
   * @return The underlying repository item (may be null).
   */
  public RepositoryItem _getRepositoryItem() {
    return mItem;
  }

  /**
   * Returns the repository property of the underlying repository item.
   *
   * @param propertyName The name of the repository property
   * (case-sensitive).
   * @return The property value (may be null).
   */
  public Object getPropertyValue(String propertyName) {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  /**
   * Sets the value of the repository property of the mutable
   * repository item.
   *
   * @param propertyName The name of the repository property
   * (case-sensitive).
   * @param value The new property value  (may be null).
   */
  public void setPropertyValue(String propertyName, Object value)
    throws EJBException
  {
    // Like the typed setters, this calls prepareInstanceForWrite first. It passes null where the
    // typed setters pass the item type name.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, 
      null);
  }

  /**
   * Returns the creationTime property of the underlying repository item.
   *
   * @return The creationTime property
   */
  public Timestamp getCreationTime() throws EJBException{
    // Like every getter here, this reads mItem rather than mMutableItem.
    return (Timestamp) RJSupport.getPropertyValue(mItem, "creationTime");
  }

  /**
   * Sets the creationTime property of the underlying repository item.
   *
   * @param pCreationTime  The creationTime property (may be null).
   */
  public void setCreationTime(Timestamp pCreationTime) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pCreationTime), "creationTime", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the description property of the underlying repository item.
   *
   * @return The description property
   */
  public String getDescription() throws EJBException{
    return (String) RJSupport.getPropertyValue(mItem, "description");
  }

  /**
   * Sets the description property of the underlying repository item.
   *
   * @param pDescription  The description property (may be null).
   */
  public void setDescription(String pDescription) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pDescription), "description", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the destinationMap property of the underlying repository item.
   *
   * @return The destinationMap property
   */
  public Map getDestinationMap() throws EJBException{
    return (Map) RJSupport.getPropertyValue(mItem, "destinationMap");
  }

  /**
   * Sets the destinationMap property of the underlying repository item.
   *
   * @param pDestinationMap  The destinationMap property (may be null).
   */
  public void setDestinationMap(Map pDestinationMap) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pDestinationMap), "destinationMap", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the displayName property of the underlying repository item.
   *
   * @return The displayName property
   */
  public String getDisplayName() throws EJBException{
    return (String) RJSupport.getPropertyValue(mItem, "displayName");
  }

  /**
   * Sets the displayName property of the underlying repository item.
   *
   * @param pDisplayName  The displayName property (may be null).
   */
  public void setDisplayName(String pDisplayName) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pDisplayName), "displayName", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the excludeAssetDestinations property of the underlying repository item.
   *
   * @return The excludeAssetDestinations property
   */
  public Set getExcludeAssetDestinations() throws EJBException{
    return (Set) RJSupport.getPropertyValue(mItem, "excludeAssetDestinations");
  }

  /**
   * Sets the excludeAssetDestinations property of the underlying repository item.
   *
   * @param pExcludeAssetDestinations  The excludeAssetDestinations property (may be null).
   */
  public void setExcludeAssetDestinations(Set pExcludeAssetDestinations) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pExcludeAssetDestinations), "excludeAssetDestinations", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the id property of the underlying repository item.
   *
   * @return The id property
   */
  public String getId() throws EJBException{
    return (String) RJSupport.getPropertyValue(mItem, "id");
  }

  /**
   * Sets the id property of the underlying repository item.
   *
   * @param pId  The id property (may be null).
   */
  public void setId(String pId) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pId), "id", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the includeAssetDestinations property of the underlying repository item.
   *
   * @return The includeAssetDestinations property
   */
  public Set getIncludeAssetDestinations() throws EJBException{
    return (Set) RJSupport.getPropertyValue(mItem, "includeAssetDestinations");
  }

  /**
   * Sets the includeAssetDestinations property of the underlying repository item.
   *
   * @param pIncludeAssetDestinations  The includeAssetDestinations property (may be null).
   */
  public void setIncludeAssetDestinations(Set pIncludeAssetDestinations) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pIncludeAssetDestinations), "includeAssetDestinations", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the principalAssets property of the underlying repository item.
   *
   * @return The principalAssets property
   */
  public Set getPrincipalAssets() throws EJBException{
    return (Set) RJSupport.getPropertyValue(mItem, "principalAssets");
  }

  /**
   * Sets the principalAssets property of the underlying repository item.
   *
   * @param pPrincipalAssets  The principalAssets property (may be null).
   */
  public void setPrincipalAssets(Set pPrincipalAssets) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setPropertyValue(
        mMutableItem, 
        RJSupport.toObject(pPrincipalAssets), "principalAssets", "atg.epub.project.AgentDef");
      }

  /**
   * Returns the surrogateFor property of the underlying repository item.
   *
   * @return The surrogateFor property
   */
  public AgentDef getSurrogateFor() throws EJBException{
    // The referenced item is wrapped by the factory of _AgentDefHome_ReposImpl, so callers get an
    // AgentDef rather than a raw repository item.
    return (AgentDef)
      RJSupport.getRepositoryItemPropertyValue(
          mItem,"surrogateFor",
          _AgentDefHome_ReposImpl.sFactory);
  }

  /**
   * Sets the surrogateFor property of the underlying repository item.
   *
   * @param pSurrogateFor  The surrogateFor property (may be null).
   */
  public void setSurrogateFor(AgentDef pSurrogateFor) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, pSurrogateFor, "surrogateFor", "atg.epub.project.AgentDef");
  }

  /**
   * Returns the transport property of the underlying repository item.
   *
   * @return The transport property
   */
  public TransportDef getTransport() throws EJBException{
    // The referenced item is wrapped by the factory of _TransportDefHome_ReposImpl, so callers get
    // a TransportDef rather than a raw repository item.
    return (TransportDef)
      RJSupport.getRepositoryItemPropertyValue(
          mItem,"transport",
          _TransportDefHome_ReposImpl.sFactory);
  }

  /**
   * Sets the transport property of the underlying repository item.
   *
   * @param pTransport  The transport property (may be null).
   */
  public void setTransport(TransportDef pTransport) throws EJBException{
    // Prepare the instance
    prepareInstanceForWrite();

    // Do the set
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, pTransport, "transport", "atg.epub.project.AgentDef");
  }

  /**
   * Returns the version property of the underlying repository item.
   *
   * @return The version property
   */
  public int getVersion() throws EJBException{
    // Returns a primitive int. Use getHasVersion to tell an unset version apart from a stored one.
    return RJSupport.toInteger(
      "atg.epub.project.AgentDef", "version",
        RJSupport.getPropertyValue(mItem, "version"));
  }

  /**
   * Returns whether the underlying repository item has a non-null
   * version property.
   *
   * @return Whether the underlying repository item has a version
   * property value.
   */
  public boolean getHasVersion() throws EJBException{
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }

  /**
   * Whether the underlying repository item has been removed.
   *
   * @return Whether the underlying repository item has been removed.
   */
  public boolean isRemoved() throws EJBException{
    return RJSupport.isRemoved(mItem);
  }

  /**
   * Writes the item to the Repository.
   */
  public void writeInstance () throws EJBException{
    // Ensures a mutable item exists, so a write works even when no setter ran before it.
    prepareInstanceForWrite();
    RJSupport.writeInstance(_AgentDefHome_ReposImpl.sRepository,
      mMutableItem, mNewlyCreated, "atg.epub.project.AgentDef");
    // Cleared only after the write returns. If the write throws, the flag stays true and a retry
    // is still passed as newly created.
    mNewlyCreated = false;
  }

  /**
   * If no mutable item is held yet, obtains a mutable version of the
   * backing item.
   */
  public void prepareInstanceForWrite() throws EJBException{
    // The guard fetches the mutable item at most once, so every setter, the write and the removal
    // act on the same object. Because of the guard, the mutable item passed below is always null.
    if (mMutableItem == null) {
      mMutableItem = RJSupport.prepareInstanceForWrite(_AgentDefHome_ReposImpl.sRepository,
        mItem, mMutableItem,
        "atg.epub.project.AgentDef");
    }
  }

  /**
   * Whether the backing item is mutable. 
   * @return Whether the backing item is mutable
   */
  public boolean _isMutable () {
    // True after prepareInstanceForWrite has run, or from construction when the wrapper was given
    // a newly created mutable item.
    return mMutableItem != null;
  }

  /**
   * Returns the repository-backed local home for this type.
   * @return An EJBLocalHome instance
   */
  public EJBLocalHome getEJBLocalHome () {
    // This returns the repository-backed home, while _getBeanHome returns the bean-backed one.
    // Both come from EPubHomes.
    return EPubHomes.reposImpl.mAgentDefHome;
  }

  /**
   * Returns the bean-backed local home for this type.
   * @return An EJBLocalHome instance
   */
  public EJBLocalHome _getBeanHome () {
    return EPubHomes.beanImpl.mAgentDefHome;
  }

  /**
   * Returns the primary key.
   *
   * @return The primary key.
   */
  public Object getPrimaryKey() {
    // The repository id serves as the primary key. Throws NullPointerException when no item is
    // wrapped.
    return mItem.getRepositoryId();
  }

  /**
   * Whether this object is identical to the specified EJB local
   * object.
   *
   * @param obj The object to compare to.
   * @return True if both wrap the same repository instance
   */
  public boolean isIdentical(EJBLocalObject obj) {
    // Only another instance of this class can match. Identity is decided by
    // RJSupport.isSameInstance on the two wrapped items, not by equals.
    if (obj instanceof _AgentDef_ReposImpl) {
      return RJSupport.isSameInstance(
        mItem, ((_AgentDef_ReposImpl)obj).mItem);
    } else {
      return false;
    }
  }

  /**
   * Whether the specified object wraps an equal repository item.
   *
   * @param obj The object to compare equality to.
   * @return True if these objects are equal
   */
  public boolean equals(Object obj) {
    // equals and hashCode both delegate to the wrapped item, so two wrappers around equal items
    // are equal and hash alike. A null mItem throws NullPointerException.
    if (obj instanceof _AgentDef_ReposImpl) {
      return mItem.equals(((_AgentDef_ReposImpl)obj).mItem);
    } else {
      return false;
    }
  }

  /**
   * Returns a hash code for using an EJB Local object as a hashtable 
   * key. 
   * @return A hash code for using an EJB Local object as a hashtable 
   * key 
   */
  public int hashCode() {
    return mItem.hashCode();
  }

  /**
   * Removes the underlying repository item.
   *
   */
  public void remove() throws EJBException {
    // Removal runs against the mutable item, so one is obtained first. The item descriptor name
    // passed is agentDef.
    prepareInstanceForWrite();
    RJSupport.removeInstance(_AgentDefHome_ReposImpl.sRepository,
      mMutableItem,"agentDef",
      "atg.epub.project.AgentDef");
  }

  /**
   * Holds the underlying repository item; may be a mutable or 
   * non-mutable version.
   */
  RepositoryItem mItem;

  /**
   * Holds a mutable version of the repository item, used for writes.
   */
  MutableRepositoryItem mMutableItem;

  /**
   * Whether this instance wraps a newly created item.
   */
  boolean mNewlyCreated;

}
