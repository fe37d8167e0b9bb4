/*
 * Presents one repository item as a Project, reading every property from the wrapped item and
 * writing through a mutable item obtained only when a write first needs it. Getters call
 * RJSupport.getPropertyValue on mItem and then cast or convert the value; setters call
 * prepareInstanceForWrite first and then store into mMutableItem. prepareInstanceForWrite fetches
 * the mutable item once from _ProjectHome_ReposImpl.sRepository and keeps it for every later
 * setter, for writeInstance and for remove. writeInstance hands the mutable item and the
 * newly-created flag to RJSupport and then clears the flag. Identity, equality and hashing all
 * depend only on the wrapped item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * A repository implementation of the Project interface.
 *
 */
public class _Project_ReposImpl extends _Project_Impl implements RepositoryItemWrapper,
                                                                 RJRepositoryObject
{
  private static final long serialVersionUID = 1L;
  /** @beandoc <p>
    * A reference to the underlying RepositoryItem.
    * </p>
   */
  RepositoryItem mItem;

  /** @beandoc <p>
    * Returns true if the object is generally understood to be in a new state.
    * An instance might be "new" but not have a <code>MutableRespositoryItem</code>
    * reference.
    * </p>
   */
  public boolean isNewlyCreated()
  {
    return mNewlyCreated;
  }

  /** @beandoc <p>
    * A reference to the underlying MutableRepositoryItem, which is only
    * non-null if the object needs to be mutable.
    * </p>
   */
  MutableRepositoryItem mMutableItem;

  /** @beandoc
   * <p>This boolean records whether the underlying repository item was
   * just created</p>
   */
  boolean mNewlyCreated;

  /**
   * Use this constructor when the caller knows whether the item is new. A new item that is already
   * a MutableRepositoryItem becomes mMutableItem directly, so the first write does not fetch a
   * mutable item from the repository.
   */
  _Project_ReposImpl(RepositoryItem pItem,
                                     boolean pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // A new item that is not a MutableRepositoryItem leaves mMutableItem null, and
    // prepareInstanceForWrite fetches one on the first write.
    if (mNewlyCreated && (mItem instanceof MutableRepositoryItem)) {
      mMutableItem = (MutableRepositoryItem) mItem;
    }
  }

  /**
   * Wraps an existing item: mNewlyCreated stays false and mMutableItem stays null until the first
   * write prepares it.
   */
  _Project_ReposImpl(RepositoryItem pItem)
  {
    mItem = pItem;
  }

  public String toString()
  {
    // Appends the wrapped item so that log output shows which repository item this object stands
    // for.
    return super.toString() + "[item=" + mItem + "]";
  }

  /**
   * Returns the read item, not the mutable one, even after a write has prepared mMutableItem.
   */
  public RepositoryItem _getRepositoryItem() { return mItem; }

  public Object getPropertyValue(String propertyName)
  {
    // A generic read by property name; unlike the typed getters below, it does no cast and no
    // conversion.
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  /**
   * Calls prepareInstanceForWrite first, then writes to mMutableItem.
   */
  public void setPropertyValue(String propertyName, Object value) throws EJBException
  {
    prepareInstanceForWrite();
    // Unlike the typed setters, this one passes null where they pass the Project type name.
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  // assets property
  public java.util.Set getAssets()
    throws EJBException
  {
    // Like the other object getters in this class, the value is only cast: an unset property
    // yields null, and a stored value of another type throws ClassCastException.
    return (java.util.Set) (Set)
      RJSupport.getPropertyValue(mItem,
                                "assets");
  }

  // checkedIn property
  /**
   * 
   *<p> A flag denoting if project was checked in before
   */
  public boolean isCheckedIn()
    throws EJBException
  {
    // RJSupport.toBoolean turns the stored object into a primitive and also receives the type and
    // property names. Whether the property is set at all is reported separately by
    // getHasCheckedIn.
    return RJSupport.toBoolean(
                                "atg.epub.project.Project", "checkedIn",
                                RJSupport.getPropertyValue(mItem,
                                                          "checkedIn"));
  }

  /**
   * 
   *<p> A flag denoting if project was checked in before
   */
  public boolean getHasCheckedIn()
    throws EJBException
  {
    // Returns true whenever checkedIn holds any value, including false; only a null property gives
    // false.
    return RJSupport.getPropertyValue(mItem, "checkedIn") != null;
  }

  /**
   * 
   *<p> A flag denoting if project was checked in before
   */
  public void setCheckedIn(boolean value)
    throws EJBException
  {
    // Every typed setter follows this pattern: prepare the mutable item, then store the value,
    // boxed through RJSupport.toObject, under the property name along with the Project type name.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "checkedIn", "atg.epub.project.Project");
  }

  /**
   * 
   *<p> A flag denoting if project was checked in before
   */
  public void setHasCheckedIn(boolean value)
    throws EJBException
  {
    // Only false has an effect. It clears checkedIn to null, so getHasCheckedIn then returns
    // false. Passing true changes nothing and does not even prepare the item for a write.
    if (! value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "checkedIn", "atg.epub.project.Project");
    }
  }

  // checkedInAssets property
  public java.util.Set getCheckedInAssets()
    throws EJBException
  {
    return (java.util.Set) (Set)
      RJSupport.getPropertyValue(mItem,
                                "checkedInAssets");
  }

  // checkinDate property
  public java.sql.Timestamp getCheckinDate()
    throws EJBException
  {
    return (java.sql.Timestamp) (Timestamp)
      RJSupport.getPropertyValue(mItem,
                                "checkinDate");
  }

  public void setCheckinDate(java.sql.Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "checkinDate", "atg.epub.project.Project");
  }

  // completionDate property
  public java.sql.Timestamp getCompletionDate()
    throws EJBException
  {
    return (java.sql.Timestamp) (Timestamp)
      RJSupport.getPropertyValue(mItem,
                                "completionDate");
  }

  public void setCompletionDate(java.sql.Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "completionDate", "atg.epub.project.Project");
  }

  // creationDate property
  public java.sql.Timestamp getCreationDate()
    throws EJBException
  {
    return (java.sql.Timestamp) (Timestamp)
      RJSupport.getPropertyValue(mItem,
                                "creationDate");
  }

  public void setCreationDate(java.sql.Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "creationDate", "atg.epub.project.Project");
  }

  // creator property
  public atg.repository.RepositoryItem getCreator()
    throws EJBException
  {
    // Returns the referenced repository item itself, not a wrapper object.
    return (atg.repository.RepositoryItem) (RepositoryItem)
      RJSupport.getPropertyValue(mItem,
                                "creator");
  }

  public void setCreator(atg.repository.RepositoryItem value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "creator", "atg.epub.project.Project");
  }

  // deploymentApprovalTimes property
  public java.util.Map getDeploymentApprovalTimes()
    throws EJBException
  {
    return (java.util.Map) (Map)
      RJSupport.getPropertyValue(mItem,
                                "deploymentApprovalTimes");
  }

  public void setDeploymentApprovalTimes(java.util.Map value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "deploymentApprovalTimes", "atg.epub.project.Project");
  }

  // deploymentIds property
  public java.util.Map getDeploymentIds()
    throws EJBException
  {
    return (java.util.Map) (Map)
      RJSupport.getPropertyValue(mItem,
                                "deploymentIds");
  }

  public void setDeploymentIds(java.util.Map value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "deploymentIds", "atg.epub.project.Project");
  }

  // deploymentSnapshots property
  public java.util.Map getDeploymentSnapshots()
    throws EJBException
  {
    return (java.util.Map) (Map)
      RJSupport.getPropertyValue(mItem,
                                "deploymentSnapshots");
  }

  public void setDeploymentSnapshots(java.util.Map value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "deploymentSnapshots", "atg.epub.project.Project");
  }

  // deploymentStatuses property
  public java.util.Map getDeploymentStatuses()
    throws EJBException
  {
    return (java.util.Map) (Map)
      RJSupport.getPropertyValue(mItem,
                                "deploymentStatuses");
  }

  public void setDeploymentStatuses(java.util.Map value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "deploymentStatuses", "atg.epub.project.Project");
  }

  // deploymentTimes property
  public java.util.Map getDeploymentTimes()
    throws EJBException
  {
    return (java.util.Map) (Map)
      RJSupport.getPropertyValue(mItem,
                                "deploymentTimes");
  }

  public void setDeploymentTimes(java.util.Map value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "deploymentTimes", "atg.epub.project.Project");
  }

  // description property
  public java.lang.String getDescription()
    throws EJBException
  {
    return (java.lang.String) (String)
      RJSupport.getPropertyValue(mItem,
                                "description");
  }

  public void setDescription(java.lang.String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "description", "atg.epub.project.Project");
  }

  // displayName property
  public java.lang.String getDisplayName()
    throws EJBException
  {
    return (java.lang.String) (String)
      RJSupport.getPropertyValue(mItem,
                                "displayName");
  }

  public void setDisplayName(java.lang.String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "displayName", "atg.epub.project.Project");
  }

  // editable property
  public boolean isEditable()
    throws EJBException
  {
    // editable follows the same pattern as checkedIn: the is-getter converts the value, the
    // has-getter tests it for null, and setHasEditable(false) clears it.
    return RJSupport.toBoolean(
                                "atg.epub.project.Project", "editable",
                                RJSupport.getPropertyValue(mItem,
                                                          "editable"));
  }

  public boolean getHasEditable()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "editable") != null;
  }

  public void setEditable(boolean value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "editable", "atg.epub.project.Project");
  }

  public void setHasEditable(boolean value)
    throws EJBException
  {
    if (! value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "editable", "atg.epub.project.Project");
    }
  }

  // history property
  public java.util.List getHistory()
    throws EJBException
  {
    // Unlike the plain getters, this list is built by RJSupport.getRepositoryItemListPropertyValue
    // using the History home's factory, so callers receive History objects rather than raw
    // repository items.
    return ((java.util.List) RJSupport.getRepositoryItemListPropertyValue(
                      mItem, "history",
                      _HistoryHome_ReposImpl.sFactory,
                      History.class));
  }

  public void setHistory(java.util.List value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // The list goes to the list-specific setter together with History.class, the counterpart of
    // the factory that getHistory uses.
    RJSupport.setRepositoryItemListPropertyValue(mMutableItem,
                      value, "history", "atg.epub.project.Project", History.class);
  }

  // id property
  /**
   * 
   *<p> project id
   */
  public java.lang.String getId()
    throws EJBException
  {
    return (java.lang.String) (String)
      RJSupport.getPropertyValue(mItem,
                                "id");
  }

  /**
   * 
   *<p> project id
   */
  public void setId(java.lang.String value)
    throws EJBException
  {
    // Writes id as an ordinary property; getPrimaryKey, by contrast, reads the item's repository
    // id.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "id", "atg.epub.project.Project");
  }

  // locked property
  public boolean isLocked()
    throws EJBException
  {
    // locked follows the same is/has/set/setHas pattern as checkedIn and editable.
    return RJSupport.toBoolean(
                                "atg.epub.project.Project", "locked",
                                RJSupport.getPropertyValue(mItem,
                                                          "locked"));
  }

  public boolean getHasLocked()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "locked") != null;
  }

  public void setLocked(boolean value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "locked", "atg.epub.project.Project");
  }

  public void setHasLocked(boolean value)
    throws EJBException
  {
    if (! value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "locked", "atg.epub.project.Project");
    }
  }

  // status property
  public atg.epub.project.ProjectEnumStatus getStatus()
    throws EJBException
  {
    // The stored value is a raw key. getEnumerationByValue looks it up in
    // ProjectEnumStatus.sInstanceByValue to return the matching enumeration instance, and also
    // receives the type and property names.
    return (atg.epub.project.ProjectEnumStatus) (ProjectEnumStatus)
      RJSupport.getEnumerationByValue(
                                    (Object)
                                    RJSupport.getPropertyValue(mItem,
                                                              "status"),
                                    ProjectEnumStatus.sInstanceByValue,
                                    "atg.epub.project.ProjectEnumStatus",
                                    "status",
                                    "atg.epub.project.Project");
  }

  public void setStatus(atg.epub.project.ProjectEnumStatus value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Stores the enumeration's mValue, the same key that getStatus looks up; a null status stores
    // null. For example, setStatus(s) followed by getStatus() looks up the instance registered
    // under s.mValue.
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value == null ? null : value.mValue), "status", "atg.epub.project.Project");
  }

  // statusDetail property
  public java.lang.String getStatusDetail()
    throws EJBException
  {
    return (java.lang.String) (String)
      RJSupport.getPropertyValue(mItem,
                                "statusDetail");
  }

  public void setStatusDetail(java.lang.String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "statusDetail", "atg.epub.project.Project");
  }

  // version property
  public int getVersion()
    throws EJBException
  {
    // version has no setter in this class. toInteger turns the stored object into an int, and
    // getHasVersion tells whether the property holds any value.
    return RJSupport.toInteger("atg.epub.project.Project", "version",
                                RJSupport.getPropertyValue(mItem,
                                                          "version"));
  }

  public boolean getHasVersion()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }

  // workflow property
  public atg.repository.RepositoryItem getWorkflow()
    throws EJBException
  {
    // workflow has only a getter here; workflowId below is the writable property.
    return (atg.repository.RepositoryItem) (RepositoryItem)
      RJSupport.getPropertyValue(mItem,
                                "workflow");
  }

  // workflowId property
  public java.lang.String getWorkflowId()
    throws EJBException
  {
    return (java.lang.String) (String)
      RJSupport.getPropertyValue(mItem,
                                "workflowId");
  }

  public void setWorkflowId(java.lang.String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "workflowId", "atg.epub.project.Project");
  }

  // workspace property
  public java.lang.String getWorkspace()
    throws EJBException
  {
    return (java.lang.String) (String)
      RJSupport.getPropertyValue(mItem,
                                "workspace");
  }

  public void setWorkspace(java.lang.String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
                               RJSupport.toObject(value), "workspace", "atg.epub.project.Project");
  }

  public boolean isRemoved() throws EJBException
  {
    // Removal is not tracked in a field; RJSupport is asked about the read item each time.
    return RJSupport.isRemoved(mItem);
  }

  /** @beandoc
   * <p>
   * This method sets the current instance state to the underlying repository
   * item.
   * </p><p>
   * The {@link #isNewlyCreated()} flag is passed along so that a newly-created
   * item can be written accordingly; afterwards the instance is no longer
   * considered new.
   * </p>
   */
  public void writeInstance()
    throws EJBException
  {
    // Makes sure a mutable item exists even if no setter was called, so the write always has an
    // item to store.
    prepareInstanceForWrite();
    RJSupport.writeInstance(_ProjectHome_ReposImpl.sRepository,
                                                       mMutableItem,
                                                       mNewlyCreated,
                                                       "atg.epub.project.Project");

      // The flag is cleared only after the write returns. If RJSupport.writeInstance throws, the
      // instance stays marked as new, and a retry is again passed pNewlyCreated true.
      mNewlyCreated = false;
  }

  public void prepareInstanceForWrite()
    throws EJBException
  {
    // This guard limits the fetch to at most once per instance. A mutable item set by the
    // constructor, or one prepared by an earlier write, is reused.
    if (mMutableItem == null)
      {
        // The returned item becomes the target of every later setter, of writeInstance and of
        // remove.
        mMutableItem = RJSupport.prepareInstanceForWrite(_ProjectHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.Project" );
      }
  }

  /**
   * True once a write has been prepared, or from construction for a new item that was already
   * mutable.
   */
  public boolean _isMutable() { return mMutableItem != null; }

  /**
   * Returns the repository-backed home; _getBeanHome returns the plain-bean home for the same
   * type.
   */
  public EJBLocalHome getEJBLocalHome() { return EPubHomes.reposImpl.mProjectHome; }

  public EJBLocalHome _getBeanHome() { return EPubHomes.beanImpl.mProjectHome; }

  /**
   * The key is the repository id of the read item, not the id property that getId reads.
   */
  public Object getPrimaryKey() { return mItem.getRepositoryId(); }

  public boolean isIdentical(EJBLocalObject obj)
  {
    // Identity is decided by RJSupport.isSameInstance on the two wrapped items. Any other class,
    // including the bean form, is never identical.
    if (obj instanceof _Project_ReposImpl)
      return RJSupport.isSameInstance(mItem, ((_Project_ReposImpl) obj).mItem);
    else
      return false;
  }

  /** @beandoc
   * <p>
   * This method only compares the underlying repository items.
   * </p>
   */
  public boolean equals(Object obj)
  {
    // Two wrappers are equal when their read items are equal; mMutableItem and mNewlyCreated are
    // not compared.
    if (obj instanceof _Project_ReposImpl)
      return mItem.equals(((_Project_ReposImpl) obj).mItem);
    else
      return false;
  }

  /** @beandoc
   * <p>
   * Since we delegate to the RepositoryItem equals method, we need to delegate
   * to its hashCode method as well, or a HashMap.get could fail.
   * </p>
   */
  public int hashCode() { return mItem.hashCode(); }

  public void remove()
    throws EJBException
  {
    prepareInstanceForWrite();
    // Removal goes through the mutable item and the "project" item descriptor, so an instance that
    // has not been written yet is first prepared for a write.
    RJSupport.removeInstance(_ProjectHome_ReposImpl.sRepository, mMutableItem, "project", "atg.epub.project.Project" );
  }

}
