/*
 * Checks that the data held by a deployment target matches the versioned source it was deployed
 * from, running as a scheduled job. performScheduledTask blocks overlapping runs, clears the
 * shared mErrors, mWarnings and mInfos collections, takes a named write lock through the
 * ClientLockManager and calls execute. execute checks the target and its deployed snapshot in
 * verifyDataVerificationBegin, then runs verifyDeployedData. That walk covers the asset versions
 * of open projects deployed to the target, then those of the deployed snapshot, sending repository
 * items to verifyRepositoryAsset and files to verifyFileAsset, and ends by comparing item counts
 * per descriptor. Findings collect as message strings; the mStop flag, set by the abort threshold,
 * ends the walk early, and execute summarises the outcome in mLastMessage.
 */
package atg.epub.deployment;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.SecuredVersionRepositoryUtils;
import atg.adapter.version.VersionUtils;
import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.common.Utils;
import atg.deployment.server.AgentRef;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.diff.Change;
import atg.diff.PropertyChange;
import atg.diff.PropertyChangeList;
import atg.diff.versioned.Diff;
import atg.diff.versioned.MultiRepositoryChangeFinder;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

public class DeploymentDataVerifier
  extends SchedulableService
{

  //----------------------------------------  CLASS INFO  --------------------------------------
  public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/deployment/DeploymentDataVerifier.java#4 $$Change: 1179550 $";

  //----------------------------------------  RESOURCES ----------------------------------------
  static final String RESOURCE_NAME = "atg.epub.deployment.DeploymentDataVerifierResources";
  /**
   * Loaded once when the class initializes, for the licensed default locale. Every message lookup
   * in this class, whether through formatMsg or ResourceUtils directly, resolves its key against
   * this bundle.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME,
                                                                   LangLicense.getLicensedDefault());

  //----------------------------------------  ERROR CODES  -------------------------------------
  //------- publishing configuration errors -------
  public static final String ERR_NO_VERSION_MANAGER = "errNoVersionManager";
  /**
   * These keys, like the one above, are resolved through formatMsg, so a key missing from the
   * bundle yields placeholder text rather than an exception.
   */
  public static final String ERR_CURRENT_DEPLOYMENT_FOUND = "errCurrentDeploymentFound";
  public static final String ERR_CURRENT_SNAPSHOT_NULL = "errCurrentSnapshotNull";
  public static final String ERR_TARGET_NOT_INITIALIZED = "errTargetNotInitialized";
  public static final String ERR_NO_DEPLOYMENT_SERVER = "errNoDeploymentServer";
  public static final String ERR_NO_PUB_CONFIG = "errNoPublishingConfiguration";

  //----------------------------------------  MEMBER VARS  -------------------------------------
  int mAdminJobId = -1;
  /**
   * When non-null, this marks a run requested for one specific target. performScheduledTask then
   * verifies this target instead of getTargetID and reports lock failures into mErrors rather than
   * only to the log. Afterwards it removes the job numbered mAdminJobId from the scheduler and
   * resets both fields; -1 in mAdminJobId means no such job.
   */
  String mAdminTargetID = null;
  /**
   * Tested and set inside synchronized(this) in performScheduledTask, so a trigger that arrives
   * during a run returns at once instead of working on the same shared collections concurrently.
   */
  boolean mRunning = false;
  String mTargetID = null;
  /**
   * Collection of error message strings.
   */
  public Collection mErrors = new Stack();
  /**
   * Collection of warning message strings.
   */
  public Collection mWarnings = new Stack();
  /**
   * Collection of info/update strings.
   */
  public Collection mInfos = new Stack();

  /**
   * Summary of the last execute call. Its finally block chooses it from the error, stop and
   * warning state and stamps it with the completion time; it keeps its value between runs.
   */
  String mLastMessage;

  //-----------------------------------  instance vars  ----------------------------------------
  private boolean mStop;
  /**
   * Cleared at the start of each verification in execute and set by the abort threshold checks in
   * performPostDeploymentAssertions. Every loop there tests isStop before each asset or
   * descriptor, so setting the flag ends the walk at the next step.
   */
  void setStop(boolean pStop){
    mStop = pStop;
  }
  boolean isStop(){
    return mStop;
  }

  /**
   * Supplies the version manager, deployment server and transaction manager. doStartService
   * refuses to start while this or either of the first two is missing, so the run methods
   * dereference it without null checks.
   */
  private PublishingConfiguration mConfiguration = null;
  //----------------------------------------  PROPERTIES ---------------------------------------
  /**
   * Returns the PublishingConfiguration used by this verifier.
   */
  public PublishingConfiguration getConfiguration() {
    return (this.mConfiguration);
  }

  /**
   * Sets the PublishingConfiguration for this verifier.
   */
  public void setConfiguration(PublishingConfiguration pConfiguration) {
    this.mConfiguration = pConfiguration;
  }

  /**
   * The target ID of the target to verify.
   */
  public String getTargetID() {
    return mTargetID;
  }

  /**
   * The target ID of the target to verify.
   */
  public void setTargetID(String pTargetID) {
    mTargetID = pTargetID;
  }

  /**
   * Returns the error messages collected during the last verification run.
   *
   * @return   the collection of error messages
   */
  public Collection getErrors() {
    return mErrors;
  }

  /**
   * Returns the warning messages collected during the last verification run.
   *
   * @return   the collection of warning messages
   */
  public Collection getWarnings() {
    return mWarnings;
  }
  /**
   * Returns the info messages collected during the last verification run.
   *
   * @return   the collection of info messages
   */
  public Collection getInfos() {
    return mInfos;
  }

  // -------------------------------------
  /**
   * The number of errors to occur before the agent aborts execution.  The default
   * is to abort execution with 20 or more errors.  If the error count is too low,
   * the agent may abort prematurely.  Enter -1 to specify no abort error count.
   */
  int mAbortErrorCount = 20;
  /**
   * The number of errors to occur before the agent aborts execution.  The default
   * is to abort execution with 20 or more errors.  If the error count is too low,
   * the agent may abort prematurely.  Enter -1 to specify no abort error count.
   */
  public int getAbortErrorCount() {
    return mAbortErrorCount;
  }

  /**
   * The number of errors to occur before the agent aborts execution.  The default
   * is to abort execution with 20 or more errors.  If the error count is too low,
   * the agent may abort prematurely.  Enter -1 to specify no abort error count.
   */
  public void setAbortErrorCount(int pAbortErrorCount) {
    mAbortErrorCount = pAbortErrorCount;
  }

  /**
   * Must be set before a run, because acquireLock and releaseLock call it without a null check.
   */
  ClientLockManager mClientLockManager;
  /** Set the ClientLockManager. */
  public void setClientLockManager(ClientLockManager pClientLockManager) {
    mClientLockManager = pClientLockManager;
  }

  /** Get the ClientLockManager. */
  public ClientLockManager getClientLockManager() {
    return mClientLockManager;
  }

  /**
   * Name of the write lock. The same name is used to acquire and to release it, so verifier
   * instances configured with one name do not verify at the same time.
   */
  String mLockName;
  /** Set the name of the lock to acquire before running the verifier. */
  public void setLockName(String pLockName) {
    mLockName = pLockName;
  }
  /** Get the name of the lock to acquire before running the verifier. */
  public String getLockName() {
    return mLockName;
  }

  /**
   * Passed as the wait limit to acquireWriteLock. Running out of time surfaces as
   * TimeExceededException, which performScheduledTask reports with its timeout message.
   */
  long mLockTimeOut = 1000l;
  /** Set the time to wait while trying to acquire the agent lock before timing out.  */
  public void setLockTimeOut(long pLockTimeOut) {
    mLockTimeOut = pLockTimeOut;
  }

  /** Get the time to wait while trying to acquire the agent lock before timing out.  */
  public long getLockTimeOut() {
    return mLockTimeOut;
  }

  //---------------------------------------  constructor  ------------------------------------
  public DeploymentDataVerifier(){
    super();
    setThreadMethod(3);
    // The job name and description identify this service to the scheduler.
    setJobName("Deployment Data Verification");
    setJobDescription(
            "Verifies deployed data using source data.");
  }

  //----------------------------------------  SERVICE METHODS  ---------------------------------
  /**
   * Verifies the required configuration before starting the service.
   */
  @Override
  public void doStartService() throws ServiceException {
    // Fails the service start instead of the first run. The checks go in order: configuration,
    // version manager, deployment server. Each missing one raises a ServiceException with its
    // localized message, so only the first absent collaborator is reported.
    if(getConfiguration() == null) {
      throw (new ServiceException(formatMsg(ERR_NO_PUB_CONFIG, null)));
    }

    if(getConfiguration().getVersionManager() == null) {
      throw (new ServiceException(formatMsg(ERR_NO_VERSION_MANAGER, null)));
    }

    if(getConfiguration().getDeploymentServer() == null) {
      throw (new ServiceException(formatMsg(ERR_NO_DEPLOYMENT_SERVER, null)));
    }

    // The superclass start runs only after all three checks have passed.
    super.doStartService();
  }

  /**
   * Acquires a lock that will be used to govern multiple agents from running at once.
   *
   * @returns true only if the lock was acquired either locally or globally.
   */

  protected boolean acquireLock (long pLockTimeout, Serializable pLockKey)
    throws DeadlockException,TimeExceededException
  {
    ClientLockManager clm = getClientLockManager ();

    boolean globalLock = false;
    boolean release = false;

    try {
      if (isLoggingDebug ())
        logDebug ("Requesting write lock named " + getLockName ());

      // The lock is requested with the current thread as owner; performScheduledTask later
      // releases it from that same thread, in its finally block.
      globalLock = clm.acquireWriteLock (getLockName (), Thread.currentThread (),
                                         getLockTimeOut ());

      if (globalLock) {
        if (isLoggingDebug ())
          logDebug ("Obtained global lock");

        return true;
      }

      // When getUseLockServer is false, the lock is treated as held even though acquireWriteLock
      // returned false, and the caller proceeds as if it owned the lock.
      if (!clm.getUseLockServer ()) {
        if (isLoggingDebug ())
          logDebug ("ClientLockManager not using global lock server -- accepting local lock instead.");

        return true;
      }

      if (isLoggingDebug ()) {
        logDebug ("Could not obtain global lock.");
      }

      // Only this path sets release, so the finally block gives up the write lock only when a lock
      // server is in use and the global lock was refused. If acquireWriteLock throws, release is
      // still false and nothing is released.
      release = true;
    }

    finally {
      try {
        if (release) {
          clm.releaseWriteLock (getLockName ());
        }
      }
      catch (LockManagerException lme) {
        // A failed release is only logged, so the method still returns false instead of throwing.
        if (isLoggingError ())
          logError (lme);
      }
    }

    return false;
  }

  /**
   * Releases the previously acquired lock.
   */

  protected void releaseLock () {
    // Counterpart of acquireLock, called only when acquireLock returned true. Release failures are
    // logged and not rethrown, so the caller's finally block runs to the end.
    try {
      ClientLockManager clm = getClientLockManager ();
      clm.releaseWriteLock (getLockName ());
    }
    catch (LockManagerException lme) {
      if (isLoggingError ())
        logError (lme);
    }
  }
  //----------------------------------------  SCHEDULED TASK  ----------------------------------
  /**
   * Performs the scheduled task periodically to verify data.
   */

  @Override
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    boolean gotLock = false;
    boolean exception = false;

    // The test and the set happen under the monitor, so only one of two simultaneous triggers gets
    // past. The other returns without touching the message collections or the lock.
    synchronized (this) {
      if (mRunning)
        return;

      mRunning = true;
    }

    // A target requested by an admin takes precedence over the configured one.
    String targetId = mAdminTargetID != null ? mAdminTargetID : getTargetID ();
    // The collections are cleared before the lock is taken, so they reflect the current run even
    // when that run fails to get the lock.
    mErrors.clear ();
    mWarnings.clear ();
    mInfos.clear ();

    try {
      try {
        gotLock = acquireLock (getLockTimeOut (), getLockName ());

        // execute runs only once the lock is obtained. A refused lock yields the lockAcquireError
        // message; an admin run adds it to mErrors so it can be shown, while a scheduled run only
        // logs it.
        if (gotLock)
          execute (targetId);
        else {
          String msg = ResourceUtils.getMsgResource ("lockAcquireError",
                                                     RESOURCE_NAME,
                                                     sResourceBundle);

          if (mAdminTargetID != null)
            mErrors.add (msg);
          else {
            if (isLoggingError ())
              logError (msg);
          }
        }
      }
      catch (DeadlockException de) {
        exception = true;

        // Deadlock, timeout and any other Throwable each map to their own message key and follow
        // the same admin-or-log routing. Only the localized message is kept; the exception itself
        // is neither logged nor rethrown.
        String msg = ResourceUtils.getMsgResource ("deadlockWaitingForLock",
                                                   RESOURCE_NAME,
                                                   sResourceBundle,
                                                   new String [] {getLockName ()});

        if (mAdminTargetID != null)
          mErrors.add (msg);
        else {
          if (isLoggingError ())
            logError (msg);
        }
      }
      catch (TimeExceededException te) {
        exception = true;

        String msg = ResourceUtils.getMsgResource ("timeoutWaitingForLock",
                                                   RESOURCE_NAME,
                                                   sResourceBundle);

        if (mAdminTargetID != null)
          mErrors.add (msg);
        else {
          if (isLoggingError ())
            logError (msg);
        }
      }
      catch (Throwable te) {
        exception = true;

        // Catches whatever escapes execute, such as the ThreadDeath that execute rethrows or a
        // failure while checking preconditions, as well as lock manager errors.
        String msg = ResourceUtils.getMsgResource ("lowerLevelError",
                                                   RESOURCE_NAME,
                                                   sResourceBundle);

        if (mAdminTargetID != null)
          mErrors.add (msg);
        else {
          if (isLoggingError ())
            logError (msg);
        }
      }
    }
    finally {
      // Cleanup order: clear mRunning, release the lock only if it is held, then for an admin run
      // remove its one-off job and reset the admin fields. The next scheduled run then uses
      // getTargetID again.
      mRunning = false;

      if (gotLock)
        releaseLock ();

      if (mAdminTargetID != null) {
        getScheduler ().removeScheduledJob (mAdminJobId);
        mAdminTargetID = null;

        synchronized (this) {
          mAdminJobId = -1;
        }
      }
    }
  }

  /**
   * Performs the task of data verification given the specified target.
   * @param pTargetID The ID of the target on which to perform verification.
   */
  public void execute(String pTargetID) {
    Target target = getConfiguration().getDeploymentServer().getTargetByID(pTargetID);
    try {
      atg.deployment.server.SecurityManager.becomeTheSuperDood();

      // Verification runs only when every precondition passes. A failed check has already put its
      // reason in mErrors, and the finally block turns that into the with-errors summary.
      if(verifyDataVerificationBegin(pTargetID)) {
        try {
          if(isLoggingInfo()) {
            logInfo(ResourceUtils.getMsgResource("beginScheduledDataVerification",
                                                 RESOURCE_NAME,
                                                 sResourceBundle,
                                                 new String[] {target.getName()}));
          }

          // Resetting the stop flag lets a new run start after an earlier one aborted at the error
          // threshold.
          setStop(false);

          verifyDeployedData(target);
        }
        catch(Throwable t) {
          // Any throwable from the verification becomes an uncaughtError message with the
          // throwable's text appended. It is recorded before ThreadDeath is rethrown, so even that
          // case leaves an entry in mErrors.
          mErrors.add(ResourceUtils.getMsgResource("uncaughtError",
                                                   RESOURCE_NAME,
                                                   sResourceBundle) + t.getMessage());

          if (t instanceof ThreadDeath)
            throw (ThreadDeath) t;

          if(isLoggingError())
            logError(t);
        }
        finally {

          if(isLoggingInfo()) {
            logInfo(ResourceUtils.getMsgResource("endScheduledDataVerification",
                                                 RESOURCE_NAME,
                                                 sResourceBundle,
                                                 new String [] {target.getName()}));
          }
        }
      }
    }
    finally
    {
      // When the lookup found no target, string concatenation turns the null reference into the
      // text "null" for the messages below.
      String targetName = target!=null?target.getName():target + "";
      // Summary precedence is errors, then stop, then warnings, then success. A run aborted at the
      // threshold has errors, so it is reported as completed with errors rather than stopped. Each
      // message receives the target name and the current time as a Timestamp string.
      if(!mErrors.isEmpty()) {
        mLastMessage = ResourceUtils.getMsgResource("runningCompletedWithErrors",
                                                    RESOURCE_NAME,
                                                    sResourceBundle,
                                                    new String [] {targetName,
                                                                   new Timestamp(System.currentTimeMillis()).toString()});
      }
      else if(isStop()) {
        mLastMessage = ResourceUtils.getMsgResource("runningCompletedStopped",
                                                    RESOURCE_NAME,
                                                    sResourceBundle,
                                                    new String [] {targetName,
                                                                   new Timestamp(System.currentTimeMillis()).toString()});
      }
      else if(!mWarnings.isEmpty()) {
        mLastMessage = ResourceUtils.getMsgResource("runningCompletedWithWarnings",
                                                    RESOURCE_NAME,
                                                    sResourceBundle,
                                                    new String [] {
                                                    targetName,
                                                    new Timestamp(System.currentTimeMillis()).toString()}
                                                    );
      }
      else {
        mLastMessage = ResourceUtils.getMsgResource("runningCompletedSuccess",
                                                    RESOURCE_NAME,
                                                    sResourceBundle,
                                                    new String [] {
                                                    targetName,
                                                    new Timestamp(System.currentTimeMillis()).toString()}
                                                    );
      }
    }
  }

  /**
     * Performs the actual verification.
     */
  protected void verifyDeployedData(Target pTarget)
      throws EJBException, FinderException, PublishingException, VersionException,
             DeploymentException, RepositoryException
  {
    // Returns before any lookup when the stop flag is already set.
    if(isStop()) {
      return;
    }

    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    // Projects that are still open but already deployed to this target. Their workspaces are
    // checked before the snapshot.
    Collection openAndDeployedProjects = home.findActiveDeployedToTarget(pTarget.getID(), 0, -1);
    if (!openAndDeployedProjects.isEmpty()) {
      mInfos.add(ResourceUtils.getMsgResource("infoActiveProjects",
                                              RESOURCE_NAME,
                                              sResourceBundle,
                                              new String [] { printProjects(openAndDeployedProjects) }));

    }
    // Each project resolves to its workspace. An empty project list gives an empty collection, so
    // only the snapshot is checked.
    Collection workspaces = unwrapWorkspaces(openAndDeployedProjects);

    // The effective deployed snapshot is the baseline for the comparison. Without one nothing can
    // be compared, so the run records errNoValidSnapshot and ends.
    Snapshot snapshot = pTarget.getEffectiveDeployedSnapshot();
    if(snapshot == null){
      mErrors.add(ResourceUtils.getMsgResource("errNoValidSnapshot",
                                               RESOURCE_NAME,
                                               sResourceBundle));
      return;
    }

    mInfos.add(ResourceUtils.getMsgResource("infoSnapshotOnTarget",
                                            RESOURCE_NAME,
                                            sResourceBundle,
                                            new String [] { snapshot.getID() }));

    // bypass the secured version repository access checks while verifying
    try {
      // Disabled before the nested try and re-enabled in the outer finally. The check is therefore
      // restored whether the assertions complete, return early on stop, or throw.
      SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();
      try {
        if(PerformanceMonitor.isEnabled()) {
          // The operation parameter is the snapshot's current version count plus each workspace's
          // current version count, as text. For example, 500 snapshot versions and workspaces with
          // 3 and 4 give "507".
          PerformanceMonitor.startOperation(
              "atg.epub.deployment.DeploymentDataVerifier.performPostDeploymentAssertions()",
              snapshot.getCurrentAssetVersionsCount() + workspacesAssetCount(workspaces) + "");
        }

        performPostDeploymentAssertions(snapshot, workspaces, pTarget);
      }
      finally {
        PerformanceMonitor.endOperation();
      }
    }
    finally {
      SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
    }
  }

  /**
   * One change finder, shared by every diffItems call for the life of this service and passed to
   * Diff.getDifferences for each pair of source and destination items.
   */
  MultiRepositoryChangeFinder mChangeFinder = new MultiRepositoryChangeFinder();
  protected void performPostDeploymentAssertions(Snapshot pToSnapshot,
                                                 Collection<Workspace> pWorkspaces,
                                                 Target pTarget)
      throws RepositoryException, VersionException, DeploymentException
  {

    // assetsDone holds versionless URIs, so a workspace version and the snapshot version of the
    // same asset count as one asset. itemsOnSource collects, per source item descriptor, the
    // repository IDs of the live deployable items that were checked, for the count comparison at
    // the end.
    Collection<VersionManagerURI> assetsDone = new HashSet<VersionManagerURI>();
    Map<RepositoryItemDescriptor, Set> itemsOnSource = new HashMap<RepositoryItemDescriptor, Set>();

    // Maps source repository absolute names to destination repository paths;
    // getMappedDestinationRepository resolves through this map.
    Map destinations = pTarget.getDestinations();
    if(pWorkspaces != null){
      Iterator iter = pWorkspaces.iterator();
      while(iter.hasNext()) {
        Workspace wksp = (Workspace) iter.next();
        try {
          // The workspace becomes the current development line, so the reads below happen in its
          // context. The finally block pops it even on continue or an early return.
          WorkingContext.pushDevelopmentLine(wksp);
          if(wksp.isCheckedIn()) {
            // a project could be checked in but still be marked as not deployed.
            // no errors are flagged for this case; skip to the next workspace.
            continue;
          }
          // Every asset version of the workspace is checked, deleted ones included. Both verifiers
          // treat a deleted version as expecting the asset to be absent on the target.
          Set currentAssetVersions = wksp.getAllAssetVersions();
          Iterator avIter = currentAssetVersions.iterator();

          while(avIter.hasNext()) {
            if(isStop()) {
              return;
            }
            AssetVersion av = (AssetVersion)avIter.next();
            // Dispatch is by resource type. Repository items and virtual files have their own
            // checks, and any other type counts as an error naming the URI.
            if(av.getResourceType().equals(RepositoryItem.class)) {
              verifyRepositoryAsset(destinations, itemsOnSource, av);
            }
            else if(av.getResourceType().equals(VirtualFile.class)) {
              verifyFileAsset(pTarget, av);
            }
            else {
              mErrors.add(ResourceUtils.getMsgResource("errInvalidAssetType",
                                                       RESOURCE_NAME,
                                                       sResourceBundle,
                                                       new String [] {av.getURI() + ""}));
            }

            // A limit of -1 disables aborting. With the default of 20, the asset whose check
            // brings mErrors to 20 still finishes and is marked done, and the aborted message is
            // added. The isStop test on the next iteration then returns from the whole method,
            // skipping the snapshot and count phases.
            if( getAbortErrorCount() != -1 && mErrors.size() >= getAbortErrorCount() ) {
              mInfos.add(ResourceUtils.getMsgResource("infoVerificationAborted",
                                                      RESOURCE_NAME,
                                                      sResourceBundle,
                                                      new String [] {
                                                      mErrors.size() + ""}));
            setStop(true);
            }
            // Recording the versionless URI makes the snapshot pass skip this asset, so the
            // workspace version is the one checked when both exist.
            assetsDone.add(av.getURI().getVersionlessURI());
          } // end while

        } finally {
          WorkingContext.popDevelopmentLine();
        }
      } // end while
    }

    if(pToSnapshot != null) {
      try {
        // The snapshot becomes the development line for the second pass and is popped in finally,
        // just as the workspaces are.
        WorkingContext.pushDevelopmentLine(pToSnapshot);
        Set allAssetVersions = pToSnapshot.getCurrentAssetVersions();
        Iterator iterator= allAssetVersions.iterator();
        while(iterator.hasNext()) {
           if(isStop()) {
            return;
          }
          AssetVersion av = (AssetVersion)iterator.next();
          // The lookup uses the versionless URI, so an asset checked from any workspace is
          // excluded here whatever its version in the snapshot.
          if( assetsDone.contains(av.getURI().getVersionlessURI())) {
            // if we've done in it in a workspace, skip it.
            continue;
          }

          if(av.getResourceType().equals(RepositoryItem.class)) {
            verifyRepositoryAsset(destinations, itemsOnSource, av);
          }
          else if(av.getResourceType().equals(VirtualFile.class)) {
            verifyFileAsset(pTarget, av);
          }
          else {
            mErrors.add(ResourceUtils.getMsgResource("errInvalidAssetType",
                                                     RESOURCE_NAME,
                                                     sResourceBundle,
                                                     new String [] { av.getURI() + "" }));
          }
          // Same threshold rule as the workspace pass. mErrors already holds that pass's errors,
          // so they count toward the same limit.
          if( getAbortErrorCount() != -1 && mErrors.size() >= getAbortErrorCount() ) {
              mInfos.add(ResourceUtils.getMsgResource("infoVerificationAborted",
                                                      RESOURCE_NAME,
                                                      sResourceBundle,
                                                      new String [] {
                                                      mErrors.size() + ""}));
            setStop(true);
          }
          assetsDone.add(av.getURI().getVersionlessURI());
        } // end while
      } finally {
        WorkingContext.popDevelopmentLine();
      }
    }


    // compare the number of items known to be deployed per item descriptor with
    // the number of items found on the destination repository.
    Set<RepositoryItemDescriptor> itemDescriptors = itemsOnSource.keySet();
    Iterator iter = itemDescriptors.iterator();
    while(iter.hasNext()) {
      if(isStop()) {
        return;
      }
      RepositoryItemDescriptor sourceItemDescriptor = (RepositoryItemDescriptor) iter.next();

      // Non-deployable descriptors are skipped. Only deployable ones reach itemsOnSource anyway,
      // so this repeats the filter in verifyRepositoryAsset.
      if(VersionUtils.itemDeployable(sourceItemDescriptor)) {

        Repository sourceRep = sourceItemDescriptor.getRepository();

        // Every key here came from an item whose repository passed the GenericService test in
        // verifyRepositoryAsset, so the cast inside getMappedDestinationRepository holds.
        Repository destinationRepository = getMappedDestinationRepository(destinations, sourceRep);
        if(destinationRepository != null) {
          RepositoryItemDescriptor destItemDescriptor =
              destinationRepository.getItemDescriptor(sourceItemDescriptor.getItemDescriptorName());

          RepositoryView repositoryView = destItemDescriptor.getRepositoryView();
          // An unconstrained query returns every item of the destination descriptor; a null result
          // counts as zero.
          Query query = repositoryView.getQueryBuilder().createUnconstrainedQuery();
          RepositoryItem [] destItems = repositoryView.executeQuery(query);
          Set sourceSet = itemsOnSource.get(sourceItemDescriptor);
          int destCount = destItems == null ? 0 : destItems.length;
          // The comparison is by count only. For example, 3 distinct IDs recorded for a descriptor
          // against 4 items on the destination gives errWrongItemCount. The message carries the
          // repository name, a dot and the descriptor name, then 3 and 4. This catches an extra
          // destination item that no asset names.
          if(sourceSet.size() != destCount) {
            mErrors.add(ResourceUtils.getMsgResource("errWrongItemCount",
                                                     RESOURCE_NAME,
                                                     sResourceBundle,
                                                     new String [] {
                                                     getName(sourceRep) + "." +
                                                     sourceItemDescriptor.getItemDescriptorName(),
                                                     sourceSet.size() + "",
                                                     destCount + ""}));
          }
        }
      }
      // The threshold check also runs once per descriptor in this last phase.
      if( getAbortErrorCount() != -1 && mErrors.size() >= getAbortErrorCount() ) {
              mInfos.add(ResourceUtils.getMsgResource("infoVerificationAborted",
                                                      RESOURCE_NAME,
                                                      sResourceBundle,
                                                      new String [] {
                                                      mErrors.size() + ""}));
        setStop(true);
        }
    }
  }


  /**
   * Asks each deployment agent responsible for the file's virtual file system to compare its copy
   * with the source's checksum, length and last-modified time. Resource types other than files are
   * ignored, so any asset version may be passed in.
   */
  protected void verifyFileAsset(Target pTarget, AssetVersion pAssetVersion)
      throws VersionException, DeploymentException
  {
    // only process this asset if it's a file
    if(pAssetVersion.getResourceType().equals(VirtualFile.class)) {

      VersionManagerURI uri = pAssetVersion.getURI();
      // the VFS name is used to get the agents responsible for the VFS.
      VirtualFileSystem virtualFileSystem = uri.getVirtualFileSystem(pAssetVersion.getVersionManager());
      String sourceVFSName = null;
      String targetVFSName = null;
      // Agents are found by the virtual file system's absolute component name, which only a
      // GenericService has. Otherwise a warning is recorded once per distinct message text, so at
      // most once per file system name.
      if(virtualFileSystem instanceof GenericService) {

        sourceVFSName = ((GenericService)virtualFileSystem).getAbsoluteName();
        Collection responsibleAgents = Utils.getAgentsResponsibleForVFS(sourceVFSName,
                                                                        pTarget);
        VirtualFile file = pAssetVersion.getVirtualFile();
        // Only files are checked; entries that are not files produce no message.
        if(file.isFile()) {
          String filePath = file.getPath();
          long checksum;
          try {
            // A checksum failure records the exception message and returns, so no agent is asked
            // about this file.
            checksum = file.getChecksum();
          }
          catch(IOException e) {
            mErrors.add(e.getMessage());
            return;
          }
          long length = file.getLength();
          // sometimes dates get changed
          // and we do care
          long lastModified = file.getLastModified();

          Iterator iter = responsibleAgents.iterator();

          while(iter.hasNext()) {
            // get the agent
            AgentRef agent = (AgentRef)iter.next();

            // map the files to the other VFS if requried
            targetVFSName = (String)agent.getDestinationMap().get(sourceVFSName);
            // When the agent's destination map has no entry, the source file system name is used
            // unchanged on the agent, after a debug message naming the agent, the target and the
            // source file system.
            if(targetVFSName == null) {
              String debugMessage = ResourceUtils.getMsgResource("dbgAgentResponsibleButNoMapping",
                                                                 RESOURCE_NAME,
                                                                 sResourceBundle,
                                                                 new String[] {
                                                                 agent.getName(),
                                                                 pTarget.getName(),
                                                                 sourceVFSName});

              if(isLoggingDebug()) {
                logDebug(debugMessage);
              }
              targetVFSName = sourceVFSName;
            }
            // Outcomes: a verify error for a live file records each failure message. An
            // unreachable agent records one errAgentNotAccessible per agent and target, because
            // identical text is never added twice. A success for a deleted file means the file
            // should have been removed. A verify error for a deleted file is the expected absence
            // and records nothing, as does a success for a live file.
            Status status = agent.verifyFile(targetVFSName, filePath,
                                              new Long(checksum), new Long(length), new Long(lastModified));
            if(status.getState() == Status.VERIFY_FILE_ERROR &&
               !pAssetVersion.isDeleted()) {
              Collection failureMessages = status.getFailureMessages();
              Iterator iterator = failureMessages.iterator();
              while(iterator.hasNext()) {
                Status.FailureMessage message = (Status.FailureMessage) iterator.next();
                mErrors.add(ResourceUtils.getMsgResource("errFileErrorOnTargetAgent",
                                                         RESOURCE_NAME,
                                                         sResourceBundle,
                                                         new String [] {
                                                         agent.getName(),
                                                         pTarget.getName(),
                                                         message.getMessage()}));
              } // end while
            }
            else if(status.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED) {
              // the Deployment Agent could not be reached.
              // Log these individually.  People need to know if one host
              // is down.
              String agentError = ResourceUtils.getMsgResource("errAgentNotAccessible",
                                                               RESOURCE_NAME,
                                                               sResourceBundle,
                                                               new String[] {
                                                               agent.getName(),
                                                               pTarget.getName()});
              if (!mErrors.contains(agentError))
                  mErrors.add(agentError);

            }
            else if(status.getState() == Status.VERIFY_FILE_SUCCESS &&
                    pAssetVersion.isDeleted()) {
              mErrors.add(ResourceUtils.getMsgResource("errFileFoundNotExpected",
                                                       RESOURCE_NAME,
                                                       sResourceBundle,
                                                       new String[] {
                                                       agent.getName(),
                                                       pTarget.getName(),
                                                       filePath,
                                                       targetVFSName}));
            }
          }// end while( iterator )
        }

      }
      else {
        String msgResource = ResourceUtils.getMsgResource("errVFSNotGenericService",
                                                          RESOURCE_NAME,
                                                          sResourceBundle,
                                                          new String [] {
                                                          virtualFileSystem.getVFSName(),});

        // don't print the same message for the same vfs twice.
        if (!mWarnings.contains(msgResource)) {
          mWarnings.add(msgResource);
        }
      }
    }
  }

  /**
   * Compares one repository asset version with its counterpart in the mapped destination
   * repository, looked up by the same repository ID and descriptor name. A live version must exist
   * there with no property differences, and it is added to the count map. A deleted version must
   * be absent. Unmapped or non-GenericService source repositories produce a warning rather than an
   * error.
   */
  protected void verifyRepositoryAsset(Map pRepMappings,
                                     Map<RepositoryItemDescriptor, Set> pItemDescToSourceItemMap,
                                     AssetVersion pAssetVersion)
      throws VersionException, RepositoryException, AssertionError
  {
    if(pAssetVersion.getResourceType().equals(RepositoryItem.class)) {

      RepositoryItem sourceItem = pAssetVersion.getRepositoryItem();
      Repository sourceRep = sourceItem.getRepository();

      // the source repository must be a GenericService to look up its absolute name
      if(sourceRep instanceof GenericService) {

        Repository destinationRepository = getMappedDestinationRepository(pRepMappings, sourceRep);
        if(destinationRepository != null) {
          RepositoryItemDescriptor sourceItemDesc = sourceItem.getItemDescriptor();
          String sourceItemDescName = sourceItemDesc.getItemDescriptorName();

          RepositoryItemDescriptor destItemDesc =
              destinationRepository.getItemDescriptor(sourceItemDescName);

          // Non-deployable descriptors produce no message and are not counted.
          boolean deployable = VersionUtils.itemDeployable(sourceItemDesc);
          if(deployable) {
            // A descriptor missing on the destination gives one error per asset, and the item is
            // neither fetched nor counted.
            if(destItemDesc == null) {
              // report the destination by its absolute name when possible
              if(destinationRepository instanceof GenericService )  {
                mErrors.add(ResourceUtils.getMsgResource("errItemDescNotOnDestination",
                                                         RESOURCE_NAME,
                                                         sResourceBundle,
                                                         new String [] {
                                                         sourceItemDescName,
                                                         ((GenericService)destinationRepository).getAbsoluteName()}));

              }
              else {
                mErrors.add(ResourceUtils.getMsgResource("errItemDescNotOnDestination",
                                                         RESOURCE_NAME,
                                                         sResourceBundle,
                                                         new String [] {
                                                         sourceItemDescName,
                                                         destinationRepository.getRepositoryName()}));
              }
            }
            else {

              RepositoryItem destItem =
                  destinationRepository.getItem(sourceItem.getRepositoryId(), sourceItemDescName);

              if(!pAssetVersion.isDeleted()) {
                if(destItem == null) {
                  // item not found of destination
                  mErrors.add(ResourceUtils.getMsgResource("errRepositoryItemNotFoundOnDestination",
                                                           RESOURCE_NAME,
                                                           sResourceBundle,
                                                           new String [] {
                                                           printQualifiedItem(sourceItem)}));
                }
                else {
                  // The diff counts as a match when it is null or empty. Otherwise the message
                  // lists every differing property through printDiffs.
                  PropertyChangeList diffs = diffItems(sourceItem, destItem);
                  if(diffs != null && !diffs.isEmpty()) {
                    mErrors.add(ResourceUtils.getMsgResource("errRepositoryItemDifferent",
                                                             RESOURCE_NAME,
                                                             sResourceBundle,
                                                             new String [] {
                                                             printQualifiedItem(sourceItem),
                                                             printDiffs(diffs)}));
                  }
                }
                // Added whether or not the item was found or matched, so the final count
                // comparison covers every live deployable item the source expects.
                addToMap(pItemDescToSourceItemMap, sourceItem);
              } // end if(!pAssetVersion.isDeleted())
              else {
                // A deleted version expects no item on the destination, so finding one is an
                // error. Deleted items are never added to the count map.
                if(destItem != null) {
                  // item wasn't deleted
                  mErrors.add(ResourceUtils.getMsgResource("errRepositoryItemFoundNotExpected",
                                                           RESOURCE_NAME,
                                                           sResourceBundle,
                                                           new String [] {
                                                           printQualifiedItem(sourceItem)}));
                }
              } // end else
            }
          } // end if(deployable)
        }
        else {
          // With no destination mapping, the warning names the source repository. The contains
          // test keeps it to one entry per repository, however many assets that repository holds.
          String msgResource = ResourceUtils.getMsgResource("errDestinationMappingNotFound",
                                                            RESOURCE_NAME,
                                                            sResourceBundle,
                                                            new String [] {
                                                            ((GenericService)sourceRep).getAbsoluteName()
          });

          // dont print the same message twice
          if (!mWarnings.contains(msgResource)) {
            mWarnings.add(msgResource);
          }

        } // end else( destinationRepository != null)
      }
      else {
        // The mapping is keyed by absolute name, so this source repository cannot be mapped at
        // all. The warning uses the repository name and is also recorded only once.
        String msgResource = ResourceUtils.getMsgResource("errSourceRepositoryNotGenericService",
                                                          RESOURCE_NAME,
                                                          sResourceBundle,
                                                          new String [] {
                                                          sourceRep.getRepositoryName()
        });
        if(!mWarnings.contains(msgResource)) {
          mWarnings.add(msgResource);
        }
      } // end else( sourceRepositoryIsGenericService)
    } // end if(pAssetVersion.getResourceType().equals(RepositoryItem.class))
  }

  /*
   * Utilities
   */
  private int workspacesAssetCount(Collection pWorkspaces) throws VersionException  {
    // Sums each workspace's current asset version count; it is used only to label the performance
    // monitor operation.
    int count = 0;
    Iterator iter = pWorkspaces.iterator();
    while(iter.hasNext()) {
      Workspace ws = (Workspace)iter.next();
      count += ws.getCurrentAssetVersions().size();
    }
    return count;
  }

  private String printProjects(Collection pOpenAndDeployedProjects) {
    // Builds a comma-separated list of display name and ID pairs; two projects give, say,
    // "Spring:prj1, Fall:prj2". The counter puts the separator before every entry but the first.
    Iterator iter = pOpenAndDeployedProjects.iterator();
    StringBuffer buffer = new StringBuffer();
    int count = 0;
    while(iter.hasNext()) {
      if(count > 0) {
        buffer.append(", ");
      }
      Project prj = (Project)iter.next();
      buffer.append(prj.getDisplayName());
      buffer.append(":");
      buffer.append(prj.getId());
      count++;
    }
    return buffer.toString();
  }

  private String printDiffs(PropertyChangeList pDiffs){
    // For each differing property, appends the text property=name, change=valuechange, with
    // entries placed directly one after another. An empty list gives an empty string.
    Collection propertyNames = pDiffs.getPropertyNames();
    Iterator iter = propertyNames.iterator();
    StringBuffer buff = new StringBuffer();
    while(iter.hasNext()) {
      String name = (String)iter.next();
      PropertyChange propertyChange = pDiffs.getPropertyChange(name);
      Change valueChange = propertyChange.getValueChange();
      buff.append("property=" + name);
      buff.append(", ");
      buff.append("change=" + valueChange);
    }
    return buff.toString();

  }

  /*
   * put a qualified name of the item as its user diagnosable id.
   * this allows people to identify the item uniquely.
   */
  private String printQualifiedItem(RepositoryItem pSourceItem) {
    // For example, item 1001 of descriptor product in a repository named /shop/Repo prints as
    // /shop/Repo:product:1001. If reading the descriptor fails, the item's own string form is used
    // instead.
    Repository repository = pSourceItem.getRepository();
    String repName = getName(repository);
    try {
      return repName + ":" + pSourceItem.getItemDescriptor().getItemDescriptorName() + ":" +
          pSourceItem.getRepositoryId();
    }
    catch(RepositoryException e) {
      return pSourceItem + "";
    }
  }
  /**
   * @returns the name of the repository.
   */
  private String getName(Repository repository) {
    // GenericService repositories are named by their absolute component name, all others by
    // getRepositoryName.
    String repName = "";
    if(repository instanceof GenericService) {
      GenericService service = (GenericService)repository;
      repName = service.getAbsoluteName();
    }
    else {
      repName = repository.getRepositoryName();
    }
    return repName;
  }

  /**
   * Converts a collection of project objects to a collection of workspace objects.
   */
  private Collection unwrapWorkspaces(Collection pOpenAndDeployedProjects)
      throws EJBException, PublishingException, VersionException
  {
    // loop through all of the projects and get the workspace.
    Collection out = new HashSet();
    // Collected into a HashSet, so projects that resolve to equal workspaces contribute a single
    // entry.
    Iterator iter = pOpenAndDeployedProjects.iterator();
    while(iter.hasNext()) {
      Project project = (Project)iter.next();
      Workspace workspace = project.resolveWorkspace();
      out.add(workspace);
    }
    return out;
  }
  /**
   * The caller must pass a GenericService source repository, because its absolute name is the
   * mapping key. A missing mapping returns null. A mapped path is resolved in the global Nucleus
   * and passed through unwrapSecuredRepository before being returned.
   */
  private Repository getMappedDestinationRepository(Map pDestinationMappings, Repository sourceRep) {
    String destinationRepositoryPath =
        (String)pDestinationMappings.get(((GenericService)sourceRep).getAbsoluteName());
    Repository destinationRepository = null;
    if(destinationRepositoryPath != null) {
      destinationRepository = (Repository) Nucleus.getGlobalNucleus().resolveName(destinationRepositoryPath);
      destinationRepository = atg.adapter.gsa.Utils.unwrapSecuredRepository(destinationRepository);
    }
    return destinationRepository;
  }
  private RepositoryItemDescriptor addToMap( Map<RepositoryItemDescriptor, Set> itemsOnSource,
                                             RepositoryItem sourceItem)
  throws RepositoryException
  {
    // save the item id so we can check the number of items on the target server
    // later

    RepositoryItemDescriptor itemDescriptor = sourceItem.getItemDescriptor();
    // The first item of a descriptor starts a new set. IDs are kept in a set, so an item reached
    // twice counts once in the final comparison.
    Set idsForItemDesc = itemsOnSource.get(itemDescriptor);
    if(idsForItemDesc == null) {
      idsForItemDesc = new HashSet();
    }
    idsForItemDesc.add(sourceItem.getRepositoryId());
    itemsOnSource.put(itemDescriptor,idsForItemDesc);
    return itemDescriptor;
  }

  /**
   * @param sourceItem The repository item that is expected to be on the server.
   * @param destItem The repository item that actually exists on the server.  May not
   *   be identical.
   * @return the property differences between the two items.
   */
  private PropertyChangeList diffItems(RepositoryItem sourceItem, RepositoryItem destItem)
    throws RepositoryException, AssertionError
  {
          // invalidate the cached destination item so the comparison
          // uses its current state
          if(destItem instanceof GSAItem){
            // Only a GSAItem whose descriptor is a GSAItemDescriptor has its cache entry
            // invalidated; any other destination item is compared as fetched.
            GSAItem gsaitem = (GSAItem) destItem;
            RepositoryItemDescriptor itemDescriptor = gsaitem.getItemDescriptor();
            if(itemDescriptor instanceof GSAItemDescriptor){
              GSAItemDescriptor gsaItemDesc = (GSAItemDescriptor)itemDescriptor;
              gsaItemDesc.invalidateCachedItem(gsaitem.getRepositoryId());
            }
          }
          // Differences come from Diff.getDifferences with the shared change finder, the source
          // item first and the destination item second.
          PropertyChangeList diffs = Diff.getDifferences(mChangeFinder, sourceItem, destItem);
          return diffs;
  }
  //------------------------------------------- CONFIGURATION VERIFICATION METHODS ---------
  protected boolean verifyDataVerificationBegin( String pTargetID) {
    // Check for this target in the topology.
    DeploymentServer depServer = getConfiguration().getDeploymentServer();

    // Checks run in a fixed order and stop at the first failure, which is added to mErrors, logged
    // and answered with false. The order is: deployment server present, topology loaded, target
    // known, no deployment in progress, target initialized, deployed snapshot ID present and
    // resolvable by the version manager.
    if (depServer == null) {
      String msg = formatMsg (ERR_NO_DEPLOYMENT_SERVER, null);

      mErrors.add (msg);

      if (isLoggingError ())
        logError (msg);

      return false;
    }

    Target [] allTargets = depServer.getTargets ();

    // An empty topology is reloaded once before the target lookup, so a server that has not yet
    // read its targets does not make every ID look unknown.
    if (allTargets == null || allTargets.length == 0) {
      try {
        depServer.reinitializeTopology ();
      }
      catch (DeploymentException e) {
        mErrors.add (e.getMessage ());

        if (isLoggingError ())
          logError (e);

        return false;
      }
    }

    Target target = depServer.getTargetByID(pTargetID);

    if(target == null) {
      String msg = ResourceUtils.getMsgResource("invalidTargetId",
                                                RESOURCE_NAME,
                                                sResourceBundle,
                                                new String[] {pTargetID});
      mErrors.add(msg);
      if(isLoggingError())
        logError(msg);
      return false;
    }

    VersionManager vermgr = getConfiguration().getVersionManager();

    Object deployment = null;

    // Make sure there is no current, non-scheduled deployment
    try {
      deployment = target.getCurrentDeployment();
    }
    catch (DeploymentException e) {
      mErrors.add (e.getMessage ());

      if (isLoggingError ())
        logError (e);

      return false;
    }

    // Any current deployment on the target blocks verification; the message names the target.
    if (deployment != null) {
      String msg = formatMsg(ERR_CURRENT_DEPLOYMENT_FOUND,
                             new Object [] { target.getName() });

      mErrors.add(msg);

      if (isLoggingError ())
        logError(msg);

      return false;
    }

    // verify that the target is initialized and a deployed snapshot exists
    String snapshotID = null;
      try {
        // The snapshot ID is read before the initialization test, so a DeploymentException from
        // either call lands in the same catch.
        snapshotID = target.getStatus().getDeployedSnapshot();
        if(! target.isInitialized()) {
          String msg = formatMsg(ERR_TARGET_NOT_INITIALIZED,
                                 new Object [] { target.getName() });

          mErrors.add(msg);

          if (isLoggingError ())
            logError(msg);

          return false;
        }
        if(snapshotID == null && target.isInitialized()) {
          String msg = formatMsg(ERR_CURRENT_SNAPSHOT_NULL,
                                 new Object [] { target.getName() });

          mErrors.add(msg);

          if (isLoggingError ())
            logError(msg);

          return false;
        }
      }
      catch(DeploymentException e) {
        mErrors.add(e.getMessage());
        if(isLoggingError())
          logError(e);
        return false;
      }
    // make sure the current snapshot id is valid
    if(snapshotID != null ) {
      try {
        // Only whether the ID resolves matters; the returned snapshot is discarded. A
        // VersionException means the target records a snapshot the version manager cannot find.
        vermgr.getSnapshotByID(snapshotID);
      }
      catch(VersionException e1) {
        mErrors.add(e1.getMessage());
        if(isLoggingError())
          logError(e1.getMessage());
        return false;
      }
    }
    return true;
  }

  //--------------------------------------- TRANSACTION METHODS --------------------------------
  /**
   * Returns the TransactionManager from the Publishing Configuration.
   */
  public TransactionManager getTransactionManager() {
    // Returns null when no configuration is set, instead of throwing.
    TransactionManager tm = null;
    if (getConfiguration() != null) {
      tm = getConfiguration().getTransactionManager();
    }
    return tm;
  }


  //----------------------------------------  UTILITY METHODS ----------------------------------
  /**
   * Formats a message by looking up the message key in the Resource Bundle and inserting the
   * specified arguments as needed. If the key is missing, a placeholder text naming the key
   * is returned.
   */
  public static String formatMsg (String pMsgKey, Object[] pArgs) {
    // For example, if the key errNoVersionManager were missing from the bundle, this would return
    // "no text, ERR_CODE=errNoVersionManager". pArgs is passed to ResourceUtils unchanged, null
    // included.
    try {
      String msg = ResourceUtils.getMsgResource (pMsgKey, RESOURCE_NAME,
                                                 sResourceBundle, pArgs);
      return (msg);
    }
    catch (MissingResourceException mre) {
      return ("no text, ERR_CODE=" + pMsgKey);
    }
  }


  //----------------------------------------  ADMIN METHODS ------------------------------------
  @Override
  protected Servlet createAdminServlet() {
    // The admin servlet receives this verifier and its Nucleus.
    return new DeploymentDataVerifierServiceAdminServlet(this,getNucleus());
  }

  /**
   * The three logDebug overrides add the current thread to each debug line, so lines from
   * overlapping scheduler threads can be told apart.
   */
  @Override
  public void logDebug(String pMessage, Throwable pThrowable) {
    super.logDebug(pMessage + " : " + Thread.currentThread(), pThrowable);
  }


  @Override
  public void logDebug(String pMessage) {
    super.logDebug(pMessage + " : " + Thread.currentThread());
  }

  @Override
  public void logDebug(Throwable pThrowable) {
    super.logDebug(Thread.currentThread() + "", pThrowable);
  }


}
