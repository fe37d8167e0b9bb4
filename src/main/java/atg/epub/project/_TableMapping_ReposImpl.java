package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 *
 * The repository-based entry wrapper for TableMapping objects.  This is the
 * low-level interface entry into the repository.
 *
 * This class provides the interface to both the _TableMapping_Impl interface,
 * which describes the functionality implemented by the master-level interface
 * for TableMapping, and RepositoryItemWrapper, which forces a common wrapped
 * class access for the repository implementation classes.
 *
 * Many of the methods herein simply provide a wrapper for the associated methods
 * in RJSupport.
 */

public class _TableMapping_ReposImpl extends _TableMapping_Impl
implements RepositoryItemWrapper,
	       RJRepositoryObject
{
private static final long serialVersionUID = 1L;
/**
 *
 * mItem describes the repository item associated with the current object.
 * In many of the methods, if you don't see the reference used explicitly,
 * it is probably embedded in one of the RJSupport methods.
 */

    RepositoryItem mItem;
    /**
     * mMutableItem stays null until prepareInstanceForWrite runs, unless the constructor receives
     * a newly created item that is already mutable. Setters write through it, while getters read
     * mItem.
     */
    MutableRepositoryItem mMutableItem;

/**
 *
 * mNewlyCreated marks a newly created item.  It is passed to the next
 * writeInstance operation and cleared afterwards.
 */
    boolean mNewlyCreated;

    public boolean isNewlyCreated()
    {
	return mNewlyCreated;
    }

/**
 *
 * Constructor which is just for internal use.
 */

    _TableMapping_ReposImpl (RepositoryItem pItem, boolean pNewlyCreated)
    {
	mItem = pItem;
	mNewlyCreated = pNewlyCreated;
	// Only a newly created item that is already mutable is written directly. Every other item gets
	// its mutable form lazily on first write.
	if (mNewlyCreated && (mItem instanceof MutableRepositoryItem)) {
	    mMutableItem = (MutableRepositoryItem) mItem;
	}
    }

    /**
     * This constructor leaves mNewlyCreated false and mMutableItem null.
     */
    _TableMapping_ReposImpl (RepositoryItem pItem)
    {
	mItem = pItem;
    }

    public String toString ()
    {
      return super.toString () + "[item=" + mItem + "]";
    }

/**
 *
 * @return the repository item reference for the corresponding object
 */

    public RepositoryItem _getRepositoryItem ()
    {
	return mItem;
    }

    public Object getPropertyValue(String propertyName)
    {
	return RJSupport.getPropertyValue(mItem, propertyName);
    }

    public void setPropertyValue (String propertyName, Object value)
    throws EJBException
    {
		// Like the typed setters, this calls prepareInstanceForWrite first, so
		// mMutableItem is set here.
		prepareInstanceForWrite();
		RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
    }


    public String getId ()
    throws EJBException
    {
	return ((String) RJSupport.getPropertyValue(mItem, "id"));
    }
    

    public void setId (String value)
    throws EJBException
    {
	prepareInstanceForWrite();
	RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "id", "atg.epub.project.TableMapping");
    }

    /**
     *
     * Type is an enumerated value looked up from the item's "type" property.
     */

    public TableMappingType getType ()
    throws EJBException
    {
	return ((TableMappingType) RJSupport.getEnumerationByValue(RJSupport.getPropertyValue(mItem, "type"), TableMappingType.sInstanceByValue, "atg.epub.project.TableMappingType", "type", "atg.epub.project.TableMapping"));
    }
    
    public void setType (TableMappingType value)
    throws EJBException
    {
	prepareInstanceForWrite();
	// The type is stored as its mValue, and null stays null. getType maps the stored value back
	// through TableMappingType.sInstanceByValue.
	RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject( (value==null)?null:value.mValue), "type", "atg.epub.project.TableMapping");
    }
    
    public int getVersion ()
    throws EJBException
    {
	return RJSupport.toInteger("atg.epub.project.TableMapping", "version", RJSupport.getPropertyValue(mItem, "version"));
    }
    
    public boolean getHasVersion () throws EJBException
    {
	// The result is true only when the stored version is non-null. getVersion converts the same
	// value through RJSupport.toInteger.
	return RJSupport.getPropertyValue(mItem, "version") != null;
    }
    

    /**
     *
     * isRemoved returns true only when the underlying item has been removed
     * from the repository.  It does not reflect any data that may have
     * been changed local to this stub.
     */

    public boolean isRemoved ()
    throws EJBException
    {
        return RJSupport.isRemoved(mItem);
    }

    public void writeInstance () throws EJBException
    {
	// Preparing first guarantees there is a mutable item to write. Clearing the flag afterwards
	// stops a second write from being treated as a creation.
	prepareInstanceForWrite();
        RJSupport.writeInstance(_TableMappingHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.TableMapping");
	mNewlyCreated = false;
    }

    public void prepareInstanceForWrite () throws EJBException
    {
	// The mutable item is fetched only once, so repeated setter calls reuse it.
	if (mMutableItem == null) {
	    mMutableItem = RJSupport.prepareInstanceForWrite(_TableMappingHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.TableMapping");
	}
    }

    public boolean _isMutable ()
    {
	return (mMutableItem != null);
    }
    

    public EJBLocalHome getEJBLocalHome ()
    {
	return EPubHomes.reposImpl.mTableMappingHome;
    }

    public EJBLocalHome _getBeanHome ()
    {
        return EPubHomes.beanImpl.mTableMappingHome;
    }

    public Object getPrimaryKey ()
    {
        // The primary key is the underlying item's repository id.
        return mItem.getRepositoryId();
    }


    public boolean isIdentical(EJBLocalObject obj)
    {
      if (obj instanceof _TableMapping_ReposImpl) {
      	// Identity is decided by RJSupport.isSameInstance on the items, not by comparing wrapper
      	// references.
      	return RJSupport.isSameInstance(mItem, ((_TableMapping_ReposImpl) obj).mItem);
      }
      else {
      	return false;
      }
    }

    public boolean equals (Object obj)
    {
      if (obj instanceof _TableMapping_ReposImpl) {
          // Wrappers are equal when their items are equal, including wrappers of different
          // subclasses. hashCode uses the same item, so the two stay consistent.
          return mItem.equals(((_TableMapping_ReposImpl) obj).mItem);
      }
      else {
    	  return false;
      }
    }

    public int hashCode ()
    {
    	return mItem.hashCode();
    }

    public void remove ()
    throws EJBException
    {
	// Removal goes through the mutable item, so it is prepared first.
	prepareInstanceForWrite();
	RJSupport.removeInstance(_TableMappingHome_ReposImpl.sRepository, mMutableItem, "tableMapping", "atg.epub.project.TableMapping");
    }
}
