// Stand-in for the host platform's WorkingVersion: an asset checked out in a workspace. The edits are
// made on the live repository item; reverting puts back the values of the version it came from.
package atg.versionmanager;

import java.util.Map;

import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;

public class WorkingVersion extends AssetVersion {
  private final Workspace mWorkspace;
  private boolean mAdded;
  private boolean mWorkingDeleted;
  private boolean mReverted;

  WorkingVersion(Asset pAsset, AssetVersion pParent, Workspace pWorkspace, boolean pAdded) {
    super(pAsset, 0, pParent, pWorkspace, null, false, null, null);
    mWorkspace = pWorkspace;
    mAdded = pAdded;
  }

  public int getVersionNumber() {
    return getParentVersion() == null ? 1 : getParentVersion().getVersionNumber() + 1;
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

  public RepositoryItem getRepositoryItem() throws VersionException, atg.repository.RepositoryException {
    return getVersionManager().getLiveItem(getAsset().uri());
  }

  /** Moves the version onto the current head (taken when the edits don't conflict). */
  public void resetParentVersion() throws VersionException {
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
    Map mine = getVersionManager().captureState(getAsset().uri());
    Map merged = getVersionManager().mergeStates(base, mine, theirs);
    if (merged == null)
      return false;
    getVersionManager().restoreState(getAsset().uri(), merged);
    setParentVersion(head);
    return true;
  }

  /** Puts back the values of the version this came from and leaves the workspace (locked or not). */
  public void revert() throws VersionException {
    mWorkspace.checkOpen();
    if (mReverted)
      return;
    AssetVersion parent = getParentVersion();
    getVersionManager().restoreState(getAsset().uri(), parent == null ? null : parent.getState());
    mWorkspace.removeWorkingVersion(this);
    mReverted = true;
  }
}
