/*
 * Drives the deployment form handler the way its pages do, with requests built by hand. Each
 * action gets a fresh scoped handler from handler(), logged in as the admin profile, and its form
 * errors are read through messages(). Tests halt or resume targets, schedule, reschedule, stop and
 * delete deployments, switch agent data stores and roll deployments back. Some tests install the
 * BreakingThreadFactory on the deployment engine to make deployments fail, then restore the
 * default factory in finally. Other tests make folders and pages through the file asset forms with
 * create, save and deployFolder. deployed then reads what reached Production's file system under
 * data/production-files.
 */
package atg.deployment.server.ui;

import static org.junit.Assert.*;

import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.epub.servlet.BaseFileAssetFormHandler;
import atg.epub.servlet.TextFileAssetFormHandler;
import atg.epub.servlet.VersioningLayerTools;
import atg.epub.servlet.WebTestSupport;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The deployment form through its component, with requests made by hand. */
public class DeploymentFormHandlerTest {

  static Nucleus sNucleus;
  static DeploymentServer sServer;
  /**
   * One request and response per test instance, passed to every handler call in it; each call's
   * state is in the handler, not here.
   */
  final DynamoHttpServletRequest mRequest = new DynamoHttpServletRequest();
  final DynamoHttpServletResponse mResponse = new DynamoHttpServletResponse();

  @BeforeClass
  public static void start() throws Exception {
    sNucleus = DeploymentServerTestSupport.nucleus();
    sServer = (DeploymentServer) sNucleus.resolveName("/atg/epub/DeploymentServer");
  }

  /**
   * Each call builds a new scoped instance, so form exceptions from one action never carry over
   * into the next check.
   */
  static DeploymentFormHandler handler() {
    DeploymentFormHandler h = (DeploymentFormHandler)
      sNucleus.createScopedComponent("/atg/epub/deployment/DeploymentFormHandler");
    ProfileTools tools = (ProfileTools) sNucleus.resolveName("/atg/userprofiling/ProfileTools");
    Profile profile = new Profile();
    profile.setProfileTools(tools);
    profile.setDataSource(tools.getItem("admin", null));
    h.setProfile(profile);
    h.setSuccessURL("/deployment/ok.jsp");
    h.setFailureURL("/deployment/form.jsp");
    return h;
  }

  /**
   * Messages of the handler's form exceptions in order, so get(0) is the first error reported.
   */
  static List<String> messages(DeploymentFormHandler pHandler) {
    List<String> m = new ArrayList<String>();
    for (Throwable t : pHandler.getFormExceptions()) m.add(t.getMessage());
    return m;
  }

  /** The date in the form's format (date style "short" of the user's locale), days from today. */
  static String date(DeploymentFormHandler pHandler, int pDays) {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_MONTH, pDays);
    // The date style must be set before the pattern is read, or the pattern would not be the short
    // one the form parses.
    pHandler.getLocaleTools().setDateStyle("short");
    String pattern = pHandler.getLocaleTools().getUserFormattingLocaleHelper().getDatePattern();
    // Shifts today by pDays, e.g. -10 for a date long past or 1 for tomorrow, then formats it in
    // the form's pattern and locale.
    return new SimpleDateFormat(pattern, pHandler.getLocaleTools().getUserFormattingLocaleHelper().getLocale()).format(c.getTime());
  }

  @Test
  public void scheduleRescheduleAndDeleteOnAHaltedTarget() throws Exception {
    Target target = sServer.getTargetByName("Production");
    Project project = DeploymentServerTestSupport.checkedInProject("Form article");

    DeploymentFormHandler h = handler();
    // Halting first keeps the deployment scheduled below from running; the finally block resumes
    // the target even when an assertion fails.
    h.setHaltTarget(target.getID());
    h.handleHaltTarget(mRequest, mResponse);
    assertFalse(messages(h).toString(), h.getFormError());
    assertTrue(target.isHalted());
    try {
      // bad date, then a time long past
      h = handler();
      h.setDeployTargetId(target.getID());
      h.setDeployProjectIDs(new String[] {project.getId()});
      h.setFormattedDate("no date");
      h.handleScheduleDeployment(mRequest, mResponse);
      assertEquals("The date is not in a valid format.", messages(h).get(0));

      h = handler();
      h.setDeployTargetId(target.getID());
      h.setDeployProjectIDs(new String[] {project.getId()});
      h.setFormattedDate(date(h, -10));
      h.handleScheduleDeployment(mRequest, mResponse);
      assertEquals("The time is in the past.", messages(h).get(0));

      h = handler();
      h.setDeployTargetId("no-such-target");
      h.setDeployProjectIDs(new String[] {project.getId()});
      // Taking the current time avoids date errors, so the only error left is the unknown target.
      h.setUseNowForTime(true);
      h.handleScheduleDeployment(mRequest, mResponse);
      assertEquals("No such target.", messages(h).get(0));

      // scheduled for tomorrow (full: nothing is deployed yet)
      h = handler();
      h.setDeployTargetId(target.getID());
      h.setDeployProjectIDs(new String[] {project.getId()});
      h.setForceFull(true);
      h.setFormattedDate(date(h, 1));
      // Tomorrow's date with the current time puts the deployment about a day ahead, which the
      // check against the current time confirms.
      h.setFormattedTime(DateFormat.getTimeInstance(DateFormat.SHORT,
        h.getLocaleTools().getUserFormattingLocaleHelper().getLocale()).format(new java.util.Date()));
      h.handleScheduleDeployment(mRequest, mResponse);
      assertFalse(messages(h).toString(), h.getFormError());
      Deployment[] pending = sServer.getPendingDeploymentsForProject(project.getId());
      assertEquals(1, pending.length);
      Deployment deployment = pending[0];
      assertEquals(Status.WAITING_SCHEDULED, deployment.getStatus().getState());
      assertTrue(deployment.getDeployTime().after(Calendar.getInstance()));

      // rescheduled to now (still waits: the queue is halted)
      h = handler();
      h.setDeploymentID(deployment.getDeploymentID());
      h.setUseNowForTime(true);
      h.handleUpdateSchedule(mRequest, mResponse);
      assertFalse(messages(h).toString(), h.getFormError());
      // The new time is not in the future; the deployment still exists, because the halted target
      // keeps it waiting.
      assertFalse(sServer.getDeploymentByID(deployment.getDeploymentID()).getDeployTime().after(Calendar.getInstance()));

      // unknown deployments are reported
      h = handler();
      h.setStopDeployment("no-such-deployment");
      h.handleStopDeployment(mRequest, mResponse);
      assertEquals("The deployment was not found.", messages(h).get(0));
      h = handler();
      h.setRunDeploymentNext("no-such-deployment");
      h.handleRunDeploymentNext(mRequest, mResponse);
      assertEquals("The deployment was not found.", messages(h).get(0));

      // deleted
      h = handler();
      h.setDeleteDeployment(deployment.getDeploymentID());
      h.handleDeleteDeployment(mRequest, mResponse);
      assertFalse(messages(h).toString(), h.getFormError());
      assertNull(sServer.getDeploymentByID(deployment.getDeploymentID()));
      assertEquals(0, sServer.getPendingDeploymentsForProject(project.getId()).length);
    }
    finally {
      // A new handler is used, since the one above may hold errors from a failed step.
      DeploymentFormHandler resume = handler();
      resume.setResumeTarget(target.getID());
      resume.handleResumeTarget(mRequest, mResponse);
      assertFalse(messages(resume).toString(), resume.getFormError());
    }
    assertFalse(target.isHalted());
  }

  @Test
  public void targetActionsNeedAKnownTarget() throws Exception {
    DeploymentFormHandler h = handler();
    h.setHaltTarget("no-such-target");
    h.handleHaltTarget(mRequest, mResponse);
    assertEquals("The target was not found.", messages(h).get(0));

    h = handler();
    h.setInitialDeploymentTargetID("no-such-target");
    h.handleCreateInitialDeployment(mRequest, mResponse);
    assertEquals("The target is not valid.", messages(h).get(0));

    h = handler();
    h.setSwitchTargetID("no-such-target");
    // An agent id is the agent's id, "||", and a data source path, as the switch test below builds
    // it; the target lookup fails first here.
    h.setAgentIDs(new String[] {"agent||live"});
    h.handleSwitchAgentDatastores(mRequest, mResponse);
    assertEquals("The target was not found.", messages(h).get(0));
  }

  @Test
  public void switchesTheDataStoresOfASwitchableTargetsAgent() throws Exception {
    Target target = sServer.getTargetByName("Catalog");
    atg.deployment.server.AgentRef agent = target.getAgents()[0];
    // The first switchable data source path and its current live data store, read without
    // refreshing the status.
    String dataSource = agent.getStatus(false).getSwitchablePaths()[0];
    String live = agent.getStatus(false).getLiveDatastores()[0];
    // First pass: the switch changes the live store, so the check expects false; second pass: it
    // switches back, so the original live store returns and the check expects true.
    for (int i = 0; i < 2; i++) { // switched, and back
      DeploymentFormHandler h = handler();
      h.setSwitchTargetID(target.getID());
      h.setAgentIDs(new String[] {agent.getId() + "||" + dataSource});
      h.handleSwitchAgentDatastores(mRequest, mResponse);
      assertFalse(messages(h).toString(), h.getFormError());
      assertEquals(i == 1, live.equals(agent.getStatus(false).getLiveDatastores()[0]));
    }
  }

  @Test
  public void aRollbackPutsTheEarlierVersionsBackLive() throws Exception {
    Target target = sServer.getTargetByName("Catalog");
    atg.repository.Repository live = (atg.repository.Repository) sNucleus.resolveName("/atg/content/CatalogLiveContentRepository");
    atg.deployment.DeploymentManager engine = (atg.deployment.DeploymentManager) sNucleus.resolveName("/atg/deployment/DeploymentManager");
    atg.deployment.server.test.BreakingThreadFactory breaking = (atg.deployment.server.test.BreakingThreadFactory)
      sNucleus.resolveName("/atg/epub/deployment/test/BreakingThreadFactory");
    // Each article id is read right after its project is made, since sLastArticleId holds only the
    // latest one.
    String first = DeploymentServerTestSupport.checkedInProject("Rollback first").getId();
    String a = DeploymentServerTestSupport.sLastArticleId;
    String second = DeploymentServerTestSupport.checkedInProject("Rollback second").getId();
    String b = DeploymentServerTestSupport.sLastArticleId;
    // The test expects await to return null for this deployment, and non-null for the failing one
    // below.
    assertNull(DeploymentServerTestSupport.await(target.deployProjects(new String[] {first, second}, true, null, "tester").getDeploymentID(), false));
    // both edited again; the deployment goes live, then fails after its first item once switched
    String again = DeploymentServerTestSupport.checkedInProject("Edited again", a, b).getId();
    engine.setThreadFactory(breaking);
    // The break comes after one item and only in the second apply phase; auto rollback is off, so
    // the failed deployment stays for the form to roll back.
    breaking.setBreakAfterDeployCount(1);
    breaking.setBreakSecondApplyPhaseOnly(true);
    sServer.setAutoRollbackDeploymentOnFailure(false);
    String id;
    try {
      id = target.deployProjects(new String[] {again}, false, null, "tester").getDeploymentID();
      assertNotNull(DeploymentServerTestSupport.await(id, true));
    }
    finally {
      // Restores the default factory, a break count of 1 and auto rollback, so later tests are not
      // affected.
      engine.setThreadFactory(new atg.deployment.DefaultThreadFactory());
      breaking.setBreakAfterDeployCount(1);
      breaking.setBreakSecondApplyPhaseOnly(false);
      sServer.setAutoRollbackDeploymentOnFailure(true);
    }
    // Although the deployment failed, the live repository already shows the new name.
    assertEquals("Edited again", live.getItem(a, "article").getPropertyValue("name"));
    DeploymentFormHandler h = handler();
    h.setRollbackDeployment(id);
    h.handleRollbackDeployment(mRequest, mResponse);
    assertFalse(messages(h).toString(), h.getFormError());
    // The rollback runs as a deployment under the same id; once it ends, both articles carry their
    // first names again.
    assertNull(DeploymentServerTestSupport.await(id, false));
    assertEquals("Rollback first", live.getItem(a, "article").getPropertyValue("name"));
    assertEquals("Rollback second", live.getItem(b, "article").getPropertyValue("name"));
  }

  /** Makes the folder (pText null) or page in the project's workspace through its file asset form, as the page does; its URI. */
  static String create(Project pProject, String pFolder, String pName, String pText) throws Exception {
    // Creating passes no existing path to save, so a transient asset is made.
    return save(pProject, null, pFolder, pName, pText);
  }

  /** Saves the folder or page through its file asset form: a new one (pPath null), else the one at pPath renamed or moved. */
  static String save(Project pProject, String pPath, String pFolder, String pName, String pText) throws Exception {
    // A request carrying the project id, so the form acts within that project's workspace once the
    // project context is set.
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null, "project", pProject.getId());
    ((VersioningLayerTools) sNucleus.resolveName("/atg/epub/servlet/VersioningLayerTools")).setProjectContext(request, request.getResponse());
    // A null text means a folder, handled by the folder form with the fileFolder type; otherwise a
    // text file with the fileAsset type.
    BaseFileAssetFormHandler form = (BaseFileAssetFormHandler)
      request.resolveName(pText == null ? "/atg/epub/servlet/FolderAssetFormHandler" : "/atg/epub/servlet/TextFileAssetFormHandler");
    form.beforeSet(request, request.getResponse());
    form.setAssetInfoPath("/atg/epub/servlet/AssetInfo");
    form.setEncodedPathAndItemType("/atg/epub/file/PublishingFiles:" + (pText == null ? "fileFolder" : "fileAsset"));
    if (pPath == null)
      form.handleCreateTransient(request, request.getResponse());
    else {   // as its page loads it
      // An existing asset is loaded by its virtual path, marked not transient, and given its URI,
      // so the update renames or moves it instead of creating one.
      form.setItem(((atg.vfs.VirtualFileSystem) sNucleus.resolveName("/atg/epub/file/PublishingFiles")).getFile(new atg.vfs.VirtualPath(pPath, "/")));
      form.setTransient(false);
      form.setAssetURI(atg.epub.util.RepositoryUtils.getURIFromAsset(form.getFile()));
    }
    form.setFileName(pName);
    form.setParentFolderPath(pFolder);
    if (pText != null)
      ((TextFileAssetFormHandler.FileEditor) form.getAssetEditor()).setText(pText);
    form.handleUpdate(request, request.getResponse());
    // Any form exception fails the test here, before the request is ended.
    assertEquals(0, form.getFormExceptions().size());
    form.afterSet(request, request.getResponse());
    WebTestSupport.endRequest();
    // Ending the request and resetting the working context keeps the next call from inheriting
    // this project's workspace.
    WorkingContext.reset();
    return form.getAssetURI();
  }

  /** The text of the file in the Production agent's file system (data/production-files), or null. */
  /** Makes the folder with its pages (name, text, ...) in the project, checks it in and deploys it in full; gives the pages' URIs. */
  static String[] deployFolder(Target pTarget, Project pProject, String pFolder, String... pPages) throws Exception {
    // The folder is made under the root with its leading slash removed, so pFolder must start with
    // "/".
    create(pProject, "/", pFolder.substring(1), null);
    // Pages come in name and text pairs; integer division drops an unpaired trailing name, e.g.
    // five values give two pages.
    String[] uris = new String[pPages.length / 2];
    for (int i = 0; i < uris.length; i++)
      uris[i] = create(pProject, pFolder, pPages[2 * i], pPages[2 * i + 1]);
    pProject.checkin("author", "pages");
    // A full deployment of the checked-in project, expected to end with a null await result.
    assertNull(DeploymentServerTestSupport.await(pTarget.deployProjects(new String[] {pProject.getId()}, true, null, "tester").getDeploymentID(), false));
    return uris;
  }

  static String deployed(String pPath) throws Exception {
    // The test-relative path data/production-files plus pPath; anything that is not a regular file
    // gives null.
    File f = new File("data/production-files" + pPath);
    return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
  }

  /** A project's pages reach Production's file system; a later project's change, delete and add too; a rollback puts the earlier pages back. */
  @Test
  public void filesAreDeployedToProductionAndRolledBack() throws Exception {
    Target target = sServer.getTargetByName("Production");
    VersionManager vm = (VersionManager) sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository files = (MutableRepository) sNucleus.resolveName("/atg/epub/file/PublishingFileRepository");
    MutableRepository content = (MutableRepository) sNucleus.resolveName("/atg/content/ContentRepository");
    atg.deployment.DeploymentManager engine = (atg.deployment.DeploymentManager) sNucleus.resolveName("/atg/deployment/DeploymentManager");
    atg.deployment.server.test.BreakingThreadFactory breaking = (atg.deployment.server.test.BreakingThreadFactory)
      sNucleus.resolveName("/atg/epub/deployment/test/BreakingThreadFactory");
    DeploymentServerTestSupport.checkedInProject("Article of the file project");
    // nanoTime makes the folder name unique, so files from earlier runs or tests cannot collide.
    String article = DeploymentServerTestSupport.sLastArticleId, folder = "/site-" + System.nanoTime();
    WebTestSupport.login(sNucleus, "author");
    Project first = WebTestSupport.createProcess("Pages").getProject();
    String[] pages = deployFolder(target, first, folder, "a.html", "A1", "b.html", "B1");
    String a = pages[0], b = pages[1];
    assertEquals("A1", deployed(folder + "/a.html"));
    assertEquals("B1", deployed(folder + "/b.html"));

    // a page changed, one deleted, one added; and the article deleted, whose delete (after the files) fails the deployment
    Project second = WebTestSupport.createProcess("Pages again").getProject();
    create(second, folder, "c.html", "C2");
    // Adds the deployed pages and the article to the second project, so its edits and deletes
    // apply to them.
    second.addAsset(new String[] {a, b, VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", article).getURIString()});
    File text = File.createTempFile("content", ".txt");
    Files.write(text.toPath(), "A2".getBytes("UTF-8"));
    // Edits must land in the second project's workspace; the development line is popped in
    // finally, even when an edit fails.
    WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(second.getWorkspace()));
    try {
      MutableRepositoryItem page = files.getItemForUpdate(VersionManagerURI.getURI(a).getRepositoryID(), "fileAsset");
      page.setPropertyValue("content", text);
      files.updateItem(page);
      files.removeItem(VersionManagerURI.getURI(b).getRepositoryID(), "fileAsset");
      content.removeItem(article, "article");
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    second.checkin("author", "pages");
    engine.setThreadFactory(breaking);
    // Three items pass (c added, a changed, b deleted) before the article's delete breaks the
    // deployment; auto rollback stays off so the rollback can be run by hand.
    breaking.setBreakAfterDeployCount(3);
    sServer.setAutoRollbackDeploymentOnFailure(false);
    String id;
    try {
      id = target.deployProjects(new String[] {second.getId()}, false, null, "tester").getDeploymentID();
      assertNotNull(DeploymentServerTestSupport.await(id, true));
    }
    finally {
      engine.setThreadFactory(new atg.deployment.DefaultThreadFactory());
      breaking.setBreakAfterDeployCount(1);
      sServer.setAutoRollbackDeploymentOnFailure(true);
      WebTestSupport.logout();
    }
    // The file changes are live even though the deployment failed.
    assertEquals("A2", deployed(folder + "/a.html"));
    assertNull(deployed(folder + "/b.html"));
    assertEquals("C2", deployed(folder + "/c.html"));

    DeploymentFormHandler h = handler();
    // Rolling back restores a and b to their first texts and removes c.
    h.setRollbackDeployment(id);
    h.handleRollbackDeployment(mRequest, mResponse);
    assertFalse(messages(h).toString(), h.getFormError());
    assertNull(DeploymentServerTestSupport.await(id, false));
    assertEquals("A1", deployed(folder + "/a.html"));
    assertEquals("B1", deployed(folder + "/b.html"));
    assertNull(deployed(folder + "/c.html"));

    // a full deployment leaves Production as the snapshot: the page and the article the rollback left there are removed
    assertNull(DeploymentServerTestSupport.await(target.deployProjects(new String[] {second.getId()}, true, null, "tester").getDeploymentID(), false));
    assertEquals("C2", deployed(folder + "/c.html"));
    assertNull(deployed(folder + "/b.html"));
    assertNull(((atg.repository.Repository) sNucleus.resolveName("/atg/content/LiveContentRepository")).getItem(article, "article"));
  }

  /** A project renames a deployed folder holding two pages: they move on Production; a reverse deployment puts them back. */
  @Test
  public void aRenamedFolderMovesItsPagesOnProduction() throws Exception {
    Target target = sServer.getTargetByName("Production");
    String folder = "/dir-" + System.nanoTime();
    WebTestSupport.login(sNucleus, "author");
    try {
      Project first = WebTestSupport.createProcess("Folder").getProject();
      deployFolder(target, first, folder, "a.html", "A", "b.html", "B");
      Project second = WebTestSupport.createProcess("Folder renamed").getProject();
      // Saves the existing folder under the root with "-moved" added to its name; its two pages
      // move with it.
      save(second, folder, "/", folder.substring(1) + "-moved", null);
      second.checkin("author", "rename");
      String id = target.deployProjects(new String[] {second.getId()}, false, null, "tester").getDeploymentID();
      assertNull(DeploymentServerTestSupport.await(id, false));
      assertEquals("A", deployed(folder + "-moved/a.html"));
      assertEquals("B", deployed(folder + "-moved/b.html"));
      assertNull(deployed(folder + "/a.html"));
      assertNull(deployed(folder + "/b.html"));
      // a reverse deployment to the first project puts them back
      assertNull(DeploymentServerTestSupport.await(target.deployPrevious(first.getId(), false, null, "tester").getDeploymentID(), false));
      assertEquals("A", deployed(folder + "/a.html"));
      assertNull(deployed(folder + "-moved/b.html"));
    }
    finally {
      WebTestSupport.logout();
    }
  }

  /** A checked-in page deleted through the asset form leaves the mirror and comes back with its text on a reverse deployment. */
  @Test
  public void aPageDeletedThroughTheAssetFormComesBackOnAReverseDeployment() throws Exception {
    Target target = sServer.getTargetByName("Production");
    String folder = "/gone-" + System.nanoTime();
    WebTestSupport.login(sNucleus, "author");
    try {
      Project first = WebTestSupport.createProcess("Page").getProject();
      String b = deployFolder(target, first, folder, "b.html", "B v1")[0];
      // The mirror under data/mirror holds the checked-in page before it is deleted.
      assertTrue(new File("data/mirror" + folder + "/b.html").isFile());
      // deleted through the asset form, the page not yet in the project
      Project second = WebTestSupport.createProcess("Page deleted").getProject();
      DynamoHttpServletRequest request = WebTestSupport.startRequest(null, "project", second.getId());
      ((VersioningLayerTools) sNucleus.resolveName("/atg/epub/servlet/VersioningLayerTools")).setProjectContext(request, request.getResponse());
      atg.epub.servlet.RepositoryAssetFormHandler form = (atg.epub.servlet.RepositoryAssetFormHandler)
        request.resolveName("/atg/epub/servlet/RepositoryAssetFormHandler");
      form.beforeSet(request, request.getResponse());
      form.setAssetInfoPath("/atg/epub/servlet/AssetInfo");
      form.setEncodedPathAndItemType("/atg/epub/file/PublishingFileRepository:fileAsset");
      // The repository id comes from the page's URI, so the delete hits the same asset the first
      // project deployed.
      form.setRepositoryId(VersionManagerURI.getURI(b).getRepositoryID());
      form.handleDelete(request, request.getResponse());
      assertEquals(0, form.getFormExceptions().size());
      form.afterSet(request, request.getResponse());
      WebTestSupport.endRequest();
      WorkingContext.reset();
      second.checkin("author", "delete");
      // Checking in the delete removes the page from the mirror before any deployment.
      assertFalse(new File("data/mirror" + folder + "/b.html").exists());
      assertNull(DeploymentServerTestSupport.await(target.deployProjects(new String[] {second.getId()}, false, null, "tester").getDeploymentID(), false));
      assertNull(deployed(folder + "/b.html"));
      // The reverse deployment brings the page back with its first text.
      assertNull(DeploymentServerTestSupport.await(target.deployPrevious(first.getId(), false, null, "tester").getDeploymentID(), false));
      assertEquals("B v1", deployed(folder + "/b.html"));
    }
    finally {
      WebTestSupport.logout();
    }
  }

  @Test
  public void aFailedDeploymentStoppedAndDeletedHereLeavesItsTargetToTheNextOne() throws Exception {
    Target target = sServer.getTargetByName("Production");
    atg.deployment.DeploymentManager engine = (atg.deployment.DeploymentManager) sNucleus.resolveName("/atg/deployment/DeploymentManager");
    // the test hook's worker threads fail the deployment after its first item
    engine.setThreadFactory((atg.deployment.ThreadFactory) sNucleus.resolveName("/atg/epub/deployment/test/BreakingThreadFactory"));
    // Auto rollback is off, so the failed deployment stays on the target for the form actions
    // below.
    sServer.setAutoRollbackDeploymentOnFailure(false);
    String id;
    try {
      // This project is checked in but not deployed by name; the full deployment still covers it.
      DeploymentServerTestSupport.checkedInProject("Failing first");
      id = target.deployProjects(new String[] {DeploymentServerTestSupport.checkedInProject("Failing second").getId()},
                                 true, null, "tester").getDeploymentID();
      DeploymentServerTestSupport.await(id, true);
    }
    finally {
      engine.setThreadFactory(new atg.deployment.DefaultThreadFactory());
      sServer.setAutoRollbackDeploymentOnFailure(true);
    }
    // a failed deployment cannot be made to run next
    DeploymentFormHandler h = handler();
    h.setRunDeploymentNext(id);
    h.handleRunDeploymentNext(mRequest, mResponse);
    // A failed deployment cannot be run next, so the form reports an error.
    assertTrue(messages(h).toString(), h.getFormError());
    h = handler();
    h.setStopDeployment(id);
    h.handleStopDeployment(mRequest, mResponse);
    // Stopping it leaves the target in DONE_STOP.
    assertEquals(Status.DONE_STOP, target.getStatus(false).getState());
    h = handler();
    h.setDeleteDeployment(id);
    h.handleDeleteDeployment(mRequest, mResponse);
    assertFalse(messages(h).toString(), h.getFormError());
    // the agents were told to cancel it: the next deployment runs
    target.deployProjects(new String[] {DeploymentServerTestSupport.checkedInProject("After the deleted one").getId()},
                          true, null, "tester");
    // The next deployment reaching live shows the deleted one no longer holds the target.
    assertNotNull("the next deployment did not run", DeploymentServerTestSupport.awaitLive(DeploymentServerTestSupport.sLastArticleId));
  }

  @Test
  public void runNowOnAHaltedTargetAndRecoveryActions() throws Exception {
    Target target = sServer.getTargetByName("Production");
    Project project = DeploymentServerTestSupport.checkedInProject("Run now article");
    String article = DeploymentServerTestSupport.sLastArticleId;
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);

    DeploymentFormHandler h = handler();
    h.setHaltTarget(target.getID());
    h.handleHaltTarget(mRequest, mResponse);
    try {
      // Scheduled for tomorrow on the halted target, with a full deployment.
      String id = target.deployProjects(new String[] {project.getId()}, true, tomorrow, "tester").getDeploymentID();
      // run now: scheduled for tomorrow, it moves to the head of the queue (the halted target
      // holds it until resumed)
      h = handler();
      h.setRunDeploymentNow(id);
      h.handleRunDeploymentNow(mRequest, mResponse);
      assertFalse(messages(h).toString(), h.getFormError());
      // Run now moves it to the queue (WAITING_QUEUED), but the target stays halted until resumed
      // in finally.
      assertEquals(Status.WAITING_QUEUED, sServer.getDeploymentByID(id).getStatus().getState());
      assertTrue(target.isHalted());
    }
    finally {
      h = handler();
      h.setResumeTarget(target.getID());
      h.handleResumeTarget(mRequest, mResponse);
    }
    assertNotNull("the deployment did not run", DeploymentServerTestSupport.awaitLive(article));
    // Waits up to 20 s for the target's current deployment to clear, so the checks below do not
    // meet a running one.
    long deadline = System.currentTimeMillis() + 20000;
    while (target.getCurrentDeployment() != null && System.currentTimeMillis() < deadline)
      Thread.sleep(50); // the deployment finishes after its data is applied

    // a project with no deployment waiting for the target cannot be rejected
    h = handler();
    h.setRejectTargetId(target.getID());
    // A fresh project with no deployment waiting for this target, which the reject action must
    // refuse.
    h.setRejectProjectIDs(new String[] {DeploymentServerTestSupport.checkedInProject("Orphan article").getId()});
    h.setNote("not now");
    h.handleRejectProjects(mRequest, mResponse);
    assertEquals("The project is not waiting for deployment to this target, so it cannot be rejected.", messages(h).get(0));

    // actions on deployments that don't exist (any more)
    h = handler();
    h.setResumeDeployment("gone");
    h.handleResumeDeployment(mRequest, mResponse);
    assertEquals("The deployment was not found.", messages(h).get(0));
    h = handler();
    h.setRollbackDeployment("gone");
    h.handleRollbackDeployment(mRequest, mResponse);
    assertEquals("The deployment was not found.", messages(h).get(0));
    h = handler();
    h.setDeleteDeployments(new String[] {"gone"});
    h.handleDeleteDeployments(mRequest, mResponse);
    assertEquals("The deployment was not found.", messages(h).get(0));

    // a reset of the target leaves it deployable
    h = handler();
    h.setResetTarget(target.getID());
    h.handleResetTarget(mRequest, mResponse);
    assertFalse(messages(h).toString(), h.getFormError());
    // After a reset the target is accessible again for the full deployment below.
    assertTrue(target.isAccessible());

    // a full deployment of everything checked in
    DeploymentServerTestSupport.checkedInProject("Full deploy article");
    String last = DeploymentServerTestSupport.sLastArticleId;
    h = handler();
    h.setFullDeployTarget(target.getID());
    // A full target deployment picks up everything checked in, including the article just made.
    h.handleFullDeployTarget(mRequest, mResponse);
    assertFalse(messages(h).toString(), h.getFormError());
    assertNotNull("the full deployment did not run", DeploymentServerTestSupport.awaitLive(last));
  }
}
