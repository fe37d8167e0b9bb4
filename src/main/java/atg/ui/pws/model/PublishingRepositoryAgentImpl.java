package atg.ui.pws.model;

import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.ui.common.EditingStatusFlaggedObject;
import atg.ui.pws.PWSResources;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryAgent;
import atg.ui.repository.model.RepositoryAgentImpl;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.repository.model.RepositoryItemState;
import atg.ui.repository.model.RepositoryLinkNode;
import atg.versionmanager.VersionManagerURI;

import java.beans.IntrospectionException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * An implementation of the RepositoryAgent suitable for use in a
 * versioned publishing application.
 */
public class PublishingRepositoryAgentImpl extends RepositoryAgentImpl
  implements RepositoryAgent {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/PublishingRepositoryAgentImpl.java#3 $$Change: 1174377 $";

  //
  // Class variables
  //
  private static final String NOT_EDITABLE_EXCEPTION =
    PWSResources.getString("processNotEditable");

  //
  // Member variables
  //
  private PublishingConfiguration mConfiguration;
  private PWSAgentImpl mPwsAgent;

  //
  // Constructors
  //
  /**
   *  Initialize a PublishingRepositoryAgentImpl instance.
   *
   */
  public PublishingRepositoryAgentImpl() throws RemoteException {}

  //
  // Properties
  //

  /**
   * Set the configuration to be used when determining the asset path to be
   * used for an item.
   * @param pConfiguration configuration
   */
  public void setConfiguration(PublishingConfiguration pConfiguration) {
    mConfiguration = pConfiguration;
  }

  /**
   * @return the configuration used to construct the asset path for an item
   */
  public PublishingConfiguration getConfiguration() {
    return mConfiguration;
  }

  /**
   * Set the agent used to store asset state when an item is checked out from a versioned repository.
   * @param pPwsAgent the server-side asset state agent; actually runs in this JVM
   */
  public void setPwsAgent(PWSAgentImpl pPwsAgent) {
    mPwsAgent = pPwsAgent;
  }

  /**
   * @return the agent that stores asset state when an item is checked  out from a versioned repository
   */
  public PWSAgentImpl getPwsAgent() {
    return mPwsAgent;
  }

  /**
   * Defaults to true, so returned repository items get editing flags unless this is turned off.
   */
  private boolean mSettingEditingFlags = true;
  /**
   * Set if editing flags are to be set on returned repository items.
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
   * Check out the given items from a VersionRepository.
   * @param pItems array of item descriptors for items to be checked out
   * @return true if all the items are added to the current project, otherwise false
   */
  public boolean checkOutItems(ClientRepositoryItem[] pItems) {
    if ((pItems == null) || (pItems.length == 0)) {
      // An empty or null request succeeds trivially and does not mark the asset list dirty.
      return true;
    }
    // Only the first item's repository is checked, so all items are expected to come from one
    // repository.
    if (workingWithUneditableProject(pItems[0])) {
      return false;
    }
    // Check to make sure the current project, if any, is editable
    if (mPwsAgent.getCurrentProjectObject() != null) {
      if (!mPwsAgent.getCurrentProjectObject().isEditable()) {
        return false;
      }
    }

    // Add assets to current project. Convert each item to an asset path.
    String versionManagerName = getConfiguration().getVersionManager().getName();
    Vector v = new Vector();
    for (int i = 0; i < pItems.length; i++) {
      ClientRepositoryItem item = pItems[i];
      // Each asset URI is built from the version manager name, repository name, item descriptor
      // name and repository id. Items are added in one call, in input order.
      String assetPath = VersionManagerURI.getURI(versionManagerName,
                                                  item.getRepositoryName(),
                                                  item.getItemDescriptorName(),
                                                  item.getRepositoryId()).getURIString();
      if (isLoggingDebug()) {
        logDebug("Check out asset " + assetPath);
      }
      v.addElement(assetPath);
    }
    String[] assets = new String[v.size()];
    v.copyInto(assets);
    boolean status = getPwsAgent().addAssetsToCurrentProject(assets);
    // The asset list is marked dirty only on success, so clients refresh it only when assets were
    // added.
    if (status) {
      getPwsAgent().setCurrentProjectAssetListDirty(true);
    }
    return status;
  }

  /**
   * Converts a RepositoryItem to a RepositoryItemNode. The
   * RepositoryItemNode is used as the root from which the repository
   * hierarchy is built.
   * @param pRep repository name
   * @param pItem repository item
   * @return the RepositoryItemNode
   */
  public RepositoryItemNode convertRepositoryItemNode(String pRep,
      Object pItem) {
    RepositoryItemNode node = super.convertRepositoryItemNode(pRep, pItem);
    // Every node converted from a repository item carries editing flags, so the client can tell
    // which items are editable.
    setEditingFlags(node, pItem);
    return node;
  }

  /**
   * Returns a RepositoryItemState of the RepositoryItem
   * ready for transport over RMI.
   * @param pItem item to convert to state
   * @return the RepositoryItemState
   */
  public RepositoryItemState createRepositoryItemState(Object pItem)
                     throws IntrospectionException {
    RepositoryItemState state = super.createRepositoryItemState(pItem);
    setEditingFlags(state, pItem);
    return state;
  }

  /**
   * Creates a RepositoryLinkNode from a RepositoryItem and a link PropertyDescriptor.
   * @param pItem the item representing the link
   * @param pDescriptor the descriptor of the link's item descriptor
   * @param pParentRepositoryName the name of the parent repository of the link node
   * @return a RepositoryLinkNode
   */
  public RepositoryLinkNode createRepositoryLinkNode(RepositoryItem pItem,
      RepositoryPropertyDescriptor pDescriptor, String pParentRepositoryName) {
    RepositoryLinkNode node = super.createRepositoryLinkNode(pItem, pDescriptor, pParentRepositoryName);
    setEditingFlags(node, pItem);
    return node;
  }

  /**
   * Set the editing flags for the repository item that will be
   * returned.
   * @param pClientItem item whose flags are to be set
   * @param pItem actual repository item
   */
  public void setEditingFlags(EditingStatusFlaggedObject pClientItem,
      Object pItem) {
    if (!isSettingEditingFlags()) {
      return;
    }
    // Unwrap possible GSI
    if (pItem instanceof GenericSecuredRepositoryItem) {
      // The secured wrapper is removed first. Otherwise the CurrentVersionItem check below would
      // fail for secured items.
      pItem = ((GenericSecuredRepositoryItem)pItem).getRepositoryItem();
    }
    // If item is not a CurrentVersionItem, then it is not editable
    // because we are only interested in VersionRepositories.
    if (!(pItem instanceof CurrentVersionItem)) {
      return;
    }
    // Requires a PWS agent to be set. Without a current workspace nothing is flagged.
    String currentWorkspaceId = getPwsAgent().getCurrentWorkspaceId();
    if (currentWorkspaceId == null) {
      // Nothing to do because not working on a project
      return;
    }
    CurrentVersionItem item = (CurrentVersionItem) pItem;
    Repository repository = item.getRepository();
    if (!(repository instanceof RepositoryVersionContainer)) {
      // Not in a versioned repository
      return;
    }

    // In a versioned repository so check to see if the item is in the
    // current workspace
    RepositoryItem versionItem =
      VersionUtils.unwrapCurrentVersionItem(item);
    if (versionItem == null) {
      if (isLoggingError()) {
        logError("Can't unwrap CurrentVersionItem " +
            item.toString());
      }
    } else {
      VersionRepository versionRepository = (VersionRepository) repository;
      String workspaceId = (String) versionItem.getPropertyValue(
                                                 versionRepository.getWorkspaceColumnName());
      // Only flag as checked out if in current workspace
      if (currentWorkspaceId.equals(workspaceId)) {
        pClientItem.setCheckedOut(true);
        Integer predecessor = (Integer) versionItem.getPropertyValue(versionRepository.getPredecessorColumnName());
        // A null predecessor means the item was created in this workspace. It is flagged as both
        // checked out and added.
        if (predecessor == null) {
          // Item was added to workspace
          pClientItem.setAdded(true);
        }
        if (isLoggingDebug()) {
          logDebug((pClientItem.isAdded() ? "isAdded: " : "isCheckedOut: ") +
              item.toString());
        }
      }
    }
  }

  /**
   * Update the specified repository items. Make sure project is 
   * editable if in versioned world.
   * @param pBeanStates array of bean states to be saved
   * @exception RepositoryException if item cannot be written 
   */
  public void updateRepositoryItems(RepositoryItemState[] pBeanStates)
    throws RepositoryException {
    // Check to see if the project is editable
    if (pBeanStates != null) {
      if (pBeanStates.length > 0) {
        // Only the first state's repository is checked, so a batch is expected to come from one
        // repository.
        if (workingWithUneditableProject(pBeanStates[0])) {
          throw new RepositoryException(NOT_EDITABLE_EXCEPTION);
        }
      }
    }
    super.updateRepositoryItems(pBeanStates);
  }

  /**
   * Update the specified repository item. Make sure project is 
   * editable if in versioned world. 
   * @param pBeanState item state to be saved
   * @exception RepositoryException if item cannot be written 
   */
  public void updateRepositoryItem(RepositoryItemState pBeanState)
    throws RepositoryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pBeanState)) {
      throw new RepositoryException(NOT_EDITABLE_EXCEPTION);
    }
    super.updateRepositoryItem(pBeanState);
  }

  /**
   * Create a new repository item. 
   * Make sure project is editable if in versioned world. 
   * @param pRepositoryName      name of repository to use
   * @param pId                  ID of repository item to create
   * @param pItemDescriptor      name of item descriptor to use
   * @return                     a RepositoryItemState for the new item
   * @exception RepositoryException if item cannot be written 
   */
  public RepositoryItemState createRepositoryItem(
                                String pRepositoryName, 
                                String pId,
                                String pItemDescriptor)
    throws RepositoryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pRepositoryName)) {
      // The new item does not exist yet, so editability is judged by repository name alone.
      throw new RepositoryException(NOT_EDITABLE_EXCEPTION);
    }

    return super.createRepositoryItem(pRepositoryName,
				      pId,
				      pItemDescriptor);
  }

  /**
   * Find or create a repository item and create a repository item node for it. 
   * Make sure project is editable if in versioned world. 
   * @param pRep the name of the repository to be used
   * @param pItemId the repository ID for the item to be retrieved
   * @param pItemDescriptor the name of the item descriptor to be used
   * @return a RepositoryItemNode of an item
   * @exception RepositoryException if item cannot be written 
   */
  public RepositoryItemNode createRepositoryItemNode(String pRep, String pItemId, String pItemDescriptor)
    throws RepositoryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pRep)) {
      throw new RepositoryException(NOT_EDITABLE_EXCEPTION);
    }

    return super.createRepositoryItemNode(pRep,
					  pItemId,
					  pItemDescriptor);
  }

  /**
   * Remove the specified item from the repository. 
   * @param pItemDisplay  ItemDisplay of item to be removed
   * @exception RepositoryException if item cannot be written 
   */
  public void removeRepositoryItem(ClientRepositoryItem pItemDisplay)
    throws RepositoryException {
    // Check to see if the project is editable
    if (workingWithUneditableProject(pItemDisplay)) {
      throw new RepositoryException(NOT_EDITABLE_EXCEPTION);
    }

    super.removeRepositoryItem(pItemDisplay);
  }

  /**
   * Remove the specified items from the repository.
   * @param pItemDisplays ItemDisplays of items to be removed
   * @exception RepositoryException if item cannot be written 
   */
  public void removeRepositoryItems(ClientRepositoryItem[] pItemDisplays)
    throws RepositoryException {
    if (pItemDisplays != null) {
      if (pItemDisplays.length > 0) {
        // As with updates, only the first item's repository decides whether the whole batch is
        // blocked.
        if (workingWithUneditableProject(pItemDisplays[0])) {
          throw new RepositoryException(NOT_EDITABLE_EXCEPTION);
        }
      }
    }
    super.removeRepositoryItems(pItemDisplays);
  }

  /**
   * Checks if the given repository is versioned and if the current
   * project is editable.
   * @param pRepName the repository name for which the item is selected
   * @return true if the repository is versioned and the current project is not 
   *    editable, false otherwise
   */
  boolean workingWithUneditableProject(String pRepName) {
    // An unknown repository name yields no versioned container, so it is treated as editable.
    Repository rep = getRepositoryManager().getRepository(pRepName);
    if (rep instanceof RepositoryVersionContainer) {
      if (mPwsAgent.getCurrentProjectObject() != null) {
        if (!mPwsAgent.getCurrentProjectObject().isEditable()) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Checks if the given repository item is in a versioned repository
   * and if the current project is editable.
   * @param pItem the repository item that is selected
   * @return true if the item is in a versioned repository and the current
   * project is not editable, false otherwise
   */
  boolean workingWithUneditableProject(ClientRepositoryItem pItem) {
    // A null item is never blocked here, and any further handling is left to the superclass.
    if (pItem != null) {
      return workingWithUneditableProject(pItem.getRepositoryName());
    }
    return false;
  }

}
