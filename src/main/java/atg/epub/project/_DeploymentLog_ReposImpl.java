/*
 * Wraps one repository item of the deployment-log descriptor and exposes its properties as typed
 * getters and setters. Every getter reads straight from mItem through RJSupport. Every setter
 * first calls prepareInstanceForWrite, which fills mMutableItem once, and then writes to that
 * mutable item. Enumerated properties are stored as their raw mValue and are turned back into
 * enumeration instances through each enumeration's sInstanceByValue table. writeInstance saves the
 * mutable item through the repository held in _DeploymentLogHome_ReposImpl.sRepository. Equality,
 * hash code and primary key all come from the wrapped item.
 */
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

//-----------------------------------------------------------------------------
// class
//-----------------------------------------------------------------------------
/**
 * Generated implementation of {@link DeploymentLog} that wraps a
 * {@link RepositoryItem}.
 *
 */
public class _DeploymentLog_ReposImpl
    extends _DeploymentLog_Impl
    implements RepositoryItemWrapper, RJRepositoryObject
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------
  /** Serialization version, as defined by {@link java.io.Serializable}. */
  private static final long serialVersionUID = 1L;

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  /** The underlying repository item. */
  RepositoryItem mItem;

  /** A reference to {@link #mItem} cast to a {@link MutableRepositoryItem} if it is mutable. */
  MutableRepositoryItem mMutableItem;

  /** If true, the mItem has just been created but not written to the database yet. */
  boolean mNewlyCreated;

  //-------------------------------------
  /**
   * @return the newlyCreated
   */
  public boolean isNewlyCreated()
  {
    // Set by the constructor and cleared by writeInstance only once RJSupport.writeInstance
    // returns; if that call throws, the flag stays true.
    return mNewlyCreated;
  }

  //-------------------------------------
  /**
   * Constructs a writable repository object from a repository item not yet retrieved from the
   * repository.  It may not exist yet in the repository.
   *
   * @param pItem                      the repository item
   * @param pNewlyCreated              True if the pItem is new, false if it already existed
   */

  _DeploymentLog_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // A new item that is already mutable is used directly, so the first setter on a new object
    // does not go through RJSupport.prepareInstanceForWrite. In every other case mMutableItem
    // stays null until a write is prepared.
    if (mNewlyCreated && mItem instanceof MutableRepositoryItem) {
      mMutableItem = (MutableRepositoryItem)mItem;
    }
  }

  /**
   * Constructs a read-only repository object from a repository item.
   *
   * @param pItem                      the repository item
   */
  _DeploymentLog_ReposImpl(RepositoryItem pItem)
  {
    // mMutableItem stays null and mNewlyCreated stays false, so the first setter or writeInstance
    // obtains a mutable item through prepareInstanceForWrite.
    mItem = pItem;
  }

  //---------------------------------------------------------------------------
  // public methods
  //---------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Overridden to append the wrapped repository item.
   */
  public String toString()
  {
    // Puts the wrapped item after the superclass text so log output shows which repository item
    // backs this object.
    return super.toString() + "[item=" + mItem + "]";
  }

  //-------------------------------------
  /**
   * @return          the repository item
   */
  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public Object getPropertyValue(String propertyName)
  {
    // An untyped read by property name that goes to the same item the typed getters use, so both
    // see the same value.
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setPropertyValue(String propertyName, Object value)
    throws EJBException
  {
    // Must come before the write because mMutableItem is null on read-only wrappers until
    // prepareInstanceForWrite fills it. Unlike the typed setters, this call passes null where they
    // pass the descriptor class name.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public RepositoryItem getActor()
    throws EJBException
  {
    // The actor is held as a plain repository item and is returned uncast to any wrapper type.
    RepositoryItem result = (RepositoryItem)RJSupport.getPropertyValue(mItem,
        "actor");
    return (RepositoryItem)(result);
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setActor(RepositoryItem value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Each typed setter passes its value through RJSupport.toObject together with the property
    // name and the DeploymentLog class name.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "actor", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public Timestamp getBeginTime()
    throws EJBException
  {
    return (Timestamp)((Timestamp)RJSupport.getPropertyValue(mItem, "beginTime"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setBeginTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "beginTime", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getDelimitedProjectIds()
    throws EJBException
  {
    return (String)((String)RJSupport.getPropertyValue(mItem, "delimitedProjectIds"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setDelimitedProjectIds(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "delimitedProjectIds", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getDelimiter()
    throws EJBException
  {
    return (String)((String)RJSupport.getPropertyValue(mItem, "delimiter"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setDelimiter(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "delimiter", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getDeploymentId()
    throws EJBException
  {
    return (String)((String)RJSupport.getPropertyValue(mItem, "deploymentId"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setDeploymentId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "deploymentId", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public DeploymentLogEnumDeploymentMode getDeploymentMode()
    throws EJBException
  {
    // The stored raw value is used as a key into DeploymentLogEnumDeploymentMode.sInstanceByValue,
    // which gives the matching enumeration instance. getDeploymentType and getStatus follow the
    // same pattern with their own tables.
    return (DeploymentLogEnumDeploymentMode)(
        (DeploymentLogEnumDeploymentMode)RJSupport.getEnumerationByValue(
            RJSupport.getPropertyValue(mItem, "deploymentMode"),
            DeploymentLogEnumDeploymentMode.sInstanceByValue,
            "atg.epub.project.DeploymentLogEnumDeploymentMode",
            "deploymentMode", "atg.epub.project.DeploymentLog"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setDeploymentMode(DeploymentLogEnumDeploymentMode value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // This is the inverse of the getter: a null enumeration stores null, and any other value
    // stores its mValue, the same key the getter looks up.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(
        (value == null) ? null :
        ((DeploymentLogEnumDeploymentMode)value).mValue), "deploymentMode",
        "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public DeploymentLogEnumDeploymentType getDeploymentType()
    throws EJBException
  {
    return (DeploymentLogEnumDeploymentType)(
        (DeploymentLogEnumDeploymentType)RJSupport.getEnumerationByValue(
            RJSupport.getPropertyValue(mItem, "deploymentType"),
            DeploymentLogEnumDeploymentType.sInstanceByValue,
            "atg.epub.project.DeploymentLogEnumDeploymentType",
            "deploymentType", "atg.epub.project.DeploymentLog"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setDeploymentType(DeploymentLogEnumDeploymentType value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(
        (value == null) ? null :
        ((DeploymentLogEnumDeploymentType)value).mValue), "deploymentType",
        "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public Timestamp getEndTime()
    throws EJBException
  {
    return (Timestamp)((Timestamp)RJSupport.getPropertyValue(mItem, "endTime"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setEndTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "endTime", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getId()
    throws EJBException
  {
    return (String)((String)RJSupport.getPropertyValue(mItem, "id"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "id",
        "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public Timestamp getLogTime()
    throws EJBException
  {
    return (Timestamp)((Timestamp)RJSupport.getPropertyValue(mItem, "logTime"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setLogTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "logTime", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public DeploymentLogEnumStatus getStatus()
    throws EJBException
  {
    return (DeploymentLogEnumStatus)(
        (DeploymentLogEnumStatus)RJSupport.getEnumerationByValue(
            RJSupport.getPropertyValue(mItem, "status"),
            DeploymentLogEnumStatus.sInstanceByValue,
            "atg.epub.project.DeploymentLogEnumStatus", "status",
            "atg.epub.project.DeploymentLog"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setStatus(DeploymentLogEnumStatus value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(
        (value == null) ? null :
        ((DeploymentLogEnumStatus)value).mValue), "status",
        "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public int getStrictFileOps()
    throws EJBException
  {
    // An int cannot express an unset property, so getHasStrictFileOps reports separately whether
    // the stored value is null.
    return RJSupport.toInteger("atg.epub.project.DeploymentLog",
        "strictFileOps", RJSupport.getPropertyValue(mItem, "strictFileOps"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public boolean getHasStrictFileOps()
    throws EJBException
  {
    // The property counts as present whenever its stored value is non-null, whatever that value
    // is.
    return RJSupport.getPropertyValue(mItem, "strictFileOps") != null;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setStrictFileOps(int value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // The primitive is passed through RJSupport.toObject before it is stored, like the
    // object-typed setters.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "strictFileOps", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setHasStrictFileOps(boolean value)
    throws EJBException
  {
    // Only false has an effect here: it clears the property to null. Passing true changes nothing,
    // because a value becomes present only through setStrictFileOps.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null,
          "strictFileOps", "atg.epub.project.DeploymentLog");
    }
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public int getStrictRepoOps()
    throws EJBException
  {
    // This mirrors getStrictFileOps; check getHasStrictRepoOps to tell an unset property apart
    // from a stored number.
    return RJSupport.toInteger("atg.epub.project.DeploymentLog",
        "strictRepoOps", RJSupport.getPropertyValue(mItem, "strictRepoOps"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public boolean getHasStrictRepoOps()
    throws EJBException
  {
    // Reports present whenever strictRepoOps holds any non-null value.
    return RJSupport.getPropertyValue(mItem, "strictRepoOps") != null;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setStrictRepoOps(int value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "strictRepoOps", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setHasStrictRepoOps(boolean value)
    throws EJBException
  {
    // As with setHasStrictFileOps, false clears strictRepoOps to null and true does nothing.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null,
          "strictRepoOps", "atg.epub.project.DeploymentLog");
    }
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public String getTargetName()
    throws EJBException
  {
    return (String)((String)RJSupport.getPropertyValue(mItem, "targetName"));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void setTargetName(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
        "targetName", "atg.epub.project.DeploymentLog");
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public boolean isRemoved()
    throws EJBException
  {
    // The removed state is taken from the wrapped item through RJSupport rather than kept in this
    // object.
    return
        RJSupport.isRemoved(mItem);
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void writeInstance()
    throws EJBException
  {
    // The prepare step guarantees mMutableItem is non-null before it is handed to
    // RJSupport.writeInstance along with the current new-item flag.
    prepareInstanceForWrite();
    RJSupport.writeInstance(_DeploymentLogHome_ReposImpl.sRepository,
        mMutableItem, mNewlyCreated, "atg.epub.project.DeploymentLog");
    // After a successful write the item is no longer new, so any later writeInstance call passes
    // false.
    mNewlyCreated = false;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void prepareInstanceForWrite()
    throws EJBException
  {
    // The guard makes the RJSupport call happen at most once per wrapper; after that, every setter
    // reuses the same mutable item.
    if (mMutableItem == null) {
      mMutableItem = RJSupport.prepareInstanceForWrite(
          _DeploymentLogHome_ReposImpl.sRepository, mItem, mMutableItem,
          "atg.epub.project.DeploymentLog");
    }
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public boolean _isMutable()
  {
    // True once a mutable item exists, either from the two-argument constructor or after the first
    // write preparation.
    return mMutableItem != null;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public EJBLocalHome getEJBLocalHome()
  {
    // Returns the repository-backed home.
    return EPubHomes.reposImpl.mDeploymentLogHome;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public EJBLocalHome _getBeanHome()
  {
    // Returns the standalone bean home for the same type.
    return EPubHomes.beanImpl.mDeploymentLogHome;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public Object getPrimaryKey()
  {
    // The primary key is the wrapped item's repository id.
    return mItem.getRepositoryId();
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public boolean isIdentical(final EJBLocalObject obj)
  {
    // Only another repository wrapper can be identical; the test compares the two wrapped items
    // through RJSupport.isSameInstance. Any other object gives false.
    if (obj instanceof _DeploymentLog_ReposImpl) {
      return
          RJSupport.isSameInstance(mItem,
          ((_DeploymentLog_ReposImpl)obj).mItem);
    }
    return false;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  @Override
  public boolean equals(final Object obj)
  {
    // Equality goes to the wrapped items' own equals, matching hashCode below, so two wrappers of
    // equal items count as equal.
    if (obj instanceof _DeploymentLog_ReposImpl) {
      return
          mItem.equals(((_DeploymentLog_ReposImpl)obj).mItem);
    }
    return false;
  }

  //-------------------------------------
  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    // Built from the same item equals uses, which keeps hashing consistent with equality.
    return mItem.hashCode();
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public void remove()
    throws EJBException
  {
    // Prepares a mutable item first, because removal is done on mMutableItem rather than on mItem.
    prepareInstanceForWrite();
    RJSupport.removeInstance(_DeploymentLogHome_ReposImpl.sRepository,
        mMutableItem, "deploymentLog", "atg.epub.project.DeploymentLog");
  }
}
