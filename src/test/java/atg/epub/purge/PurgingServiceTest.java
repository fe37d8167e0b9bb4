/*
 * Drives the purging service directly and through its admin page over HTTP. It covers dry-run
 * summaries and their cache, real purges that remove projects checked in before an age cutoff,
 * prevalidations and incomplete processes that block a purge, listener events and interruption,
 * one-shot admin jobs, removal of purged file versions, and day-count validation. checkedInProject
 * builds the data: a process and project on the common workflow, an edit in the project's
 * workspace, check-in and completion. It leaves the item id and process in mLastId and
 * mLastProcess, so the next call or the test can reuse them. Tests that swap prevalidations or add
 * a listener on the shared service restore them in finally, and backdate moves a check-in date
 * past a 365-day cutoff.
 */
package atg.epub.purge;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServerTestSupport;
import atg.epub.project.Process;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;

/** The purging service, its admin page, prevalidations and purge events. */
public class PurgingServiceTest {
  /**
   * Looked up afresh in start before every test.
   */
  Nucleus mNucleus;
  PurgingService mService;
  VersionManager mVM;
  MutableRepository mContent;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mService = (PurgingService) mNucleus.resolveName("/atg/epub/purge/PurgingService");
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mContent = (MutableRepository) mNucleus.resolveName("/atg/content/ContentRepository");
  }

  /** A checked-in project whose workspace sets the article's name (a new article when pArticleId is null). */
  Project checkedInProject(String pName, String pArticleId) throws Exception {
    // Sets the article's name to the project name.
    return checkedInProject(pName, mContent, "article", pArticleId, "name", pName);
  }

  /**
   * A checked-in project whose workspace sets the item's values (property, value, ...; a new item of the workspace when
   * pId is null), or deletes the item when no values are given.
   */
  Project checkedInProject(String pName, MutableRepository pRepository, String pType, String pId, Object... pValues) throws Exception {
    // Every call creates a new process and project, named pName, on the common workflow.
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess(pName, "/Common/commonWorkflow.wdl");
    Project project = process.getProject();
    String id = pId;
    // An existing item is added to the project by URI before the edit; a new item instead comes
    // into being inside the workspace.
    if (id != null)
      project.addAsset(new String[] {mVM.getItemURI(pRepository.getItem(id, pType)).getURIString()});
    atg.versionmanager.WorkingContext.pushDevelopmentLine(mVM.getWorkspaceByName(project.getWorkspace()));
    try {   // the edit in the project's workspace
      MutableRepositoryItem edit = id == null ? pRepository.createItem(pType) : pRepository.getItemForUpdate(id, pType);
      // Values are read in pairs, so ("path", "/purged.html", "content", file) sets path and then
      // content.
      for (int i = 0; i < pValues.length; i += 2)
        edit.setPropertyValue((String) pValues[i], pValues[i + 1]);
      // Three cases: a new item is added and its id taken; an existing item with no values is
      // removed; otherwise the edit is saved as an update.
      if (id == null)
        id = pRepository.addItem(edit).getRepositoryId();
      else if (pValues.length == 0)
        pRepository.removeItem(id, pType);
      else
        pRepository.updateItem(edit);
    }
    finally {
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
    // Check-in comes first, and then the project and its process are completed.
    project.checkin("editor", "done");
    project.complete(); // and the workflow completes the project and its process
    process.complete();
    // Lets the next call make another version of the same item, and lets a test reach this
    // project's process.
    mLastId = id;
    mLastProcess = process;
    return project;
  }

  String mLastId;
  Process mLastProcess;

  void backdate(Project pProject, int pDays) {
    // For example, 400 days back falls before the 365-day cutoff that the tests pass to execute.
    pProject.setCheckinDate(new Timestamp(System.currentTimeMillis() - pDays * PurgingService.MILLIS_PER_DAY));
    pProject.writeInstance();
  }

  Project find(String pId) throws Exception {
    try {
      // Any lookup failure counts as absent, so a purged project gives null.
      return ProjectConstants.getPersistentHomes().getProjectHome().findById(pId);
    }
    catch (Exception e) {
      return null;
    }
  }

  static String get(Nucleus pNucleus, String pPathAndQuery) throws Exception {
    int port = atg.epub.PublishingTestNucleus.httpPort();
    // Fetches a Nucleus admin page from the test server's HTTP port.
    InputStream in = new URL("http://localhost:" + port + "/nucleus" + pPathAndQuery).openStream();
    try {
      // The "\A" delimiter makes the whole stream a single token, so next() returns the full page.
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    finally {
      in.close();
    }
  }

  /** The checks but the two on the target's deployed snapshot: the test target has never been deployed to. */
  static Prevalidation[] withoutTargetChecks(Prevalidation[] pChecks) {
    // Drops the two target-snapshot checks and keeps every other configured prevalidation in its
    // original order.
    List<Prevalidation> checks = new ArrayList<Prevalidation>();
    for (Prevalidation p : pChecks)
      if (!(p instanceof TargetsHealthyPrevalidation || p instanceof TargetSnapshotDatePrevalidation))
        checks.add(p);
    return checks.toArray(new Prevalidation[checks.size()]);
  }

  /**
   * Records the state of each event in order, and interrupts the purge when the state equals
   * mInterruptAt; tests that leave it at -1 expect no interruption.
   */
  static class Recorder implements PurgeEventListener {
    final List<Integer> mStates = new ArrayList<Integer>();
    int mInterruptAt = -1;
    public void purgeEvent(PurgeEvent pEvent) {
      mStates.add(pEvent.getState());
      if (pEvent.getState() == mInterruptAt)
        pEvent.interrupt("test", "stop here");
    }
  }

  /**
   * Reports one error built from the message resource with argument "T"; the test expects it to
   * read "A deployment is running on target T.".
   */
  static final Prevalidation FAILING = new Prevalidation() {
    public PrevalidationResult validate(long pTimestamp) {
      PrevalidationResultImpl result = new PrevalidationResultImpl(this);
      result.addError(MessageConstants.RESOURCE_NAME, MessageConstants.ERR_CURRENT_DEPLOYMENT_FOUND, new Object[] {"T"}, null);
      return result;
    }
    public String getDescription(Locale pLocale) { return "always fails"; }
    public String getName(Locale pLocale) { return "Failing"; }
  };

  //-------------------------------------

  @Test
  public void aDryRunFromTheAdminPageShowsTheSummaryAndCachesIt() throws Exception {
    checkedInProject("purge-summary-1", null);
    // The second version of the same article leaves its first version eligible for purging.
    checkedInProject("purge-summary-2", mLastId); // a second version of the same article
    int total = ProjectConstants.getPersistentHomes().getProjectHome().countOfAllProjects();

    // maxAgeDays=0 takes every checked-in project into the dry run.
    String page = get(mNucleus, "/atg/epub/purge/PurgingService?doSummary=GO&maxAgeDays=0");
    assertTrue(page, page.contains("Total number projects"));
    // Any "{{" left in the page means a template field was not filled in.
    assertFalse("a template field was left unfilled", page.contains("{{"));
    for (Prevalidation p : mService.getPrevalidations())
      assertTrue(page.contains(p.getName(Locale.getDefault())));

    // Looked up under 0, the same maxAgeDays the page request passed.
    PurgeResultSummary cached = mService.getCachedSummaryReport(0L);
    assertNotNull("the dry run was not cached", cached);
    assertTrue(cached.wasDryRun());
    assertEquals(total, cached.getProjectPurgeSummary().getTotalNumberOfProjects());
    assertTrue(cached.getProjectPurgeSummary().getCountOfPurgedProjects() >= 2);
    VersionPurgeResultSummary versions = cached.getVersionPurgeSummary();
    assertTrue(versions.getCountOfPurgedRepositoryAssetVersions() >= 1); // the article's first version
    // Every asset version is counted either as purged or as remaining.
    assertEquals(versions.getTotalNumberOfAssetVersions(),
                 versions.getCountOfPurgedAssetVersions() + versions.getCountOfRemainingAssetVersions());
    assertTrue(versions.getRepositoriesAffected().contains("ContentRepository"));
    // The total appears as the text of an element, hence the surrounding angle brackets.
    assertTrue(page.contains(">" + cached.getProjectPurgeSummary().getTotalNumberOfProjects() + "<"));
    // nothing was removed by the dry run
    assertEquals(total, ProjectConstants.getPersistentHomes().getProjectHome().countOfAllProjects());

    // the form lists the cached report
    String form = get(mNucleus, "/atg/epub/purge/PurgingService");
    assertTrue(form.contains("Cached Summary Metrics Reports"));
    assertTrue(form.contains("maxAgeDays=0"));
  }

  @Test
  public void aPurgeRemovesTheOldProjectsAndTellsItsListeners() throws Exception {
    Project old = checkedInProject("purge-old", null);
    Project recent = checkedInProject("purge-recent", null);
    // Only old passes the 365-day cutoff; recent keeps today's check-in date and must remain.
    backdate(old, 400);
    Recorder recorder = new Recorder();
    Prevalidation[] configured = mService.getPrevalidations();
    mService.setPrevalidations(withoutTargetChecks(configured));
    mService.addPurgeEventListener(recorder);
    try {
      // False runs a real purge, as the wasDryRun check confirms.
      PurgeResultSummary summary = mService.execute(365, false);
      assertTrue(java.util.Arrays.toString(summary.getPrevalidationResults()), summary.wasValidationsSuccessful());
      assertFalse(summary.wasDryRun());
      assertTrue(summary.getProjectPurgeSummary().getCountOfPurgedProjects() >= 1);
      assertSame(summary, mService.getLastSummary());
    }
    finally {
      mService.removePurgeEventListener(recorder);
      mService.setPrevalidations(configured);
    }
    assertNull("the old project is still there", find(old.getId()));
    assertNotNull(find(recent.getId()));
    // the admin page shows the last summary
    String page = get(mNucleus, "/atg/epub/purge/PurgingService?showLastSummary=GO");
    assertTrue(page, page.contains("Total number projects"));
    assertTrue(page.contains(">" + mService.getLastSummary().getProjectPurgeSummary().getTotalNumberOfProjects() + "<"));
    // A successful purge emits exactly start, pre-commit and successful end.
    assertEquals(java.util.Arrays.asList(PurgeEvent.START_STATE, PurgeEvent.PRE_COMMIT_STATE, PurgeEvent.END_STATE_SUCCESS),
                 recorder.mStates);
  }

  @Test
  public void aFailedPrevalidationStopsThePurge() throws Exception {
    Project old = checkedInProject("purge-blocked", null);
    backdate(old, 400);
    Prevalidation[] configured = mService.getPrevalidations();
    // With the failing check as the only prevalidation, the purge stops before removing anything,
    // so old remains.
    mService.setPrevalidations(new Prevalidation[] {FAILING});
    try {
      PurgeResultSummary summary = mService.execute(365, false);
      assertFalse(summary.wasValidationsSuccessful());
      assertEquals("A deployment is running on target T.",
                   summary.getPrevalidationResults()[0].getErrors(Locale.getDefault()).iterator().next());
    }
    finally {
      mService.setPrevalidations(configured);
    }
    assertNotNull(find(old.getId()));
  }

  @Test
  public void anIncompleteProcessOfAnOldCheckedInProjectStopsThePurge() throws Exception {
    Project old = checkedInProject("purge-incomplete", null);
    backdate(old, 400);
    Process process = mLastProcess;
    // Setting the old project's process back to running makes IncompleteProcessesPrevalidation
    // name it as "name(id: processId)".
    process.setStatus(ProcessEnumStatus.getRunning());
    process.writeInstance();
    try {
      PurgeResultSummary summary = mService.execute(365, false);
      assertFalse(summary.wasValidationsSuccessful());
      String errors = "";
      for (PrevalidationResult result : summary.getPrevalidationResults())
        if (result.getValidation() instanceof IncompleteProcessesPrevalidation)
          errors += result.getErrors(Locale.getDefault());
      assertTrue(errors, errors.contains("purge-incomplete(id: " + process.getId() + ")"));
      assertNotNull(find(old.getId()));
    }
    finally {
      // Completing the process again keeps it from blocking the purges of later tests.
      process.complete();
    }
  }

  @Test
  public void aListenerCanInterruptThePurge() throws Exception {
    Project old = checkedInProject("purge-interrupted", null);
    backdate(old, 400);
    Recorder recorder = new Recorder();
    // Interrupting at the start skips pre-commit: the listener sees start and then failure, and
    // execute throws an InterruptException carrying the reason.
    recorder.mInterruptAt = PurgeEvent.START_STATE;
    Prevalidation[] configured = mService.getPrevalidations();
    mService.setPrevalidations(withoutTargetChecks(configured));
    mService.addPurgeEventListener(recorder);
    try {
      mService.execute(365, false);
      fail("the purge was not interrupted");
    }
    catch (InterruptException e) {
      assertEquals("stop here", e.getEvent().getInterruptReason());
    }
    finally {
      mService.removePurgeEventListener(recorder);
      mService.setPrevalidations(configured);
    }
    assertNotNull(find(old.getId()));
    assertEquals(java.util.Arrays.asList(PurgeEvent.START_STATE, PurgeEvent.END_STATE_FAILURE), recorder.mStates);
    assertFalse(mService.isPurgeRunning());
  }

  @Test
  public void aPurgeSubmittedFromTheAdminPageRunsAsAOneShotJob() throws Exception {
    // Submitting from the page starts a one-shot job. The wait below lasts up to 20 seconds, until
    // mAdminJobId is back to -1 and no purge is running.
    String page = get(mNucleus, "/atg/epub/purge/PurgingService?submitPurge=GO&maxAgeDays=36500");
    assertTrue(page, page.contains("Purging Status"));
    long deadline = System.currentTimeMillis() + 20000;
    while ((mService.mAdminJobId != -1 || mService.isPurgeRunning()) && System.currentTimeMillis() < deadline)
      Thread.sleep(50);
    assertEquals(-1, mService.mAdminJobId);
    String message = mService.getLastMessage();
    assertNotNull(message);
    // The service's last message names the requested day count.
    assertTrue(message, message.contains("36500 days"));
  }

  /** After a purge no version names the purged one as parent, and the purged version's file is gone. */
  @Test
  public void aPurgeLeavesSoundDataAndRemovesThePurgedVersionsFile() throws Exception {
    checkedInProject("purge-sound-1", null);
    checkedInProject("purge-sound-2", mLastId);
    MutableRepository files = (MutableRepository) mNucleus.resolveName("/atg/epub/file/PublishingFileRepository");
    java.io.File[] contents = new java.io.File[2];
    // Two versions of one file asset; the second call edits the item created by the first through
    // mLastId.
    for (int i = 0; i < 2; i++) {   // the file's first and second version
      java.io.File text = java.io.File.createTempFile("page", ".html");
      java.nio.file.Files.write(text.toPath(), ("v" + i).getBytes("UTF-8"));
      checkedInProject("purge-file-" + i, files, "fileAsset", i == 0 ? null : mLastId, "path", "/purged.html", "content", text);
      // The file the repository stores as content, not the temporary file passed in; its existence
      // is checked after the purge.
      contents[i] = (java.io.File) files.getItem(mLastId, "fileAsset").getPropertyValue("content");
    }
    // Only the first of the two file versions is purged, so the count is 1.
    assertEquals(1, purgeAll().getCountOfPurgedFileAssetVersions());
    String result = validation();
    assertTrue(result, result.contains("No errors were found."));
    assertFalse("the purged version's file stays: " + contents[0], contents[0].exists());
    assertTrue(contents[1].isFile());
  }

  /** A purge whose range holds a page that a project deleted completes, and the validator counts that page. */
  @Test
  public void aPurgeOverAPageAProjectDeletedCompletesAndLeavesSoundData() throws Exception {
    MutableRepository files = (MutableRepository) mNucleus.resolveName("/atg/epub/file/PublishingFileRepository");
    java.io.File text = java.io.File.createTempFile("page", ".html");
    checkedInProject("purge-deleted-1", files, "fileAsset", null, "path", "/deleted.html", "content", text);
    java.io.File content = (java.io.File) files.getItem(mLastId, "fileAsset").getPropertyValue("content");
    // Taken before the deletion, to get the asset count the later pages must repeat.
    String made = validation();
    // No values are given, so this project deletes the page.
    checkedInProject("purge-deleted-2", files, "fileAsset", mLastId);
    String deleted = validation();
    assertTrue(deleted, deleted.contains("No errors were found."));
    assertEquals(1, purgeAll().getCountOfPurgedFileAssetVersions());
    assertFalse("the purged version's file stays: " + content, content.exists());
    String purged = validation();
    assertTrue(purged, purged.contains("No errors were found."));
    // Extracts "Total number of assets: N<". If the pattern is absent, replaceAll leaves the whole
    // page unchanged, which the startsWith("Total") check catches.
    String assets = made.replaceAll("(?s).*(Total number of assets: \\d+<).*", "$1");   // the deleted page is still counted
    assertTrue(deleted, assets.startsWith("Total") && deleted.contains(assets) && purged.contains(assets));
  }

  /** The versions' summary of a purge of every checked-in project (the target checks left out). */
  VersionPurgeResultSummary purgeAll() throws Exception {
    Prevalidation[] configured = mService.getPrevalidations();
    mService.setPrevalidations(withoutTargetChecks(configured));
    try {
      // Age 0 takes every checked-in project, and false makes it a real purge rather than a dry
      // run.
      return mService.execute(0, false).getVersionPurgeSummary();
    }
    finally {
      mService.setPrevalidations(configured);
    }
  }

  /** The validator's page after a validation run from it. */
  String validation() throws Exception {
    String page = "/atg/epub/validation/PublishingDataValidator", result;
    get(mNucleus, page + "?action=validatePublishingData");
    long deadline = System.currentTimeMillis() + 20000;
    while (!(result = get(mNucleus, page)).contains("Execute Validation") && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    return result;
  }

  @Test
  public void badDayCountsAreRefused() throws Exception {
    // Null means the text is accepted; "thirty", "-1" and the empty string are refused.
    assertNull(mService.validateAgeDays("30"));
    assertNotNull(mService.validateAgeDays("thirty"));
    assertNotNull(mService.validateAgeDays("-1"));
    assertNotNull(mService.validateAgeDays(""));
    // The admin page reports a day count it can't parse instead of running a summary.
    String page = get(mNucleus, "/atg/epub/purge/PurgingService?doSummary=GO&maxAgeDays=abc");
    assertTrue(page.contains("is not a valid number of days"));
  }
}
