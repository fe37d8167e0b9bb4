/*
 * Presents one repository item as a TargetDef object. Each getter reads a named property from the
 * wrapped item through RJSupport. Each setter first calls prepareInstanceForWrite, which obtains a
 * writable form of the item once and caches it, and then writes into that writable item.
 * writeInstance hands the writable item back to the repository together with the newly-created
 * flag. Collection, map and reference properties are wrapped into AgentDef, TableMapping and
 * TargetDef objects by the factories of the matching repository-backed homes, while equality,
 * hashing and the primary key all come from the wrapped item.
 */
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

public class _TargetDef_ReposImpl extends _TargetDef_Impl implements RepositoryItemWrapper, RJRepositoryObject
{    
  private static final long serialVersionUID = 1L;

	/**
	 * Item that every getter reads from; it also supplies identity, the hash code and the primary
	 * key.
	 */
	RepositoryItem mItem;
  /**
   * Writable form of the item and the target of every setter; it stays null until the
   * newly-created constructor finds a mutable item or prepareInstanceForWrite fills it.
   */
  MutableRepositoryItem mMutableItem;
  /**
   * Passed to RJSupport.writeInstance to tell a first store from an update, and reset to false
   * once writeInstance returns normally.
   */
  boolean mNewlyCreated;

  public boolean isNewlyCreated()
  {
    return mNewlyCreated;
  }

	/**
	 * When a newly created item is already mutable, it is cached here, so later setters skip the
	 * repository call in prepareInstanceForWrite.
	 */
	_TargetDef_ReposImpl (RepositoryItem pItem, boolean pNewlyCreated) {
		mItem = pItem;
                    mNewlyCreated = pNewlyCreated;
		            if (mNewlyCreated && (mItem instanceof MutableRepositoryItem)) {
		                  mMutableItem = (MutableRepositoryItem)mItem;
		            }
	}

	/**
	 * Leaves mNewlyCreated false and mMutableItem null, so the first write goes through
	 * prepareInstanceForWrite.
	 */
	_TargetDef_ReposImpl (RepositoryItem pItem) {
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

	public Object getPropertyValue (String propertyName) {
		return RJSupport.getPropertyValue(mItem,propertyName);
	}

	/**
	 * Generic setter; it passes null where the typed setters pass the item descriptor name.
	 */
	public void setPropertyValue (String propertyName,Object value) throws EJBException {
		prepareInstanceForWrite();
		RJSupport.setPropertyValue(mMutableItem,value,propertyName,null);
	}

  /**
   * Each element of the returned set is wrapped as an AgentDef by the agent home's factory.
   */
  public Set getAgents () throws EJBException {     
      return RJSupport.getRepositoryItemSetPropertyValue (mItem,"agents",_AgentDefHome_ReposImpl.sFactory,AgentDef.class);
  }

  public void setAgents (Set value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setRepositoryItemSetPropertyValue (mMutableItem,value, "agents", "atg.epub.project.TargetDef", AgentDef.class);

  }

  public Timestamp getCreationTime () throws EJBException {     
      return (Timestamp)RJSupport.getPropertyValue (mItem,"creationTime");
  }

  public void setCreationTime (Timestamp value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "creationTime", "atg.epub.project.TargetDef");

  }

  public String getDescription () throws EJBException {     
      return (String)RJSupport.getPropertyValue (mItem,"description");
  }

  public void setDescription (String value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "description", "atg.epub.project.TargetDef");

  }

  public Map getDestinations () throws EJBException {     
      return (Map)RJSupport.getPropertyValue (mItem,"destinations");
  }

  public void setDestinations (Map value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "destinations", "atg.epub.project.TargetDef");

  }

  public String getDisplayName () throws EJBException {     
      return (String)RJSupport.getPropertyValue (mItem,"displayName");
  }

  public void setDisplayName (String value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "displayName", "atg.epub.project.TargetDef");

  }

  /**
   * The raw stored value is converted by RJSupport.toBoolean, which is given the descriptor and
   * property names.
   */
  public boolean isFlagAgents () throws EJBException {     
      return RJSupport.toBoolean ("atg.epub.project.TargetDef","flagAgents", RJSupport.getPropertyValue (mItem,"flagAgents"));
  }

  /**
   * True only when the stored value is non-null, which lets callers tell an unset flag from false.
   */
  public boolean getHasFlagAgents () throws EJBException {
      return RJSupport.getPropertyValue (mItem, "flagAgents") != null;
  }

  public void setFlagAgents (boolean value) throws EJBException {
        
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "flagAgents", "atg.epub.project.TargetDef");

  }

  /**
   * Only false has an effect: it stores null to unset the property. Passing true changes nothing,
   * so a value appears only through setFlagAgents.
   */
  public void setHasFlagAgents (boolean value) throws EJBException {
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue (mMutableItem, null, "flagAgents", "atg.epub.project.TargetDef");
    }
  }

  public boolean isHalted () throws EJBException {     
      return RJSupport.toBoolean ("atg.epub.project.TargetDef","halted", RJSupport.getPropertyValue (mItem,"halted"));
  }

  public boolean getHasHalted () throws EJBException {
      return RJSupport.getPropertyValue (mItem, "halted") != null;
  }

  public void setHalted (boolean value) throws EJBException {
        
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "halted", "atg.epub.project.TargetDef");

  }

  /**
   * Same rule as setHasFlagAgents: false clears halted to null, and true is ignored.
   */
  public void setHasHalted (boolean value) throws EJBException {
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue (mMutableItem, null, "halted", "atg.epub.project.TargetDef");
    }
  }

  public String getId () throws EJBException {     
      return (String)RJSupport.getPropertyValue (mItem,"id");
  }

  public void setId (String value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "id", "atg.epub.project.TargetDef");

  }

  public String getInitialSnapshotName () throws EJBException {     
      return (String)RJSupport.getPropertyValue (mItem,"initialSnapshotName");
  }

  public void setInitialSnapshotName (String value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject(value), "initialSnapshotName", "atg.epub.project.TargetDef");

  }

  public Map getRepositoryTableMappings () throws EJBException {     
      // Each value of the returned map is wrapped as a TableMapping by the table-mapping home's
      // factory.
      return RJSupport.getRepositoryItemMapPropertyValue (mItem,"repositoryTableMappings",_TableMappingHome_ReposImpl.sFactory,TableMapping.class);
  }

  public void setRepositoryTableMappings (Map value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setRepositoryItemMapPropertyValue (mMutableItem,value, "repositoryTableMappings", "atg.epub.project.TargetDef", TableMapping.class);

  }

  public TargetDef getSurrogateFor () throws EJBException {
      // The referenced item is wrapped by the TargetDef home's factory, which yields another
      // TargetDef object.
      return (TargetDef)RJSupport.getRepositoryItemPropertyValue (mItem,"surrogateFor",_TargetDefHome_ReposImpl.sFactory);
  }

  public void setSurrogateFor (TargetDef value) throws EJBException {
    
      prepareInstanceForWrite();
      
      RJSupport.setRepositoryItemPropertyValue (mMutableItem,value, "surrogateFor", "atg.epub.project.TargetDef");

  }

  public TargetDefTargetType getTargetType () throws EJBException {
      // The stored raw value is looked up in TargetDefTargetType.sInstanceByValue to get the
      // matching enumeration instance.
      return (TargetDefTargetType)RJSupport.getEnumerationByValue (RJSupport.getPropertyValue (mItem,"targetType"),TargetDefTargetType.sInstanceByValue, "atg.epub.project.TargetDefTargetType", "targetType", "atg.epub.project.TargetDef");
  }

  public void setTargetType (TargetDefTargetType value) throws EJBException {
    
      prepareInstanceForWrite();
      
      // Stores the enumeration's underlying mValue rather than the object itself; a null argument
      // stores null.
      RJSupport.setPropertyValue (mMutableItem,RJSupport.toObject (value == null ? null : (Object)(value.mValue)), "targetType", "atg.epub.project.TargetDef");

  }

  /**
   * Version has a getter and a has-check but no setter in this class.
   */
  public int getVersion () throws EJBException {     
      return RJSupport.toInteger ("atg.epub.project.TargetDef","version", RJSupport.getPropertyValue (mItem,"version"));
  }

  public boolean getHasVersion () throws EJBException {
      return RJSupport.getPropertyValue (mItem, "version") != null;
  }

  public boolean isRemoved() throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }
  
  public void writeInstance () throws EJBException {

      prepareInstanceForWrite();

      // The flag tells RJSupport whether this is the item's first store; clearing it afterwards
      // makes later calls updates.
      RJSupport.writeInstance (_TargetDefHome_ReposImpl.sRepository,mMutableItem,mNewlyCreated, "atg.epub.project.TargetDef");
      mNewlyCreated = false;
  }

  public void prepareInstanceForWrite () throws EJBException{
        
        // The null check means write preparation happens at most once per wrapper; later setters
        // reuse the cached writable item.
        if (mMutableItem == null)
        mMutableItem = RJSupport.prepareInstanceForWrite(_TargetDefHome_ReposImpl.sRepository,mItem,mMutableItem, "atg.epub.project.TargetDef");
  }

  public boolean _isMutable ()
  {
    return mMutableItem != null;
  }

  /**
   * Returns the repository-backed home, while _getBeanHome returns the in-memory bean home for the
   * same type.
   */
  public javax.ejb.EJBLocalHome getEJBLocalHome () {
		return EPubHomes.reposImpl.mTargetDefHome;
	}

  public EJBLocalHome _getBeanHome ()
  {
		return EPubHomes.beanImpl.mTargetDefHome;
	}

	public Object getPrimaryKey () {
		return mItem.getRepositoryId ();
	}

  /**
   * Identity is decided by RJSupport.isSameInstance on the two wrapped items; any object of
   * another class is never identical.
   */
  public boolean isIdentical (javax.ejb.EJBLocalObject obj)
  {
    if(obj instanceof _TargetDef_ReposImpl){
      return RJSupport.isSameInstance(mItem,((_TargetDef_ReposImpl)obj).mItem);
    }
    else{
      return false;
    }
  }

	/**
	 * Two wrappers are equal when their wrapped items are equal, so wrappers built separately for
	 * one item match; hashCode uses the same item, which keeps the two consistent.
	 */
	public boolean equals(Object obj){
	  if(obj instanceof _TargetDef_ReposImpl){
	    return mItem.equals(((_TargetDef_ReposImpl)obj).mItem);
	  }
	  else{
	    return false;
	  }
	}

	public int hashCode(){ return mItem.hashCode(); }


  public void remove () throws EJBException {
		prepareInstanceForWrite();
    // Removal goes through the writable item, which is why prepareInstanceForWrite runs first.
    RJSupport.removeInstance (_TargetDefHome_ReposImpl.sRepository,mMutableItem,"targetDef", "atg.epub.project.TargetDef");

	}
}
