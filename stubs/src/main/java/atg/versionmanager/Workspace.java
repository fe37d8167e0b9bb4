// Stand-in for the host platform's Workspace: a named line of work off the main branch. Assets are
// checked out into working versions; checking in makes each a new version on the main branch.
package atg.versionmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

public class Workspace extends DevelopmentLine {
  private final Map mWorkingVersions = new LinkedHashMap();   // versionless URI -> WorkingVersion
  private final List mCheckedInVersions = new ArrayList();
  private boolean mCheckedIn;
  private boolean mEditable = true;
  private boolean mLocked;
  private String mUser;
  private String mComment;
  private long mCheckInTime;
  private boolean mDeleted;

  protected Workspace(VersionManager pVersionManager, String pID, String pName) {
    super(pVersionManager, pID, pName);
  }

  public Branch getParentBranch() { return getVersionManager().getMainBranch(); }

  public boolean isCheckedIn() { return mCheckedIn; }

  public boolean isEditable() { return mEditable; }

  public void setEditable(boolean pEditable) { mEditable = pEditable; getVersionManager().recordWorkspace(this); }

  /** Sets the editable flag; the second argument (store the change at once) is moot in memory. */
  public void setEditable(boolean pEditable, boolean pStore) throws VersionException {
    mEditable = pEditable;
  }

  public boolean isLocked() { return mLocked; }

  public String getUser() { return mUser; }

  public String getComment() { return mComment; }

  /** Check-in time in milliseconds (0 before check-in). */
  public long getCheckInTime() { return mCheckInTime; }

  /** Fails unless the workspace can still be checked in (not deleted, not checked in). */
  void checkOpen() throws VersionException {
    if (mDeleted)
      throw new VersionException("Workspace " + getName() + " has been deleted");
    if (mCheckedIn)
      throw new VersionException("Workspace " + getName() + " is checked in");
  }

  /** Fails unless the workspace's assets can be changed (open and editable). */
  void checkEditable() throws VersionException {
    checkOpen();
    if (!mEditable)
      throw new VersionException("Workspace " + getName() + " is not editable");
  }

  // ---- working versions

  public synchronized WorkingVersion getWorkingVersion(VersionManagerURI pURI) {
    return pURI == null ? null : (WorkingVersion)mWorkingVersions.get(pURI.getVersionlessURI());
  }

  public WorkingVersion getWorkingVersion(Asset pAsset) {
    return pAsset == null ? null : getWorkingVersion(pAsset.uri());
  }

  public WorkingVersion getWorkingVersion(AssetVersion pVersion) {
    return pVersion == null ? null : getWorkingVersion(pVersion.getAsset());
  }

  public synchronized Set getWorkingVersions() {
    return new LinkedHashSet(mWorkingVersions.values());
  }

  synchronized void removeWorkingVersion(WorkingVersion pVersion) {
    mWorkingVersions.remove(pVersion.getAsset().uri());
  }

  public AssetVersion getAssetVersion(Asset pAsset) {
    WorkingVersion wv = getWorkingVersion(pAsset);
    if (wv != null)
      return wv;
    return mCheckedIn ? null : pAsset.getHeadVersion();
  }

  /** Checks the asset's head version out into this workspace. */
  public WorkingVersion checkOut(Asset pAsset) throws VersionException, RepositoryException {
    checkEditable();
    synchronized (this) {
      WorkingVersion wv = getWorkingVersion(pAsset);
      if (wv != null)
        throw new VersionException("Asset " + pAsset.uri() + " is already checked out in " + getName());
      AssetVersion head = pAsset.getHeadVersion();
      wv = new WorkingVersion(pAsset, head, this, head == null || head.deleted());
      mWorkingVersions.put(pAsset.uri(), wv);
      return wv;
    }
  }

  /** Checks a given version out: the workspace's item takes that version's values again. */
  public WorkingVersion checkOut(AssetVersion pVersion) throws VersionException, RepositoryException {
    if (pVersion instanceof WorkingVersion)
      return checkOut(pVersion.getAsset());
    checkEditable();
    WorkingVersion wv = checkOut(pVersion.getAsset());
    if (pVersion != pVersion.getAsset().getHeadVersion() && pVersion.getState() != null)
      wv.setWorkingState(pVersion.getState());
    return wv;
  }

  /** Adds a newly created asset (no version yet on the main branch). */
  public WorkingVersion addAsset(VersionManagerURI pURI) throws VersionException, RepositoryException {
    return checkOut(getVersionManager().getOrCreateAsset(pURI));
  }

  public void revert(Collection pWorkingVersions) throws VersionException {
    checkOpen();
    for (Iterator i = new ArrayList(pWorkingVersions).iterator(); i.hasNext();)
      ((WorkingVersion)i.next()).revert();
  }

  public void revertAll() throws VersionException {
    revert(getWorkingVersions());
  }

  // ---- the workspace's views

  /** The working versions, or after check-in the versions it checked in. */
  public synchronized Set getAllAssetVersions() {
    return mCheckedIn ? new LinkedHashSet(mCheckedInVersions) : new LinkedHashSet(mWorkingVersions.values());
  }

  public Set getAllAssetVersions(int pMax, VersionContainerIncludeChecker pChecker, Boolean pDeleted)
    throws VersionException {
    Set result = new LinkedHashSet();
    for (Iterator i = getAllAssetVersions().iterator(); i.hasNext();) {
      AssetVersion av = (AssetVersion)i.next();
      if (pDeleted != null && av.deleted() != pDeleted.booleanValue())
        continue;
      if (pChecker != null && !getVersionManager().includes(pChecker, av.getAsset().uri()))
        continue;
      if (pMax > 0 && result.size() >= pMax)
        break;
      result.add(av);
    }
    return result;
  }

  public int getAllAssetVersionsCount() { return getAllAssetVersions().size(); }

  public Set getAssetsChanged() throws atg.versionmanager.exceptions.VersionException { return getAllAssetVersions(); }

  public Set getDeletedAssetVersions() {
    Set result = new LinkedHashSet();
    for (Iterator i = getAllAssetVersions().iterator(); i.hasNext();) {
      AssetVersion av = (AssetVersion)i.next();
      if (av.deleted())
        result.add(av);
    }
    return result;
  }

  /** What this workspace sees: its working versions and the main branch's head for the rest. */
  public Set getCurrentAssetVersions() {
    Map result = new LinkedHashMap();
    for (Iterator i = getVersionManager().getMainBranch().getCurrentAssetVersions().iterator(); i.hasNext();) {
      AssetVersion av = (AssetVersion)i.next();
      result.put(av.getAsset(), av);
    }
    if (!mCheckedIn)
      for (Iterator i = getWorkingVersions().iterator(); i.hasNext();) {
        WorkingVersion wv = (WorkingVersion)i.next();
        if (wv.deleted())
          result.remove(wv.getAsset());
        else
          result.put(wv.getAsset(), wv);
      }
    return new LinkedHashSet(result.values());
  }

  public Set getOutOfDateVersions() {
    Set result = new LinkedHashSet();
    for (Iterator i = getWorkingVersions().iterator(); i.hasNext();) {
      WorkingVersion wv = (WorkingVersion)i.next();
      if (!wv.isUpToDate())
        result.add(wv);
    }
    return result;
  }

  public int getCountOfOutOfDateVersions() { return getOutOfDateVersions().size(); }

  public boolean isUpToDate() throws VersionException { return getOutOfDateVersions().isEmpty(); }

  /** Moves every working version whose edits don't conflict onto the head. */
  /** Moves every working version whose edits don't conflict onto the head; returns how many moved. */
  public int resolveAllNonConflicting() throws VersionException {
    int count = 0;
    for (Iterator i = getOutOfDateVersions().iterator(); i.hasNext();)
      if (((WorkingVersion)i.next()).resolveNonConflicting())
        count++;
    return count;
  }

  /** The working versions of this workspace whose items refer to the given version's item. */
  public Set findWorkingReferencesToAsset(WorkingVersion pVersion) throws VersionException {
    Set result = new LinkedHashSet();
    RepositoryItem target;
    try {
      target = pVersion.getRepositoryItem();
    }
    catch (atg.repository.RepositoryException exc) {
      throw new VersionException(exc);
    }
    if (target == null)
      return result;
    for (Iterator i = getWorkingVersions().iterator(); i.hasNext();) {
      WorkingVersion wv = (WorkingVersion)i.next();
      if (wv != pVersion && getVersionManager().refersTo(wv, target))
        result.add(wv);
    }
    return result;
  }

  // ---- locks

  /** Locks the assets of every working version for this workspace; false if another holds one. */
  public boolean lockAllAssets() {
    if (mCheckedIn)
      return false;
    synchronized (getVersionManager()) {
      for (Iterator i = getWorkingVersions().iterator(); i.hasNext();) {
        Asset a = ((WorkingVersion)i.next()).getAsset();
        if (a.isLocked() && a.lockedBy() != this)
          return false;
      }
      for (Iterator i = getWorkingVersions().iterator(); i.hasNext();)
        ((WorkingVersion)i.next()).getAsset().setLockedBy(this);
      mLocked = true;
      return true;
    }
  }

  public void unlockAllAssets() {
    synchronized (getVersionManager()) {
      for (Iterator i = getVersionManager().getAllAssets().iterator(); i.hasNext();) {
        Asset a = (Asset)i.next();
        if (a.lockedBy() == this)
          a.setLockedBy(null);
      }
      mLocked = false;
    }
  }

  // ---- check-in and removal

  public void checkInAll(String pUser, String pComment) throws VersionException {
    getVersionManager().checkIn(this, pUser, pComment);
  }

  synchronized void markCheckedIn(List pVersions, String pUser, String pComment) {
    mCheckedInVersions.addAll(pVersions);
    mWorkingVersions.clear();
    mCheckedIn = true;
    mUser = pUser;
    mComment = pComment;
    mCheckInTime = System.currentTimeMillis();
  }

  public void delete() throws VersionException {
    unlockAllAssets();
    mDeleted = true;
    getVersionManager().removeWorkspace(this);
  }
}
