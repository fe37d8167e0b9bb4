// Stand-in for the host platform's AssetVersion: one checked-in version of an asset, holding the
// property values (or file content) it had when checked in.
package atg.versionmanager;

import java.util.Date;
import java.util.Map;

import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.vfs.VirtualFile;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.versionmanager.exceptions.VersionException;

public class AssetVersion implements ManagedElement {
  private final Asset mAsset;
  private int mVersion;
  private AssetVersion mParentVersion;
  private Workspace mCreatedInWorkspace;
  private Map mState;           // the values at check-in; null for a deleted version
  private boolean mDeleted;
  private Date mCheckinDate;
  private String mCheckinComment;
  private String mCheckedInBy;

  AssetVersion(Asset pAsset, int pVersion, AssetVersion pParent, Workspace pWorkspace, Map pState,
               boolean pDeleted, String pUser, String pComment) {
    mAsset = pAsset;
    mVersion = pVersion;
    mParentVersion = pParent;
    mCreatedInWorkspace = pWorkspace;
    mState = pState;
    mDeleted = pDeleted;
    mCheckedInBy = pUser;
    mCheckinComment = pComment;
    mCheckinDate = new Date();
  }

  public Asset getAsset() { return mAsset; }

  public VersionManager getVersionManager() { return mAsset.getVersionManager(); }

  /** The version number (1 for the first). */
  public int getVersionNumber() { return mVersion; }

  public VersionID getVersion() {
    return new VersionID(mAsset.uri().getURIString(), String.valueOf(getVersionNumber()));
  }

  public VersionManagerURI getURI() {
    return mAsset.uri().getVersionedURI(String.valueOf(getVersionNumber()));
  }

  public String getDisplayName() { return mAsset.getDisplayName(); }

  public String getName() { return mAsset.getDisplayName(); }

  public AssetVersion getParentVersion() { return mParentVersion; }

  void setParentVersion(AssetVersion pParent) { mParentVersion = pParent; }

  public Workspace getCreatedInWorkspace() { return mCreatedInWorkspace; }

  public DevelopmentLine getDevelopmentLine() { return getVersionManager().getMainBranch(); }

  /** The checked-in version itself is not a working version. */
  public WorkingVersion getWorkingVersion() { return null; }

  public boolean isDeleted() throws VersionException { return deleted(); }

  /** isDeleted without the checked exception, for this package. */
  boolean deleted() { return mDeleted; }

  public boolean isHead() { return mAsset.getHeadVersion() == this; }

  public Date getCheckinDate() { return mCheckinDate; }

  void setCheckinDate(Date pDate) { mCheckinDate = pDate; }

  public String getCheckinComment() { return mCheckinComment; }

  public String getCheckedInBy() { return mCheckedInBy; }

  /** The values this version holds. */
  public Map getState() { return mState; }

  /** RepositoryItem for repository assets, VirtualFile for files. */
  public Class getResourceType() {
    return mAsset.uri().getType() == VersionManagerURI.REPOSITORY_ITEM ? RepositoryItem.class : VirtualFile.class;
  }

  /**
   * The repository item of this version: the live item for the head version, else a detached
   * (transient) item holding the values this version was checked in with.
   */
  public RepositoryItem getRepositoryItem() throws VersionException, atg.repository.RepositoryException {
    if (mDeleted)   // a deleted version's item: its parent version's (with its path)
      return mParentVersion == null ? null : mParentVersion.getRepositoryItem();
    RepositoryItem live = getVersionManager().getLiveItem(mAsset.uri());
    if ((isHead() && live != null) || mState == null)
      return live;
    try {
      // the item's row is gone (removed outside the workspaces): the version's values, as a detached item
      ItemDescriptorImpl desc = live != null ? (ItemDescriptorImpl)live.getItemDescriptor()
        : (ItemDescriptorImpl)mAsset.uri().getRepository(getVersionManager()).getItemDescriptor(mAsset.uri().getItemDescriptorName());
      String id = mAsset.uri().getRepositoryID();
      // a versioned repository's copy is a version item too (a file's: holding this version's content)
      RepositoryItemImpl copy = desc instanceof atg.adapter.gsa.GSAItemDescriptor
        && desc.getRepository() instanceof atg.adapter.version.VersionRepository
        ? ((atg.adapter.version.VersionRepository)desc.getRepository()).newItemObject(id, desc.getItemDescriptorName())
        : new RepositoryItemImpl(id, desc);
      if (copy instanceof atg.adapter.version.ContentVersionItem)
        ((atg.adapter.version.ContentVersionItem)copy).setWorkingVersion(this);
      copy.setTransient(true);
      for (java.util.Iterator i = mState.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        copy.storePropertyValue((String)e.getKey(), e.getValue());
      }
      return copy;
    }
    catch (RepositoryException exc) {
      throw new VersionException(exc);
    }
  }

  public VirtualFileSystem getVirtualFileSystem() {
    return mAsset.uri().getVirtualFileSystem(getVersionManager());
  }

  /** The file of a file asset (versioned file systems keep their files as repository items). */
  public RepositoryVirtualFile getVirtualFile() throws VersionException {
    if (mAsset.uri().getType() == VersionManagerURI.REPOSITORY_FILE) {
      // a file item: its path in a file system over its repository (of the thread's current line)
      RepositoryItem item;
      try {
        item = deleted() ? null : getRepositoryItem();
      }
      catch (RepositoryException exc) {
        throw new VersionException(exc);
      }
      String path = item instanceof atg.repository.content.ContentRepositoryItem ? ((atg.repository.content.ContentRepositoryItem)item).getItemPath()
        : item instanceof atg.repository.content.FolderItem ? ((atg.repository.content.FolderItem)item).getItemPath() : null;
      atg.vfs.repository.RepositoryVirtualFileSystem fs = path != null
        ? atg.vfs.repository.RepositoryVirtualFileSystem.getFileSystem(item.getRepository(), mAsset.uri().getItemDescriptorName())
        : null;
      if (fs == null || !((RepositoryItemImpl)item).isTransient())
        return fs == null ? null : (RepositoryVirtualFile)fs.getFile(path);
      // an earlier version (e.g. of a file deleted since): the file of its own item, which the line may not hold
      final RepositoryItem version = item;
      return new RepositoryVirtualFile(fs, new atg.vfs.VirtualPath(path, "/")) {
        public RepositoryItem getRepositoryItem() { return version; }
      };
    }
    VirtualFileSystem vfs = getVirtualFileSystem();
    VirtualFile f = vfs == null || deleted() ? null : vfs.getFile(mAsset.uri().getPath());
    return f instanceof RepositoryVirtualFile ? (RepositoryVirtualFile)f : null;
  }

  public String toString() { return getURI().toString(); }
}
