// Stand-in for the host platform's VersionRepository: a versioned repository; here the in-memory GSARepository whose
// items the version manager (setting versionManager) versions, with the column-name settings the project reads.
package atg.adapter.version;

import atg.adapter.gsa.GSARepository;
import atg.versionmanager.VersionManager;

public class VersionRepository extends GSARepository implements RepositoryVersionContainer {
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
    return new RepositoryVersionItemImpl(pId, (atg.adapter.gsa.GSAItemDescriptor)pDesc);
  }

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
