// Stand-in for the host platform's WorkingVersion: an asset checked out in a workspace. It keeps its
// own item (made from the version it came from when first used): the workspace's reads and edits
// see it, the main branch keeps the head's item until check-in; reverting drops it.
package atg.versionmanager;

import java.util.Map;

import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;

public class WorkingVersion extends AssetVersion {
  private final Workspace mWorkspace;
  private boolean mAdded;
  private boolean mWorkingDeleted;
  private boolean mReverted;
  private atg.repository.RepositoryItemImpl mItem;   // the workspace's item; null until first used

  WorkingVersion(Asset pAsset, AssetVersion pParent, Workspace pWorkspace, boolean pAdded) {
    super(pAsset, pAsset.nextVersionNumber(), pParent, pWorkspace, null, false, null, null);
    mWorkspace = pWorkspace;
    mAdded = pAdded;
    setCheckinDate(null);   // a working version has no check-in date
  }

  public Workspace getWorkspace() { return mWorkspace; }

  public DevelopmentLine getDevelopmentLine() { return mWorkspace; }

  public WorkingVersion getWorkingVersion() { return this; }

  public boolean isAdded() { return mAdded; }

  public boolean isDeleted() throws atg.versionmanager.exceptions.VersionException { return deleted(); }

  boolean deleted() { return mWorkingDeleted; }

  public void setDeleted(boolean pDeleted) throws VersionException {
    mWorkspace.checkEditable();
    mWorkingDeleted = pDeleted;
  }

  /** Up to date when it was checked out from the asset's current head version. */
  public boolean isUpToDate() {
    return getParentVersion() == getAsset().getHeadVersion();
  }

  /** The workspace's item of this version (also when marked deleted). */
  public RepositoryItem getRepositoryItem() throws VersionException, atg.repository.RepositoryException {
    return item();
  }

  /**
   * The workspace's item of this version as the workspace sees it: null when deleted or when the item
   * doesn't exist.
   */
  public synchronized atg.repository.RepositoryItemImpl getWorkingItem() throws VersionException {
    return mWorkingDeleted ? null : item();
  }

  /**
   * The workspace's item, made on first use with the values of the version it came from (of the
   * main branch's item for the head).
   */
  private synchronized atg.repository.RepositoryItemImpl item() throws VersionException {
    if (mItem == null) {
      AssetVersion parent = getParentVersion();
      Map state = parent == null || parent.isHead() ? getVersionManager().captureState(getAsset().uri()) : null;
      if (state == null && parent != null && !parent.deleted())
        state = parent.getState();
      if (state != null)
        setWorkingState(state);
    }
    return mItem;
  }

  /** Whether the workspace's item was made (else the version still has its parent's values). */
  synchronized boolean hasWorkingItem() { return mItem != null; }

  /** Takes the item as the workspace's item of this version (an item created in the workspace). */
  public synchronized void setWorkingItem(atg.repository.RepositoryItemImpl pItem) {
    mItem = pItem;
    if (pItem != null) {
      pItem.setTransient(false);
      pItem.setRemoved(false);
    }
    if (pItem instanceof atg.adapter.version.ContentVersionItem)   // its content is this version's
      ((atg.adapter.version.ContentVersionItem)pItem).setWorkingVersion(this);
  }

  /** The values the workspace's item holds, or null when there is none. */
  synchronized Map getWorkingState() throws VersionException {
    RepositoryItem item = item();
    return item == null ? null : VersionManager.copyValues(item);
  }

  /** Gives the workspace's item the values (making it when missing). */
  synchronized void setWorkingState(Map pState) throws VersionException {
    if (mItem == null)
      setWorkingItem(getVersionManager().newItemObject(getAsset().uri()));
    VersionManager.storeValues(mItem, pState);
  }

  /** Moves the version onto the current head (taken when the edits don't conflict). */
  public void resetParentVersion() throws VersionException {
    item();   // the working values stay those it had
    setParentVersion(getAsset().getHeadVersion());
  }

  /**
   * Takes the head's values for the properties this workspace didn't change, and moves onto the
   * head. Returns false (and changes nothing) when a property was changed on both sides.
   */
  public boolean resolveNonConflicting() throws VersionException {
    if (isUpToDate())
      return true;
    AssetVersion head = getAsset().getHeadVersion();
    Map base = getParentVersion() == null ? null : getParentVersion().getState();
    Map theirs = head == null ? null : head.getState();
    Map mine = deleted() ? null : getWorkingState();
    Map merged = getVersionManager().mergeStates(base, mine, theirs);
    if (merged == null)
      return false;
    setWorkingState(merged);
    setParentVersion(head);
    return true;
  }

  /** Drops the workspace's item and leaves the workspace (locked or not). */
  public void revert() throws VersionException {
    mWorkspace.checkOpen();
    if (mReverted)
      return;
    synchronized (this) {
      if (mItem != null)
        mItem.setRemoved(true);
      mItem = null;
    }
    mWorkspace.removeWorkingVersion(this);
    mReverted = true;
  }
}
