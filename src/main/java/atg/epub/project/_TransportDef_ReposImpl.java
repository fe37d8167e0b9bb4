package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

// -------------------------------------------------------------------------
/**
    This class is used to decouple the pseudo Local interface from the actual
    implementation.
**/

public class _TransportDef_ReposImpl
  extends _TransportDef_Impl
  implements
    RepositoryItemWrapper,
    RJRepositoryObject
{
  // -----------------------------------------
  /**
    Used for JDK Serialization.
  **/

  private static final long serialVersionUID = 1;

  /**
   * Always set by both constructors; all reads and identity checks go through this item.
   */
  RepositoryItem mItem;
  /**
   * Null until a write is prepared, unless a new mutable item was passed to the constructor.
   */
  MutableRepositoryItem mMutableItem;
  /**
   * True only until the first successful writeInstance.
   */
  boolean mNewlyCreated;

  // -----------------------------------------
  /**
    Accessor method for mNewlyCreated
  
    @return  boolean
  **/

  public boolean isNewlyCreated ()
  {
    return mNewlyCreated;
  }


  // -----------------------------------------
  /**
    Constructs an instance that wraps a MutableRepositoryItem.  For internal
    use only.
    
    @param pItem  The MutableRepositoryItem to wrap
    @param pNewlyCreated True if this is a new repository item
  **/

  _TransportDef_ReposImpl (RepositoryItem pItem, boolean pNewlyCreated)
  {
    this.mItem = pItem;
    this.mNewlyCreated = pNewlyCreated;
    // Only a new item is used directly for writing; an existing one gets its mutable item lazily
    // in prepareInstanceForWrite, so read-only use never creates one.
    if ( mNewlyCreated
         && (mItem instanceof MutableRepositoryItem) ) {
      this.mMutableItem = (MutableRepositoryItem) mItem;
    }
  }


  // -----------------------------------------
  /**
    Constructs an instance that wraps a RepositoryItem.  For internal use
    only.
    
    @param pItem  The RepositoryItem to wrap
  **/

  _TransportDef_ReposImpl (RepositoryItem pItem)
  {
    // Leaves mNewlyCreated false and mMutableItem null, so the first setter goes through
    // prepareInstanceForWrite.
    this.mItem = pItem;
  }


  // -----------------------------------------
  /**
    Render the bean instance as a string.
  **/

  public String toString ()
  {
    return ( super.toString () + "[item=" + mItem + "]" );
  }


  // -----------------------------------------
  /**
    Return the wrapped repository item.
  **/

  public RepositoryItem _getRepositoryItem ()
  {
    return mItem;
  }


  // -----------------------------------------
  /**
    Get the value of the property with the specified <var>pPropertyName</var>.
    
    @param pPropertyName  The name of the property to get
    @return               The value for that property
  **/

  public Object getPropertyValue (String pPropertyName)
  {
    return RJSupport.getPropertyValue (mItem, pPropertyName);
  }


  // -----------------------------------------
  /**
    Set value for <var>pValue</var> for the property with the specified
    <var>pPropertyName</var>.
    
    @param pPropertyName  The name of the property to set
    @param pValue         The value to set the property to
  **/

  public void setPropertyValue (String pPropertyName, Object pValue)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (mMutableItem, pValue, pPropertyName, null);
  }


  // -----------------------------------------
  /**
    Get the id.  Id Component of transportDef
  
    @return       The id propery value
  **/

  public String getId ()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "id");
  }


  // -----------------------------------------
  /**
    Set the id. Id Component of transportDef
  
    @param pId     The new value for id
  **/

  public void setId (String pId)
    throws EJBException
  {
    // Setters obtain the mutable item first; getters keep reading mItem.
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (
      mMutableItem,
      RJSupport.toObject (pId),
      "id",
      "atg.epub.project.TransportDef"
    );
  }


  // -----------------------------------------
  /**
    Get the jndiName.  Name in Jndi Tree
  
    @return       The jndiName propery value
  **/

  public String getJndiName ()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "jndiName");
  }


  // -----------------------------------------
  /**
    Set the jndiName. Name in Jndi Tree
  
    @param pJndiName     The new value for jndiName
  **/

  public void setJndiName (String pJndiName)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (
      mMutableItem,
      RJSupport.toObject (pJndiName),
      "jndiName",
      "atg.epub.project.TransportDef"
    );
  }


  // -----------------------------------------
  /**
    Get the rmiURI.  For RMI lookup
  
    @return       The rmiURI propery value
  **/

  public String getRmiURI ()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "rmiURI");
  }


  // -----------------------------------------
  /**
    Set the rmiURI. For RMI lookup
  
    @param pRmiURI     The new value for rmiURI
  **/

  public void setRmiURI (String pRmiURI)
    throws EJBException
  {
    prepareInstanceForWrite ();
    RJSupport.setPropertyValue (
      mMutableItem,
      RJSupport.toObject (pRmiURI),
      "rmiURI",
      "atg.epub.project.TransportDef"
    );
  }


  // -----------------------------------------
  /**
    Get the transportType.
  
    @return       The transportType propery value
  **/

  public TransportDefEnumTransportType getTransportType ()
    throws EJBException
  {
    return (TransportDefEnumTransportType) RJSupport.getEnumerationByValue (
      RJSupport.getPropertyValue (mItem, "transportType"),
      TransportDefEnumTransportType.sInstanceByValue,
      "atg.epub.project.TransportDefEnumTransportType",
      "transportType",
      "atg.epub.project.TransportDef"
    );
  }


  // -----------------------------------------
  /**
    Set the transportType.
  
    @param pTransportType     The new value for transportType
  **/

  public void setTransportType (TransportDefEnumTransportType pTransportType)
    throws EJBException
  {
    prepareInstanceForWrite ();
    // A null enum stores null; otherwise its raw mValue is stored, which getTransportType maps
    // back through sInstanceByValue.
    RJSupport.setPropertyValue (
      mMutableItem,
      RJSupport.toObject (
        (pTransportType == null)
        ? null
        : pTransportType.mValue
      ),
      "transportType",
      "atg.epub.project.TransportDef"
    );
  }


  // -----------------------------------------
  /**
    Get the version.  Version component of transportDef
  
    @return       The version propery value
  **/

  public int getVersion ()
    throws EJBException
  {
    // An int cannot show absence; use getHasVersion to tell whether the version is set.
    return RJSupport.toInteger (
      "atg.epub.project.TransportDef",
      "version",
      RJSupport.getPropertyValue (mItem, "version")
    );
  }


  // -----------------------------------------
  /**
    Returns true if the version is not null
  
    @return       True if version is not null
  **/

  public boolean getHasVersion ()
    throws EJBException
  {
    return RJSupport.getPropertyValue (mItem, "version") != null;
  }


  // -----------------------------------------
  /**
    Check if removed().
  
    @return       True if removed.
  **/

  public boolean isRemoved ()
    throws EJBException
  {
    return RJSupport.isRemoved (mItem);
  }


  // -----------------------------------------
  /**
    Writes changes to instance.
  **/

  public void writeInstance ()
    throws EJBException
  {
    prepareInstanceForWrite ();
    // Passes the flag still set, so a new item is written as new.
    RJSupport.writeInstance(_TransportDefHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.TransportDef");
    // Cleared only after the write returns; if the write throws, the flag stays true and a retry
    // is still treated as new.
    mNewlyCreated = false;
  }


  // -----------------------------------------
  /**
    Prepares instance for writing.
  **/

  public void prepareInstanceForWrite ()
    throws EJBException
  {
    // The mutable item is obtained at most once per wrapper; later setters reuse it.
    if (mMutableItem == null)
    {
      
      mMutableItem =
        RJSupport.prepareInstanceForWrite(_TransportDefHome_ReposImpl.sRepository, mItem, mMutableItem,
                "atg.epub.project.TransportDef");
    }
  }


  // -----------------------------------------
  /**
    Checks if instance is mutable.
  
    @return       True if instance is mutable.
  **/

  public boolean _isMutable ()
  {
    // True for a new mutable item, or after any setter, writeInstance or remove.
    return mMutableItem != null;
  }


  // -----------------------------------------
  /**
    Return the EJBLocalHome for this repository item type.  Required by
    pseudo EJBLocalObject interface.
  
    @return       The EJBLocalHome for this repository item type
  **/

  public EJBLocalHome getEJBLocalHome()
  {
    return ( EPubHomes.reposImpl.mTransportDefHome );
  }


  // -----------------------------------------
  /**
    Return the bean home for this repository item type.  For internal use only.
  
    @return       The bean home
  **/

  public EJBLocalHome _getBeanHome()
  {
    return ( EPubHomes.beanImpl.mTransportDefHome );
  }


  // -----------------------------------------
  /**
    Return the primary key.
  
    @return       The primary key
  **/

  public Object getPrimaryKey ()
  {
    // Uses the item's repository id directly rather than the "id" property.
    return mItem.getRepositoryId();
  }


  // -----------------------------------------
  /**
    Test two objects for being the same repository instance.
  
    @param obj    The EJBLocalObject to compare with
    @return       True if both wrap the same repository instance
  **/

  public boolean isIdentical (EJBLocalObject obj)
  {
    // Any other class, including null, is never identical.
    if (obj instanceof _TransportDef_ReposImpl)
    {
      return RJSupport.isSameInstance (
          mItem,
          ((_TransportDef_ReposImpl) obj).mItem
      );
    } else {
      return false;
    }
  }


  // -----------------------------------------
  /**
    Test two objects for equivalence based on their repository items.
  
    @param obj    The object to compare with
    @return       True if the repository items are equal
  **/

  public boolean equals(Object obj)
  {
    if (obj instanceof _TransportDef_ReposImpl)
    {
      // Requires a non-null mItem; equality and hashCode both delegate to the wrapped item, so
      // they stay consistent.
      return mItem.equals (((_TransportDef_ReposImpl) obj).mItem);
    } else {
      return false;
    }
  }


  // -----------------------------------------
  /**
    Returns the hash code.
  
    @return       The hash code for this instance
  **/

  public int hashCode()
  {
    return mItem.hashCode();
  }


  // -----------------------------------------
  /**
    Remove an instance from the repository.
  **/

  public void remove()
    throws EJBException
  {
    // Removal needs the mutable item, so one is prepared first if absent.
    prepareInstanceForWrite ();
    RJSupport.removeInstance(_TransportDefHome_ReposImpl.sRepository, mMutableItem, "transportDef",
                "atg.epub.project.TransportDef");
  }
}
