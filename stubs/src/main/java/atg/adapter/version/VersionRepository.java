// Stand-in for the host platform's VersionRepository: a versioned repository; here the in-memory GSARepository whose
// items the version manager (setting versionManager) versions, with the column-name settings the project reads.
// Its stored items are the main branch's. While a workspace of its version manager is the thread's current line,
// reads, queries and edits see that workspace's working items, and items added or removed become the workspace's
// new or deleted assets. Its items' check-in date column (checkin_date) gives the check-in date of their version.
// In its data source its tables have a row per version, with the version columns (versionColumns, tableRows).
package atg.adapter.version;

import atg.adapter.gsa.GSARepository;
import atg.versionmanager.VersionManager;

public class VersionRepository extends GSARepository implements RepositoryVersionContainer, atg.repository.content.ContentRepository {
  private VersionManager mVersionManager;
  private String[] mDeployableTypeNames;
  private String mWorkspaceColumnName = "workspace_id";
  private String mBranchColumnName = "branch_id";
  private String mIsBranchHeadColumnName = "is_head";
  private String mVersionEditableColumnName = "version_editable";
  private String mVersionDeletedColumnName = "version_deleted";
  private String mPredecessorColumnName = "pred_version";
  private String mCheckinDateColumnName = "checkin_date";
  private String mAssetVersionColumnName = "asset_version";

  protected atg.repository.ItemDescriptorImpl createItemDescriptor(String pName) {
    return new VersionItemDescriptor(pName, this);
  }

  protected atg.repository.RepositoryItemImpl createItemObject(String pId, atg.repository.ItemDescriptorImpl pDesc) {
    if (mContentItemTypes != null && java.util.Arrays.asList(mContentItemTypes).contains(pDesc.getItemDescriptorName()))
      return new ContentVersionItem(pId, (atg.adapter.gsa.GSAItemDescriptor)pDesc);
    if (mFolderItemTypes != null && java.util.Arrays.asList(mFolderItemTypes).contains(pDesc.getItemDescriptorName()))
      return new ContentVersionFolder(pId, (atg.adapter.gsa.GSAItemDescriptor)pDesc);
    return new RepositoryVersionItemImpl(pId, (atg.adapter.gsa.GSAItemDescriptor)pDesc);
  }

  private String[] mContentItemTypes;
  private String[] mFolderItemTypes;

  /** The workspace current on this thread (open, of this repository's version manager), or null. */
  private atg.versionmanager.Workspace currentWorkspace() {
    atg.versionmanager.DevelopmentLine line = atg.versionmanager.WorkingContext.getCurrentDevelopmentLine();
    if (mVersionManager == null || !(line instanceof atg.versionmanager.Workspace) || line.getVersionManager() != mVersionManager)
      return null;
    atg.versionmanager.Workspace ws = (atg.versionmanager.Workspace)line;
    return ws.isCheckedIn() ? null : ws;
  }

  /** The workspace's working version of this repository's item of the type (or a subtype), or null. */
  private atg.versionmanager.WorkingVersion workingVersion(atg.versionmanager.Workspace pWorkspace, String pId, String pType)
    throws atg.repository.RepositoryException {
    for (java.util.Iterator i = pWorkspace.getWorkingVersions().iterator(); i.hasNext();) {
      atg.versionmanager.WorkingVersion wv = (atg.versionmanager.WorkingVersion)i.next();
      atg.versionmanager.VersionManagerURI uri;
      try {
        uri = wv.getAsset().getURI();
      }
      catch (atg.versionmanager.exceptions.VersionException exc) {
        throw new atg.repository.RepositoryException(exc);
      }
      if (getRepositoryName().equals(uri.getRepositoryName()) && pId.equals(uri.getRepositoryID())) {
        atg.repository.ItemDescriptorImpl desc = (atg.repository.ItemDescriptorImpl)getItemDescriptor(uri.getItemDescriptorName());
        if (desc != null && (pType == null || desc.isTypeOf(pType)))
          return wv;
      }
    }
    return null;
  }

  /** A new item object of the type, not in the repository (a working version's item). */
  public atg.repository.RepositoryItemImpl newItemObject(String pId, String pType) throws atg.repository.RepositoryException {
    atg.repository.ItemDescriptorImpl desc = (atg.repository.ItemDescriptorImpl)getItemDescriptor(pType);
    if (desc == null)
      throw new atg.repository.RepositoryException("No item type " + pType + " in " + getRepositoryName());
    return createItemObject(pId, desc);
  }

  // (not synchronized on the repository: a working version is locked before the repository, never after)

  /**
   * Tells the batch listeners of the version's item type that it is purged, naming it by its GSA id (the item's id
   * and the version number), which getItem reads as that version's item.
   */
  public void firePurgeEvent(atg.versionmanager.AssetVersion pVersion) throws atg.versionmanager.exceptions.VersionException {
    try {
      atg.versionmanager.VersionManagerURI uri = pVersion.getAsset().getURI();
      VersionItemDescriptor desc = (VersionItemDescriptor)getItemDescriptor(uri.getItemDescriptorName());
      desc.fireVersionBatchEvent(new VersionBatchEvent(desc, VersionBatchEvent.PURGE, null, mVersionManager.getMainBranch(), null,
        java.util.Collections.singleton(new atg.adapter.gsa.GSAId(desc, new Object[] {uri.getRepositoryID(), pVersion.getVersionNumber()}))));
    }
    catch (atg.repository.RepositoryException exc) {
      throw new atg.versionmanager.exceptions.VersionException(exc);
    }
  }

  /** In a workspace, its working item when it has the asset checked out; a version's GSA id ("id:version"): that version's item. */
  public atg.repository.RepositoryItem getItem(String pId, String pDescriptorName) throws atg.repository.RepositoryException {
    int at = pId == null || mVersionManager == null ? -1 : pId.lastIndexOf(':');
    atg.versionmanager.Asset asset = at > 0 ? knownAsset(pId.substring(0, at), pDescriptorName) : null;
    if (asset != null) {   // read through the asset, whether or not its item is deleted
      try {
        atg.versionmanager.AssetVersion version = asset.getVersion(pId.substring(at + 1));
        return version == null ? null : version.getRepositoryItem();
      }
      catch (atg.versionmanager.exceptions.VersionException exc) {
        throw new atg.repository.RepositoryException(exc);
      }
    }
    atg.versionmanager.Workspace ws = pId == null ? null : currentWorkspace();
    atg.versionmanager.WorkingVersion wv = ws == null ? null : workingVersion(ws, pId, pDescriptorName);
    if (wv != null) {
      try {
        return wv.getWorkingItem();
      }
      catch (atg.versionmanager.exceptions.VersionException exc) {
        throw new atg.repository.RepositoryException(exc);
      }
    }
    return super.getItem(pId, pDescriptorName);
  }

  public atg.repository.RepositoryItem getItem(String pId) throws atg.repository.RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  /** In an editable workspace, an item of the main branch is checked out first (the edit is the workspace's). */
  public atg.repository.MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws atg.repository.RepositoryException {
    atg.versionmanager.Workspace ws = pId == null ? null : currentWorkspace();
    if (ws != null && ws.isEditable() && workingVersion(ws, pId, pDescriptorName) == null) {
      atg.repository.RepositoryItem main = super.getItem(pId, pDescriptorName);
      if (main != null) {
        try {
          return ws.checkOut(mVersionManager.getAsset(main)).getWorkingItem();
        }
        catch (atg.versionmanager.exceptions.VersionException exc) {
          throw new atg.repository.RepositoryException(exc);
        }
      }
    }
    return (atg.repository.MutableRepositoryItem)getItem(pId, pDescriptorName);
  }

  /** In a workspace, the main branch's items with the workspace's working items in their place (and its new ones). */
  public java.util.List<atg.repository.RepositoryItem> getItemsOfType(atg.repository.ItemDescriptorImpl pDesc) {
    return inWorkspace(super.getItemsOfType(pDesc), pDesc);
  }

  public java.util.Collection<atg.repository.RepositoryItem> getAllItems() {
    return inWorkspace(new java.util.ArrayList<atg.repository.RepositoryItem>(super.getAllItems()), null);
  }

  private java.util.List<atg.repository.RepositoryItem> inWorkspace(java.util.List<atg.repository.RepositoryItem> pItems,
                                                                    atg.repository.ItemDescriptorImpl pDesc) {
    atg.versionmanager.Workspace ws = currentWorkspace();
    if (ws == null)
      return pItems;
    java.util.List<atg.repository.RepositoryItem> result = new java.util.ArrayList<atg.repository.RepositoryItem>(pItems);
    try {
      for (java.util.Iterator i = ws.getWorkingVersions().iterator(); i.hasNext();) {
        atg.versionmanager.WorkingVersion wv = (atg.versionmanager.WorkingVersion)i.next();
        atg.versionmanager.VersionManagerURI uri = wv.getAsset().getURI();
        if (!getRepositoryName().equals(uri.getRepositoryName()))
          continue;
        atg.repository.RepositoryItemImpl item = wv.getWorkingItem();
        int at = -1;
        for (int k = 0; k < result.size() && at < 0; k++)
          if (result.get(k).getRepositoryId().equals(uri.getRepositoryID())
              && ((atg.repository.RepositoryItemImpl)result.get(k)).getItemDescriptorImpl().isTypeOf(uri.getItemDescriptorName()))
            at = k;
        boolean shown = item != null && (pDesc == null || item.getItemDescriptorImpl().isTypeOf(pDesc.getItemDescriptorName()));
        if (at >= 0 && shown)
          result.set(at, item);
        else if (at >= 0)
          result.remove(at);
        else if (shown)
          result.add(item);
      }
    }
    catch (atg.versionmanager.exceptions.VersionException exc) {
      throw new IllegalStateException(exc);
    }
    return result;
  }

  /** In a workspace, a new item becomes a new asset of the workspace (the main branch doesn't hold it). */
  public atg.repository.RepositoryItem addItem(atg.repository.MutableRepositoryItem pItem) throws atg.repository.RepositoryException {
    atg.versionmanager.Workspace ws = currentWorkspace();
    if (ws == null || !(pItem instanceof atg.repository.RepositoryItemImpl) || pItem.getRepository() != this)
      return super.addItem(pItem);
    atg.repository.RepositoryItemImpl item = (atg.repository.RepositoryItemImpl)pItem;
    String type = item.getItemDescriptorImpl().getItemDescriptorName();
    try {
      atg.versionmanager.WorkingVersion wv = workingVersion(ws, item.getRepositoryId(), null);
      atg.repository.RepositoryItem existing = wv != null ? wv.getWorkingItem() : super.getItem(item.getRepositoryId(), type);
      if (existing == item)
        return item;
      if (existing != null)
        throw new atg.repository.DuplicateIdException("Item " + item.getRepositoryId() + " already exists in " + getRepositoryName());
      if (wv == null)
        wv = ws.addAsset(mVersionManager.getItemURI(item));
      else
        wv.setDeleted(false);
      boolean added = item.isTransient();
      wv.setWorkingItem(item);
      if (added)
        item.getItemDescriptorImpl().firePropertiesChanged(atg.repository.PropertiesChangedEvent.INSERT, item, null);
      return item;
    }
    catch (atg.versionmanager.exceptions.VersionException exc) {
      throw new atg.repository.RepositoryException(exc);
    }
  }

  /**
   * Removes an item. In memory every version of an asset is the one item, so once it is removed, removing
   * another version of it (an item this repository no longer holds but the version manager still versions)
   * has nothing left to remove.
   */
  public void removeItem(String pId, String pDescriptorName) throws atg.repository.RepositoryException {
    atg.versionmanager.Workspace ws = currentWorkspace();
    if (ws != null) {   // in a workspace: its working version is marked deleted (a new asset is dropped)
      try {
        atg.versionmanager.WorkingVersion wv = workingVersion(ws, pId, pDescriptorName);
        atg.repository.RepositoryItemImpl item = wv != null ? wv.getWorkingItem()
          : (atg.repository.RepositoryItemImpl)super.getItem(pId, pDescriptorName);
        if (item == null)
          throw new atg.repository.RepositoryException("No " + pDescriptorName + " item " + pId + " in " + getRepositoryName());
        if (wv == null)   // the event's item is the working item, as when it was checked out before
          item = (wv = ws.checkOut(mVersionManager.getAsset(item))).getWorkingItem();
        if (wv.getParentVersion() == null)
          wv.revert();
        else
          wv.setDeleted(true);
        item.getItemDescriptorImpl().firePropertiesChanged(atg.repository.PropertiesChangedEvent.DELETE, item, null);
        return;
      }
      catch (atg.versionmanager.exceptions.VersionException exc) {
        throw new atg.repository.RepositoryException(exc);
      }
    }
    if (getItem(pId, pDescriptorName) == null && mVersionManager != null && knownAsset(pId, pDescriptorName) != null)
      return;
    super.removeItem(pId, pDescriptorName);
  }

  /** The asset the version manager versions for the item (a repository item, or a file kept as one), or null. */
  private atg.versionmanager.Asset knownAsset(String pId, String pDescriptorName) {
    atg.versionmanager.Asset asset = mVersionManager.getAssetIfKnown(atg.versionmanager.VersionManagerURI.getURI(
      mVersionManager.getName(), getRepositoryName(), pDescriptorName, pId));
    return asset != null ? asset : mVersionManager.getAssetIfKnown(atg.versionmanager.VersionManagerURI.getRVFSURI(
      mVersionManager.getName(), getRepositoryName(), pDescriptorName, pId, null));
  }

  /**
   * The check-in date of the version an item holds: for the main branch's item its asset's head version's; none
   * for a workspace's item (not checked in) or an item the version manager doesn't version.
   */
  java.sql.Timestamp checkinDate(atg.repository.RepositoryItemImpl pItem) {
    try {
      atg.versionmanager.Asset asset = mVersionManager == null ? null : mVersionManager.getAssetIfKnown(mVersionManager.getItemURI(pItem));
      atg.versionmanager.Workspace ws = currentWorkspace();
      if (asset == null || asset.getHeadVersion() == null
          || (ws != null && workingVersion(ws, pItem.getRepositoryId(), pItem.getItemDescriptorImpl().getItemDescriptorName()) != null))
        return null;
      return new java.sql.Timestamp(asset.getHeadVersion().getCheckinDate().getTime());
    }
    catch (atg.versionmanager.exceptions.VersionException exc) {
      return null;
    }
    catch (atg.repository.RepositoryException exc) {
      return null;
    }
  }

  /** A versioned table's version columns (named by the column-name settings). */
  protected java.util.Map<String, String> versionColumns() {
    java.util.Map<String, String> columns = new java.util.LinkedHashMap<String, String>();
    columns.put(mAssetVersionColumnName, "INTEGER");
    columns.put(mWorkspaceColumnName, "VARCHAR");
    columns.put(mBranchColumnName, "VARCHAR");
    columns.put(mIsBranchHeadColumnName, "INTEGER");
    columns.put(mVersionDeletedColumnName, "INTEGER");
    columns.put(mVersionEditableColumnName, "INTEGER");
    columns.put(mPredecessorColumnName, "INTEGER");
    columns.put(mCheckinDateColumnName, "TIMESTAMP");
    return columns;
  }

  /** Takes the version manager's lock before the repository's, as a check-in does. */
  public void writeTables(java.sql.Connection pConnection) throws java.sql.SQLException, atg.repository.RepositoryException {
    synchronized (mVersionManager == null ? this : mVersionManager) {
      super.writeTables(pConnection);
    }
  }

  /**
   * A versioned table has a row per version: the checked-in versions of the assets of its type that the version
   * manager versions, deleted ones too (the head with the main branch's item's values, others with their values at
   * check-in) and the working versions of the open workspaces.
   */
  protected java.util.List<Object[]> tableRows(atg.adapter.gsa.GSAItemDescriptor pType) throws atg.repository.RepositoryException {
    if (mVersionManager == null)
      return super.tableRows(pType);
    java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
    String main = mVersionManager.getMainBranch().getID();
    try {
      for (Object a : mVersionManager.getAllAssets()) {
        atg.versionmanager.VersionManagerURI uri = ((atg.versionmanager.Asset)a).getURI();
        if (!holds(uri, pType))
          continue;
        atg.repository.RepositoryItem item = super.getItem(uri.getRepositoryID(), uri.getItemDescriptorName());
        for (Object v : ((atg.versionmanager.Asset)a).getAllVersions()) {
          atg.versionmanager.AssetVersion version = (atg.versionmanager.AssetVersion)v;
          rows.add(versionRow(uri.getRepositoryID(), version.isHead() && item != null ? item : version.getState(), version, main,
                              version.getCreatedInWorkspace(), version.isDeleted()));
        }
      }
      for (Object w : mVersionManager.getWorkspaces()) {
        atg.versionmanager.Workspace ws = (atg.versionmanager.Workspace)w;
        for (Object v : ws.isCheckedIn() ? java.util.Collections.emptySet() : ws.getWorkingVersions()) {
          atg.versionmanager.WorkingVersion version = (atg.versionmanager.WorkingVersion)v;
          atg.versionmanager.VersionManagerURI uri = version.getAsset().getURI();
          if (holds(uri, pType))
            rows.add(versionRow(uri.getRepositoryID(), version.getRepositoryItem(), version, main, ws, version.isDeleted()));
        }
      }
    }
    catch (atg.versionmanager.exceptions.VersionException exc) {
      throw new atg.repository.RepositoryException(exc);
    }
    return rows;
  }

  /** Whether the asset at the URI is an item of this repository of the type (or a subtype). */
  private boolean holds(atg.versionmanager.VersionManagerURI pURI, atg.adapter.gsa.GSAItemDescriptor pType)
    throws atg.repository.RepositoryException {
    atg.repository.ItemDescriptorImpl desc = !getRepositoryName().equals(pURI.getRepositoryName()) || pURI.getItemDescriptorName() == null
      ? null : (atg.repository.ItemDescriptorImpl)getItemDescriptor(pURI.getItemDescriptorName());
    return desc != null && desc.isTypeOf(pType.getItemDescriptorName());
  }

  private Object[] versionRow(String pId, Object pValues, atg.versionmanager.AssetVersion pVersion, String pBranch,
                              atg.versionmanager.Workspace pWorkspace, boolean pDeleted) {
    java.util.Map<String, Object> columns = new java.util.HashMap<String, Object>();
    boolean working = pVersion instanceof atg.versionmanager.WorkingVersion;
    columns.put(mAssetVersionColumnName, Integer.valueOf(pVersion.getVersionNumber()));
    columns.put(mWorkspaceColumnName, pWorkspace == null ? null : pWorkspace.getID());
    columns.put(mBranchColumnName, pBranch);
    columns.put(mIsBranchHeadColumnName, Boolean.valueOf(!working && pVersion.isHead()));
    columns.put(mVersionDeletedColumnName, Boolean.valueOf(pDeleted));
    columns.put(mVersionEditableColumnName, Boolean.valueOf(working));
    columns.put(mPredecessorColumnName, pVersion.getParentVersion() == null ? null : Integer.valueOf(pVersion.getParentVersion().getVersionNumber()));
    columns.put(mCheckinDateColumnName, pVersion.getCheckinDate());
    return new Object[] { pId, pValues, columns };
  }

  /** Folders and files of a versioned content repository have "/" separated paths. */
  public String getPathSeparator() { return "/"; }

  /** The item types whose items are files (content items). */
  public String[] getContentItemTypes() { return mContentItemTypes; }
  public void setContentItemTypes(String[] pTypes) { mContentItemTypes = pTypes; }
  /** The item types whose items are folders (folder items, not content items). */
  public String[] getFolderItemTypes() { return mFolderItemTypes; }
  public void setFolderItemTypes(String[] pTypes) { mFolderItemTypes = pTypes; }

  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pManager) { mVersionManager = pManager; }

  /** The item types that deployments copy (all when unset). */
  public java.util.List getDeployableTypeNames() {
    return java.util.Arrays.asList(mDeployableTypeNames != null ? mDeployableTypeNames : getItemDescriptorNames());
  }

  /** The item types the version manager versions: all of this repository's. */
  public java.util.List getVersionTypeNames() { return java.util.Arrays.asList(getItemDescriptorNames()); }
  public void setDeployableTypeNames(String[] pNames) { mDeployableTypeNames = pNames; }

  public String getWorkspaceColumnName() { return mWorkspaceColumnName; }
  public void setWorkspaceColumnName(String pName) { mWorkspaceColumnName = pName; }
  public String getBranchColumnName() { return mBranchColumnName; }
  public void setBranchColumnName(String pName) { mBranchColumnName = pName; }
  public String getIsBranchHeadColumnName() { return mIsBranchHeadColumnName; }
  public void setIsBranchHeadColumnName(String pName) { mIsBranchHeadColumnName = pName; }
  public String getVersionEditableColumnName() { return mVersionEditableColumnName; }
  public void setVersionEditableColumnName(String pName) { mVersionEditableColumnName = pName; }
  public String getVersionDeletedColumnName() { return mVersionDeletedColumnName; }
  public void setVersionDeletedColumnName(String pName) { mVersionDeletedColumnName = pName; }
  public String getPredecessorColumnName() { return mPredecessorColumnName; }
  public void setPredecessorColumnName(String pName) { mPredecessorColumnName = pName; }
  public String getCheckinDateColumnName() { return mCheckinDateColumnName; }
  public void setCheckinDateColumnName(String pName) { mCheckinDateColumnName = pName; }
  public String getAssetVersionColumnName() { return mAssetVersionColumnName; }
  public void setAssetVersionColumnName(String pName) { mAssetVersionColumnName = pName; }
}
