package atg.ui.pws.model;

import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.ui.common.model.RegistryAgent;
import atg.ui.common.model.RegistryAgentImpl;
import atg.ui.component.model.ComponentManager;
import atg.ui.pws.PWSResources;
import atg.ui.targeting.common.registry.SimpleComponentRegistry;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFile;

import java.rmi.RemoteException;

/**
 * An implementation of the RegistryAgent suitable for use in a
 * versioned publishing application.
 */
public class PublishingRegistryAgentImpl extends RegistryAgentImpl
  implements RegistryAgent {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/PublishingRegistryAgentImpl.java#3 $$Change: 1174377 $";

  //
  // Class variables
  //
  private static final String NOT_EDITABLE_EXCEPTION =
    PWSResources.getString("processNotEditable");
  
  //
  // Member variables
  //
  private ComponentManager mComponentManager;
  private PublishingConfiguration mConfiguration;
  private PWSAgentImpl mPwsAgent;

  //
  // Constructors
  //
  /**
   *  Initialize a PublishingRegistryAgentImpl instance.
   *
   */
  public PublishingRegistryAgentImpl() throws RemoteException {}

  //
  // Properties
  //
  /**
   * Set the ComponentManager to be used by this agent.
   * <p>
   * The ComponentManager is needed to get component properties when
   * checking out an item from a SimpleComponentRegistry for editing.
   */
  public void setComponentManager(ComponentManager pComponentManager) {
    mComponentManager = pComponentManager;
  } 

  /**
   * @return the ComponentManager used to access component state
   */
  public ComponentManager getComponentManager() {
    return mComponentManager;
  }
  
  /**
   * Set the configuration to be used when determining the asset path to be
   * used for an item.
   * @param pConfiguration configuration
   */
  public void setConfiguration(PublishingConfiguration pConfiguration) {
    mConfiguration = pConfiguration;
  } 

  /**
   * @return the configuration used to construct the VFS path for an asset
   */
  public PublishingConfiguration getConfiguration() {
    return mConfiguration;
  }

  /** 
   * Set the agent used to store asset state when an item is checked out.
   * @param pPwsAgent the server-side asset state agent; actually runs in this JVM
   */
  public void setPwsAgent(PWSAgentImpl pPwsAgent) {
    mPwsAgent = pPwsAgent;
  }

  /**
   * @return the agent that stores asset state when an item is checked out
   */
  public PWSAgentImpl getPwsAgent() {
    return mPwsAgent;
  }
  
  /**
   * Defaults to true, so returned registry objects get editing flags unless this is turned off.
   */
  private boolean mSettingEditingFlags = true;
  /**
   * Set if editing flags are to be set on returned registry objects.
   * @param pSettingEditingFlags true if editing flags are to be set
   */
  public void setSettingEditingFlags(boolean pSettingEditingFlags) {
    mSettingEditingFlags = pSettingEditingFlags;
  } 

  /**
   * @return true if the agent is to set editing flags
   */
  public boolean isSettingEditingFlags() {
    return mSettingEditingFlags;
  }

  /**
   * Check out an item from the given registry. A foreign item is
   * copied into the registry; otherwise its asset is added to the
   * current project.
   * @param pRegistry registry to use
   * @param pItem registry item to add to the current project
   * @return true if the item is a working asset in the current project
   */
  public boolean checkOutItem(
      String pRegistry,
      RegistryTreeObject pItem) {
    // A versioned registry with a non-editable current project refuses checkout without logging.
    if (workingWithUneditableProject(pRegistry)) {
      return false;
    }
    Registry registry = null;
    try {
      registry = findRegistry(pRegistry);
    } catch (RegistryException e) {
      if (isLoggingError()) {
        logError(e);
      }
      // An unknown registry is logged and reported as a failed checkout.
      return false;
    }
    String itemPath = pItem.getPathname();
    // Example: prefix "/a" and item "/b/C" give "/a/b/C". In a SimpleComponentRegistry the file
    // path becomes "/a/b/C.properties". Directories take no suffix.
    String nucleusPath = registry.getPathPrefix() + itemPath;
    String filePath;
    if (pItem.isDirectory()) {
      filePath = nucleusPath;
    } else {
      filePath = nucleusPath + getRegistryItemPathSuffix(registry);
    }
    
    boolean status = false;
    // The foreign flag is set by setEditingFlags for items not backed by a current-version item.
    // Such items are copied into the registry instead of being added to the project.
    if (pItem.isForeign()) {
      // Item is not editable in this system so copy item to
      // current workspace
      try {
        if (pItem.isDirectory()) {
          status = registry.addDirectory(itemPath);
        } else {
          // See if there is an underlying item. Also try to get it
          // from the ComponentManager
          Object item = registry.getItem(itemPath, null, null);
          // If the registry has no stored item, a SimpleComponentRegistry falls back to the live
          // configuration state. This requires a ComponentManager to be set.
          if ((item == null) &&
              (registry instanceof SimpleComponentRegistry)) {
            item = getComponentManager().getConfigurationState(nucleusPath);
          }
          status = registry.putItem(itemPath, item, null, null);
        }
      } catch (RegistryException e) {
        if (isLoggingError()) {
          logError(e);
        }
        status = false;
      }
    } else {
      // Add asset to current project. Convert file path to an asset path.
      VersionManager versionManager = getConfiguration().getVersionManager();
      String versionManagerName = versionManager.getName();
      // Get the VFS name - this may be an alias
      String vfsName = getConfiguration().getConfigurationFileSystem().getVFSName();
      String vfsServiceName = versionManager.getVFSNameInVersionManager(vfsName);
      String assetPath = VersionManagerURI.getVFSURI(versionManagerName,
                                                     vfsServiceName,
                                                     filePath,
                                                     null).getURIString();
      if (isLoggingDebug()) {
        logDebug("Check out asset " + assetPath);
      }
      // The asset path is a version-manager VFS URI built from the version manager name, the
      // mapped VFS name and the file path.
      status = getPwsAgent().addAssetsToCurrentProject(
          new String[] {assetPath});
    }
    // The project asset list is marked dirty only after a successful checkout or copy, so clients
    // refresh only when something changed.
    if (status) {
      getPwsAgent().setCurrentProjectAssetListDirty(true);
    }
    return status;
  }

  /**
   * Get an object that represents an element of a registry, either a
   * registry directory or a registry item.  If the registry is
   * versioned, it must be flagged as checked out or added to the
   * current project to indicate that an item is editable.
   * @param pRegistry registry to use
   * @param pPath path to item
   * @return the object or null if it is not found
   * @exception RegistryException if registry is currently busy
   */  
  public RegistryTreeObject getTreeObject(
      String pRegistry,
      String pPath) throws RegistryException {
    RegistryTreeObject obj = super.getTreeObject(pRegistry, pPath);
    // The superclass result may be null. setEditingFlags skips null entries.
    setEditingFlags(pRegistry, new RegistryTreeObject[] {obj});
    return obj;
  }

  /**
   * Get a list of objects representing all the elements in the given
   * registry directory.  If the registry is versioned, the items must
   * be flagged as checked out or added to the current project to
   * indicate that an item is editable.
   * @param pRegistry registry to use
   * @param pPath path to directory to be listed
   * @param pFilter filter to exclude objects from listing, or null to get all objects
   * @param pCheckSubdirs if true, check nested subdirectories to determine if they contain any items or directories
   * @return an array of the objects in the target directory
   * @exception RegistryException if registry is currently busy
   */  
  public RegistryTreeObject[] listObjects(
      String pRegistry,
      String pPath,
      RegistryFilter pFilter,
      boolean pCheckSubdirs) throws RegistryException {
    RegistryTreeObject[] objs =
      super.listObjects(pRegistry, pPath, pFilter, pCheckSubdirs);
    setEditingFlags(pRegistry, objs);
    return objs;
  }

  /**
   * Get an array of objects representing all the directories in the given registry directory.
   * @param pRegistry registry to use
   * @param pPath path to directory to be listed
   * @param pCheckSubdirs if true, check nested subdirectories to determine if they contain any items or directories
   * @return an array of the directories in the target directory
   * @exception RegistryException if registry is currently busy
   */  
  public RegistryTreeObject[] listDirectories(
      String pRegistry,
      String pPath,
      boolean pCheckSubdirs) throws RegistryException {
    RegistryTreeObject[] objs =
      super.listDirectories(pRegistry, pPath, pCheckSubdirs);
    setEditingFlags(pRegistry, objs);
    return objs;
  }

  /**
   * Get an array of objects representing all the items in the given registry directory.
   * @param pRegistry registry to use
   * @param pPath path to directory to be listed
   * @return an array of the registry items
   * @exception RegistryException if registry is currently busy
   */  
  public RegistryTreeObject[] listItems(
      String pRegistry,
      String pPath) throws RegistryException {
    RegistryTreeObject[] objs =
      super.listItems(pRegistry, pPath);
    setEditingFlags(pRegistry, objs);
    return objs;
  }

  /**
   * Get the suffix to a registry item's path to give the full
   * path to the file that contains the item. For a
   * SimpleComponentRegistry the suffix is ".properties", otherwise
   * it is an empty string.
   * @param pRegistry registry to use
   * @return the file suffix to be appended or an empty string
   */  
  private String getRegistryItemPathSuffix(Registry pRegistry) {
    if (pRegistry instanceof SimpleComponentRegistry) {
      // Component items are stored as .properties files, so this suffix turns an item path into
      // its file path.
      return ".properties";
    }
    return "";
  }
  
  /**
   * Set the editing flags for the registry items that will be
   * returned.
   * @param pRegistry registry to use
   * @param pObjs array of registry objects to process
   */
  public void setEditingFlags(String pRegistry, RegistryTreeObject[] pObjs) {
    // If flags are not being set then bail
    if (!isSettingEditingFlags()) {
      // Flags are left unset when disabled, when there are no objects, when the registry is
      // unknown or unversioned, or when no project workspace is current.
      return;
    }
    if (pObjs == null) {
      return;
    }
    Registry registry = null;
    try {
      registry = findRegistry(pRegistry);
    } catch (RegistryException e) {
      if (isLoggingError()) {
        logError(e);
      }
      return;
    }
    if (!registry.isVersioned()) {
      // Nothing to do if not in a versioned registry
      return;
    }
    // Requires a PWS agent to be set. The workspace id is fetched once and compared against every
    // object.
    String currentWorkspaceId = getPwsAgent().getCurrentWorkspaceId();
    if (currentWorkspaceId == null) {
      // Nothing to do because not working on a project
      return;
    }
    String rootPath = registry.getPathPrefix();
    VirtualFileSystem vfs = getConfiguration().getConfigurationFileSystem();
    for (int i = 0; i < pObjs.length; i++) {
      RegistryTreeObject obj = pObjs[i];
      // Null entries in the array are skipped rather than failing the whole listing.
      if (obj != null) {
        String nucleusPath = rootPath + obj.getPathname();
        String filePath;
        if (obj.isDirectory()) {
          filePath = nucleusPath;
        } else {
          filePath = nucleusPath + getRegistryItemPathSuffix(registry);
        }
        VirtualFile file = vfs.getFile(filePath);
        // Files not backed by a repository item are left unflagged: not foreign, not checked out.
        if (file instanceof RepositoryVirtualFile) {
          RepositoryVirtualFile repFile = (RepositoryVirtualFile) file;
          RepositoryItem repItem = repFile.getRepositoryItem();
          if (repItem instanceof GenericSecuredRepositoryItem) {
            // Unwrap secured item so we get the correct repository in next step
            repItem = ((GenericSecuredRepositoryItem)repItem).getRepositoryItem();
          }
          if (!(repItem instanceof CurrentVersionItem)) {
            // Item is foreign to this system, i.e., is not editable
            obj.setForeign(true);
            if (isLoggingDebug()) {
              logDebug("foreign: " + pRegistry + ":" + obj.getPathname());
            }
          } else {
            CurrentVersionItem item = (CurrentVersionItem) repItem;
            Repository repository = item.getRepository();
            // Current-version items outside a version container get no flags at all.
            if (repository instanceof RepositoryVersionContainer) {
              // If versionable item is in the current workspace, then
              // it is editable
              RepositoryItem versionItem =
                VersionUtils.unwrapCurrentVersionItem(item);
              if (versionItem == null) {
                if (isLoggingError()) {
                  logError("Can't unwrap CurrentVersionItem " +
                      item.toString());
                }
              } else {
                // The workspace and predecessor column names come from the version repository, and
                // their values are read from the unwrapped version item.
                VersionRepository versionRepository = (VersionRepository) repository;
                String workspaceId = (String) versionItem.getPropertyValue(
                                                           versionRepository.getWorkspaceColumnName());
                // Only set flags if item in workspace
                if (currentWorkspaceId.equals(workspaceId)) {
                  obj.setCheckedOut(true);
                  Integer predecessor = (Integer) versionItem.getPropertyValue(versionRepository.getPredecessorColumnName());
                  // A null predecessor means the item was created in this workspace. Such an item
                  // is flagged both checked out and added.
                  if (predecessor == null) {
                    // Item was added to workspace
                    obj.setAdded(true);
                  }
                  if (isLoggingDebug()) {
                    logDebug((obj.isAdded() ? "isAdded: " : "isCheckedOut: ") + pRegistry + ":" + obj.getPathname());
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Update the specified registry item. Make sure project is editable
   * if in versioned world.
   * @param pRegistry registry to use
   * @param pPath path of item to be updated
   * @param pItem new object to be stored for item
   * @param pContext context argument (may be null and supplied with call to Translator)
   * @param pTranslator the Translator instance to use for the operation
   * @return true if specified item is added, false if modified item
   * @exception RegistryException if item cannot be written
   */
  public boolean putItem(
      String pRegistry,
      String pPath,
      Object pItem,
      Object pContext,
      Translator pTranslator) throws RegistryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pRegistry)) {
      // The same guard protects putItem, removeItem, renameItem and copyItem. Unversioned
      // registries are never blocked.
      throw new RegistryException(NOT_EDITABLE_EXCEPTION);
    }
    return super.putItem(pRegistry, pPath, pItem, pContext, pTranslator);
  }

  /**
   * Remove the specified registry item.
   * @param pRegistry registry to use
   * @param pPath path of item to be removed
   * @return true if item is successfully removed
   * @exception RegistryException if item cannot be removed
   */
  public boolean removeItem(
      String pRegistry,
      String pPath) throws RegistryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pRegistry)) {
      throw new RegistryException(NOT_EDITABLE_EXCEPTION);
    }
    return super.removeItem(pRegistry, pPath);
  }

  /**
   * Rename an existing item within the same registry.
   * @param pRegistry registry to use.
   * @param pPath path to old item.
   * @param pRenamedPath path to new item.
   * @return true if item was successfully renamed, otherwise false is returned.
   * @exception RegistryException if item cannot be written.
   */
  public boolean renameItem(
      String pRegistry,
      String pPath,
      String pRenamedPath) throws RegistryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pRegistry)) {
      throw new RegistryException(NOT_EDITABLE_EXCEPTION);
    }
    return super.renameItem(pRegistry, pPath, pRenamedPath);
  }

  /**
   * Copy an existing item within the same registry.
   * @param pRegistry registry to use.
   * @param pPath path to item being copied.
   * @param pCopyPath destination path for the copied item.
   * @return true if item was successfully copied, otherwise false is returned.
   * @exception RegistryException if item cannot be written.
   */
  public boolean copyItem(
      String pRegistry,
      String pPath,
      String pCopyPath) throws RegistryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pRegistry)) {
      throw new RegistryException(NOT_EDITABLE_EXCEPTION);
    }
    return super.copyItem(pRegistry, pPath, pCopyPath);
  }

  /**
   * Checks if the given registry is versioned and if the current
   * project is editable. If it is versioned and the project is not
   * editable then adding, removing, renaming or copying of the Registry
   * item will be disabled.
   * @param pRegistry registry name
   * @return true if registry is versioned and the current project is not 
   * editable, false otherwise
   */
  boolean workingWithUneditableProject(String pRegistry) {
    Registry registry = null;
    try {
      registry = findRegistry(pRegistry);
    } catch (RegistryException e) {
      if (isLoggingError()) {
        logError(e);
      }
      // A lookup failure counts as editable, so the write is still passed to the superclass.
      return false;
    }
    if (registry != null) {
      if (registry.isVersioned()) {
        // With no current project nothing is blocked. Only an existing project that reports not
        // editable stops changes.
        if (mPwsAgent.getCurrentProjectObject() != null) {
          if (!mPwsAgent.getCurrentProjectObject().isEditable()) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
