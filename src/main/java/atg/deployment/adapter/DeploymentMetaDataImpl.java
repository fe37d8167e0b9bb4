/*
 * Records in memory which assets a deployment touches and answers queries about them.
 * addAffectedAsset builds one AffectedAssetImpl per call and indexes that single instance in
 * several hash-based structures. These are per-operation maps keyed by container path (leading
 * straight to a set of assets, or through a further map keyed by asset type), universal maps of
 * the same two shapes covering every operation, and sets of repository and file-system container
 * paths. Container and type queries read the universal maps, and queries by operation read the
 * per-operation maps. reverse flips ADD and DELETE on the stored instances and swaps the matching
 * per-operation maps, so later queries see the inverted deployment.
 */
package atg.deployment.adapter;

import atg.deployment.common.AffectedAsset;
import atg.deployment.common.ContainerType;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentMetaData;
import atg.deployment.common.DeploymentOperationType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * DeploymentMetaData implementation that stores the data in memory.
 */
public class DeploymentMetaDataImpl implements DeploymentMetaData {

	 public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/DeploymentMetaDataImpl.java#3 $$Change: 1174377 $";

	//Maps per operation type, keyed by container path
    Map<String,Map<String,Collection<AffectedAsset>>> mAddContainerKeyedMapOfMap = new HashMap<String,Map<String,Collection<AffectedAsset>>>();
	/**
	 * Maps a path to the set of assets recorded with ADD; a path's entry is created on its first
	 * ADD, so a present path always has at least one asset.
	 */
	Map<String,Collection<AffectedAsset>> mAddContainerKeyedMapOfCollection = new HashMap<String,Collection<AffectedAsset>>();

	/**
	 * Path, then asset type, to UPDATE assets; reverse leaves both UPDATE structures untouched.
	 */
	Map<String,Map<String,Collection<AffectedAsset>>> mUpdateContainerKeyedMapOfMap = new HashMap<String,Map<String,Collection<AffectedAsset>>>();
	Map<String,Collection<AffectedAsset>> mUpdateContainerKeyedMapOfCollection = new HashMap<String,Collection<AffectedAsset>>();

	/**
	 * Same shapes as the ADD pair but for DELETE; reverse exchanges these with the ADD pair.
	 */
	Map<String,Map<String,Collection<AffectedAsset>>> mDeleteContainerKeyedMapOfMap = new HashMap<String,Map<String,Collection<AffectedAsset>>>();
	Map<String,Collection<AffectedAsset>> mDeleteContainerKeyedMapOfCollection = new HashMap<String,Collection<AffectedAsset>>();

	//Universal maps that shares the same AffectedAsset instances with other maps and allows for searches across all containers
	Map<String,Map<String,Collection<AffectedAsset>>> mAllContainerKeyedMapOfMap = new HashMap<String,Map<String,Collection<AffectedAsset>>>();
	/**
	 * Maps a path to every asset recorded under it, whatever its operation.
	 */
	Map<String,Collection<AffectedAsset>> mAllContainerKeyedMapOfCollection = new HashMap<String,Collection<AffectedAsset>>();

	/**
	 * Paths that received at least one asset with container type REPOSITORY or FILE_SYSTEM
	 * respectively; any other container type lands in neither set.
	 */
	Set<String> mAffectedRepositories = new HashSet<String>();
	Set<String> mAffectedFileSystems = new HashSet<String>();

	@Override
	public Collection<String> getAffectedRepositoryContainers()
		throws DeploymentException {
		return Collections.unmodifiableCollection(mAffectedRepositories);
	}

	@Override
	public Collection<String> getAffectedFileContainers()
		throws DeploymentException {
		return Collections.unmodifiableCollection(mAffectedFileSystems);
	}

	@Override
	public Collection<AffectedAsset> getAffectedAssets(String pContainerPath)
		throws DeploymentException {
		// Returns the universal set for the path as it is held, or null when no asset was ever
		// recorded under that path.
		return mAllContainerKeyedMapOfCollection.get(pContainerPath);
	}

	@Override
	public Collection<String> getAffectedTypes(String pContainerPath)
		throws DeploymentException {
		Map<String,Collection<AffectedAsset>> tAll = mAllContainerKeyedMapOfMap.get(pContainerPath);
		// Gives a read-only view of the asset type names seen for the path; an unknown path yields
		// a new empty set instead of null.
		if(tAll!=null)return Collections.unmodifiableSet(tAll.keySet());
		return new HashSet<String>();
	}

	@Override
	public Collection<AffectedAsset> getAffectedAssets(String pContainerPath,String pAssetTypeName)
		throws DeploymentException {
		Map<String,Collection<AffectedAsset>> tAll = mAllContainerKeyedMapOfMap.get(pContainerPath);
		if(tAll!=null){
			Collection<AffectedAsset> tColl = tAll.get(pAssetTypeName);
			if(tColl!=null){
				return Collections.unmodifiableCollection(tColl);
			}
			// The path is known but has no asset of that type; both miss cases return the shared
			// empty set rather than null.
			return Collections.EMPTY_SET;
		}

		return Collections.EMPTY_SET;
	}

	@Override
	public Map<String,Collection<AffectedAsset>> getAffectedAssets(DeploymentOperationType pOperationType) throws DeploymentException{
		// UPDATE always reads its own map; after reverse, the ADD and DELETE maps hold what was
		// recorded under the other operation. Any value outside the three cases gets a new empty
		// map.
		switch(pOperationType){
		case ADD:
			return Collections.unmodifiableMap(mAddContainerKeyedMapOfCollection);
		case UPDATE:
			return Collections.unmodifiableMap(mUpdateContainerKeyedMapOfCollection);
		case DELETE:
			return Collections.unmodifiableMap(mDeleteContainerKeyedMapOfCollection);
		default:
			return new HashMap<String,Collection<AffectedAsset>>();
		}
	}

	@Override
	public Map<String,Collection<AffectedAsset>> getAllAffectedAssets()
		throws DeploymentException {
		return Collections.unmodifiableMap(mAllContainerKeyedMapOfCollection);
	}

	@Override
	public boolean wasAffected(String pContainerPath)
		throws DeploymentException {
		Map<String,Collection<AffectedAsset>> tMap = mAllContainerKeyedMapOfMap.get(pContainerPath);
		// A type map for a path is created only while an asset is being added, so a non-empty map
		// means at least one asset was recorded there.
		return tMap!=null&&!tMap.isEmpty();
	}

	@Override
	public boolean wasAffected(String pContainerPath, String pAssetTypeName)
		throws DeploymentException {
	   Map<String,Collection<AffectedAsset>> tMap = mAllContainerKeyedMapOfMap.get(pContainerPath);
	   if(tMap!=null){
		   Collection<AffectedAsset> tColl = tMap.get(pAssetTypeName);
		   if(tColl!=null&&!tColl.isEmpty()){
			   return true;
		   }
	   }
	   return false;
	}

	@Override
	public boolean wasAffected(String pContainerPath, String pAssetTypeName,
							   String pIdentifier) throws DeploymentException {
		Map<String,Collection<AffectedAsset>> tMap = mAllContainerKeyedMapOfMap.get(pContainerPath);
		if(tMap!=null){
			Collection<AffectedAsset> tColl = tMap.get(pAssetTypeName);
			if(tColl!=null){
				for(AffectedAsset tAsset : tColl){
					// Scans the type's set linearly; a null identifier matches only assets whose
					// identifier is also null.
					if(pIdentifier==null?tAsset.getIdentifier()==null:pIdentifier.equals(tAsset.getIdentifier())){
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void addAffectedAsset(String pContainerPath,
								 ContainerType pContainerType, String pAssetTypeName,
								 String pIdentifier,
								 DeploymentOperationType pOperationType){
		// Each case passes the matching constant on; an operation type outside the three cases
		// records nothing, and a null one throws NullPointerException from the switch.
		switch(pOperationType){
			case ADD:
				addToMap(pContainerPath, pContainerType, pAssetTypeName,
					pIdentifier,DeploymentOperationType.ADD);
				break;
			case UPDATE:
				addToMap(pContainerPath,pContainerType,pAssetTypeName,
					pIdentifier,DeploymentOperationType.UPDATE);
				break;
			case DELETE:
				addToMap(pContainerPath,pContainerType,pAssetTypeName,
					pIdentifier,DeploymentOperationType.DELETE);
				break;
		}
	}

	private void addToMap(String pContainerPath, ContainerType pContainerType,
						  String pAssetTypeName, String pIdentifier,
						  DeploymentOperationType pOperationType) {

		// One instance is created and shared by every structure below, so a later setOperation on
		// it shows through all of them.
		AffectedAssetImpl tObj = new AffectedAssetImpl(pContainerPath,pContainerType,pAssetTypeName,pIdentifier,pOperationType);

		// Registers the path in the set for its container type; repeated paths leave one entry.
		switch(pContainerType){
			case REPOSITORY:
				mAffectedRepositories.add(pContainerPath);
				break;
			case FILE_SYSTEM:
				mAffectedFileSystems.add(pContainerPath);
				break;
		}

		//all container keyed collection
		Collection<AffectedAsset> tColl = mAllContainerKeyedMapOfCollection.get(pContainerPath);
		if(tColl==null){
		   tColl = new HashSet<AffectedAsset>();
		   mAllContainerKeyedMapOfCollection.put(pContainerPath,tColl);
		}
		// Because AffectedAssetImpl compares all five fields, adding an identical asset twice
		// leaves a single entry, while the same identifier under another operation adds a second
		// one.
		tColl.add(tObj);

		//Put in our map of maps
		Map<String,Map<String,Collection<AffectedAsset>>> tOutterKeyMap = null;
		switch(pOperationType){
			case ADD:
				tOutterKeyMap = mAddContainerKeyedMapOfMap;
				break;
			case UPDATE:
				tOutterKeyMap = mUpdateContainerKeyedMapOfMap;
				break;
			case DELETE:
				tOutterKeyMap = mDeleteContainerKeyedMapOfMap;
				break;
	    }
		// Creates the per-path and per-type entries on demand; a first ADD of type item under path
		// /a produces /a → {item → {asset}} in the ADD map of maps.
		Map<String,Collection<AffectedAsset>> tMap = tOutterKeyMap.get(pContainerPath);
		if(tMap == null){
			tMap =  new HashMap<String,Collection<AffectedAsset>>();
			tOutterKeyMap.put(pContainerPath,tMap);
		}
		Collection<AffectedAsset> tTypeMap = tMap.get(pAssetTypeName);
		if(tTypeMap==null){
			tTypeMap = new HashSet<AffectedAsset>();
			tMap.put(pAssetTypeName,tTypeMap);
		}
		tTypeMap.add(tObj);

		//Put in operation specific containerPath keyed map of collection
		Map<String,Collection<AffectedAsset>> tKeyedMapOfCollection = null;		
		switch(pOperationType){
			case ADD:
				tKeyedMapOfCollection = mAddContainerKeyedMapOfCollection;
				break;
			case UPDATE:
				tKeyedMapOfCollection = mUpdateContainerKeyedMapOfCollection;
				break;
			case DELETE:
				tKeyedMapOfCollection = mDeleteContainerKeyedMapOfCollection;
				break;
		}

		// Reuses the variable for the per-operation set of the path, created on first use like the
		// universal one above.
		tColl = tKeyedMapOfCollection.get(pContainerPath);
		if(tColl==null){
		   tColl = new HashSet<AffectedAsset>();
		   tKeyedMapOfCollection.put(pContainerPath,tColl);
		}
		tColl.add(tObj);

		//Put in universal map of map
		tMap = mAllContainerKeyedMapOfMap.get(pContainerPath);
		if(tMap==null){
			tMap = new HashMap<String,Collection<AffectedAsset>>();
			mAllContainerKeyedMapOfMap.put(pContainerPath,tMap);
		}
		tColl = tMap.get(pAssetTypeName);
		if(tColl==null){
			tColl = new HashSet<AffectedAsset>();
			tMap.put(pAssetTypeName, tColl);
		}
		tColl.add(tObj);
	}

	/**
	 * reverses all operations
	 */
	@Override
	public void reverse() {
		// Flips the operation on each asset in the ADD and DELETE sets; because those instances
		// are shared, the universal maps and the maps of maps report the new operation too.
		reverseOperations(mAddContainerKeyedMapOfCollection);
		reverseOperations(mDeleteContainerKeyedMapOfCollection);
		// The swaps then move each flipped asset under the map for its new operation: an asset
		// recorded as ADD for /a now reports DELETE and appears in getAffectedAssets(DELETE) under
		// /a.
		Map<String,Map<String,Collection<AffectedAsset>>> tem = mAddContainerKeyedMapOfMap;
		mAddContainerKeyedMapOfMap = mDeleteContainerKeyedMapOfMap;
		mDeleteContainerKeyedMapOfMap = tem;
		Map<String,Collection<AffectedAsset>> tConam = mAddContainerKeyedMapOfCollection;
		mAddContainerKeyedMapOfCollection = mDeleteContainerKeyedMapOfCollection;
		mDeleteContainerKeyedMapOfCollection = tConam;
	}

	private void reverseOperations(Map<String,Collection<AffectedAsset>> pContainerKeyedMapOfCollection) {

		// Walks every path and every asset of the given map, treating a null collection as empty.
		Iterator<String> tIter = pContainerKeyedMapOfCollection.keySet().iterator();
		while(tIter.hasNext()){
			String key = tIter.next();
			Collection<AffectedAsset> collection = pContainerKeyedMapOfCollection.get(key);
			Iterator<AffectedAsset> innerIter = collection == null ? Collections.EMPTY_LIST.iterator() : collection.iterator();
		   	while(innerIter.hasNext()){
		   	  Object obj = (AffectedAssetImpl)innerIter.next();
		   	  if(!(obj instanceof AffectedAssetImpl)){
		   		  throw new RuntimeException("Unsuported AffectedAsset implementation: "+obj.getClass());
		   	  }
		   	  AffectedAssetImpl affectedAssetImpl = (AffectedAssetImpl)obj;
		   	  DeploymentOperationType tOperation = affectedAssetImpl.getOperation();

		   	  // ADD and DELETE trade places; UPDATE and any other operation stay as they are.
		   	  switch(tOperation){
		   	   case ADD:
		   		  affectedAssetImpl.setOperation(DeploymentOperationType.DELETE);
		   		  break;
		   	   case DELETE:
		   		  affectedAssetImpl.setOperation(DeploymentOperationType.ADD);
		   		  break;
		   	   }
		   	}
		}
	}

	@Override
	public String toString() {
		// Prints only the universal map of maps, which lists each path, asset type and asset.
		return "DeploymentMetaDataImpl [mAllContainerKeyedMapOfMap="
			+ mAllContainerKeyedMapOfMap + "]";
	}


}
