// Stand-in for the host platform's DeploymentManager (the distributed deployment engine): runs each
// deployment on its own thread, where worker threads from the thread factory copy the items and files
// that the deployment data names from the source repositories and file systems to the destinations
// (a full deployment then removes there the items and files that its data doesn't name);
// it keeps each deployment's state, progress, failures and applied operations under its id, records
// one marker item per operation in the marker repository when one is set, and reports the end of a
// deployment through its listener callbacks.
package atg.deployment;

import atg.deployment.file.FileDeploymentData;
import atg.deployment.file.FileWorkerThread;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.transaction.TransactionManager;

/**
 * Each deployment and its list of marker ids live only in in-memory maps keyed by deployment id,
 * so all of them are lost when the JVM stops, unlike the platform's engine, which records
 * deployments and their markers as repository items.
 */
public class DeploymentManager extends GenericService {
  private final Map<String, Deployment> mDeployments = new HashMap<String, Deployment>();
  private final Map<String, List<String>> mMarkerIds = new HashMap<String, List<String>>();
  private final List<DeploymentListener> mListeners = new ArrayList<DeploymentListener>();
  private final DeploymentReporter mReporter = new DeploymentReporter(this);
  private ThreadFactory mThreadFactory = new DefaultThreadFactory();
  private TransactionManager mTransactionManager;
  private MutableRepository mMarkerRepository;
  private String mMarkerItemDescriptorName = "marker";

  public ThreadFactory getThreadFactory() { return mThreadFactory; }
  public void setThreadFactory(ThreadFactory pThreadFactory) { mThreadFactory = pThreadFactory; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** The repository the operation markers are kept in (optional). */
  public MutableRepository getMarkerRepository() { return mMarkerRepository; }
  public void setMarkerRepository(MutableRepository pMarkerRepository) { mMarkerRepository = pMarkerRepository; }
  public String getMarkerItemDescriptorName() { return mMarkerItemDescriptorName; }
  public void setMarkerItemDescriptorName(String pName) { mMarkerItemDescriptorName = pName; }
  public DeploymentReporter getDeploymentReporter() { return mReporter; }

  private java.util.Comparator<DeploymentListener> mListenerComparator;
  /** The order the listeners are told in (optional; registration order when unset). */
  public java.util.Comparator<DeploymentListener> getListenerComparator() { return mListenerComparator; }
  public void setListenerComparator(java.util.Comparator<DeploymentListener> pComparator) { mListenerComparator = pComparator; }

  public void addDeploymentListener(DeploymentListener pListener) {
    synchronized (mListeners) {
      if (!mListeners.contains(pListener))
        mListeners.add(pListener);
    }
  }

  public void removeDeploymentListener(DeploymentListener pListener) {
    synchronized (mListeners) {
      mListeners.remove(pListener);
    }
  }

  synchronized Deployment getDeployment(String pDeploymentId) {
    return mDeployments.get(pDeploymentId);
  }

  public synchronized boolean deploymentExists(String pDeploymentId) {
    return mDeployments.containsKey(pDeploymentId);
  }

  public DeploymentProgress getDeploymentProgress(String pDeploymentId) {
    Deployment d = getDeployment(pDeploymentId);
    return d == null ? null : d.getProgress();
  }

  public boolean isDeploymentRunning(String pDeploymentId) {
    Deployment d = getDeployment(pDeploymentId);
    return d != null && d.getState() == Deployment.RUNNING;
  }

  /** True when any deployment is running. */
  public synchronized boolean isAnotherDeploymentRunning() throws atg.repository.RepositoryException {
    for (Iterator<Deployment> i = mDeployments.values().iterator(); i.hasNext();)
      if (i.next().getState() == Deployment.RUNNING)
        return true;
    return false;
  }

  public Boolean isDeploymentFailed(String pDeploymentId) { return hasState(pDeploymentId, Deployment.FAILED); }
  public Boolean isDeploymentCanceled(String pDeploymentId) { return hasState(pDeploymentId, Deployment.CANCELLED); }
  public Boolean isDeploymentCompleted(String pDeploymentId) { return hasState(pDeploymentId, Deployment.COMPLETED); }

  private Boolean hasState(String pDeploymentId, int pState) {
    Deployment d = getDeployment(pDeploymentId);
    return d == null ? null : Boolean.valueOf(d.getState() == pState);
  }

  /** Starts a new deployment of the data under the id. */
  public void deploy(DeploymentData[] pData, DeploymentOptions pOptions, String pDeploymentId)
    throws DistributedDeploymentException
  {
    Deployment d;
    synchronized (this) {
      Deployment old = mDeployments.get(pDeploymentId);
      if (old != null && old.getState() == Deployment.RUNNING)
        throw new DistributedDeploymentException("Deployment " + pDeploymentId + " is already running");
      d = new Deployment(pDeploymentId, this, pData, pOptions);
      mDeployments.put(pDeploymentId, d);
    }
    start(d);
  }

  /** Resumes the deployment held under the id; the operations already applied are skipped. */
  public void deploy(String pDeploymentId, int pFlags) throws DistributedDeploymentException {
    Deployment d = getDeployment(pDeploymentId);
    if (d == null)
      throw new DistributedDeploymentException("No deployment with id " + pDeploymentId);
    if (d.getState() == Deployment.RUNNING)
      throw new DistributedDeploymentException("Deployment " + pDeploymentId + " is already running");
    start(d);
  }

  public void cancel(String pDeploymentId, boolean pWait) throws DistributedDeploymentException {
    Deployment d = getDeployment(pDeploymentId);
    if (d == null)
      throw new DistributedDeploymentException("No deployment with id " + pDeploymentId);
    if (d.getState() == Deployment.COMPLETED || d.getState() == Deployment.FAILED)
      return; // already over
    d.requestCancel();
    if (d.getState() != Deployment.RUNNING) {
      d.setState(Deployment.CANCELLED);
      fire(d, "cancelled");
    }
  }

  /** Forgets the deployment and removes its markers. */
  public void purgeDeploymentData(String pDeploymentId, boolean pRemoveMarkers) {
    List<String> markers;
    synchronized (this) {
      mDeployments.remove(pDeploymentId);
      markers = mMarkerIds.remove(pDeploymentId);
    }
    if (pRemoveMarkers && markers != null && mMarkerRepository != null) {
      for (Iterator<String> i = markers.iterator(); i.hasNext();) {
        try {
          mMarkerRepository.removeItem(i.next(), mMarkerItemDescriptorName);
        }
        catch (RepositoryException exc) {
          if (isLoggingWarning())
            logWarning(exc);
        }
      }
    }
  }

  /** A marker item for one operation of the deployment, or null without a marker repository. */
  public RepositoryItem createMarker(Deployment pDeployment, String pType, String pAction, String pItemDescriptorName,
                                     String pItemId, String pFilePath) {
    if (mMarkerRepository == null)
      return null;
    try {
      MutableRepositoryItem marker = mMarkerRepository.createItem(mMarkerItemDescriptorName);
      marker.setPropertyValue("deploymentId", pDeployment.getDeploymentId());
      marker.setPropertyValue("type", pType);
      marker.setPropertyValue("action", pAction);
      marker.setPropertyValue("itemDescriptorName", pItemDescriptorName);
      marker.setPropertyValue("itemId", pItemId);
      marker.setPropertyValue("filePath", pFilePath);
      RepositoryItem added = mMarkerRepository.addItem(marker);
      synchronized (this) {
        List<String> ids = mMarkerIds.get(pDeployment.getDeploymentId());
        if (ids == null)
          mMarkerIds.put(pDeployment.getDeploymentId(), ids = new ArrayList<String>());
        ids.add(added.getRepositoryId());
      }
      return added;
    }
    catch (RepositoryException exc) {
      if (isLoggingWarning())
        logWarning("Could not record a deployment marker", exc);
      return null;
    }
  }

  private void start(final Deployment pDeployment) {
    pDeployment.setState(Deployment.RUNNING);
    Thread runner = new Thread("Deployment-" + pDeployment.getDeploymentId()) {
      public void run() {
        runDeployment(pDeployment);
      }
    };
    runner.setDaemon(true);
    runner.start();
  }

  /** Applies adds and updates of every data (and file deletes), then deletes (a full deployment's: and what its data doesn't name), then reports. */
  void runDeployment(Deployment pDeployment) {
    ThreadGroup group = new ThreadGroup("Deployment-" + pDeployment.getDeploymentId());
    boolean failed = false;
    try {
      String[] phases = { RepositoryWorkerThread.PHASE_APPLY, RepositoryWorkerThread.PHASE_DELETE };
      for (int p = 0; p < phases.length && !failed && !pDeployment.isCancelRequested(); p++)
        failed = !runPhase(pDeployment, phases[p], group);
    }
    catch (Throwable t) {
      pDeployment.addFailure(new DeploymentFailure(null, String.valueOf(t.getMessage()), t, DeploymentFailure.SEVERITY_ERROR));
      failed = true;
    }
    if (failed) {
      pDeployment.setState(Deployment.FAILED);
      fire(pDeployment, "failed");
    }
    else if (pDeployment.isCancelRequested()) {
      pDeployment.setState(Deployment.CANCELLED);
      fire(pDeployment, "cancelled");
    }
    else {
      fire(pDeployment, "committed");
      pDeployment.setState(Deployment.COMPLETED);
      fire(pDeployment, "completed");
    }
  }

  private boolean runPhase(Deployment pDeployment, String pPhase, ThreadGroup pGroup) throws InterruptedException {
    DeploymentData[] data = pDeployment.getDeploymentData();
    for (int i = 0; i < data.length; i++) {
      Throwable error = null;
      if (data[i] instanceof RepositoryDeploymentData) {
        RepositoryWorkerThread worker = mThreadFactory.createRepositoryWorkerThread(pPhase, pDeployment, pGroup);
        worker.setDeploymentData((RepositoryDeploymentData) data[i]);
        worker.start();
        worker.join();
        error = worker.getError();
      }
      else if (data[i] instanceof FileDeploymentData && (RepositoryWorkerThread.PHASE_APPLY.equals(pPhase) || pDeployment.isFull())) {
        FileWorkerThread worker = mThreadFactory.createFileWorkerThread(pPhase, pDeployment, pGroup);
        worker.setDeploymentData((FileDeploymentData) data[i]);
        worker.start();
        worker.join();
        error = worker.getError();
      }
      if (error != null) {
        if (isLoggingError())
          logError("Deployment " + pDeployment.getDeploymentId() + " failed", error);
        return false;
      }
    }
    return true;
  }

  private void fire(Deployment pDeployment, String pWhat) {
    List<DeploymentListener> listeners;
    synchronized (mListeners) {
      listeners = new ArrayList<DeploymentListener>(mListeners);
    }
    if (mListenerComparator != null)
      java.util.Collections.sort(listeners, mListenerComparator);
    String id = pDeployment.getDeploymentId();
    for (Iterator<DeploymentListener> i = listeners.iterator(); i.hasNext();) {
      DeploymentListener l = i.next();
      try {
        if ("completed".equals(pWhat)) l.deploymentCompleted(id);
        else if ("failed".equals(pWhat)) l.deploymentFailed(id);
        else if ("cancelled".equals(pWhat)) l.deploymentCancelled(id);
        else l.deleteAllComplete(id);
      }
      catch (RuntimeException exc) {
        if (isLoggingError())
          logError("Deployment listener failed", exc);
      }
    }
  }
}
