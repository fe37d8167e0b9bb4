// Stand-in for the host platform's RepositoryWorkerThread: applies the item operations of a
// RepositoryDeploymentData, copying each item's properties from the source repository (as the
// operation's development line sees the item) to the destination repository (adds and updates),
// then removing the deleted items (delete phase); a full deployment's delete phase also removes the
// destination's items of the deployed types that the data doesn't add or update.
package atg.deployment.repository;

import atg.adapter.version.VersionRepository;
import atg.deployment.Deployment;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentFailure;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.DistributedDeploymentException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RepositoryWorkerThread extends Thread {
  public static final String PHASE_APPLY = "apply";
  public static final String PHASE_DELETE = "delete";

  private final String mPhase;
  private final Deployment mDeployment;
  private final RepositoryItem mThreadBatch;
  private RepositoryDeploymentData mData;
  private Object[] mCurrentOperation;
  private Throwable mError;
  /** Destination items created empty because an item copied before them refers to them ("type:id"). */
  private final Set<String> mPlaceholders = new java.util.HashSet<String>();

  public RepositoryWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup) {
    this(pPhase, pDeployment, null, pThreadGroup);
  }

  public RepositoryWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch,
                                ThreadGroup pThreadGroup) {
    super(pThreadGroup, "RepositoryWorker-" + pDeployment.getDeploymentId() + "-" + pPhase);
    mPhase = pPhase;
    mDeployment = pDeployment;
    mThreadBatch = pThreadBatch;
  }

  public String getPhase() { return mPhase; }
  public Deployment getDeployment() { return mDeployment; }
  public DeploymentManager getDeploymentManager() { return mDeployment.getDeploymentManager(); }
  public RepositoryItem getThreadBatch() { return mThreadBatch; }
  public void setDeploymentData(RepositoryDeploymentData pData) { mData = pData; }
  public RepositoryDeploymentData getDeploymentData() { return mData; }
  /** The error that stopped this worker, or null. */
  public Throwable getError() { return mError; }

  public void run() {
    if (mData == null)
      return;
    DeploymentOptions options = mDeployment.getOptions();
    List<Object[]> ops = mData.getOperations();
    for (Iterator<Object[]> i = ops.iterator(); i.hasNext() && !mDeployment.isCancelRequested();) {
      Object[] op = i.next();
      int code = ((Integer) op[0]).intValue();
      boolean delete = code == DeploymentData.DELETE;
      if (delete != PHASE_DELETE.equals(mPhase))
        continue;
      String key = key(op);
      if (mDeployment.isApplied(key))
        continue;
      mCurrentOperation = op;
      RepositoryItem marker = getDeploymentManager().createMarker(mDeployment, "repositoryMarker",
          actionName(code), (String) op[1], (String) op[2], null);
      try {
        if (delete) {
          if (processMarkerForDeletePhase(marker, options))
            mDeployment.applied(key, mData, op);
        }
        else {
          deployItem(mPhase, mData.getSourceRepository(), mData.getDestinationRepository(), (String) op[1],
                     (String) op[2], (String) op[3], actionName(code), options);
          mDeployment.applied(key, mData, op);
        }
      }
      catch (Throwable t) {
        mError = t;
        mDeployment.addFailure(new DeploymentFailure(marker, t.getMessage() == null ? t.toString() : t.getMessage(),
                                                     t, DeploymentFailure.SEVERITY_ERROR));
        return;
      }
      finally {
        mCurrentOperation = null;
      }
    }
    if (PHASE_DELETE.equals(mPhase) && mDeployment.isFull() && !mDeployment.isCancelRequested())
      removeUnnamedItems();
  }

  /**
   * A full deployment's delete phase: the destination's items of the source's deployable types that
   * the data doesn't add or update are removed, so that it holds the snapshot's items only.
   */
  private void removeUnnamedItems() {
    MutableRepository dest = mData.getDestinationRepository();
    try {
      for (Object type : ((atg.adapter.version.RepositoryVersionContainer) mData.getSourceRepository()).getDeployableTypeNames()) {
        if (dest.getItemDescriptor((String) type) == null)
          continue;
        atg.repository.RepositoryView view = dest.getView((String) type);
        RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
        for (int i = 0; items != null && i < items.length; i++)   // each item under its own type
          if (type.equals(items[i].getItemDescriptor().getItemDescriptorName())
              && mData.operationForItem((String) type, items[i].getRepositoryId()) == null)
            dest.removeItem(items[i].getRepositoryId(), (String) type);
      }
    }
    catch (RepositoryException exc) {
      mError = exc;
      mDeployment.addFailure(new DeploymentFailure(null, String.valueOf(exc.getMessage()), exc, DeploymentFailure.SEVERITY_ERROR));
    }
  }

  String key(Object[] pOp) {
    return "repo:" + System.identityHashCode(mData) + ":" + pOp[0] + ":" + pOp[1] + ":" + pOp[2];
  }

  static String actionName(int pCode) {
    return pCode == DeploymentData.ADD ? "add" : pCode == DeploymentData.UPDATE ? "update" : "delete";
  }

  /**
   * Copies the item's properties from the source to the destination repository. Under strict
   * repository operations an add of an existing item or an update of a missing one fails;
   * otherwise the item is created or updated as needed.
   */
  protected void deployItem(String pPhase, Repository pSourceRep, MutableRepository pDestRep,
                            String pItemDescName, String pItemId, String pSourceDevelopmentLineID,
                            String pAction, DeploymentOptions pOptions)
    throws RepositoryException, DistributedDeploymentException
  {
    boolean strict = pOptions != null && pOptions.isOptionTrue(DeploymentOptions.CODE_STRICT_REPOSITORY_OPERATIONS);
    RepositoryItem source = sourceItem(pSourceRep, pItemDescName, pItemId, pSourceDevelopmentLineID);
    if (source == null)
      throw new DistributedDeploymentException("Source item " + pItemDescName + ":" + pItemId + " not found in "
                                               + pSourceRep.getRepositoryName());
    RepositoryItem existing = pDestRep.getItem(pItemId, pItemDescName);
    if (strict && "add".equals(pAction) && existing != null && !mPlaceholders.contains(pItemDescName + ":" + pItemId))
      throw new DistributedDeploymentException("Item " + pItemDescName + ":" + pItemId + " already exists in "
                                               + pDestRep.getRepositoryName());
    if (strict && "update".equals(pAction) && existing == null)
      throw new DistributedDeploymentException("Item " + pItemDescName + ":" + pItemId + " does not exist in "
                                               + pDestRep.getRepositoryName());
    if (existing == null)
      pDestRep.addItem(pDestRep.createItem(pItemId, pItemDescName));
    MutableRepositoryItem dest = pDestRep.getItemForUpdate(pItemId, pItemDescName);
    RepositoryItemDescriptor sourceDesc = source.getItemDescriptor();
    RepositoryItemDescriptor destDesc = pDestRep.getItemDescriptor(pItemDescName);
    String[] names = sourceDesc.getPropertyNames();
    for (int i = 0; names != null && i < names.length; i++) {
      if ("id".equals(names[i]) || (destDesc != null && !destDesc.hasProperty(names[i])))
        continue;
      dest.setPropertyValue(names[i], toDestination(source.getPropertyValue(names[i]), pDestRep));
    }
    pDestRep.updateItem(dest);
  }

  /**
   * The source item as the development line that the operation names (a snapshot, a workspace or the
   * main branch of a versioned repository's version manager) sees it.
   */
  private RepositoryItem sourceItem(Repository pSourceRep, String pItemDescName, String pItemId, String pLineID)
    throws RepositoryException
  {
    VersionManager vm = pSourceRep instanceof VersionRepository ? ((VersionRepository) pSourceRep).getVersionManager() : null;
    if (vm == null || pLineID == null)
      return pSourceRep.getItem(pItemId, pItemDescName);
    try {
      DevelopmentLine line = lineOf(vm, pLineID);
      Asset asset = vm.getAssetIfKnown(VersionManagerURI.getURI(vm.getName(), pSourceRep.getRepositoryName(),
                                                                pItemDescName, pItemId));
      if (line == null || asset == null) // not versioned: the repository's item is its only version
        return pSourceRep.getItem(pItemId, pItemDescName);
      AssetVersion version = asset.getVersion(line);
      return version == null ? null : version.getRepositoryItem();
    }
    catch (VersionException exc) {
      throw new RepositoryException(exc);
    }
  }

  /** The development line of an operation by its id: a snapshot, the main branch or a workspace (null when none). */
  public static DevelopmentLine lineOf(VersionManager pVersionManager, String pLineID) throws VersionException {
    DevelopmentLine line = pVersionManager.getSnapshotByID(pLineID);
    return line != null ? line : "main".equals(pLineID) ? pVersionManager.getMainBranch() : pVersionManager.getWorkspaceByID(pLineID);
  }

  /**
   * Item references point to the destination's item of the same type and id; one not there yet is
   * created empty (its own operation fills it).
   */
  private Object toDestination(Object pValue, MutableRepository pDestRep) throws RepositoryException {
    if (pValue instanceof RepositoryItem) {
      RepositoryItem ref = (RepositoryItem) pValue;
      String type = ref.getItemDescriptor().getItemDescriptorName();
      RepositoryItem dest = pDestRep.getItem(ref.getRepositoryId(), type);
      if (dest == null) {
        dest = pDestRep.addItem(pDestRep.createItem(ref.getRepositoryId(), type));
        mPlaceholders.add(type + ":" + ref.getRepositoryId());
      }
      return dest;
    }
    if (pValue instanceof Set) {
      Set result = new LinkedHashSet();
      for (Iterator i = ((Set) pValue).iterator(); i.hasNext();)
        result.add(toDestination(i.next(), pDestRep));
      return result;
    }
    if (pValue instanceof Collection) {
      List result = new ArrayList();
      for (Iterator i = ((Collection) pValue).iterator(); i.hasNext();)
        result.add(toDestination(i.next(), pDestRep));
      return result;
    }
    if (pValue instanceof java.util.Map) {
      java.util.Map result = new java.util.LinkedHashMap();
      for (Iterator i = ((java.util.Map) pValue).entrySet().iterator(); i.hasNext();) {
        java.util.Map.Entry e = (java.util.Map.Entry) i.next();
        result.put(e.getKey(), toDestination(e.getValue(), pDestRep));
      }
      return result;
    }
    if (pValue != null && pValue.getClass().isArray() && !pValue.getClass().getComponentType().isPrimitive()) {
      int n = Array.getLength(pValue);
      Object result = Array.newInstance(pValue.getClass().getComponentType(), n);
      for (int i = 0; i < n; i++)
        Array.set(result, i, toDestination(Array.get(pValue, i), pDestRep));
      return result;
    }
    return pValue;
  }

  /**
   * Removes the item that the delete marker names from the destination repository. An item already
   * gone is an error under strict repository operations and skipped otherwise. True once handled.
   */
  protected boolean processMarkerForDeletePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    String type;
    String id;
    if (pMarkerItem != null) {
      type = (String) pMarkerItem.getPropertyValue("itemDescriptorName");
      id = (String) pMarkerItem.getPropertyValue("itemId");
    }
    else if (mCurrentOperation != null) {
      type = (String) mCurrentOperation[1];
      id = (String) mCurrentOperation[2];
    }
    else
      throw new DistributedDeploymentException("No marker to delete");
    boolean strict = pOptions != null && pOptions.isOptionTrue(DeploymentOptions.CODE_STRICT_REPOSITORY_OPERATIONS);
    try {
      MutableRepository dest = mData.getDestinationRepository();
      if (dest.getItem(id, type) == null) {
        if (strict)
          throw new DistributedDeploymentException("Item " + type + ":" + id + " does not exist in "
                                                   + dest.getRepositoryName());
        return true;
      }
      dest.removeItem(id, type);
      return true;
    }
    catch (RepositoryException exc) {
      throw new DistributedDeploymentException(exc);
    }
  }
}
