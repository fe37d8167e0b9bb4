// Stand-in for the host platform's VersionRepository: a versioned repository; here the in-memory GSARepository whose
// items the version manager (setting versionManager) versions, with the column-name settings the project reads.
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
    return new RepositoryVersionItemImpl(pId, (atg.adapter.gsa.GSAItemDescriptor)pDesc);
  }

  private String[] mContentItemTypes;
  /**
   * Removes an item. In memory every version of an asset is the one item, so once it is removed, removing
   * another version of it (an item this repository no longer holds but the version manager still versions)
   * has nothing left to remove.
   */
  public void removeItem(String pId, String pDescriptorName) throws atg.repository.RepositoryException {
    if (getItem(pId, pDescriptorName) == null && mVersionManager != null
        && (mVersionManager.getAssetIfKnown(atg.versionmanager.VersionManagerURI.getURI(
              mVersionManager.getName(), getRepositoryName(), pDescriptorName, pId)) != null
            || mVersionManager.getAssetIfKnown(atg.versionmanager.VersionManagerURI.getRVFSURI(
              mVersionManager.getName(), getRepositoryName(), pDescriptorName, pId, null)) != null))
      return;
    super.removeItem(pId, pDescriptorName);
  }

  /** Folders and files of a versioned content repository have "/" separated paths. */
  public String getPathSeparator() { return "/"; }

  /** The item types whose items are files and folders (content items). */
  public String[] getContentItemTypes() { return mContentItemTypes; }
  public void setContentItemTypes(String[] pTypes) { mContentItemTypes = pTypes; }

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
