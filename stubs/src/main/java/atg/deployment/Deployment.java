// Stand-in for the host platform's engine-side Deployment: one run of the deployment engine under an
// id, with its data, options (full or not), state, progress and the operations already applied.
package atg.deployment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Deployment {
  public static final int RUNNING = 1;
  public static final int COMPLETED = 2;
  public static final int FAILED = 3;
  public static final int CANCELLED = 4;
  public static final int PAUSED = 5;

  private final String mDeploymentId;
  private final DeploymentManager mDeploymentManager;
  private final DeploymentData[] mData;
  private final DeploymentOptions mOptions;
  private final DeploymentProgress mProgress;
  private volatile int mState = PAUSED;
  private volatile boolean mCancelRequested;
  /** Keys of the operations applied, so that a resumed run skips them. */
  private final Set<String> mApplied = new HashSet<String>();
  private final List<DeploymentFailure> mFailures = new ArrayList<DeploymentFailure>();
  /** Per data of this deployment, a data holding the operations applied from it. */
  private final java.util.Map<DeploymentData, DeploymentData> mModified = new java.util.LinkedHashMap<DeploymentData, DeploymentData>();
  private int mModifiedCount;

  public Deployment(String pDeploymentId, DeploymentManager pManager, DeploymentData[] pData,
                    DeploymentOptions pOptions) {
    mDeploymentId = pDeploymentId;
    mDeploymentManager = pManager;
    mData = pData == null ? new DeploymentData[0] : pData;
    mOptions = pOptions == null ? new DeploymentOptions() : pOptions;
    long total = 0;
    for (int i = 0; i < mData.length; i++)
      total += mData[i].getMarkerCount();
    mProgress = new DeploymentProgress(pDeploymentId, total);
  }

  public String getDeploymentId() { return mDeploymentId; }
  public DeploymentManager getDeploymentManager() { return mDeploymentManager; }
  public DeploymentData[] getDeploymentData() { return mData; }
  public DeploymentOptions getOptions() { return mOptions; }
  public DeploymentProgress getProgress() { return mProgress; }
  public int getState() { return mState; }
  void setState(int pState) { mState = pState; }
  public boolean isCancelRequested() { return mCancelRequested; }
  /** A full deployment (option "Full Deployment"), not its rollback: its delete phase leaves each destination holding what its data names only. */
  public boolean isFull() { return mOptions.isOptionTrue("Full Deployment") && !mOptions.isOptionTrue("Rollback Deployment"); }
  void requestCancel() { mCancelRequested = true; }

  public synchronized boolean isApplied(String pKey) { return mApplied.contains(pKey); }

  /**
   * Records an applied operation of a data: counted, kept for the reporter's modified items,
   * progress advanced. pOperation is the data's operation row ({code, name, ...}).
   */
  public synchronized void applied(String pKey, DeploymentData pData, Object[] pOperation) {
    if (!mApplied.add(pKey))
      return;
    mModifiedCount++;
    mProgress.workDone();
    DeploymentData modified = mModified.get(pData);
    int code = ((Integer) pOperation[0]).intValue();
    if (pData instanceof atg.deployment.repository.RepositoryDeploymentData) {
      atg.deployment.repository.RepositoryDeploymentData r = (atg.deployment.repository.RepositoryDeploymentData) pData;
      if (modified == null)
        modified = new atg.deployment.repository.RepositoryDeploymentData(r.getSourceRepository(), r.getDestinationRepository());
      ((atg.deployment.repository.RepositoryDeploymentData) modified).addOperation(code,
          (String) pOperation[1], (String) pOperation[2], (String) pOperation[3], (String) pOperation[4]);
    }
    else if (pData instanceof atg.deployment.file.FileDeploymentData) {
      atg.deployment.file.FileDeploymentData f = (atg.deployment.file.FileDeploymentData) pData;
      if (modified == null)
        modified = new atg.deployment.file.FileDeploymentData(f.getSourceFileSystem(), f.getDestination(), f.getDestinationFileSystemPath());
      ((atg.deployment.file.FileDeploymentData) modified).addOperation(code,
          (String) pOperation[1], (String) pOperation[2], (String) pOperation[3], (String) pOperation[4]);
    }
    if (modified != null)
      mModified.put(pData, modified);
  }

  public synchronized void addFailure(DeploymentFailure pFailure) { mFailures.add(pFailure); }
  synchronized DeploymentFailure[] getFailures() { return mFailures.toArray(new DeploymentFailure[mFailures.size()]); }
  synchronized int getModifiedCount() { return mModifiedCount; }
  synchronized DeploymentData[] getModifiedItems() { return mModified.values().toArray(new DeploymentData[mModified.size()]); }
}
