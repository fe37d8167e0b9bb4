// Stand-in for the host platform's VersionManager: versions the items of its versioned repositories
// (and the files of its versioned file systems) in memory. The repositories hold the main branch's
// values; the main branch keeps each asset's checked-in versions with the values they had, workspaces
// keep working versions (each with its own item, which a versioned repository shows while the
// workspace is the thread's current line), snapshots record the head versions at a time.
package atg.versionmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.service.lockmanager.TimeExceededException;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFileSystem;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;
import atg.versionmanager.impl.WorkspaceRepositoryImpl;

public class VersionManager extends GenericService {
  private Repository[] mVersionedRepositories = new Repository[0];
  private VirtualFileSystem[] mVersionedVirtualFileSystems = new VirtualFileSystem[0];
  private MutableRepository mRepository;
  private TransactionManager mTransactionManager;
  private int mWorkspaceOptimizationThresholdAssetCount;
  private int mWorkspaceResolveNonConflictingTransactionBatchSize = 100;
  private long mCheckinLockTimeout = 60000;

  private Branch mMainBranch;
  private final Map mWorkspacesByName = new LinkedHashMap();
  private final Map mWorkspacesByID = new HashMap();
  private final Map mSnapshotsByName = new LinkedHashMap();
  private final Map mSnapshotsByID = new HashMap();
  private final Map mAssets = new LinkedHashMap();   // versionless URI -> Asset
  private final List mListeners = new ArrayList();
  private final ReentrantLock mCheckinLock = new ReentrantLock();
  private int mNextId;

  // ---- settings

  public Repository[] getVersionedRepositories() { return mVersionedRepositories; }
  public void setVersionedRepositories(Repository[] pRepositories) {
    mVersionedRepositories = pRepositories;
    // a versioned repository shows the working versions of this version manager's workspaces
    for (int i = 0; pRepositories != null && i < pRepositories.length; i++)
      if (pRepositories[i] instanceof VersionRepository && ((VersionRepository)pRepositories[i]).getVersionManager() == null)
        ((VersionRepository)pRepositories[i]).setVersionManager(this);
  }

  public VirtualFileSystem[] getVersionedVirtualFileSystems() { return mVersionedVirtualFileSystems; }
  public void setVersionedVirtualFileSystems(VirtualFileSystem[] pSystems) { mVersionedVirtualFileSystems = pSystems; }

  /** The repository of the version manager's own records. */
  /**
   * The repository where the version manager keeps its lines as items (branch, workspace, snapshot:
   * name, parent branch; a workspace's checkedIn, checkinTime, editable), for those who read them.
   */
  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }

  /** Writes a line's item into the repository (when one is set). */
  void recordLine(String pType, String pId, Map pValues) {
    if (mRepository == null)
      return;
    try {
      MutableRepositoryItem item = mRepository.getItemForUpdate(pId, pType);
      boolean create = item == null;
      if (create)
        item = mRepository.createItem(pId, pType);
      for (Iterator i = pValues.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        item.setPropertyValue((String)e.getKey(), e.getValue());
      }
      if (create)
        mRepository.addItem(item);
      else
        mRepository.updateItem(item);
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Can't record " + pType + " " + pId, exc);
    }
  }

  void forgetLine(String pType, String pId) {
    if (mRepository == null)
      return;
    try {
      if (mRepository.getItem(pId, pType) != null)
        mRepository.removeItem(pId, pType);
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Can't remove " + pType + " " + pId, exc);
    }
  }

  /** The item of the main branch (written first when missing). */
  RepositoryItem mainBranchItem() {
    if (mRepository == null)
      return null;
    Branch main = getMainBranch();
    try {
      RepositoryItem item = mRepository.getItem(main.getID(), "branch");
      if (item == null) {
        Map values = new HashMap();
        values.put("name", main.getName());
        recordLine("branch", main.getID(), values);
        item = mRepository.getItem(main.getID(), "branch");
      }
      return item;
    }
    catch (RepositoryException exc) {
      return null;
    }
  }

  void recordWorkspace(Workspace pWorkspace) {
    Map values = new HashMap();
    values.put("name", pWorkspace.getName());
    values.put("parent", mainBranchItem());
    values.put("checkedIn", Boolean.valueOf(pWorkspace.isCheckedIn()));
    values.put("checkinTime", pWorkspace.isCheckedIn() ? new java.sql.Timestamp(pWorkspace.getCheckInTime()) : null);
    values.put("editable", Boolean.valueOf(pWorkspace.isEditable()));
    recordLine("workspace", pWorkspace.getID(), values);
  }

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  public int getWorkspaceOptimizationThresholdAssetCount() { return mWorkspaceOptimizationThresholdAssetCount; }
  public void setWorkspaceOptimizationThresholdAssetCount(int pCount) { mWorkspaceOptimizationThresholdAssetCount = pCount; }

  public int getWorkspaceResolveNonConflictingTransactionBatchSize() { return mWorkspaceResolveNonConflictingTransactionBatchSize; }
  public void setWorkspaceResolveNonConflictingTransactionBatchSize(int pSize) { mWorkspaceResolveNonConflictingTransactionBatchSize = pSize; }

  public long getCheckinLockTimeout() { return mCheckinLockTimeout; }
  public void setCheckinLockTimeout(long pTimeout) { mCheckinLockTimeout = pTimeout; }

  public VersionManagerURI getURI() { return VersionManagerURI.getLineURI(getName(), false, ""); }

  // ---- versioned containers

  public Set getVersionedRepositoriesSet() {
    Set s = new LinkedHashSet();
    for (int i = 0; i < mVersionedRepositories.length; i++)
      s.add(mVersionedRepositories[i]);
    return s;
  }

  /** The versioned repositories that are not file systems kept in a repository. */
  public Set getVersionedRepositoriesOnlySet() {
    Set s = new LinkedHashSet();
    for (int i = 0; i < mVersionedRepositories.length; i++)
      if (!(mVersionedRepositories[i] instanceof RepositoryVersionContainer
            && isVVFSRepository((RepositoryVersionContainer)mVersionedRepositories[i])))
        s.add(mVersionedRepositories[i]);
    return s;
  }

  public Set getVersionedVirtualFileSystemsSet() {
    Set s = new LinkedHashSet();
    for (int i = 0; i < mVersionedVirtualFileSystems.length; i++)
      s.add(mVersionedVirtualFileSystems[i]);
    return s;
  }

  /** Whether the container is the repository that a versioned file system keeps its files in. */
  public boolean isVVFSRepository(RepositoryVersionContainer pContainer) {
    for (int i = 0; i < mVersionedVirtualFileSystems.length; i++)
      if (mVersionedVirtualFileSystems[i] instanceof RepositoryVirtualFileSystem
          && ((RepositoryVirtualFileSystem)mVersionedVirtualFileSystems[i]).getContentRepository() == pContainer)
        return true;
    return false;
  }

  /**
   * The versioned file system that keeps the repository's items of the type as files or folders; of
   * several, the first that is not a web application's (a JSPVirtualFileSystem, showing its pages).
   */
  public VirtualFileSystem getVersionedVirtualFileSystem(Repository pRepository, String pItemType) {
    VirtualFileSystem found = null;
    for (int i = 0; i < mVersionedVirtualFileSystems.length; i++)
      if (mVersionedVirtualFileSystems[i] instanceof RepositoryVirtualFileSystem
          && ((RepositoryVirtualFileSystem)mVersionedVirtualFileSystems[i]).keeps(pRepository, pItemType)
          && (found == null || found instanceof atg.vfs.repository.JSPVirtualFileSystem))
        found = mVersionedVirtualFileSystems[i];
    return found;
  }

  public Repository getVersionedRepository(String pName) {
    for (int i = 0; i < mVersionedRepositories.length; i++)
      if (mVersionedRepositories[i].getRepositoryName().equals(pName))
        return mVersionedRepositories[i];
    return null;
  }

  public VirtualFileSystem getVersionedVirtualFileSystem(String pName) {
    for (int i = 0; i < mVersionedVirtualFileSystems.length; i++)
      if (pName != null && (pName.equals(mVersionedVirtualFileSystems[i].getName())
                            || pName.equals(mVersionedVirtualFileSystems[i].getAbsoluteName())))
        return mVersionedVirtualFileSystems[i];
    return null;
  }

  /** The version manager's name of the repository at the given component path. */
  public String getRepositoryNameInVersionManager(String pNucleusPath) {
    for (int i = 0; i < mVersionedRepositories.length; i++) {
      Repository r = mVersionedRepositories[i];
      if (r instanceof GenericService && pNucleusPath.equals(((GenericService)r).getAbsoluteName()))
        return r.getRepositoryName();
    }
    return null;
  }

  /** The version manager's name of the file system at the given component path. */
  public String getVFSNameInVersionManager(String pNucleusPath) {
    for (int i = 0; i < mVersionedVirtualFileSystems.length; i++)
      if (pNucleusPath.equals(mVersionedVirtualFileSystems[i].getAbsoluteName()))
        return mVersionedVirtualFileSystems[i].getName();
    return null;
  }

  /** Whether the checker includes the container of the asset. */
  boolean includes(VersionContainerIncludeChecker pChecker, VersionManagerURI pURI) throws VersionException {
    Object container = pURI.getType() == VersionManagerURI.FILE ? (Object)pURI.getVirtualFileSystem(this)
      : pURI.getRepository(this);
    if (container instanceof RepositoryVersionContainer)
      return pChecker.shouldInclude((RepositoryVersionContainer)container);
    return true;
  }

  // ---- lines

  /** The main branch is among the lines in the repository from the start (the data validators read it there). */
  public void doStartService() {
    mainBranchItem();
  }

  public synchronized Branch getMainBranch() {
    if (mMainBranch == null)
      mMainBranch = new Branch(this, "main", "main");
    return mMainBranch;
  }

  synchronized String nextId(String pPrefix) { return pPrefix + (++mNextId); }

  public synchronized Workspace createWorkspace(String pName, Branch pParent) throws VersionException {
    if (mWorkspacesByName.containsKey(pName))
      throw new VersionException("A workspace named " + pName + " already exists");
    Workspace ws = new WorkspaceRepositoryImpl(this, nextId("ws"), pName);
    mWorkspacesByName.put(pName, ws);
    mWorkspacesByID.put(ws.getID(), ws);
    recordWorkspace(ws);
    return ws;
  }

  public Workspace createWorkspace(String pName) throws VersionException {
    return createWorkspace(pName, getMainBranch());
  }

  public synchronized Workspace getWorkspaceByName(String pName) throws VersionException {
    return (Workspace)mWorkspacesByName.get(pName);
  }

  public synchronized Workspace getWorkspaceByID(String pID) throws VersionException {
    return (Workspace)mWorkspacesByID.get(pID);
  }

  public synchronized Collection getWorkspaces() { return new ArrayList(mWorkspacesByName.values()); }

  synchronized void removeWorkspace(Workspace pWorkspace) {
    mWorkspacesByName.remove(pWorkspace.getName());
    mWorkspacesByID.remove(pWorkspace.getID());
    forgetLine("workspace", pWorkspace.getID());
  }

  /** The workspaces checked in at or after the time (milliseconds). */
  public synchronized Set getWorkspacesCheckedInSince(long pTime) throws VersionException {
    Set result = new LinkedHashSet();
    for (Iterator i = mWorkspacesByName.values().iterator(); i.hasNext();) {
      Workspace ws = (Workspace)i.next();
      if (ws.isCheckedIn() && ws.getCheckInTime() >= pTime)
        result.add(ws);
    }
    return result;
  }

  // ---- snapshots

  public Snapshot createSnapshot(String pName) throws VersionException {
    return createSnapshot(pName, getMainBranch());
  }

  public Snapshot createSnapshot(String pName, Branch pBranch) throws VersionException {
    return createSnapshot(pName, pBranch, null);
  }

  private long mLastSnapshotTime;   // the date of the last snapshot taken

  /**
   * A snapshot of the branch as it was at the time (null: now): the last version checked in by then.
   * Like any snapshot it is dated when it is taken, later than the snapshot taken before it.
   */
  public synchronized Snapshot createSnapshot(String pName, Branch pBranch, java.util.Date pTime) throws VersionException {
    if (pName != null && mSnapshotsByName.containsKey(pName))
      throw new VersionException("A snapshot named " + pName + " already exists");
    Map versions = new LinkedHashMap();
    for (Iterator i = mAssets.values().iterator(); i.hasNext();) {
      Asset a = (Asset)i.next();
      AssetVersion head = pTime == null ? a.getHeadVersion() : a.getVersionAt(pTime.getTime());
      if (head != null && !head.deleted())
        versions.put(a, head);
    }
    String id = nextId("");
    mLastSnapshotTime = Math.max(System.currentTimeMillis(), mLastSnapshotTime + 1);
    Snapshot s = new Snapshot(this, id, pName == null ? id : pName, versions, mLastSnapshotTime);
    mSnapshotsByName.put(s.getName(), s);
    mSnapshotsByID.put(id, s);
    Map values = new HashMap();
    values.put("name", s.getName());
    values.put("parent", mainBranchItem());
    recordLine("snapshot", id, values);
    return s;
  }

  public synchronized Snapshot getSnapshotByID(String pID) throws VersionException {
    return (Snapshot)mSnapshotsByID.get(pID);
  }

  public synchronized Snapshot getSnapshotByName(String pName) throws VersionException {
    return (Snapshot)mSnapshotsByName.get(pName);
  }

  public synchronized void removeSnapshot(Snapshot pSnapshot) throws VersionException {
    mSnapshotsByName.remove(pSnapshot.getName());
    mSnapshotsByID.remove(pSnapshot.getID());
    forgetLine("snapshot", pSnapshot.getID());
  }

  // ---- assets

  /** The assets the version manager versions. */
  public synchronized Collection getAllAssets() { return new ArrayList(mAssets.values()); }

  /**
   * The asset at the URI. An item or file of a versioned container that the version manager has
   * not seen yet becomes an asset whose first version holds its current values.
   */
  /** The asset the version manager already versions at the URI, or null (none is made). */
  public synchronized Asset getAssetIfKnown(VersionManagerURI pURI) {
    return (Asset)mAssets.get(pURI.getVersionlessURI());
  }

  public synchronized Asset getAsset(VersionManagerURI pURI) {
    VersionManagerURI uri = pURI.getVersionlessURI();
    Asset a = (Asset)mAssets.get(uri);
    if (a == null) {
      Map state;
      try {
        state = captureState(uri);
      }
      catch (VersionException exc) {
        if (isLoggingError())
          logError("Can't read asset " + uri, exc);
        return null;
      }
      if (state == null)
        return null;
      a = new Asset(this, uri);
      a.addVersion(new AssetVersion(a, 1, null, null, state, false, null, null));
      mAssets.put(uri, a);
    }
    return a;
  }

  /** The asset at the URI, made with no version when its item doesn't exist yet (a new asset). */
  synchronized Asset getOrCreateAsset(VersionManagerURI pURI) throws VersionException {
    Asset a = getAsset(pURI);
    if (a == null) {
      a = new Asset(this, pURI.getVersionlessURI());
      mAssets.put(a.uri(), a);
    }
    return a;
  }

  /** The asset of a file kept as a repository item. */
  public Asset getAsset(atg.vfs.repository.RepositoryVirtualFile pFile) throws VersionException {
    return pFile.getRepositoryItem() == null ? null : getAsset(pFile.getRepositoryItem());
  }

  /**
   * Removes an old version from its asset's history (the head version stays): its repository's item type tells its
   * batch listeners of the purge (first, so that a listener's exception leaves the history as it was), and the version
   * after it takes its parent.
   */
  public void purgeAssetVersion(AssetVersion pVersion) throws VersionException {
    if (pVersion.isHead())
      throw new VersionException("The head version of " + pVersion.getAsset().uri() + " can't be purged");
    Repository r = pVersion.getAsset().uri().getRepository(this);
    if (r instanceof VersionRepository)
      ((VersionRepository)r).firePurgeEvent(pVersion);
    for (Object v : pVersion.getAsset().getAllVersions())
      if (((AssetVersion)v).getParentVersion() == pVersion)
        ((AssetVersion)v).setParentVersion(pVersion.getParentVersion());
    pVersion.getAsset().removeVersion(pVersion);
  }

  /** The asset of a repository item. */
  public Asset getAsset(RepositoryItem pItem) throws VersionException {
    return getAsset(getItemURI(pItem));
  }

  public VersionManagerURI getItemURI(RepositoryItem pItem) throws VersionException {
    try {
      if (pItem instanceof atg.repository.content.ContentRepositoryItem || pItem instanceof atg.repository.content.FolderItem) // a file or folder kept as a repository item
        return VersionManagerURI.getRVFSURI(getName(), pItem.getRepository().getRepositoryName(),
                                            pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), null);
      return VersionManagerURI.getURI(getName(), pItem.getRepository().getRepositoryName(),
                                      pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId());
    }
    catch (RepositoryException exc) {
      throw new VersionException(exc);
    }
  }

  /** The version the URI names (its head when versionless), or null. */
  public AssetVersion getAssetVersion(VersionManagerURI pURI) throws VersionException {
    Asset a = getAsset(pURI);
    if (a == null)
      return null;
    if (pURI.getVersion() == null) {
      // in a workspace, the version seen is the workspace's working version when it has one
      DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
      WorkingVersion working = line instanceof Workspace ? ((Workspace)line).getWorkingVersion(a) : null;
      return working != null ? working : a.getHeadVersion();
    }
    return a.getVersion(pURI.getVersion());
  }

  /** The version of the asset seen in the development line or snapshot that the second URI names. */
  public AssetVersion getAssetVersion(VersionManagerURI pURI, VersionManagerURI pLineURI) throws VersionException {
    Asset a = getAsset(pURI);
    if (a == null)
      return null;
    return a.getVersion(getLine(pLineURI));
  }

  /** The branch, workspace or snapshot named by a line URI. */
  public synchronized DevelopmentLine getLine(VersionManagerURI pLineURI) {
    String id = pLineURI.getLineID();
    if (pLineURI.getType() == VersionManagerURI.SNAPSHOT)
      return (DevelopmentLine)mSnapshotsByID.get(id);
    if ("main".equals(id))
      return getMainBranch();
    return (DevelopmentLine)mWorkspacesByID.get(id);
  }

  /** Maps each locked element (asset or asset version) to the workspace locking its asset. */
  public Map lockedBy(Set pElements) throws VersionException {
    Map result = new LinkedHashMap();
    for (Iterator i = pElements.iterator(); i.hasNext();) {
      Object e = i.next();
      Asset a = e instanceof Asset ? (Asset)e : e instanceof AssetVersion ? ((AssetVersion)e).getAsset() : null;
      if (a != null && a.isLocked())
        result.put(e, a.lockedBy());
    }
    return result;
  }

  // ---- check-in

  /** Takes the check-in lock for this thread, released when its transaction ends (or by releaseCheckinLock). */
  public void acquireCheckinLock(boolean pWait) throws VersionException, TimeExceededException {
    try {
      if (!mCheckinLock.tryLock(pWait ? mCheckinLockTimeout : 0, TimeUnit.MILLISECONDS))
        throw new TimeExceededException("Timed out waiting for the check-in lock");
    }
    catch (InterruptedException exc) {
      throw new VersionException(exc);
    }
    try {
      Transaction t = mTransactionManager == null ? null : mTransactionManager.getTransaction();
      if (t != null && t.getStatus() == Status.STATUS_ACTIVE) {
        final Thread owner = Thread.currentThread();
        t.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {}
          public void afterCompletion(int pStatus) {
            if (Thread.currentThread() == owner && mCheckinLock.isHeldByCurrentThread())
              mCheckinLock.unlock();
          }
        });
      }
    }
    catch (Exception exc) {
      throw new VersionException(exc);
    }
  }

  public void releaseCheckinLock() {
    if (mCheckinLock.isHeldByCurrentThread())
      mCheckinLock.unlock();
  }

  void checkIn(Workspace pWorkspace, String pUser, String pComment) throws VersionException {
    // a workspace whose assets are locked for check-in is not editable but may be checked in
    if (pWorkspace.isCheckedIn())
      throw new VersionException("Workspace " + pWorkspace.getName() + " is checked in");
    mCheckinLock.lock();
    List events = new ArrayList();
    try {
      if (!pWorkspace.isUpToDate())
        throw new VersionException("Workspace " + pWorkspace.getName() + " is not up to date");
      List checkedIn = new ArrayList();
      Map before = new LinkedHashMap();   // asset -> its main branch values before (when changed)
      Set unlocked = new HashSet();
      synchronized (this) {
        for (Iterator i = pWorkspace.getWorkingVersions().iterator(); i.hasNext();) {
          WorkingVersion wv = (WorkingVersion)i.next();
          Asset a = wv.getAsset();
          // the workspace's item (when it was made) becomes the main branch's
          Map state = wv.deleted() ? null : wv.hasWorkingItem() ? wv.getWorkingState() : captureState(a.uri());
          boolean deleted = wv.deleted() || state == null;
          if (wv.deleted() || wv.hasWorkingItem()) {
            before.put(a, captureState(a.uri()));
            restoreState(a.uri(), state);
          }
          AssetVersion av = new AssetVersion(a, wv.getVersionNumber(), a.getHeadVersion(), pWorkspace, state,
                                             deleted, pUser, pComment);
          a.addVersion(av);
          if (a.lockedBy() == pWorkspace) {
            unlocked.add(a);
            a.setLockedBy(null);
          }
          checkedIn.add(av);
          events.add(new VersionEvent(this, VersionEvent.CHECKIN, av, getMainBranch(), pWorkspace));
        }
      }
      // the events are fired inside the check-in: a listener's exception aborts it with nothing changed
      try {
        for (Iterator i = events.iterator(); i.hasNext();)
          fireEvent((VersionEvent)i.next());
      }
      catch (RuntimeException exc) {
        synchronized (this) {
          for (Iterator i = checkedIn.iterator(); i.hasNext();) {
            AssetVersion av = (AssetVersion)i.next();
            av.getAsset().removeVersion(av);
            if (unlocked.contains(av.getAsset()))
              av.getAsset().setLockedBy(pWorkspace);
          }
          for (Iterator i = before.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            restoreState(((Asset)e.getKey()).uri(), (Map)e.getValue());
          }
        }
        throw exc;
      }
      synchronized (this) {
        pWorkspace.markCheckedIn(checkedIn, pUser, pComment);
        recordWorkspace(pWorkspace);
      }
    }
    finally {
      mCheckinLock.unlock();
    }
  }

  // ---- listeners

  public void addVersionListener(VersionListener pListener) {
    synchronized (mListeners) {
      if (!mListeners.contains(pListener))
        mListeners.add(pListener);
    }
  }

  public void removeVersionListener(VersionListener pListener) {
    synchronized (mListeners) {
      mListeners.remove(pListener);
    }
  }

  void fireEvent(VersionEvent pEvent) {
    List listeners;
    synchronized (mListeners) {
      listeners = new ArrayList(mListeners);
    }
    for (Iterator i = listeners.iterator(); i.hasNext();)
      ((VersionListener)i.next()).managedItemChanged(pEvent);
  }

  // ---- replication

  /**
   * Copies the repository items that differ between the context's snapshots into each included
   * repository's destination repository, on a thread of its own.
   */
  public ReplicationController startReplication(final ReplicationContext pContext) throws VersionException {
    final ReplicationController controller = new ReplicationController(nextId("replication"));
    Thread t = new Thread("replication " + controller.getReplicationID()) {
      public void run() {
        ReplicationStatus status = controller.getReplicationStatus();
        try {
          Snapshot from = pContext.getFromSnapshot();
          Snapshot to = pContext.getToSnapshot();
          Set targets = new LinkedHashSet();
          for (Iterator i = (to == null ? getMainBranch().getCurrentAssetVersions() : to.getCurrentAssetVersions()).iterator(); i.hasNext();)
            targets.add(((AssetVersion)i.next()).getAsset());
          if (from != null && !pContext.isFull())
            for (Iterator i = from.getCurrentAssetVersions().iterator(); i.hasNext();)
              targets.add(((AssetVersion)i.next()).getAsset());
          for (Iterator i = targets.iterator(); i.hasNext() && status.getState() == ReplicationState.RUNNING;) {
            Asset a = (Asset)i.next();
            if (a.uri().getType() != VersionManagerURI.REPOSITORY_ITEM)
              continue;
            Repository source = a.uri().getRepository(VersionManager.this);
            if (!(source instanceof RepositoryVersionContainer))
              continue;
            RepositoryVersionContainer container = (RepositoryVersionContainer)source;
            if (pContext.getVersionContainerIncludeChecker() != null
                && !pContext.getVersionContainerIncludeChecker().shouldInclude(container))
              continue;
            Repository dest = pContext.getDestinationRepository(container);
            if (!(dest instanceof MutableRepository))
              continue;
            AssetVersion toVersion = to == null ? a.getHeadVersion() : to.getAssetVersion(a);
            AssetVersion fromVersion = from == null ? null : from.getAssetVersion(a);
            if (!pContext.isFull() && toVersion == fromVersion)
              continue;
            writeState((MutableRepository)dest, a.uri(), toVersion == null ? null : toVersion.getState());
          }
          if (status.getState() == ReplicationState.RUNNING) {
            status.setCommitted(true);
            status.setState(ReplicationState.COMPLETE);
          }
        }
        catch (Throwable exc) {
          status.addError(exc);
          status.setState(ReplicationState.FAILED);
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return controller;
  }

  // ---- the live values

  /** The main branch's repository item at the URI, or null when it doesn't exist. */
  public RepositoryItem getLiveItem(VersionManagerURI pURI) throws VersionException {
    Repository r = pURI.getRepository(this);
    if (r == null)
      return null;
    WorkingContext.pushNullDevelopmentLine();   // outside any workspace: the main branch
    try {
      return r.getItem(pURI.getRepositoryID(), pURI.getItemDescriptorName());
    }
    catch (RepositoryException exc) {
      throw new VersionException(exc);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /** A new (detached) item object of the asset's repository and type, for a working version. */
  atg.repository.RepositoryItemImpl newItemObject(VersionManagerURI pURI) throws VersionException {
    Repository r = pURI.getRepository(this);
    if (!(r instanceof VersionRepository))
      throw new VersionException("Repository " + pURI.getRepositoryName() + " is not versioned here");
    try {
      return ((VersionRepository)r).newItemObject(pURI.getRepositoryID(), pURI.getItemDescriptorName());
    }
    catch (RepositoryException exc) {
      throw new VersionException(exc);
    }
  }

  /** Gives the item exactly the values (its other stored values are dropped). */
  static void storeValues(RepositoryItemImpl pItem, Map pState) {
    Set names = new HashSet(pState.keySet());
    names.addAll(pItem.getStoredPropertyNames());
    for (Iterator i = names.iterator(); i.hasNext();) {
      String name = (String)i.next();
      pItem.storePropertyValue(name, copyValue(pState.get(name)));
    }
  }

  /** The current values of the asset (a copy), or null when its item or file doesn't exist. */
  Map captureState(VersionManagerURI pURI) throws VersionException {
    if (pURI.getType() == VersionManagerURI.FILE) {
      VirtualFileSystem vfs = pURI.getVirtualFileSystem(this);
      if (vfs == null || !vfs.getFile(pURI.getPath()).exists())
        return null;
      Map state = new HashMap();
      state.put("$path", pURI.getPath());
      return state;
    }
    RepositoryItem item = getLiveItem(pURI);
    if (item == null)
      return null;
    return copyValues(item);
  }

  static Map copyValues(RepositoryItem pItem) throws VersionException {
    Map state = new HashMap();
    Collection names;
    if (pItem instanceof RepositoryItemImpl)
      names = ((RepositoryItemImpl)pItem).getStoredPropertyNames();
    else {
      try {
        names = java.util.Arrays.asList(pItem.getItemDescriptor().getPropertyNames());
      }
      catch (RepositoryException exc) {
        throw new VersionException(exc);
      }
    }
    for (Iterator i = names.iterator(); i.hasNext();) {
      String name = (String)i.next();
      Object v = pItem instanceof RepositoryItemImpl ? ((RepositoryItemImpl)pItem).getStoredPropertyValue(name)
        : pItem.getPropertyValue(name);
      state.put(name, copyValue(v));
    }
    return state;
  }

  private static Object copyValue(Object pValue) {
    if (pValue instanceof List)
      return new ArrayList((List)pValue);
    if (pValue instanceof Set)
      return new LinkedHashSet((Set)pValue);
    if (pValue instanceof Collection)
      return new ArrayList((Collection)pValue);
    if (pValue instanceof Map && !(pValue instanceof java.util.Properties))
      return new HashMap((Map)pValue);
    return pValue;
  }

  /** Gives the item at the URI the values (removing it for null, adding it when missing). */
  void restoreState(VersionManagerURI pURI, Map pState) throws VersionException {
    if (pURI.getType() != VersionManagerURI.REPOSITORY_ITEM && pURI.getType() != VersionManagerURI.REPOSITORY_FILE)
      return;
    Repository r = pURI.getRepository(this);
    if (!(r instanceof MutableRepository))
      throw new VersionException("Repository " + pURI.getRepositoryName() + " is not versioned here");
    WorkingContext.pushNullDevelopmentLine();   // the main branch's item
    try {
      writeState((MutableRepository)r, pURI, pState);
    }
    catch (RepositoryException exc) {
      throw new VersionException(exc);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  static void writeState(MutableRepository pRepository, VersionManagerURI pURI, Map pState) throws RepositoryException {
    String id = pURI.getRepositoryID(), type = pURI.getItemDescriptorName();
    RepositoryItem existing = pRepository.getItem(id, type);
    if (pState == null) {
      if (existing != null)
        pRepository.removeItem(id, type);
      return;
    }
    boolean add = existing == null;
    MutableRepositoryItem item = add ? pRepository.createItem(id, type) : pRepository.getItemForUpdate(id, type);
    Set names = new HashSet(pState.keySet());
    if (item instanceof RepositoryItemImpl)
      names.addAll(((RepositoryItemImpl)item).getStoredPropertyNames());
    for (Iterator i = names.iterator(); i.hasNext();) {
      String name = (String)i.next();
      Object v = copyValue(pState.get(name));
      if (item instanceof RepositoryItemImpl)
        ((RepositoryItemImpl)item).storePropertyValue(name, v);
      else
        item.setPropertyValue(name, v);
    }
    if (add)
      pRepository.addItem(item);
    else
      pRepository.updateItem(item);
  }

  /**
   * Three-way merge of property values: the workspace's changes over the head's. Null when a
   * property was changed differently on both sides.
   */
  Map mergeStates(Map pBase, Map pMine, Map pTheirs) {
    if (pTheirs == null || pMine == null)
      return null;   // deleted on one side: a conflict
    Map base = pBase == null ? new HashMap() : pBase;
    Map merged = new HashMap(pTheirs);
    Set names = new HashSet(pMine.keySet());
    names.addAll(pTheirs.keySet());
    for (Iterator i = names.iterator(); i.hasNext();) {
      String name = (String)i.next();
      Object b = base.get(name), m = pMine.get(name), t = pTheirs.get(name);
      boolean mineChanged = !eq(b, m), theirsChanged = !eq(b, t);
      if (mineChanged && theirsChanged && !eq(m, t))
        return null;
      if (mineChanged)
        merged.put(name, m);
    }
    return merged;
  }

  private static boolean eq(Object a, Object b) { return a == null ? b == null : a.equals(b); }

  /** Whether any property of the working version's item holds (or contains) the target item. */
  boolean refersTo(WorkingVersion pVersion, RepositoryItem pTarget) throws VersionException {
    Map state = pVersion.getWorkingState();
    if (state == null)
      return false;
    for (Iterator i = state.values().iterator(); i.hasNext();) {
      Object v = i.next();
      if (pTarget.equals(v))
        return true;
      if (v instanceof Collection && ((Collection)v).contains(pTarget))
        return true;
      if (v instanceof Map && ((Map)v).containsValue(pTarget))
        return true;
    }
    return false;
  }
}
