package atg.epub.util;

import atg.adapter.version.RepositoryVersionContainer;
import atg.core.util.StringUtils;
import atg.epub.PublishingConfiguration;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.asset.AssetUtils;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.repository.RepositoryVirtualFile;

/**
 * 
 * Utilities to access Repository items including RVFS items
 * via the Version Manager
 * 
 */
public class RepositoryUtils {
    /**
     * Version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/util/RepositoryUtils.java#4 $$Change: 1179550 $";

    /**
     * The default Version Manager name
     */
    private static final String DEFAULT_VERSION_MANAGER_NAME =
        PublishingConfiguration.getPublishingConfiguration()
                .getVersionManager().getName();

    /**
     * Creates or locks for update and returns a mutable repository
     * item for the version manager.
     * 
     * @param pItem The repository item to be modified
     * @return The requested item locked for update
     * @throws RepositoryException if the item cannot be locked for update
     */
    public static MutableRepositoryItem getMutableItem(RepositoryItem pItem)
            throws RepositoryException {
        // Items that are already mutable are returned as they are, with no new lock. Others are
        // fetched again for update by id and descriptor name, which requires their repository to
        // be a MutableRepository.
        if (pItem instanceof MutableRepositoryItem)
            return (MutableRepositoryItem) pItem;
        else return ((MutableRepository) pItem.getRepository())
                .getItemForUpdate(pItem.getRepositoryId(),
                                  pItem.getItemDescriptor()
                                       .getItemDescriptorName());
    }

    /**
     * Convenience method for obtaining an asset from a URI directly
     * rather than having to convert the URI to an instance of
     * VersionManagerUri and pass that to the overloaded version
     * of getAssetFromURI().
     * 
     * @param pURI URI as a string, of an asset to be obtained
     * @return The asset indicated by the given URI
     */
    public static Asset getAssetFromURI(String pURI) {
        // Defaults to no type change, so the URI is never rewritten to the root descriptor.
        return getAssetFromURI(pURI, Boolean.FALSE.booleanValue());
    }

    /**
     * Convenience method for obtaining an asset from a URI directly
     * rather than having to convert the URI to an instance of
     * VersionManagerUri and pass that to the overloaded version
     * of getAssetFromURI().
     *
     * @param pURI URI as a string, of an asset to be obtained
     * @param pTypeChanged Should be true if the item type has changed for the asset being obtained
     * @return The asset indicated by the given URI
     */

    public static Asset getAssetFromURI(String pURI, boolean pTypeChanged) {
        // A null, empty or blank URI returns null before the version manager is consulted.
        if (StringUtils.isBlank(pURI)) return null;

        VersionManager vm = PublishingConfiguration.getPublishingConfiguration()
                                                   .getVersionManager();

        // Asset-service URIs are converted to version manager form first, so both forms are
        // accepted.
        if (pURI.startsWith("atgasset:/")) {
            pURI = AssetUtils.convertAssetUriToVMUri(pURI);
        }
        
        VersionManagerURI uri = VersionManagerURI.getURI(pURI, vm);
        if (pTypeChanged)
        {
            // The root-descriptor rewrite happens only when the caller flags a type change and the
            // parsed URI reports type -3. All other URIs are looked up as parsed.
            if (uri.getType() == -3) 
            {
                uri.replaceItemDescriptorWithRoot(vm);
            }
        }
        return vm.getAsset(uri);
    }

    /**
     * Retrieve the URI of the passed object. If the object is a RepositoryItem
     * or a RepositoryVirtualFile with a Repository in the VersionManager
     * the URI can be returned. Otherwise returns null.
     *
     * @param pAsset Object to get URI for; if this contains an object other
     * than a RepositoryItem or a RepositoryVirtualFile null is returned.
     * @return Either an URI as a string or null if none could be obtained
     * for the given asset.
     */
    public static String getURIFromAsset(Object pAsset) {
        // Stays null, and null is returned, for a null argument, for objects of neither kind
        // handled below, and when a RepositoryException interrupts building the URI.
        VersionManagerURI uri = null;

        PublishingConfiguration config =
                                PublishingConfiguration.getPublishingConfiguration();

        if (pAsset != null) {
            if (pAsset instanceof RepositoryItem) {
                try {
                    RepositoryItem item = (RepositoryItem) pAsset;
                    String repName = config.getVersionManager().getRepositoryNameInVersionManager(((GenericService)item.getRepository()).getAbsoluteName());
                    Repository rep = item.getRepository();

                    // The VVFS test comes first, so for those repositories an RVFS URI is built
                    // even when repName is null. Other repositories need a mapped name.
                    if( config.getVersionManager().isVVFSRepository((RepositoryVersionContainer)rep) )
                        uri =
                            VersionManagerURI.getRVFSURI(
                                DEFAULT_VERSION_MANAGER_NAME,
                                repName,
                                item.getItemDescriptor().getItemDescriptorName(),
                                item.getRepositoryId(),
                                null);
                    else if( repName != null ) {
                        uri =  VersionManagerURI.getURI(DEFAULT_VERSION_MANAGER_NAME,
                               repName,
                               item.getItemDescriptor().getItemDescriptorName(),
                               item.getRepositoryId() );
                      }
                } catch (RepositoryException exc) {
                    // no URI can be built, null is returned
                }
            }
            else if (pAsset instanceof RepositoryVirtualFile) {
                try {
                    RepositoryVirtualFile rvf = (RepositoryVirtualFile) pAsset;
                    RepositoryItem repFileItem = rvf.getRepositoryItem();
                    // Virtual files always get an RVFS URI, built from their backing repository
                    // item.
                    String repName = config.getVersionManager().getRepositoryNameInVersionManager(((GenericService)repFileItem.getRepository()).getAbsoluteName());

                    uri =
                        VersionManagerURI.getRVFSURI(
                            DEFAULT_VERSION_MANAGER_NAME,
                            repName,
                            repFileItem.getItemDescriptor()
                                       .getItemDescriptorName(),
                            repFileItem.getRepositoryId(),
                            null);
                } catch (RepositoryException exc) {
                    // no URI can be built, null is returned
                }
            }
         }
        return ((uri != null) ? uri.getURIString() : null);
    }

    /**
     * Convenience method for obtaining a working version from a URI directly
     * rather than having to convert the URI to an instance of
     * VersionManagerUri and pass that to the overloaded version of
     * getWorkingVersion().
     *
     * @param pURI URI as a string, of an asset to be obtained
     * @param pWorkspaceName Name of the workspace to obtain the working
     * version in
     * @return A working version indicated by the given URI
     */
    public static WorkingVersion getWorkingVersion(String pURI,
                                                   String pWorkspaceName)
            throws VersionException {
        return getWorkingVersion(pURI, pWorkspaceName,
                                 Boolean.FALSE.booleanValue());
    }

    /**
     * Convenience method for obtaining a working version from a URI directly
     * rather than having to convert the URI to an instance of
     * VersionManagerUri and pass that to the overloaded version of
     * getWorkingVersion().
     *
     * @param pURI URI as a string, of an asset to be obtained
     * @param pWorkspaceName Name of the workspace to obtain the working
     * version in
     * @param pTypeChanged Should be true if the item type has changed after asset creation 
     * @return A working version indicated by the given URI
     */
    public static WorkingVersion getWorkingVersion(String pURI,
                                                   String pWorkspaceName,
                                                   boolean pTypeChanged)
            throws VersionException {
        // Stays null when the URI yields no asset or no workspace has the given name.
        WorkingVersion result = null;

        Asset asset = getAssetFromURI(pURI, pTypeChanged);

        if (asset != null) {
            VersionManager vm =
                PublishingConfiguration.getPublishingConfiguration()
                                       .getVersionManager();
            Workspace ws = vm.getWorkspaceByName(pWorkspaceName);
            if (ws != null) {
                result = asset.getWorkingVersion(ws);
            }
        }
        return result;
    }

    /**
     * For the given URI, workspace name and version that asset version is
     * acquired and returned.
     *
     * @param pAssetURI The URI to access the asset with
     * @param pWorkspaceName The name of the workspace to obtain the
     * working version in 
     * @param pVersion The version number of the desired asset
     * @return The requested asset version
     */
    public static RepositoryItem getVersionRepositoryItem
        (String pAssetURI, String pWorkspaceName, String pVersion)
        throws VersionException, RepositoryException {
      AssetVersion av = null;

      // A null or empty version selects the working version in the named workspace. Otherwise the
      // workspace name is ignored and that numbered version of the asset is looked up.
      if (StringUtils.isEmpty(pVersion))
        av = getWorkingVersion(pAssetURI, pWorkspaceName);
      else {
        Asset asset = getAssetFromURI(pAssetURI);
        if (asset != null)
          av = asset.getVersion(pVersion);
      }

      if (av != null)
        return av.getRepositoryItem();

      return null;
    }

    /**
     * Decodes the repositoryPath from the encoded value
     * 
     * @param pEncodedValue The value with the repository path encoded
     * into it
     * @return The repository path
     */
    public static String decodeRepositoryPath(String pEncodedValue) {
      String result = null;

      // Takes everything before the first ':', so "/atg/x/Repo:article" gives "/atg/x/Repo". The
      // value must be non-null and contain ':', since indexOf gives -1 otherwise and substring(0,
      // -1) throws.
      int delimPos = pEncodedValue.indexOf(':');
      result = pEncodedValue.substring(0,delimPos);
      return result;
    }

    /**
     *
     * Decodes the itemDescriptorName from the encoded value
     *
     * @param pEncodedValue The value with the itemDescriptorName encoded
     * into it
     * @return The itemDescriptorName
     */
    public static String decodeItemDescriptorName(String pEncodedValue) {
      String result = null;
      int delimPos = pEncodedValue.indexOf(':');

      // Takes everything after the first ':', so "/atg/x/Repo:article" gives "article", and any
      // later colons stay in the result. With no ':' the index is -1 and the whole value is
      // returned.
      result = pEncodedValue.substring(delimPos + 1);
      return result;
    }

    /**
     * Gets ProjectRepository using workspaceName
     *
     * @param pWorkspaceName Workspace Name
     * @return Project Repository Items
     */
    public static RepositoryItem[] getProjectByWorkspaceName(String pWorkspaceName)
        throws RepositoryException 
    {
        PublishingConfiguration pubCfg = PublishingConfiguration.getPublishingConfiguration();
        Repository repository = pubCfg.getPublishingRepository();
        // Matches project items whose workspace property equals the given name. The result array
        // is returned exactly as the query gives it.
        RepositoryView projectView =  repository.getView("project");
        QueryBuilder qb = projectView.getQueryBuilder();
        // 4 is the equality comparison
        return  projectView.executeQuery(qb.createComparisonQuery(qb.createPropertyQueryExpression("workspace"),
                                         qb.createConstantQueryExpression(pWorkspaceName),4));
    }
}
