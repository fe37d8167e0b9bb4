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

//-------------------------------------
/**
 * CMP entity bean implementation class for bean PendingDeployment, corresponding to item type pendingDeployment.
 * See {@link atg.epub.project.PendingDeployment} for API doc.<p>
 * This ReposImpl class implements the PendingDeployment methods as delegates,
 * using the Repository API.
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public  class _PendingDeployment_ReposImpl extends _PendingDeployment_Impl implements RepositoryItemWrapper,
	                                                                                 RJRepositoryObject
{

  private static final long serialVersionUID = 1L;

  /**
   * Returns <code>true</code> if this item was created during
   * the current transaction; returns <code>false</code> if the
   * item existed before the transaction started.
   *
   * @return <code>true</code> if this item was created during
   * the current transaction; returns <code>false</code> if the
   * item existed before the transaction started.
   */
  public boolean isNewlyCreated()
  {
    return mNewlyCreated;
  }

  /**
   * Constructor creates a new instance wrapping the given <code>RepositoryItem</code>.
   * */
  _PendingDeployment_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // Only a newly created item that is already mutable is written through directly; in every
    // other case mMutableItem stays null until prepareInstanceForWrite() obtains a mutable version
    // from the repository.
    if (mNewlyCreated && (mItem instanceof MutableRepositoryItem))
      mMutableItem = (MutableRepositoryItem)mItem;
  } // -- _PendingDeployment_ReposImpl(RepositoryItem, boolean)


  /**
   * Constructor creates a new instance wrapping the given <code>RepositoryItem</code>.
   * */
  _PendingDeployment_ReposImpl(RepositoryItem pItem)
  {
    // This form leaves mNewlyCreated false and mMutableItem null, so the item is treated as
    // existing and the first write prepares a mutable version.
    mItem = pItem;
  } // -- _PendingDeployment_ReposImpl(RepositoryItem)


  /** 
   * Standard toString() override to print a item's key and class 
   * */
  public String toString()
  {
    return super.toString()
           + "[item=" + mItem
           + "]";
  } // -- toString()


  /**
   * This method implements RepositoryItemWrapper.
   * Returns the internal item wrapped by this bean instance's wrapper
   * */
  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  } 

  /**
   * Returns the value of the given property of this item.
   * */
  public Object getPropertyValue(String propertyName)
  {
    // Reads always go to mItem, the item the wrapper was built with, never to mMutableItem.
    return RJSupport.getPropertyValue(mItem, propertyName);
  } // -- getPropertyValue(String)


  /**
   * Sets the value of the given property of this item.
   * */
  public void setPropertyValue(String propertyName, Object value)
    throws EJBException
  {
    // Prepares first, as the typed setters do, so that mMutableItem is set before the write.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  } // -- setPropertyValue(String, Object)



  //-------------------------------------
  /**
   * Access method for property URI.
   */
  
  public String getURI()
    throws EJBException
  {
    return (String) (String)
      RJSupport.getPropertyValue(mItem, "URI");

  } // -- getURI()


  /**
   * Access method for property URI.
   * @param value
   */
  
  public void setURI(String value)
    throws EJBException
  {
    // Every typed setter prepares first so that mMutableItem is set before the write that follows.
    prepareInstanceForWrite();

    // The value goes through RJSupport.toObject before storing, and the bean interface name is
    // passed along with the property name.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "URI",
      "atg.epub.project.PendingDeployment");

  } // -- setURI(String value)




  //-------------------------------------
  /**
   * Access method for property creationTime.
   */
  
  public Timestamp getCreationTime()
    throws EJBException
  {
    return (Timestamp) (Timestamp)
      RJSupport.getPropertyValue(mItem, "creationTime");

  } // -- getCreationTime()


  /**
   * Access method for property creationTime.
   * @param value
   */
  
  public void setCreationTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "creationTime",
      "atg.epub.project.PendingDeployment");

  } // -- setCreationTime(Timestamp value)




  //-------------------------------------
  /**
   * Access method for property creator.
   */
  
  public String getCreator()
    throws EJBException
  {
    return (String) (String)
      RJSupport.getPropertyValue(mItem, "creator");

  } // -- getCreator()


  /**
   * Access method for property creator.
   * @param value
   */
  
  public void setCreator(String value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "creator",
      "atg.epub.project.PendingDeployment");

  } // -- setCreator(String value)




  //-------------------------------------
  /**
   * Access method for property deployTime.
   */
  
  public Timestamp getDeployTime()
    throws EJBException
  {
    return (Timestamp) (Timestamp)
      RJSupport.getPropertyValue(mItem, "deployTime");

  } // -- getDeployTime()


  /**
   * Access method for property deployTime.
   * @param value
   */
  
  public void setDeployTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "deployTime",
      "atg.epub.project.PendingDeployment");

  } // -- setDeployTime(Timestamp value)




  //-------------------------------------
  /**
   * Access method for property errorParams.
   */
  
  public List getErrorParams()
    throws EJBException
  {
    return (List) (List)
      RJSupport.getPropertyValue(mItem, "errorParams");

  } // -- getErrorParams()


  /**
   * Access method for property errorParams.
   * @param value
   */
  
  public void setErrorParams(List value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "errorParams",
      "atg.epub.project.PendingDeployment");

  } // -- setErrorParams(List value)




  //-------------------------------------
  /**
   * Access method for property forceFull.
   */
  
  public boolean isForceFull()
    throws EJBException
  {
    // Because a boolean cannot carry null, use getHasForceFull() to tell an unset forceFull from a
    // stored false.
    return RJSupport.toBoolean("atg.epub.project.PendingDeployment", 
     "forceFull",
      RJSupport.getPropertyValue(mItem, "forceFull"));

  } // -- isForceFull()

  public boolean getHasForceFull()
    throws EJBException
  {
    // This is true whenever forceFull holds any stored value, including false.
    return RJSupport.getPropertyValue(mItem, "forceFull") != null;
  } // -- getHasForceFull()

  /**
   * Access method for property forceFull.
   */
  
  public void setForceFull(boolean value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "forceFull",
      "atg.epub.project.PendingDeployment");

  } // -- setForceFull(boolean value)

  /**
   * Nulls out the forceFull property value if its param is false
   */
  public void setHasForceFull(boolean value)
    throws EJBException
  {
    // Passing true does nothing; only false clears the value.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "forceFull", "atg.epub.project.PendingDeployment");
    }
  } // -- setHasForceFull(boolean value)




  //-------------------------------------
  /**
   * Access method for property id.
   */
  
  public String getId()
    throws EJBException
  {
    return (String) (String)
      RJSupport.getPropertyValue(mItem, "id");

  } // -- getId()


  /**
   * Access method for property id.
   * @param value
   */
  
  public void setId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "id",
      "atg.epub.project.PendingDeployment");

  } // -- setId(String value)




  //-------------------------------------
  /**
   * Access method for property messageCode.
   */
  
  public String getMessageCode()
    throws EJBException
  {
    return (String) (String)
      RJSupport.getPropertyValue(mItem, "messageCode");

  } // -- getMessageCode()


  /**
   * Access method for property messageCode.
   * @param value
   */
  
  public void setMessageCode(String value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "messageCode",
      "atg.epub.project.PendingDeployment");

  } // -- setMessageCode(String value)




  //-------------------------------------
  /**
   * Access method for property next.
   */
  
  public PendingDeployment getNext()
    throws EJBException
  {
    // next is a reference to another item, wrapped as a bean through the home's factory.
    @SuppressWarnings("hiding")
    PendingDeployment value =
    (PendingDeployment)
      RJSupport.getRepositoryItemPropertyValue(mItem,
        "next",
        _PendingDeploymentHome_ReposImpl.sFactory);

    return value;

  } // -- getNext()


  /**
   * Access method for property next.
   * @param value
   */
  
  public void setNext(PendingDeployment value)
    throws EJBException
  {
    prepareInstanceForWrite();

    // The bean passed in is stored as an item reference, not as a plain value.
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value, "next",
      "atg.epub.project.PendingDeployment");

  } // -- setNext(PendingDeployment value)




  //-------------------------------------
  /**
   * Access method for property previous.
   */
  
  public PendingDeployment getPrevious()
    throws EJBException
  {
    // previous is resolved the same way as next, through the home's factory.
    @SuppressWarnings("hiding")
    PendingDeployment value =
    (PendingDeployment)
      RJSupport.getRepositoryItemPropertyValue(mItem,
        "previous",
        _PendingDeploymentHome_ReposImpl.sFactory);

    return value;

  } // -- getPrevious()


  /**
   * Access method for property previous.
   * @param value
   */
  
  public void setPrevious(PendingDeployment value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value, "previous",
      "atg.epub.project.PendingDeployment");

  } // -- setPrevious(PendingDeployment value)




  //-------------------------------------
  /**
   * Access method for property projectIDs.
   */
  
  public String[] getProjectIDs()
    throws EJBException
  {
    return (String[]) (String[])
      RJSupport.getPropertyValue(mItem, "projectIDs");

  } // -- getProjectIDs()


  /**
   * Access method for property projectIDs.
   * @param value
   */
  
  public void setProjectIDs(String[] value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "projectIDs",
      "atg.epub.project.PendingDeployment");

  } // -- setProjectIDs(String[] value)




  //-------------------------------------
  /**
   * Access method for property status.
   */
  
  public int getStatus()
    throws EJBException
  {
    // Because an int cannot carry null, use getHasStatus() to tell an unset status from a stored
    // value.
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", 
     "status",
      RJSupport.getPropertyValue(mItem, "status"));

  } // -- getStatus()

  public boolean getHasStatus()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "status") != null;
  } // -- getHasStatus()

  /**
   * Access method for property status.
   */
  
  public void setStatus(int value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "status",
      "atg.epub.project.PendingDeployment");

  } // -- setStatus(int value)

  /**
   * Nulls out the status property value if its param is false
   */
  public void setHasStatus(boolean value)
    throws EJBException
  {
    // Passing true leaves status as it is; only false stores null.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "status", "atg.epub.project.PendingDeployment");
    }
  } // -- setHasStatus(boolean value)




  //-------------------------------------
  /**
   * Access method for property strictFileOps.
   */
  
  public int getStrictFileOps()
    throws EJBException
  {
    // Use getHasStrictFileOps() to tell an unset value from a stored one.
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", 
     "strictFileOps",
      RJSupport.getPropertyValue(mItem, "strictFileOps"));

  } // -- getStrictFileOps()

  public boolean getHasStrictFileOps()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "strictFileOps") != null;
  } // -- getHasStrictFileOps()

  /**
   * Access method for property strictFileOps.
   */
  
  public void setStrictFileOps(int value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "strictFileOps",
      "atg.epub.project.PendingDeployment");

  } // -- setStrictFileOps(int value)

  /**
   * Nulls out the strictFileOps property value if its param is false
   */
  public void setHasStrictFileOps(boolean value)
    throws EJBException
  {
    // Passing false clears the value; passing true is a no-op.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "strictFileOps", "atg.epub.project.PendingDeployment");
    }
  } // -- setHasStrictFileOps(boolean value)




  //-------------------------------------
  /**
   * Access method for property strictRepoOps.
   */
  
  public int getStrictRepoOps()
    throws EJBException
  {
    // Use getHasStrictRepoOps() to tell an unset value from a stored one.
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", 
     "strictRepoOps",
      RJSupport.getPropertyValue(mItem, "strictRepoOps"));

  } // -- getStrictRepoOps()

  public boolean getHasStrictRepoOps()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "strictRepoOps") != null;
  } // -- getHasStrictRepoOps()

  /**
   * Access method for property strictRepoOps.
   */
  
  public void setStrictRepoOps(int value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "strictRepoOps",
      "atg.epub.project.PendingDeployment");

  } // -- setStrictRepoOps(int value)

  /**
   * Nulls out the strictRepoOps property value if its param is false
   */
  public void setHasStrictRepoOps(boolean value)
    throws EJBException
  {
    // Passing false clears the value; passing true is a no-op.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "strictRepoOps", "atg.epub.project.PendingDeployment");
    }
  } // -- setHasStrictRepoOps(boolean value)




  //-------------------------------------
  /**
   * Access method for property targetID.
   */
  
  public String getTargetID()
    throws EJBException
  {
    return (String) (String)
      RJSupport.getPropertyValue(mItem, "targetID");

  } // -- getTargetID()


  /**
   * Access method for property targetID.
   * @param value
   */
  
  public void setTargetID(String value)
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "targetID",
      "atg.epub.project.PendingDeployment");

  } // -- setTargetID(String value)




  //-------------------------------------
  /**
   * Access method for property type.
   */
  
  public PendingDeploymentType getType()
    throws EJBException
  {
    // The item stores the raw value of type; it is mapped back to a PendingDeploymentType through
    // sInstanceByValue.
    @SuppressWarnings("hiding")
    PendingDeploymentType value =
      (PendingDeploymentType)
        RJSupport.getEnumerationByValue(
          RJSupport.getPropertyValue(mItem,
            "type"),
          PendingDeploymentType.sInstanceByValue,
          "atg.epub.project.PendingDeploymentType",
          "type",
          "atg.epub.project.PendingDeployment");

    return value;

  } // -- getType()


  /**
   * Access method for property type.
   * @param value
   */
  
  public void setType(PendingDeploymentType value)
    throws EJBException
  {
    prepareInstanceForWrite();

    // The enumeration's mValue is what gets stored, and a null type stores null.
    RJSupport.setPropertyValue(mMutableItem,
      RJSupport.toObject((value == null)? null : value.mValue), "type",
      "atg.epub.project.PendingDeployment");

  } // -- setType(PendingDeploymentType value)




  //-------------------------------------
  /**
   * Access method for property version.
   */
  
  public int getVersion()
    throws EJBException
  {
    // version can be read here, but this class has no setter for it.
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", 
     "version",
      RJSupport.getPropertyValue(mItem, "version"));

  } // -- getVersion()

  // This is true only when version holds a stored value.
  public boolean getHasVersion()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "version") != null;
  } // -- getHasVersion()





  //-------------------------------------
  //
  // Entity framework
  //
  //-------------------------------------


  
  /**
   * Returns whether the wrapped item has been removed.
   */
  public boolean isRemoved()
    throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  } // -- isRemoved()


  /**
   * Implements the CMP interface method. Writes the item's current property values
   * to the underlying repository. Sets mNewlyCreated to false, so that later
   * writeInstance() calls treat the item as already existing.
   * @exception EJBException thrown to wrap DataModelExceptions that occur in persisting
   * the entity's data to the original item's underlying persistent data store 
   * */
  public void writeInstance()
    throws EJBException
  {
    prepareInstanceForWrite(); // secure-mutate the item if we have to, so mMutableItem is set, for next line
    // mNewlyCreated tells the repository write whether this is the first write of a new item or a
    // write to an existing one.
    RJSupport.writeInstance(_PendingDeploymentHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.PendingDeployment");
    mNewlyCreated = false; //  so future writeInstance calls treat the item as existing
  }

  /**
   * Sets <code>mMutableItem</code> to a mutable version of <code>mItem</code>,
   * obtained through the repository, so that property writes go to the mutable
   * version. Has no effect once <code>mMutableItem</code> is set.
   * */
  public void prepareInstanceForWrite()
    throws EJBException
  {
    if (mMutableItem == null)
    {  // only need to prepare once
      // mMutableItem is always null at this point, and the prepared item replaces it for all later
      // writes.
      mMutableItem = 
        RJSupport.prepareInstanceForWrite(_PendingDeploymentHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.PendingDeployment");
    }
  } //-- prepareInstanceForWrite()

  /**
   * This method returns true if the original item is mutable or has been made mutable via a call to
   * prepareInstanceForWrite().
   */
  public boolean _isMutable()
  {
    // This is true from construction for a new mutable item; otherwise it becomes true after the
    // first prepareInstanceForWrite().
    return (mMutableItem != null);
  }


  /**
   * Implements the CMP interface method. Returns this item's
   * Repository EJBLocalHome instance.
   * */
  public EJBLocalHome getEJBLocalHome()
  {
    // This returns the repository-backed home, whereas _getBeanHome() returns the bean home.
    return EPubHomes.reposImpl.mPendingDeploymentHome;
  }


  /**
   * Implements RJRepositoryObject method.
   * Returns this item's corresponding EJBLocalHome instance.
   * */
  public EJBLocalHome _getBeanHome()
  {
    // This returns the bean home, not the repository-backed one returned by getEJBLocalHome().
    return EPubHomes.beanImpl.mPendingDeploymentHome;
  }


  /**
   * Implements the CMP interface method. Returns this item's
   * primary key instance. */
  public Object getPrimaryKey()
  {
    // The primary key is the wrapped item's repository id.
    return mItem.getRepositoryId();
  }


  /**
   * Implements the CMP interface method. Returns whether the given
   * object wraps the same item instance.
   * */
  public boolean isIdentical(EJBLocalObject obj)
  {
    // Objects of any other EJBLocalObject class are never identical to this one.
    if (obj instanceof _PendingDeployment_ReposImpl)
    {
      // Identity is decided by RJSupport.isSameInstance on the wrapped items, not by equals().
      return RJSupport.isSameInstance(mItem, ((_PendingDeployment_ReposImpl) obj).mItem);
    }

    return false;
  }


  /**
   * Overrides Object method.  Returns whether this object
   * and the given object wrap equal items.
   * */
  public boolean equals(Object obj)
  {
    if (obj instanceof _PendingDeployment_ReposImpl)
    {
      // Two wrappers are equal exactly when their wrapped items are equal under the item's own
      // equals().
      return mItem.equals(((_PendingDeployment_ReposImpl)obj).mItem);
    }
    return false;
  }


  /**
   * Overrides Object method.  Returns the hash code of the
   * wrapped item. */
  public int hashCode()
  {
    // This delegates to mItem, matching equals(), so that equal wrappers hash the same.
    return mItem.hashCode();
  }


  /**
   * Implements the CMP interface method. Removes the 
   * corresponding RepositoryItem that this item bean wraps */
  public void remove()
    throws EJBException
  {
    // Removal needs the mutable version of the item, so it is prepared first just as for a write.
    prepareInstanceForWrite();
    // "pendingDeployment" is the item type name passed for the removal.
    RJSupport.removeInstance(_PendingDeploymentHome_ReposImpl.sRepository, mMutableItem, "pendingDeployment", "atg.epub.project.PendingDeployment");
  }



  //-------------------------------------
  // package-ONLY-visible members
  //-------------------------------------

  /** item */
  RepositoryItem mItem;

  /** mMutableItem */
  MutableRepositoryItem mMutableItem;

  /** mNewlyCreated */
   boolean mNewlyCreated;
} // -- _PendingDeployment_ReposImpl
