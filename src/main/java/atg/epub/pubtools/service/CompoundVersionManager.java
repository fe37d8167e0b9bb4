package atg.epub.pubtools.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.diff.ChangeFinder;
import atg.diff.MergeFailureException;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.InvalidAssetException;
import atg.epub.pubtools.beans.AssetVersionDiffContainer;
import atg.epub.pubtools.beans.ConflictResolutionContainer;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <p>Defines groups of repository items that should be treated atomically
 *   by the Versioning System.
 *
 * <p>This component acts as a controller to the VersionUtils component, 
 *   and it consolidates any versioning activities with compound items and their
 *   components in the Versioning System.  This means that when a Compound Item is
 *   discarded, reverted, made part of a conflict resolution, etc., its Component
 *   Items in the project are treated the same way.
 *
 * <p><STRONG>General Notes:</STRONG> The use of the term "Component Item" in 
 *   this component refers to the "component" repository item about which this 
 *   entire component is organized.
 */
public class CompoundVersionManager extends GenericService
{
     // ------------------------------------
     // Static Variable Declarations
     // ------------------------------------
   
     /** Version string of this source file */
     public static String CLASS_VERSION =
         "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/" +
         "atg/epub/pubtools/service/CompoundVersionManager.java#3 $$Change: 1174377 $";

     /** Divides item types from property names in the link keys and values. */
     private static char PROP_DIVIDER = '@';
   
     // ------------------------------------
     // Member Variable Declarations
     // ------------------------------------
   
     /* Helper to perform version control actions */
     VersionUtils mVersionUtils;

     /* Stores Compound item links.  Keys have the form
      * parentItemType@componentPropertyName, values the form
      * componentItemType@parentPropertyName */
     Properties mCompoundItemLinks;

     /* Maps item types of the Owning Item (Parent) to Maps keyed by the
      * property names of the parent that hold component assets.  The values
      * of those Maps are the link values (componentItemType@parentPropertyName). */
     private Map mCompoundAssetMap;

     /* Maps parent types ("product") to Maps of component types ("sku")
      * to the component's parent property names, like so ...
      * "product", <"sku", "parentProduct">
      */
     private Map mBackwardCompoundAssetMap;

     /* Map of <componentType, parentPropName> associations. */
     private Map mParentPropMap;

     /* Map of <componentType, parentType> associations. */
     private Map mParentTypeMap;
     
     // ========================================
     // Beginning of Getters and Setters
     // ========================================
     

     //---------------------------------------------------------------------------
     // method: setVersionUtils()
     /**
      * <p>Setter for the <code>VersionUtils</code> class.
      */
     public void setVersionUtils(VersionUtils pVersionUtils)
     {
          this.mVersionUtils = pVersionUtils;
     }
     
     //---------------------------------------------------------------------------
     // method: getVersionUtils()     
     /**
      * <p>Getter for the <code>VersionUtils</code> class.
      */
     public VersionUtils getVersionUtils()
     {
          return this.mVersionUtils;
     }
     
     /**
      * Sets the CompoundItemLinks property.
      * @param pCompoundItemLinks the CompoundItemLinks to set
      */
     public void setCompoundItemLinks(Properties pCompoundItemLinks)
     {
          this.mCompoundItemLinks = pCompoundItemLinks;
     }

     /**
      * Returns the CompoundItemLinks property.
      * @return the CompoundItemLinks
      */
     public Properties getCompoundItemLinks()
     {
          return mCompoundItemLinks;
     }

     // ========================================
     // Beginning of Custom Methods
     // ========================================
     
     /**
      * <p>Starts the service by building the lookup maps from the
      *   CompoundItemLinks property.
      */
     @Override
     public void doStartService() 
     {
          // All four lookup maps are derived from CompoundItemLinks, where each key
          // parentType@componentProperty maps to componentType@parentProperty. Without links the
          // maps stay null and every item type counts as non-compound.
          if ( isLoggingDebug() )
          {
               logDebug("\n\n\n =====================================================");
          }
          
          if ( isLoggingDebug() )
          {
               logDebug("Start CompoundVersionManager");
          }
          
          if ( isLoggingDebug() )
          {
               logDebug("===================================================== \n\n");
          }
          
          // If we have no Properties ...
          if ( this.getCompoundItemLinks() == null )
          {
               // ... there is nothing to build.
               return;
          }
          else
          {
               // Log the links
               if ( isLoggingDebug() )
               {
                    logDebug("CompoundItemLinks = " + this.getCompoundItemLinks());
               }
          }
          
          // Build the map of the composition
          // <parentType, <compPropertyName, linkValue>>
          this.mCompoundAssetMap = new TreeMap();
          
          // Get the keys of the Properties
          Iterator linkkeys = this.getCompoundItemLinks().keySet().iterator();
          
          // Let's step through them and stock our map
          while ( linkkeys.hasNext() )
          {
               // Get the Key, which is our source type/property
               String linkkey = (String) linkkeys.next();
               
               // Split the key at the PROP_DIVIDER
               String[] strs = StringUtils.splitStringAtCharacter( linkkey , PROP_DIVIDER );

               // Check to see if there is already a mapping for the parent type.
               Map itemmapping = (Map) mCompoundAssetMap.get(strs[0]);

               // If there is no value for the parentType ...
               if ( itemmapping == null )
               {
                    // A new nested map is not yet in mCompoundAssetMap. The put below runs on
                    // every pass, which adds it; putting an existing one back changes nothing.
                    itemmapping = new TreeMap();
               }

               // The property name in the second half of the Key becomes
               //   the key in the second level Map, and the link value from
               //   the Properties becomes its value.
               itemmapping.put( strs[1] , this.getCompoundItemLinks().get(linkkey));

               // Stock the parent map with the item mapping ... this is what
               //   gives us our <parentType, <compPropertyName, linkValue>> 
               //   relation.
               mCompoundAssetMap.put( strs[0] , itemmapping );
          }
          
          if ( isLoggingDebug() )
          {
               // For a link product@childSKUs=sku@parentProduct this holds product -> {childSKUs
               // -> sku@parentProduct}. Links with the same parent type share one nested map,
               // sorted by property name.
               logDebug("mCompoundAssetMap = " + mCompoundAssetMap);
          }
          
          // This map gives the relationship of parent type to component type to
          //   parent property name of the component as follows:
          //   <parentType, <componentType, parentPropertyName>>
          this.mBackwardCompoundAssetMap = new TreeMap();
          
          // Get the key iterator
          linkkeys = this.getCompoundItemLinks().keySet().iterator();
          
          // Step through the keys and build the map.
          while ( linkkeys.hasNext() )
          {
               // Get the link key and value
               String linkkey = (String) linkkeys.next(); 
               // Every key and value must contain the divider with text after it, since the second
               // part is read by index.
               String val = (String) this.getCompoundItemLinks().get( linkkey );
               
               // Split the key and value on the attribute divider.
               String[] keystrs = StringUtils.splitStringAtCharacter( linkkey , PROP_DIVIDER );
               String[] valstrs = StringUtils.splitStringAtCharacter( val , PROP_DIVIDER );
               
               // Get the value where the key is the parent type.
               Map itemmapping = (Map) this.mBackwardCompoundAssetMap.get( keystrs[0] );
               
               // If the value for itemmapping is null, create a new Map.
               if ( itemmapping == null )
               {
                    // Keyed by parent type, then component type. The same link gives product ->
                    // {sku -> parentProduct}. Two links from one parent to the same component type
                    // keep only the one read last.
                    itemmapping = new TreeMap();
               }
               
               // The component type from the link value is the key, and the
               //   component's parent property name is the value.
               itemmapping.put( valstrs[0] , valstrs[1] );

               // Put the itemmapping in the master map.
               this.mBackwardCompoundAssetMap.put( keystrs[0] , itemmapping );
          }
          
          if ( isLoggingDebug() )
          {
               logDebug("mBackwardCompoundAssetMap = " + this.mBackwardCompoundAssetMap);
          }
          
          // This map is constructed backwards to get the parent of a component item.
          // Specifically, it maps component types to parent types: <componentType, parentType>
          this.mParentTypeMap = new TreeMap();
          
          // Get a new iterator for the keys.
          linkkeys = this.getCompoundItemLinks().keySet().iterator();
          
          // Go through the link keys.
          while ( linkkeys.hasNext() )
          {
               // Get the link key and the link value
               String linkkey = (String) linkkeys.next();
               // Keyed by component type alone, so a component type listed under several parents
               // keeps only the one read last. Properties iteration order is not fixed, so which
               // one is kept is not fixed either.
               String linkvalue = (String) this.getCompoundItemLinks().get( linkkey );
               
               // Split the link key and value on the character divider.
               String[] keystrs = StringUtils.splitStringAtCharacter( linkkey , PROP_DIVIDER );
               String[] valuestrs = StringUtils.splitStringAtCharacter( linkvalue , PROP_DIVIDER );
               
               // The parent type is the first part of the link key, and the component type
               //   is the first part of the link value.
               this.mParentTypeMap.put( valuestrs[0] , keystrs[0] );
          }
          
          if ( isLoggingDebug() )
          {
               logDebug("mParentTypeMap = " + this.mParentTypeMap);
          }
          
          // This map gives the property of a component item that points to its
          //   parent.  The structure is <componentType, parentProperty>.
          this.mParentPropMap = new TreeMap();
          
          // Get a Collection of all values for the Properties map.
          Iterator linkvalues = this.getCompoundItemLinks().values().iterator();
          
          // Handle the link values.
          while ( linkvalues.hasNext() )
          {
               // Get the link value and split it on PROP_DIVIDER.
               String linkvalue = (String) linkvalues.next();
               // Same overwrite rule as the parent type map. The example link gives sku ->
               // parentProduct.
               String[] strs = StringUtils.splitStringAtCharacter( linkvalue , PROP_DIVIDER );
               
               // The first string in the list serves as the component type, and the 
               //   second string serves as the parent property name.
               this.mParentPropMap.put( strs[0] , strs[1] );
          }
          
          if ( isLoggingDebug() )
          {
               logDebug("mParentPropMap = " + this.mParentPropMap);
          }
          
     }

     /**
      * <p>Takes ItemType and returns true if the ItemType
      *   is a Compound Item, false if not.  Essentially, are there objects
      *   that make up the Item?
      * @param pItemDescriptorName the item type
      * @return true if the item type has components
      */
     public boolean isCompoundItemType(String pItemDescriptorName)
     {
          // True only after doStartService has built the maps and the type is the parent in some
          // link key.
          return ( this.getComponentAssetMap( pItemDescriptorName ) != null );
     }
     
     /**
      * <p>Discards an asset using the VersionUtils.discardAsset() method.
      * <ol>
      *    <li>
      *        <p>Gets Working Version for the Item by calling 
      *           VersionUtils.getWorkingVersion
      *    </li>
      *    <li>
      *        <p>Checks for compound nature by calling CompoundVersionManager
      *           method, isCompoundItemType().
      *    </li>
      *    <li>
      *        <p>If Item is a Compound Item, gets Collection containing Working
      *           Version object for Component Items.
      *    </li>
      *    <li>
      *        <p>Calls discardAssets method to discard Component Items.
      *    </li>
      *    <li>
      *        <p>Calls discardAsset method in VersionUtils to discard the
      *            Item itself.
      *    </li>
      * </ol>
      * 
      * @param pItemId
      * @param pItemType
      * @param pRepositoryName
      * @param pProjectId
      */
     public void discardAsset(String pItemId,
                              String pItemType,
                              String pRepositoryName, 
                              String pProjectId)
          throws RepositoryException,
                 VersionException,
                 TransactionDemarcationException,
                 InvalidAssetException
     {
          // Get the working version
          WorkingVersion wv = 
               this.getVersionUtils().getWorkingVersion(pItemId, 
                                            pItemType, 
                                            pRepositoryName, 
                                            pProjectId);
          
          // Is this a compound asset or a normal one?
          if ( this.isCompoundItemType( pItemType ) )
          {
               // Discard the components first.
               this.discardAssets( this.getItemComponentsInProject( wv , pProjectId ) , pProjectId );
          }

          // Discard the item itself
          this.getVersionUtils().discardAsset(wv, pProjectId);
     }
     
     //=============================================
     // method: discardAssets()
     /**
      * <p>Discards multiple assets using discardAsset method.
      */
     public void discardAssets(Collection pAssets, 
                               String pProjectId)
          throws RepositoryException,
                 VersionException,
                 TransactionDemarcationException,
                 InvalidAssetException
     {   
          // Nothing to do if there are no assets ...
          if ( pAssets != null )
          {
               // Get the iterator for the collection
               Iterator assets = pAssets.iterator();

               // Loop through the assets in the collection.
               while ( assets.hasNext() )
               {
                    // Get the next asset version
                    AssetVersion av = (AssetVersion) assets.next();

                    // Get the asset's URI
                    VersionManagerURI uri = av.getURI();

                    // Get the URI and re-use the vars
                    String id = uri.getURIPart(3);
                    // URI part 1 is the repository, part 2 the item type and part 3 the item id,
                    // the same parts assetVersionStringVal uses.
                    String type = uri.getURIPart(2);
                    // Going back through discardAsset means a component that is itself compound
                    // has its own components discarded before it.
                    String rep = uri.getURIPart(1);

                    // Call discardAsset()
                    this.discardAsset(id, 
                                 type, 
                                 rep, 
                                 pProjectId);
               }
          }
     }
     
     /*
      *
      *  Take the Item Asset ID of the "Owning" Asset (ie) product
      *  and calls Version Utils method revertAsset to revert the asset
      *  and its components.
      *    
      */
     public void revertAsset(String pItemId, 
                             String pItemType,
                             String pRepositoryName,
                             String pProjectId,
                             String pVersion)
          throws RepositoryException,
                 TransactionDemarcationException,
                 VersionException,
                 InvalidAssetException
     {
          WorkingVersion wv =
               getVersionUtils().getWorkingVersion(pItemId, 
                                                   pItemType, 
                                                   pRepositoryName, 
                                                   pProjectId);

          // If the asset is comprised of components ...
          if ( this.isCompoundItemType( pItemType ) )
          {
               // Components are found from the item's working version in this project.
               Iterator iter = 
                    this.getItemComponentsInProject( wv , pProjectId ).iterator();

               // Step through all components of the item in the project
               while ( iter.hasNext() ) 
               {
                    // Each component goes back through this method, so the components of a
                    // compound component are reverted too. Components are always reverted with a
                    // null version, whatever pVersion is.
                    WorkingVersion componentwv = (WorkingVersion) iter.next();

                    VersionManagerURI uri = componentwv.getURI();

                    // Get the URI and re-use the vars
                    String id = uri.getURIPart(3);
                    String type = uri.getURIPart(2);
                    String rep = uri.getURIPart(1);

                    // Revert the component without a specific version.
                    this.revertAsset(id, type, rep, 
                                     pProjectId, null);

               }
          }

          // Revert the item itself
          this.getVersionUtils().revertAsset(wv, pProjectId, pVersion);
     }

     /**
      *  Calls the Version Utils method diffAssetVersion to diff this Item Repository Item
      *  and, for compound items, its components.
      *
      */
     public AssetVersionDiffContainer diffAssetVersions(String pItemId, 
                                                 String pItemType, 
                                                 String pRepositoryName, 
                                                 String pVersion1, 
                                                 String pVersion2, 
                                                 ChangeFinder pChangeFinder, 
                                                 AssetVersionDiffContainer pDifferences)
          throws VersionException,
                 RepositoryException
     {
          if ( isLoggingDebug() )
          {
               logDebug("diffAssetVersions() for : " + pRepositoryName +
                        ":" + pItemType + ":" + pItemId + " versions " + 
                        pVersion1 + " and " + pVersion2);
          }
          
          // Make sure that pDifferences is not null by initializing a
          //   new AssetVersionDiffContainer in the case where pDifferences is null.
          AssetVersionDiffContainer differences = pDifferences;
          
          // If there's nothing there ...
          if ( differences == null ) 
          {
               // Passing a container lets a caller gather diffs of several assets into one result.
               // The item and its components always add to the same container, which is also the
               // one returned.
               differences = new AssetVersionDiffContainer();
          }
          
          // Get the Asset Versions for the given Asset.
          AssetVersion assetVersion = getVersionUtils().getAssetVersion( pItemId , pItemType , pRepositoryName );
          
          // initialize the versions to compare.
          AssetVersion assetversion1 = null;
          AssetVersion assetversion2 = null;
          
          // Use the working version if it is requested
          if (pVersion1.equals("working_version")) 
          {
               // The literal "working_version" selects the working version. Any other string is
               // looked up as a version of the asset. Neither version argument may be null, since
               // equals is called on it.
               assetversion1 = assetVersion.getWorkingVersion();
          }
          else 
          {
               assetversion1 = assetVersion.getAsset().getVersion(pVersion1);
          }
     
          // Use the working version if it is requested
          if (pVersion2.equals("working_version")) 
          {
               assetversion2 = assetVersion.getWorkingVersion();
          }
          else 
          {
               assetversion2 = assetVersion.getAsset().getVersion(pVersion2);
          }
          
          // Call the helper diff method
          this.getVersionUtils().diffAssetVersions(assetversion1, assetversion2, differences, pChangeFinder);
          
          // Is this a compound item type?
          if ( this.isCompoundItemType( pItemType ) == true )
          {
               // These should be components in the repository
               Map map1 = this.getAssetVersionComponents( assetversion1 );
               // Each map holds the component versions that existed when its own item version was
               // made, so the two maps can hold different versions of the same component under the
               // same key.
               Map map2 = this.getAssetVersionComponents( assetversion2 );
               
               if ( isLoggingDebug() )
               {
                    logDebug("This is a compound item type.  List Components ....");
                    logDebug("components of version : " + pVersion1 + " : " + map1);
                    logDebug("components of version : " + pVersion2 + " : " + map2);
               }
               
               // Let's do component diffs
               
               // Iterator through the first set of Components.
               Iterator iter1 = map1.keySet().iterator();
               
               // Loop through
               while ( iter1.hasNext() )
               {
                    // Get the key
                    Object key1 = iter1.next();
                    // The value is the Asset Version of the key
                    AssetVersion av1 = (AssetVersion) map1.get(key1);
                    
                    // A null comes from getEqualOrOlderVersion finding no component version old
                    // enough; that component is left out of the diff.
                    if ( av1 == null )
                    {
                         if ( isLoggingDebug() )
                         {
                              logDebug("got a null for av1 in pre-compare checks!");
                         }
                         continue;
                    }
                    
                    // Get the URI and re-use the vars
                    VersionManagerURI uri1 = av1.getURI();
                    String id1 = uri1.getURIPart(3);
                    String type1 = uri1.getURIPart(2);
                    String rep1 = uri1.getURIPart(1);
                    String ver1 = uri1.getVersionID().getVersionAsString();

                    // Get second set of components to the first nested Iterator
                    Iterator iter2 = map2.keySet().iterator();

                    // Now loop through and diff the second set
                    while ( iter2.hasNext() )
                    {
                         // Get the key
                         Object key2 = iter2.next();

                    // Go from the table to AssetVersion
                    AssetVersion av2 = (AssetVersion) map2.get(key2);

                    // Same rule as for av1: a component with no version at the second item
                    // version's time is skipped.
                    if ( av2 == null )
                    {
                         if ( isLoggingDebug() )
                         {
                              logDebug("got a null for av2 in pre-compare checks!");
                         }
                         continue;
                    }

                    // Get the URI and re-use the vars
                    VersionManagerURI uri2 = av2.getURI();
                    String id2 = uri2.getURIPart(3);
                    String type2 = uri2.getURIPart(2);
                    String rep2 = uri2.getURIPart(1);
                    String ver2 = uri2.getVersionID().getVersionAsString();

                    if ( isLoggingDebug() )
                    {
                         logDebug("Should I diff these? : ids = " + id1 +
                              " and " + id2 +
                              ", type" + type1 + " and " + type2 +
                              ", version " + ver1 + " and " + ver2);

                    }

                    // Every component of the first version is compared with every component of the
                    // second. Only pairs that name the same repository, type and id but carry
                    // different version strings are diffed, so an unchanged component adds nothing
                    // to the result.
                    if ( rep1.equals( rep2 ) == true && 
                         type1.equals( type2 ) == true && 
                         id1.equals( id2 ) == true && 
                         ver1.equals( ver2 ) == false )
                    {
                         // Same component in different versions, so diff them.
                         this.getVersionUtils().diffAssetVersions( av1 , av2 , differences , pChangeFinder );
                    }
               }
          }
     }

     if ( isLoggingDebug() )
     {
          logDebug("done differencing.");
          logDebug( differences.toString() );
     }
     
     return differences;
}

/**
 * Collects conflict data for the item and then for its components in the project into one new
 * container. It returns early when either side is deleted.
 */
public ConflictResolutionContainer 
     getAssetConflictResolutions(String pAssetId, 
                                 String pAssetType, 
                                 String pRepositoryName, 
                                 String pProjectId, 
                                 ChangeFinder pChangeFinder)
     throws VersionException,
            RepositoryException,
            MergeFailureException
{

     // Get an instance of Conflict Resolution Container for the Item
     //   of interest.
     ConflictResolutionContainer resolutions = new ConflictResolutionContainer();

     // What asset are we dealing with?
     if ( isLoggingDebug() )
     {
          logDebug("getAssetConflictResolutions for Asset = " + pAssetType 
                   + ":" + pAssetId + " project id = " + pProjectId);
     }

     // Sets booleans to indicated deleted/mergeable.
     resolutions.setIsYoursDeleted( false );
     // The flags start as not deleted and mergeable, and only the deletion checks below change
     // them.
     resolutions.setIsTheirsDeleted( false );
     resolutions.setIsMergable( true );

     // Get the working Version and set the local Asset Version var
     WorkingVersion workingVersion =
          getVersionUtils().getWorkingVersion(pAssetId, 
                                              pAssetType, 
                                              pRepositoryName, 
                                              pProjectId);

     // Latest published version.
     AssetVersion latestVersion = 
          getVersionUtils().getLatestPublishedVersion( workingVersion );

     // Our version is deleted, so it cannot be merged
     if ( workingVersion.isDeleted() )
     {
          // Either side being deleted clears mergeable, and both deleted flags can end up set
          // together.
          resolutions.setIsYoursDeleted( true );
          resolutions.setIsMergable( false );
     }

     // The published version is deleted, so it cannot be merged
     if ( latestVersion.isDeleted() )
     {
          resolutions.setIsTheirsDeleted( true );
          resolutions.setIsMergable( false );
     }

     // If either version is deleted, there is nothing more to resolve
     if ( workingVersion.isDeleted() || latestVersion.isDeleted() )
     {  
          // When either side is deleted, neither the item's nor the components' conflict checks
          // run.
          return resolutions;
     }
     else
     {
          // Get the working Version info in order to see if there is a conflict.
          getVersionUtils().getAssetConflictResolutions( workingVersion , 
                                                         resolutions , 
                                                         pChangeFinder );

          // Get the Item Components
          Collection componentcoll =
               this.getItemComponentsInProject(workingVersion, pProjectId);

          // No components, so we are done.
          if ( componentcoll == null )
          {
               return resolutions;
          }

          // Component resolutions go into the same container as the item's, after the item's own.
          Iterator iter = componentcoll.iterator();

          // Step through all the components of the Item in Question
          while ( iter.hasNext() )
          {
               // Get the component's WorkingVersion
               WorkingVersion wv = (WorkingVersion) iter.next();

               if ( isLoggingDebug() )
               {
                    logDebug("getting AssetConflictResolutions for : " 
                              + wv.getRepositoryItem());
               }

               // Put the component information into the Resolution container.
               getVersionUtils().getAssetConflictResolutions( wv , 
                                                              resolutions , 
                                                              pChangeFinder );
          }

          if ( isLoggingDebug() )
          {
               logDebug("Resolutions: " + resolutions);
          }

          return resolutions;
     }
}

//==========================================
// method: resolveAssetConflict()
/**
 * <p>Resolves the conflicts of the item's components in the project and
 *   then of the item itself, by calling
 *   <code>VersionUtils.resolveAssetConflict</code>.
 */
public void resolveAssetConflict(String pItemId, 
                                 String pItemType, 
                                 String pRepositoryName, 
                                 String pProjectId, 
                                 int pResolutionMethod, 
                                 ChangeFinder pChangeFinder)
     throws RepositoryException,
            VersionException,
            MergeFailureException,
            TransactionDemarcationException,
            InvalidAssetException
{
     if ( isLoggingDebug() )
     {
          logDebug("resolveItemConflict for pItemId = " + pItemId 
                   + " pItemType + " + pItemType + " project id = " + pProjectId);
     }
     
     // Get the working version of the Asset.
     WorkingVersion itemWV =
          getVersionUtils().getWorkingVersion(pItemId, 
                                              pItemType, 
                                              pRepositoryName, 
                                              pProjectId);
     
     // Get the Item Components
     Collection componentcoll = 
          this.getItemComponentsInProject( itemWV , pProjectId );

     // Resolve the components, if there are any.
     if ( componentcoll != null )
     {
          // Components are resolved before the item, each with the same method and change finder.
          // VersionUtils is called directly, so a component's own components are not visited,
          // unlike in discard and revert.
          Iterator iter = componentcoll.iterator();

          // Step through all the components of the Item in Question
          while ( iter.hasNext() )
          {
               // Get the component's WorkingVersion
               WorkingVersion wv = (WorkingVersion) iter.next();

               if ( isLoggingDebug() )
               {
                    logDebug("resolving conflict for : " 
                              + wv.getRepositoryItem());
               }

               // Resolve the component's conflict.
               getVersionUtils().resolveAssetConflict( wv , 
                                                       pProjectId , 
                                                       pResolutionMethod , 
                                                       pChangeFinder );
          }
     }

     // The item itself is resolved last.
     this.getVersionUtils().resolveAssetConflict( itemWV , 
                                                  pProjectId,  
                                                  pResolutionMethod, 
                                                  pChangeFinder);
}

/**
 * Returns the ids of items of the given type that are out of date in the project, either
 * themselves or through one of their components.
 */
public Collection getAssetsInConflict(String pProjectId, 
                                      String pItemType)
     throws VersionException,
            RepositoryException
{
     this.getCompoundItemLinks();
     
     // Use a TreeSet to weed out duplicates.
     TreeSet conflictedItems = new TreeSet();

     // Get a list of assets in the project
     Collection projectAssets = 
          getVersionUtils().getAssetsInProject( pProjectId );

     // An unknown project has no assets in conflict
     if ( projectAssets == null ) 
     {
          return conflictedItems;
     }

     Iterator iter = projectAssets.iterator();
     
     // Step through the assets and get the working version of each
     //   asset.
     while ( iter.hasNext() ) 
     {
          // Project assets are cast to WorkingVersion. Only those not up to date count as
          // conflicts.
          WorkingVersion wv = (WorkingVersion)iter.next();
          
          // Only assets that are not up to date are in conflict.
          if ( ! wv.isUpToDate() ) 
          {
               // Get the URI and re-use the vars
               VersionManagerURI uri = wv.getURI();
               String type = uri.getURIPart(2);

               // Get the id for the asset
               String id = uri.getURIPart(3);
               
               // The asset is of the requested type itself
               if ( type.equals( pItemType ) )
               {
                    conflictedItems.add( id );
               }
               else
               {
                    // Otherwise check whether the asset is a component
                    //   of an item of the requested type.
                    String parentType = ( mParentTypeMap == null ) ? null : (String) mParentTypeMap.get( type );

                    // A conflicted component is reported under its parent's id. Only the
                    // component's direct parent type is compared with the requested type.
                    if ( pItemType.equals( parentType ) )
                    {
                         // Add the id of the parent item.
                         String parentId = this.getParentIdForComponentItem( wv );
                         if ( parentId != null )
                         {
                              conflictedItems.add( parentId );
                         }
                    }
               }
          }
     }
     
     // The TreeSet keeps one entry per id, in sorted order, so several conflicted components of
     // one parent yield a single id.
     return conflictedItems;
}

//--------------------------------------------------------
//method: getComponentAssetMap()
/**
 * <p>Returns the component property map for the given parent type,
 *   or null if the type has no components.
 * </p>
 */
private Map getComponentAssetMap(String pItemType)
{
     if ( mCompoundAssetMap == null ) 
     {
          return null;
     }

     // Null before start, with no links, or for a type that is not a parent.
     return (Map) mCompoundAssetMap.get( pItemType );
}

/**
 * Returns component type to parent property name for the given parent type. It is null in the same
 * cases as getComponentAssetMap.
 */
private Map getBackwardComponentAssetMap(String pItemType)
{
     if ( mBackwardCompoundAssetMap == null ) 
     {
          return null;
     }

     return (Map) mBackwardCompoundAssetMap.get( pItemType );
}

private Collection getComponentPropertyNames(String pItemType)
{
     Map m =
          this.getComponentAssetMap(pItemType);
     
     // The key set is a view of the nested TreeMap, so names come in sorted order.
     return ( m == null ) ? null : m.keySet();
}

//--------------------------------------------------------
// method: getAssetVersionComponents()
/**
 * <p>Returns a Map of all the sub-components of this object structured
 *    <compPropertyName, AssetVersion> where the compPropertyName is the
 *    property that provides a link to the component object.
 * <p>If there are multiple objects as sub-components, the
 *    returned value is structured <compPropertyName[], AssetVersion> where
 *    '[]' refers to the actual position in the collection.
 * <p>If there is a compPropertyName that is a mapped type, then the 
 *    key is structured <compPropertyName.mappedElementName.> where the 
 *    <i>mappedElementName</i> is the key of the object in the Map.
 * <p>Returns an empty Map when the item type has no components.
 */
private Map getAssetVersionComponents(AssetVersion pAssetVersion)
     throws RepositoryException,
            VersionException
{
     // Component versions are chosen relative to the workspace that created this item version, not
     // the latest state. A diff therefore sees each component as it stood beside each item
     // version.
     if ( isLoggingDebug() )
     {
          logDebug("getAssetVersionComponents() for " + this.assetVersionStringVal(pAssetVersion));
     }
     
     // Get the Repository Item associated to the given Asset Version
     RepositoryItem item = pAssetVersion.getRepositoryItem();

     // Get the repository item type descriptor
     RepositoryItemDescriptor itemdesc = 
          item.getItemDescriptor();

     // Get the component property names for this particular object
     Collection compPropNames =  getComponentPropertyNames( itemdesc.getItemDescriptorName() );

     // Keep from throwing an NPE
     if ( compPropNames == null )
     {
          // Item types without component properties give an immutable empty map, so the diff loops
          // over it run zero times.
          return Collections.EMPTY_MAP;
     }

     // This map has the following structure ...
     //  <compPropertyName, AssetVersion>
     TreeMap subitems = new TreeMap();

     // The workspace in which this version was created.
     Workspace workspace =
          pAssetVersion.getCreatedInWorkspace();

     // Get the String iterator
     Iterator iter = compPropNames.iterator();

     // Navigate them and find out the version of each component.
     while ( iter.hasNext() )
     {
          // Get the property name of the component.
          String propname = (String) iter.next();

          // Get the actual component object
          Object obj = item.getPropertyValue( propname );

          // Get the property descriptor for the value object
          DynamicPropertyDescriptor propdesc =
               itemdesc.getPropertyDescriptor( propname );

          // If the property is multi-valued
          if ( propdesc.isMultiValued() )
          {
               // If it's a Map ...
               if ( obj instanceof Map )
               {
                    // Cast to a Map
                    Map themap = (Map) obj;

                    // Get a key iterator
                    Iterator keyiter = themap.keySet().iterator();

                    // Map-valued properties are keyed property.mapKey. with a trailing dot, e.g.
                    // "items.red.". Map entries that are not repository items are left out.
                    while ( keyiter.hasNext() )
                    {
                         // Get the key
                         Object key = keyiter.next();

                         // If the object in the map is a Repository Item
                         if ( themap.get( key ) instanceof RepositoryItem )
                         {
                              // Put the object in the subitems Map structure <P.N.key., AssetVersion>
                              subitems.put( propname + "." + key + ".",
                                       this.getEqualOrOlderVersion( workspace, (RepositoryItem) themap.get( key ) ));
                         }
                    }
               }
               else
               {
                    // Get the collection object of the component object
                    Collection thecoll = (Collection) obj;

                    // Get the iterator
                    Iterator colliter = thecoll.iterator();
                    
                    // Init the index
                    int ii = 0;

                    // Step through the collection
                    while ( colliter.hasNext() )
                    {
                         // Get the object
                         Object collobj = colliter.next();

                         // If a Repository Item
                         if ( collobj instanceof RepositoryItem )
                         {
                              // Structure the information back into the map.
                              subitems.put( propname + "[" + (ii++) + "]",
                                   this.getEqualOrOlderVersion( workspace, (RepositoryItem) collobj ));
                         }    
                    }
               }
          }
          else
          {
               // Single valued property
               if ( obj instanceof RepositoryItem )
               {
                    // Put the component's version in the map
                    subitems.put( propname, 
                         this.getEqualOrOlderVersion( workspace, (RepositoryItem) obj ) );
               }
          }
     }

     // List entries are keyed property[index], e.g. "childSKUs[0]", "childSKUs[1]". The index only
     // advances on repository items, so entries that are not items leave no gap. Values may be
     // null where a component had no version old enough.
     return subitems;
     
}

/**
 * <p>Walks back from the current version of the item to the first version
 *   whose workspace was checked in (or, if not checked in, created) no later
 *   than the given workspace.  Returns null if there is no such version.
 * </p>
 */
private AssetVersion getEqualOrOlderVersion(Workspace pWorkspace, RepositoryItem pRepItem)
     throws RepositoryException,
            VersionException
{
     if ( isLoggingDebug() )
     {
          logDebug("in getEqualOrOlderVersion() for item : " 
                   + pRepItem + " created on or before : "
                   + pWorkspace.getDateCreated());
     }

     // Get the AssetVersion corresponding to this repository item ...
     AssetVersion av =
          getVersionUtils().getAssetVersion( pRepItem );

     // A parent item needed for traversing the tree.
     AssetVersion parent = null;

     // The reference time is the given workspace's check-in time once it is checked in, and its
     // creation time otherwise.
     long timetobeat = 0;

     // The time that a matching version must not be later than
     if ( pWorkspace.isCheckedIn() )
     {
          timetobeat = pWorkspace.getCheckInTime();
     }
     else
     {
          timetobeat = pWorkspace.getDateCreated();
     }

     if ( isLoggingDebug() )
     {
          Date d = new Date( timetobeat );
          logDebug("date to beat = " + d );
     }

     // Walks parent versions starting from the item's current version. It stops at the first
     // version whose own workspace time is not later than the reference time. For example, with a
     // reference of 1000, a current version at 1500 and its parent at 900, the parent is returned.
     // A version at exactly 1000 would itself be returned.
     while (true)
     {
          if ( isLoggingDebug() )
          {
               logDebug("Checking version: " + av.getVersion().getVersionAsString()
                        + " Created on " + av.getCreatedInWorkspace().getDateCreated()
                        + " and checked in on " + av.getCreatedInWorkspace().getCheckInTime());
          }
          if ( isLoggingDebug() )
          {
               Date d =
                    new Date ( av.getCreatedInWorkspace().getCheckInTime() );
               logDebug("asset checkin date = " + d);
          }
          if ( isLoggingDebug() )
          {
               Date d =
                    new Date ( av.getCreatedInWorkspace().getDateCreated() );
               logDebug("asset checkin date = " + d);
          }

          long compareTime = 0;

          // Each candidate is measured the same way as the reference: check-in time when its
          // workspace is checked in, otherwise creation time.
          if ( av.getCreatedInWorkspace().isCheckedIn() )
          {
               compareTime = av.getCreatedInWorkspace().getCheckInTime();
          }
          else
          {
               compareTime = av.getCreatedInWorkspace().getDateCreated();
          }

          // Return the first version that is not newer than the workspace.
          if ( compareTime <= timetobeat )
          {
               if ( isLoggingDebug() )
               {
                    logDebug("returning that version");
               }
               return av;
          }

          parent = av.getParentVersion();
          if ( parent == null )
          {
               if ( isLoggingDebug() )
               {
                    logDebug("ran out of parent versions.  returning null.");
               }
               // Every version in the chain is newer than the reference, so the component had no
               // version at that time. Callers store this null as the component's entry.
               return null;
          }

          av = parent;
     }
}

/**
 * <p>Returns the assets in the project that are components of the given
 *   asset, or null if its type has no components or the project has no assets.
 * </p>
 */
private Collection getItemComponentsInProject(AssetVersion pAssetVersion, 
                                             String pProjectId)
     throws RepositoryException,
            VersionException
{
     if ( isLoggingDebug() )
     {
          logDebug("in getItemComponentsInProject.  pAssetVersion = "
                   + pAssetVersion + " pProjectId = " + pProjectId);
     }

     // Get the type from the URI
     String type = pAssetVersion.getURI().getURIPart(2);
     // Only the backward map decides here whether the type has components. The type is URI part 2.
     Map links = this.getBackwardComponentAssetMap(type);

     if (links == null) 
     {
          // Null, not an empty list, means the type is not a parent in the links.
          // getAssetConflictResolutions and resolveAssetConflict test for it.
          return null;
     }

     // Get all of the assets in the project
     Collection projectAssets =
          getVersionUtils().getAssetsInProject(pProjectId);

     // Get out if there are no assets
     if (projectAssets == null) 
     {
          return null;
     }

     ArrayList components = new ArrayList();

     Iterator items = 
          projectAssets.iterator();

     while ( items.hasNext() )
     {
          // Check each asset of the project
          AssetVersion allegedComponent =
               (AssetVersion) items.next();

          // Every asset in the project is tested against the parent link. The cost grows with
          // project size, and each recursive discard or revert repeats the scan.
          if ( this.isAssetVersionComponentOfItem( pAssetVersion , 
                                              allegedComponent ) )
          {
               components.add( allegedComponent );
          }
     }

     // A compound item whose components are not in the project yields an empty list.
     return components;
}

/**
 * <p>Returns true if the alleged component points to the given parent item.
 * </p>
 */
private boolean isAssetVersionComponentOfItem(AssetVersion pParentItem, 
                                              AssetVersion pAllegedComponent)
     throws VersionException,
            RepositoryException
{
     // Matching compares repository ids only, so the component's parent type and repository are
     // not checked. A null parent id never matches.
     RepositoryItem parentRepItem = null;

     // For a deleted parent, use the item of its parent version.
     if ( pParentItem.isDeleted() )
     {
          // A deleted version is read through its parent version's repository item, so a deleted
          // version must have a parent version.
          parentRepItem = 
               pParentItem.getParentVersion().getRepositoryItem();
     }
     else
     {
          parentRepItem = 
               pParentItem.getRepositoryItem();
     }

     // Get the parent item for the alleged component.
     String allegedParentId = 
          this.getParentIdForComponentItem( pAllegedComponent );

     // Are we equal?
     return parentRepItem.getRepositoryId().equals( allegedParentId );
}

/**
 * <p>Returns the id of the parent item that the component points to,
 *   or null if it cannot be determined.
 * </p>
 */
private String getParentIdForComponentItem(AssetVersion pAssetVersion)
     throws VersionException,
            RepositoryException
{
     // Start with the URI
     VersionManagerURI uri = pAssetVersion.getURI();

     // Get the type of the component
     String type = uri.getURIPart(2);

     // Get the parent property name
     String parentPropName = (String) this.mParentPropMap.get( type );

     // Types that are not components in the links have no parent property and give null.
     if ( parentPropName == null )
     {
          return null;
     }

     RepositoryItem repItem = null;

     // For a deleted version, read the item from its parent version.
     if ( pAssetVersion.isDeleted() )
     {
          // Same rule as for parents: a deleted version is read through its parent version.
          repItem = pAssetVersion.getParentVersion().getRepositoryItem();
     }
     else
     {
          repItem = pAssetVersion.getRepositoryItem();
     }

     // Get the property value
     Object linkingProp = repItem.getPropertyValue( parentPropName );

     if ( linkingProp == null )
     {
          return null;
     }

     String linkingId = null;

     // The parent property may hold the parent item itself or its id as a String. Any other value
     // type gives null.
     if ( linkingProp instanceof RepositoryItem )
     {
          linkingId = ((RepositoryItem) linkingProp).getRepositoryId();
     }
     else if ( linkingProp instanceof String )
     {
          linkingId = (String) linkingProp;
     }

     return linkingId;
}

/**
 * <p>Returns the asset version as repository:type:id:version.
 * </p>
 */
private String assetVersionStringVal(AssetVersion pAssetVersion)
{
     VersionManagerURI uri = pAssetVersion.getURI();

     String id = uri.getURIPart(3);
     String type = uri.getURIPart(2);
     String rep = uri.getURIPart(1);
     String version = uri.getVersionID().getVersionAsString();

     // For example "repo:sku:sku100:3".
     return rep + ":" + type + ":" + id + ":" + version;
}

}
