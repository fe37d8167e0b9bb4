package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.cache.Cache;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.vfs.VirtualFile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;

/**
 * Purges completed projects and the asset versions that no snapshot after the cut-off needs:
 * projects checked in at or before the cut-off (now less the maximum age in days), and of each
 * asset the versions checked in at or before the cut-off except the newest of them. A purge first
 * runs the prevalidations; any failure stops it. A dry run only computes the summary, which is
 * cached by its number of days. A purge runs from the admin page (one-shot job) or on the
 * configured schedule with maxAgeDays.
 */
public class PurgingService extends GenericService
  implements Schedulable, PurgeEventSender {

  static final String RESOURCE_NAME = "atg.epub.purge.PurgingResources";

  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  /** Held while a summary is generated; the admin page waits on it for the generator thread. */
  static final Object sSummaryGenerationMutex = new Object();

  static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

  /** Status message shown on the admin page. */
  volatile String mLastMessage;
  /** True while a purge runs. */
  volatile boolean mRunning;
  /** Summary of the last purge (or dry run). */
  volatile PurgeResultSummary mLastSummary;
  /** Id of the one-shot job the admin page scheduled, -1 when none. */
  volatile int mAdminJobId = -1;
  /** Days of the purge the admin page asked for. */
  volatile Integer mAdminMaxAgeDays;

  private int mScheduledJobId = -1;

  //-------------------------------------
  // Settings

  private Scheduler mScheduler;
  public Scheduler getScheduler() { return mScheduler; }
  public void setScheduler(Scheduler pScheduler) { mScheduler = pScheduler; }

  private Schedule mSchedule;
  /** When set, purges run on this schedule with maxAgeDays. */
  public Schedule getSchedule() { return mSchedule; }
  public void setSchedule(Schedule pSchedule) { mSchedule = pSchedule; }

  private int mMaxAgeDays = -1;
  /** Days the scheduled purges keep. */
  public int getMaxAgeDays() { return mMaxAgeDays; }
  public void setMaxAgeDays(int pMaxAgeDays) { mMaxAgeDays = pMaxAgeDays; }

  private int mMaximumAgeDaysLimit = 36500;
  public int getMaximumAgeDaysLimit() { return mMaximumAgeDaysLimit; }
  public void setMaximumAgeDaysLimit(int pLimit) { mMaximumAgeDaysLimit = pLimit; }

  private ClientLockManager mLockManager;
  public ClientLockManager getLockManager() { return mLockManager; }
  public void setLockManager(ClientLockManager pLockManager) { mLockManager = pLockManager; }

  private long mLockTimeout = 10000;
  public long getLockTimeout() { return mLockTimeout; }
  public void setLockTimeout(long pLockTimeout) { mLockTimeout = pLockTimeout; }

  private String mPurgingServiceLockName = "PurgingServiceLock";
  public String getPurgingServiceLockName() { return mPurgingServiceLockName; }
  public void setPurgingServiceLockName(String pName) { mPurgingServiceLockName = pName; }

  private Prevalidation[] mPrevalidations = new Prevalidation[0];
  public Prevalidation[] getPrevalidations() { return mPrevalidations; }
  public void setPrevalidations(Prevalidation[] pPrevalidations) {
    mPrevalidations = pPrevalidations == null ? new Prevalidation[0] : pPrevalidations;
  }

  private Cache mSummaryReportCache;
  /** Dry-run summaries by number of days. */
  public Cache getSummaryReportCache() { return mSummaryReportCache; }
  public void setSummaryReportCache(Cache pCache) { mSummaryReportCache = pCache; }

  private int mCachedReportDisplayCount = 5;
  public int getCachedReportDisplayCount() { return mCachedReportDisplayCount; }
  public void setCachedReportDisplayCount(int pCount) { mCachedReportDisplayCount = pCount; }

  private VersionManager mVersionManager;
  /** The version manager; the publishing configuration's when not set. */
  public VersionManager getVersionManager() {
    if (mVersionManager == null && PublishingConfiguration.getPublishingConfiguration() != null)
      return PublishingConfiguration.getPublishingConfiguration().getVersionManager();
    return mVersionManager;
  }
  public void setVersionManager(VersionManager pVersionManager) { mVersionManager = pVersionManager; }

  public String getLastMessage() { return mLastMessage; }
  public boolean isPurgeRunning() { return mRunning; }
  public PurgeResultSummary getLastSummary() { return mLastSummary; }

  //-------------------------------------
  // Purge events

  private final List<PurgeEventListener> mListeners = new CopyOnWriteArrayList<PurgeEventListener>();

  public PurgeEventListener[] getPurgeEventListeners() {
    return mListeners.toArray(new PurgeEventListener[mListeners.size()]);
  }

  public void addPurgeEventListener(PurgeEventListener pListener) {
    if (pListener != null && !mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  public void removePurgeEventListener(PurgeEventListener pListener) {
    mListeners.remove(pListener);
  }

  /** Tells every listener; a listener that interrupts the event stops the purge. */
  public void firePurgeEvent(PurgeEvent pEvent) {
    for (PurgeEventListener listener : mListeners) {
      try {
        listener.purgeEvent(pEvent);
      } catch (RuntimeException e) {
        throw new InterruptException(pEvent, e);
      }
      if (pEvent.isInterrupted())
        throw new InterruptException(pEvent);
    }
  }

  //-------------------------------------
  // Start, schedule

  public void doStartService() throws ServiceException {
    if (mSchedule != null && mScheduler != null) {
      if (mMaxAgeDays < 0)
        throw new ServiceException(msg("noMaxAgeDaysForSchedule", null));
      mScheduledJobId = mScheduler.addScheduledJob(
        new ScheduledJob(msg("purgeJobName", null), msg("purgeJobDesc", null), getAbsoluteName(),
                         mSchedule, this, ScheduledJob.SEPARATE_THREAD, true));
    }
  }

  public void doStopService() throws ServiceException {
    if (mScheduler != null && mScheduledJobId != -1) {
      mScheduler.removeScheduledJob(mScheduledJobId);
      mScheduledJobId = -1;
    }
  }

  /** Runs the admin page's one-shot purge, or a scheduled one with maxAgeDays. */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    long days;
    boolean adminJob = pJob.getJobId() == mAdminJobId && mAdminMaxAgeDays != null;
    if (adminJob)
      days = mAdminMaxAgeDays.longValue();
    else
      days = mMaxAgeDays;
    try {
      if (days >= 0)
        runPurge(days);
    } finally {
      if (adminJob) {
        mAdminJobId = -1;
        mAdminMaxAgeDays = null;
      }
    }
  }

  /** A purge under the purging lock, its outcome left in the status message. */
  void runPurge(long pMaxAgeDays) {
    boolean locked = false;
    try {
      locked = acquireLock(getLockTimeout(), getPurgingServiceLockName(), Boolean.TRUE);
      if (!locked) {
        mLastMessage = msg("lockManagerConfigurationError", null);
        return;
      }
      PurgeResultSummary summary = execute(pMaxAgeDays, false);
      if (summary.wasValidationsSuccessful())
        mLastMessage = msg("purgeSucceeded", new Object[] {
          pMaxAgeDays + "",
          summary.getProjectPurgeSummary().getCountOfPurgedProjects() + "",
          summary.getVersionPurgeSummary().getCountOfPurgedAssetVersions() + ""});
      else
        mLastMessage = msg("purgeStoppedByValidation", new Object[] {pMaxAgeDays + ""});
    } catch (DeadlockException e) {
      mLastMessage = msg("runningRemotely", null);
    } catch (TimeExceededException e) {
      mLastMessage = msg("runningRemotely", null);
    } catch (Throwable e) {
      mLastMessage = msg("purgeFailed", new Object[] {String.valueOf(e)});
      if (isLoggingError())
        logError(e);
    } finally {
      if (locked)
        releaseLock(getPurgingServiceLockName(), Boolean.TRUE, Boolean.FALSE);
    }
  }

  //-------------------------------------
  // Locks

  /**
   * Takes the named global write lock for this thread. False when no lock manager is set.
   * @param pLogErrors whether a failure is logged
   */
  boolean acquireLock(long pTimeout, String pLockName, Boolean pLogErrors)
    throws DeadlockException, TimeExceededException {
    if (mLockManager == null) {
      if (pLogErrors.booleanValue() && isLoggingError())
        logError(msg("lockManagerConfigurationError", null));
      return false;
    }
    try {
      return mLockManager.acquireWriteLock(pLockName, Thread.currentThread(), pTimeout);
    } catch (DeadlockException e) {
      if (pLogErrors.booleanValue() && isLoggingError()) logError(e);
      throw e;
    } catch (TimeExceededException e) {
      if (pLogErrors.booleanValue() && isLoggingError()) logError(e);
      throw e;
    } catch (LockManagerException e) {
      if (pLogErrors.booleanValue() && isLoggingError()) logError(e);
      return false;
    }
  }

  /**
   * Drops this thread's hold of the named lock.
   * @param pLogErrors whether a failure is logged
   * @param pReleaseAll whether every hold of this thread is dropped, else one
   */
  void releaseLock(String pLockName, Boolean pLogErrors, Boolean pReleaseAll) {
    if (mLockManager == null)
      return;
    try {
      mLockManager.releaseWriteLock(pLockName, Thread.currentThread(), pReleaseAll.booleanValue());
    } catch (Exception e) {
      if (pLogErrors.booleanValue() && isLoggingError())
        logError(e);
    }
  }

  //-------------------------------------
  // Input

  /** Null when pDays is a whole number of days from 0 to the limit, else the message why not. */
  String validateAgeDays(String pDays) {
    if (StringUtils.isBlank(pDays))
      return msg("invalidAgeDays", new Object[] {"", mMaximumAgeDaysLimit + ""});
    try {
      long days = Long.parseLong(pDays.trim());
      if (days < 0 || days > mMaximumAgeDaysLimit)
        return msg("invalidAgeDays", new Object[] {pDays, mMaximumAgeDaysLimit + ""});
      return null;
    } catch (NumberFormatException e) {
      return msg("invalidAgeDays", new Object[] {pDays, mMaximumAgeDaysLimit + ""});
    }
  }

  //-------------------------------------
  // The purge

  /**
   * Computes (and unless a dry run, carries out) the purge of what is older than pMaxAgeDays.
   * Nothing is removed when a prevalidation fails. A dry run's summary is cached by its days.
   */
  public PurgeResultSummary execute(long pMaxAgeDays, boolean pDryRun) throws Exception {
    long now = System.currentTimeMillis();
    long cutoff = now - pMaxAgeDays * MILLIS_PER_DAY;
    Timestamp cutoffTime = new Timestamp(cutoff);
    PurgeResultSummary summary = new PurgeResultSummary(cutoffTime);
    summary.setPurgeMaxAgeDays(pMaxAgeDays);
    summary.setDryRun(pDryRun);
    if (!pDryRun)
      mRunning = true;
    try {
      // prevalidations
      PrevalidationResult[] results = new PrevalidationResult[mPrevalidations.length];
      for (int i = 0; i < mPrevalidations.length; i++) {
        results[i] = mPrevalidations[i].validate(cutoff);
        if (isLoggingDebug())
          logDebug(String.valueOf(results[i]));
      }
      summary.setPrevalidationResults(results);

      // what the cut-off takes
      List<Project> purgedProjects = new ArrayList<Project>();
      summary.setProjectPurgeSummary(summarizeProjects(cutoff, purgedProjects));
      List<AssetVersion> purgedVersions = new ArrayList<AssetVersion>();
      summary.setVersionPurgeSummary(summarizeVersions(cutoff, purgedVersions));

      if (!pDryRun && summary.wasValidationsSuccessful())
        purge(cutoffTime, purgedProjects, purgedVersions);

      mLastSummary = summary;
      if (pDryRun && mSummaryReportCache != null)
        mSummaryReportCache.put(Long.valueOf(pMaxAgeDays), summary);
      return summary;
    } finally {
      if (!pDryRun)
        mRunning = false;
    }
  }

  /** Removes the purged versions and projects, telling the listeners before, before commit and after. */
  void purge(Timestamp pCutoff, List<Project> pProjects, List<AssetVersion> pVersions) throws Exception {
    boolean success = false;
    try {
      firePurgeEvent(new PurgeEvent(pCutoff, PurgeEvent.START_STATE));
      VersionManager vm = getVersionManager();
      for (AssetVersion version : pVersions)
        vm.purgeAssetVersion(version);
      for (Project project : pProjects)
        project.remove();
      firePurgeEvent(new PurgeEvent(pCutoff, PurgeEvent.PRE_COMMIT_STATE));
      success = true;
    } finally {
      PurgeEvent end = new PurgeEvent(pCutoff, success ? PurgeEvent.END_STATE_SUCCESS : PurgeEvent.END_STATE_FAILURE);
      try {
        firePurgeEvent(end);
      } catch (InterruptException e) {
        // the purge is over; an interruption at its end changes nothing
      }
    }
    if (mSummaryReportCache != null)
      mSummaryReportCache.flush();
  }

  ProjectHome getProjectHome() {
    return ProjectConstants.getPersistentHomes().getProjectHome();
  }

  /** Projects checked in at or before the cut-off are purged. */
  ProjectPurgeResultSummary summarizeProjects(long pCutoff, List<Project> pPurged) throws Exception {
    ProjectHome home = getProjectHome();
    ProjectPurgeResultSummary result = new ProjectPurgeResultSummary();
    int total = home.countOfAllProjects();
    Collection purged = total == 0 ? new ArrayList()
      : home.findCheckedInPriorToInclusive(new Timestamp(pCutoff), 0, total);
    for (Iterator it = purged.iterator(); it.hasNext(); )
      pPurged.add((Project) it.next());
    result.setTotalNumberOfProjects(total);
    result.setCountOfPurgedProjects(pPurged.size());
    result.setCountOfRemainingProjects(total - pPurged.size());
    return result;
  }

  /**
   * Goes through the versions checked in with the projects' workspaces: of each asset, the versions
   * checked in at or before the cut-off, save the newest of them, are purged.
   */
  VersionPurgeResultSummary summarizeVersions(long pCutoff, List<AssetVersion> pPurged) throws Exception {
    VersionManager vm = getVersionManager();
    ProjectHome home = getProjectHome();
    int total = home.countOfAllProjects();
    Collection projects = total == 0 ? new ArrayList() : home.findAllProjects(0, total);

    // versions of each asset with their check-in times
    Map<Object, List<Object[]>> byAsset = new HashMap<Object, List<Object[]>>();
    long versionCount = 0;
    for (Iterator it = projects.iterator(); it.hasNext(); ) {
      Project project = (Project) it.next();
      if (project.getWorkspace() == null)
        continue;
      Workspace ws = vm.getWorkspaceByName(project.getWorkspace());
      if (ws == null || !ws.isCheckedIn())
        continue;
      long checkin = ws.getCheckInTime();
      for (Iterator vit = ws.getAllAssetVersions().iterator(); vit.hasNext(); ) {
        AssetVersion av = (AssetVersion) vit.next();
        Object key = av.getAsset().getURI().toString();
        List<Object[]> list = byAsset.get(key);
        if (list == null)
          byAsset.put(key, list = new ArrayList<Object[]>());
        list.add(new Object[] {av, Long.valueOf(checkin)});
        versionCount++;
      }
    }

    long files = 0, reps = 0;
    TreeSet<String> repositories = new TreeSet<String>();
    TreeSet<String> fileSystems = new TreeSet<String>();
    for (List<Object[]> versions : byAsset.values()) {
      Object[] newestInRange = null;
      for (Object[] v : versions)
        if (((Long) v[1]).longValue() <= pCutoff
            && (newestInRange == null || ((Long) v[1]).longValue() > ((Long) newestInRange[1]).longValue()))
          newestInRange = v;
      for (Object[] v : versions) {
        if (v == newestInRange || ((Long) v[1]).longValue() > pCutoff)
          continue;
        AssetVersion av = (AssetVersion) v[0];
        pPurged.add(av);
        if (VirtualFile.class.isAssignableFrom(av.getResourceType())) {
          files++;
          fileSystems.add(av.getVirtualFileSystem().getVFSName());
        } else {
          reps++;
          repositories.add(av.getRepositoryItem().getRepository().getRepositoryName());
        }
      }
    }
    VersionPurgeResultSummary result = new VersionPurgeResultSummary();
    result.setTotalNumberOfAssets(byAsset.size());
    result.setTotalNumberOfAssetVersions(versionCount);
    result.setCountOfPurgedRepositoryAssetVersions(reps);
    result.setCountOfPurgedFileAssetVersions(files);
    result.setCountOfPurgedAssetVersions(reps + files);
    result.setCountOfRemainingAssetVersions(versionCount - reps - files);
    result.setRepositoriesAffected(repositories);
    result.setFileSystemsAffected(fileSystems);
    return result;
  }

  //-------------------------------------
  // Summaries

  PurgeResultSummary getCachedSummaryReport(Long pDays) throws Exception {
    if (mSummaryReportCache == null || pDays == null)
      return null;
    return (PurgeResultSummary) mSummaryReportCache.get(pDays);
  }

  /**
   * Fills the {{...}} fields of the admin page's summary template. The validation row (from
   * {{VALIDATION_CHECK}} to the end of its table row) is repeated once per prevalidation result;
   * pFailureLinkHtml is kept only in the rows of failed ones, with their errors joined by pNewLine.
   */
  String populateSummaryTemplate(PurgeResultSummary pSummary, String pHtml, String pFailureLinkHtml, String pNewLine) {
    Locale locale = Locale.getDefault();
    VersionPurgeResultSummary versions = pSummary.getVersionPurgeSummary();
    ProjectPurgeResultSummary projects = pSummary.getProjectPurgeSummary();
    long totalVersions = versions.getTotalNumberOfAssetVersions();
    String html = pHtml;
    html = fill(html, "NAME", getAbsoluteName());
    html = fill(html, "PURGE_AGE", pSummary.getPurgeMaxAgeDays() + "");
    html = fill(html, "PURGE_CUTOFF", String.valueOf(pSummary.getPurgeCutOffTime()));
    html = fill(html, "AFFECTED_REPS", join(versions.getRepositoriesAffected(), pNewLine));
    html = fill(html, "AFFECTED_REPS_NEW_LINE", "");
    html = fill(html, "AFFECTED_FILE_SYSTEMS", join(versions.getFileSystemsAffected(), pNewLine));
    html = fill(html, "AFFECTED_FILE_SYSTEMS_NEW_LINE", "");
    html = fill(html, "TOTAL_PROJECTS", projects.getTotalNumberOfProjects() + "");
    html = fill(html, "PURGED_PROJECTS", projects.getCountOfPurgedProjects() + "");
    html = fill(html, "REMAINING_PROJECTS", projects.getCountOfRemainingProjects() + "");
    html = fill(html, "TOTAL_NUMBER_ASSETS", versions.getTotalNumberOfAssets() + "");
    html = fill(html, "TOTAL_NUMBER_ASSET_VERSIONS", totalVersions + "");
    html = fill(html, "PURGED_ASSET_VERSIONS_REPS", versions.getCountOfPurgedRepositoryAssetVersions() + "");
    html = fill(html, "PURGED_ASSET_VERSIONS_REPS_PERCENT", percent(versions.getCountOfPurgedRepositoryAssetVersions(), totalVersions));
    html = fill(html, "PURGED_ASSET_VERSIONS_FILES", versions.getCountOfPurgedFileAssetVersions() + "");
    html = fill(html, "PURGED_ASSET_VERSIONS_FILES_PERCENT", percent(versions.getCountOfPurgedFileAssetVersions(), totalVersions));
    html = fill(html, "REMAINING_ASSET_VERSIONS", versions.getCountOfRemainingAssetVersions() + "");
    html = fill(html, "REMAINING_ASSET_VERSIONS_PERCENT", percent(versions.getCountOfRemainingAssetVersions(), totalVersions));

    // one validation row per result
    int start = html.indexOf("{{VALIDATION_CHECK}}");
    if (start < 0)
      return html;
    int end = html.indexOf("</tr>", start);
    end = end < 0 ? html.length() : end + "</tr>".length();
    String row = html.substring(start, end);
    StringBuilder rows = new StringBuilder();
    PrevalidationResult[] results = pSummary.getPrevalidationResults();
    for (int i = 0; results != null && i < results.length; i++) {
      PrevalidationResult result = results[i];
      boolean ok = result.wasSuccess();
      String r = ok ? row.replace(pFailureLinkHtml, "") : row;
      r = fill(r, "VALIDATION_CHECK", result.getValidation().getName(locale));
      r = fill(r, "VALIDATION_CHECK_DESCRIPTION", result.getValidation().getDescription(locale));
      r = fill(r, "VALIDATION_CHECK_RESULT_COLOR", ok ? "green" : "red");
      r = fill(r, "VALIDATION_CHECK_RESULT", msg(ok ? "validationPassed" : "validationFailed", null));
      r = fill(r, "VALIDATION_CHECK_ERROR_MESSAGE", join(result.getErrors(locale), pNewLine));
      if (i > 0)
        rows.append("<tr><td width=\"46%\" valign=\"top\" style=\"padding-left:0.5in;\">");
      rows.append(r);
    }
    return html.substring(0, start) + rows + html.substring(end);
  }

  static String fill(String pHtml, String pField, String pValue) {
    return pHtml.replace("{{" + pField + "}}", pValue == null ? "" : pValue);
  }

  static String percent(long pPart, long pTotal) {
    if (pTotal <= 0)
      return "0";
    return String.valueOf(Math.round(pPart * 1000.0 / pTotal) / 10.0);
  }

  static String join(Collection pValues, String pSeparator) {
    if (pValues == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for (Object value : pValues) {
      if (sb.length() > 0)
        sb.append(pSeparator);
      sb.append(value);
    }
    return sb.toString();
  }

  String msg(String pKey, Object[] pArgs) {
    if (pArgs == null)
      return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, sResourceBundle);
    return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, sResourceBundle, pArgs);
  }

  //-------------------------------------
  // Admin page

  protected Servlet createAdminServlet() {
    return new PurgingServiceAdminServlet(this, getNucleus());
  }
}
