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
 * Repository implementation of <code>ProcessTaskInfo</code>.  Each instance
 * is wrapped around a repository item, and property access is delegated
 * to that repository item.
 */
public class _ProcessTaskInfo_ReposImpl 
extends _ProcessTaskInfo_Impl
implements RepositoryItemWrapper, RJRepositoryObject
{
  /** This is needed to remove a compile warning about not having a serialization version identifier */
  private static final long serialVersionUID = 1L;
  
  /** Underlying repository item. */
  RepositoryItem mItem;
  /** For newly created items, mMutableItem is an aliased pointer to mItem. */
  MutableRepositoryItem mMutableItem;
  /** mNewlyCreated is true if this wrapper item owns a new repository item. */
  boolean mNewlyCreated;

  /**
   * @return true if this item is newly created 
   */
  public boolean isNewlyCreated()
  {
    return mNewlyCreated;
  }
  /**
   * Wraps a new item in mItem, and if pNewlyCreated is true, sets up appropriate aliases.
   * 
   * @param pItem repository item which provides the bean implementation
   * @param pNewlyCreated true if this is a newly created item
   */
  _ProcessTaskInfo_ReposImpl (RepositoryItem pItem, boolean pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // Only a new item that is already mutable is aliased. Otherwise mMutableItem stays null until
    // prepareInstanceForWrite obtains a writable item from the repository.
    if (mNewlyCreated && (mItem instanceof MutableRepositoryItem)) { 
      mMutableItem = (MutableRepositoryItem)mItem; // alias 
    }
  }
  /**
   * Wraps an existing item in mItem, so aliasing does not happen.
   * 
   * @param pItem repository item which provides the bean implementation
   */
  _ProcessTaskInfo_ReposImpl (RepositoryItem pItem)
  {
    // mNewlyCreated stays false and mMutableItem stays null, so the first setter call fetches a
    // writable item.
    mItem = pItem;
  }
  /**
   * @return String representation including mItem
   */
  public String toString()
  {
    return super.toString() + "[item=" + mItem + "]";
  }
  
  /**
   * Returns the underlying repository item.  
   * 
   * @see atg.repository.tojava.runtime.RJRepositoryObject
   */
  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }
  /**
   * Delegates to the underlying repository item.
   * 
   * @see atg.repository.tojava.runtime.RJRepositoryObject
   * @param propertyName property name to query
   * @return property value
   */
  public Object getPropertyValue(String propertyName)
  {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }
  
  /**
   * Delegates to the mutable repository item.
   * 
   * @see atg.repository.tojava.runtime.RJRepositoryObject
   * @param propertyName property name to query
   * @param value new property to set
   */
  public void setPropertyValue(String propertyName, Object value) 
  throws EJBException
  {
    // Like the typed setters, this calls prepareInstanceForWrite first so mMutableItem is set. It
    // passes no interface name.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }
  
  /** Reads the acl property from the repository item. */
  public String getAcl()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "acl");  
  }

  /** Writes the acl property to the mutable repository item. */
  public void setAcl(String value)
    throws EJBException
  {

    // Every typed setter prepares first so mMutableItem is set. Reads still go through mItem, not
    // mMutableItem.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "acl", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the id property from the repository item. */
  public String getId()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "id");  
  }

  /** Writes the id property to the mutable repository item. */
  public void setId(String value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "id", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the lastActionDate property from the repository item. */
  public Timestamp getLastActionDate()
    throws EJBException
  {
    return (Timestamp)(Timestamp)RJSupport.getPropertyValue(mItem, "lastActionDate");  
  }

  /** Writes the lastActionDate property to the mutable repository item. */
  public void setLastActionDate(Timestamp value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "lastActionDate", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the lastActorName property from the repository item. */
  public String getLastActorName()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "lastActorName");  
  }

  /** Writes the lastActorName property to the mutable repository item. */
  public void setLastActorName(String value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "lastActorName", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the lastOutcomeElementId property from the repository item. */
  public String getLastOutcomeElementId()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "lastOutcomeElementId");  
  }

  /** Writes the lastOutcomeElementId property to the mutable repository item. */
  public void setLastOutcomeElementId(String value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "lastOutcomeElementId", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the ownerName property from the repository item. */
  public String getOwnerName()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "ownerName");  
  }

  /** Writes the ownerName property to the mutable repository item. */
  public void setOwnerName(String value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "ownerName", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the priority property from the repository item as an int. */
  public int getPriority()
    throws EJBException
  {
      // An int cannot hold an unset value, so call getHasPriority first to tell a null priority
      // apart from a real one.
      return RJSupport.toInteger("atg.epub.project.ProcessTaskInfo", "priority", RJSupport.getPropertyValue(mItem, "priority"));
  }

  /** Returns true if the repository item's priority property is not null. */
  public boolean getHasPriority()
    throws EJBException
  {
    // This reads the raw value and does no int conversion, so it works even when priority is
    // unset.
    return (RJSupport.getPropertyValue(mItem, "priority") != null);
  }
      
  /** Writes the priority property to the mutable repository item. */
  public void setPriority(int value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "priority", "atg.epub.project.ProcessTaskInfo");
  }

  /** If value is false, the repository item's priority property is set to null. */
  public void setHasPriority(boolean value)
    throws EJBException
  {
    // Passing true changes nothing. A priority only becomes set through setPriority. Clearing
    // prepares a writable item first.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "priority", "atg.epub.project.ProcessTaskInfo");
    }
  }
      
  /** Reads the process property from the repository item, wrapped as a Process. */
  public Process getProcess()
    throws EJBException
  {
    // The referenced item is wrapped through the Process home's factory, so callers get a Process
    // rather than a bare RepositoryItem.
    return  (Process)(Process)RJSupport.getRepositoryItemPropertyValue(mItem,"process", _ProcessHome_ReposImpl.sFactory);
  }

  /** Writes the process property to the mutable repository item. */
  public void setProcess(Process value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value, "process", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the processName property from the repository item. */
  public String getProcessName()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "processName");  
  }

  /** Writes the processName property to the mutable repository item. */
  public void setProcessName(String value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "processName", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the segmentName property from the repository item. */
  public String getSegmentName()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "segmentName");  
  }

  /** Writes the segmentName property to the mutable repository item. */
  public void setSegmentName(String value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "segmentName", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the taskElementId property from the repository item. */
  public String getTaskElementId()
    throws EJBException
  {
    return (String)(String)RJSupport.getPropertyValue(mItem, "taskElementId");  
  }

  /** Writes the taskElementId property to the mutable repository item. */
  public void setTaskElementId(String value)
    throws EJBException
  {

    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "taskElementId", "atg.epub.project.ProcessTaskInfo");
  }

  /** Reads the version property from the repository item as an int. */
  public int getVersion()
    throws EJBException
  {
      // This class has no setter for version, so it is read-only through this wrapper.
      return RJSupport.toInteger("atg.epub.project.ProcessTaskInfo", "version", RJSupport.getPropertyValue(mItem, "version"));
  }

  /** Returns true if the repository item's version property is not null. */
  public boolean getHasVersion()
    throws EJBException
  {
    return (RJSupport.getPropertyValue(mItem, "version") != null);
  }
      
  /**
   * Returns true if the underlying repository item has been removed.
   * 
   * @return true if the underlying repository item has been removed
   */
  public boolean isRemoved()
    throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }

  
  /**
   * Writes this instance to the repository, after which it is no longer
   * considered newly created.
   */
  public void writeInstance()
    throws EJBException
  {
    // Preparing first makes sure a writable item exists for existing items as well as new ones.
    prepareInstanceForWrite();
    // mNewlyCreated tells the write whether this is the first store of the item.
    RJSupport.writeInstance(_ProcessTaskInfoHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.ProcessTaskInfo");
    // Cleared only after a write that did not throw, so a failed first write is retried as new.
    mNewlyCreated = false;  // Item is no longer new
  }
  /**
   * Ensures that mMutableItem holds a writeable copy of mItem, obtaining one
   * from the repository if none is set yet.
   * 
   *  @see atg.repository.MutableRepositoryItem
   */
  public void prepareInstanceForWrite()
    throws EJBException
  {
    // The repository is asked only once. After that, all setters on this wrapper share the same
    // writable item until it is written or removed.
    if (mMutableItem == null) {
      mMutableItem = RJSupport.prepareInstanceForWrite(_ProcessTaskInfoHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.ProcessTaskInfo");
    }
  }
  /** 
   * Returns true if a mutable repository item has been prepared for this wrapper.
   * 
   * @return true if this wrapped item is mutable
   */
  public boolean _isMutable()
  {
    // Newly created mutable items report true from construction. Existing items report true only
    // after their first write preparation.
    return mMutableItem != null;
  }

    
  /**
   * Returns the EJB local home interface for this class.
   * 
   * @return :  the home interface
   */
  public EJBLocalHome getEJBLocalHome()
  {
    // This is the repository wrapper's home. The bean implementation's home is returned by
    // _getBeanHome.
    return EPubHomes.reposImpl.mProcessTaskInfoHome;
  }
  /**
   * Like {@link #getEJBLocalHome} but returns the bean implementation object's local home.
   * 
   * @return the home interface beanImpl.mProcessTaskInfoHome
   */
  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mProcessTaskInfoHome;
  }


  /**
   * Returns the repository id of the underlying item as the primary key.
   */
  public Object getPrimaryKey()
  {
    // The primary key is the repository id of mItem, not a value held by this wrapper.
    return mItem.getRepositoryId();
  }
  
  /**
   * @return true if the given object is an _ProcessTaskInfo_ReposImpl instance and 
   * wraps the same repository item instance
   */
  public boolean isIdentical(EJBLocalObject obj)
  {
    if (obj instanceof _ProcessTaskInfo_ReposImpl) {
      // Identity compares the wrapped item instances. equals uses mItem.equals, so two wrappers
      // can be equal without being identical.
      return RJSupport.isSameInstance(mItem, ((_ProcessTaskInfo_ReposImpl)obj).mItem);
    }
    return false;
  }
  /**
   * @return true if the given object is an _ProcessTaskInfo_ReposImpl instance and the underlying 
   * item mItem is .equals 
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof _ProcessTaskInfo_ReposImpl) {
      // Equality depends only on mItem, which keeps it consistent with hashCode. Both assume mItem
      // is non-null.
      return mItem.equals(((_ProcessTaskInfo_ReposImpl)obj).mItem);
    }
    return false;
  }
  /**
   * @return hashCode of underlying (non-null) repository item mItem.
   */
  public int hashCode()
  {
    return mItem.hashCode();
  }
  /**
   * Removes this item from the repository.
   * 
   * @throws EJBException if this item cannot be removed
   */
  public void remove()
    throws EJBException
  {
          // Removal also needs the writable item. "processTaskInfo" is the item descriptor name
          // passed to the repository.
          prepareInstanceForWrite();
          RJSupport.removeInstance(_ProcessTaskInfoHome_ReposImpl.sRepository, mMutableItem, "processTaskInfo", "atg.epub.project.ProcessTaskInfo");
  }
  
}
