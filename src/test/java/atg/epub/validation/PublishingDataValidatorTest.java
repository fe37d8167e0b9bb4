/*
 * Tests the publishing data validator from end to end: each test plants inconsistent or sound data
 * in the project, version manager and content repositories, starts a validation run and checks the
 * XML report it writes and the text output it collects. The tests do not read the report right
 * after validatePublishingData; they delete any old report, poll until the file appears within 20
 * seconds, then pause briefly before reading it. The admin page is fetched over HTTP under the
 * /nucleus path, and await polls it until it offers a new run. The first test plants its broken
 * items inside a try block so its finally block removes them even when an assertion fails.
 */
package atg.epub.validation;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServerTestSupport;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** A validation run checks the publishing data and writes its XML report. */
public class PublishingDataValidatorTest {
  @Test
  public void aValidationRunReportsTheInconsistentData() throws Exception {
    // The Nucleus comes from the deployment server test support; the validator and the version
    // manager are resolved from it by path.
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    PublishingDataValidator validator = (PublishingDataValidator) nucleus.resolveName("/atg/epub/validation/PublishingDataValidator");
    VersionManager vm = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");

    // a project naming a workspace that does not exist, and a workspace item without parent
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    Project broken = home.create();
    broken.setDisplayName("broken project");
    // Names a workspace that does not exist; the report has to name both it and the project's
    // display name.
    broken.setWorkspace("no-such-workspace");
    broken.writeInstance();
    MutableRepository lines = vm.getRepository();
    // Gives the workspace the fixed id orphan-ws, so the finally block can remove it by id.
    MutableRepositoryItem orphan = lines.createItem("orphan-ws", "workspace");
    orphan.setPropertyValue("name", "orphan");
    // Added with no parent branch set, which the branch check is expected to report.
    orphan.setPropertyValue("checkedIn", Boolean.FALSE);
    lines.addItem(orphan);

    // the report goes to the configured folder (the working folder)
    File report = new File(validator.getLogFilePath(), validator.getLogFileName());
    // Deleting first keeps a report left by an earlier run from ending the wait at once.
    report.delete();
    try {
      validator.validatePublishingData();
      // The deadline is 20000 ms from now; at 50 ms a check that is at most about 400 checks
      // before the assertion below reports that no report was written.
      long deadline = System.currentTimeMillis() + 20000;
      while (!report.isFile() && System.currentTimeMillis() < deadline)
        Thread.sleep(50);
      // Pauses after the file appears, so the read does not begin the moment the file is created.
      Thread.sleep(200);
      assertTrue("no report was written", report.isFile());
      String xml = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
      // The report text is the assertion message, so a failure shows the whole report.
      assertTrue(xml, xml.startsWith("<publishing-data-validator>"));
      assertTrue(xml, xml.contains("Workspace no-such-workspace of project broken project"));
      assertTrue(xml, xml.contains("Workspace orphan(id: orphan-ws) has no parent branch."));
      // Project problems are grouped under a service-name element naming the validator that found
      // them.
      assertTrue(xml, xml.contains("<service-name>Project validator</service-name>"));
      // the output names each validator run
      assertTrue(validator.getOutput().toString(), validator.getOutput().toString().contains("Running Branch validator"));

      // the admin page shows the results
      String page = get(nucleus, "/atg/epub/validation/PublishingDataValidator");
      // The results are read back from the component's page in the admin server.
      assertTrue(page, page.contains("Validation results"));
    }
    finally {
      // Removes the planted workspace by its fixed id; the broken project is removed next, even
      // when an assertion above failed.
      lines.removeItem("orphan-ws", "workspace");
      broken.remove();
    }
  }

  /** The SQL validators read the versioned repositories' tables through their data source. */
  @Test
  public void theSqlValidatorsReportAssetVersionsWithoutWorkspaceAndBrokenReferences() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    PublishingDataValidator validator = (PublishingDataValidator) nucleus.resolveName("/atg/epub/validation/PublishingDataValidator");
    VersionManager vm = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository) nucleus.resolveName("/atg/content/ContentRepository");
    // an article of a project's workspace that refers to an article the version manager never versioned
    MutableRepositoryItem unversioned = content.createItem("article");
    unversioned.setPropertyValue("name", "unversioned");
    content.addItem(unversioned);
    Project project = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("validated", "/Common/commonWorkflow.wdl").getProject();
    // Pushes the project's workspace so the new article is a workspace asset; the finally block
    // pops it even if adding fails.
    WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(project.getWorkspace()));
    MutableRepositoryItem article = content.createItem("article");
    try {
      article.setPropertyValue("name", "validated");
      // The reference the SQL check is expected to report as broken.
      article.setPropertyValue("related", unversioned);
      content.addItem(article);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    // The article is checked in first; removing the workspace afterwards leaves the checked-in
    // version naming a workspace that no longer exists.
    project.checkin("editor", "ready");
    // the workspace that checked the article in is gone
    vm.getRepository().removeItem(vm.getWorkspaceByName(project.getWorkspace()).getID(), "workspace");
    // The id is read after check-in because the report message is expected to quote it.
    String id = article.getRepositoryId();

    // The SQL validators run inside the same validatePublishingData call as the others.
    String xml = run(validator);
    // The text expected here is the message for an item version whose workspace is gone.
    assertTrue(xml, xml.contains("Item " + id + " of type article in table article names a workspace that does not exist."));
    assertTrue(xml, xml.contains("property related refers to " + unversioned.getRepositoryId() + ", which is no item of type article."));
    assertTrue(validator.getOutput().toString(), validator.getOutput().toString().contains("Running Workspace asset validator"));
  }

  @Test
  public void aWorkspaceRemovedAfterARunIsReportedByTheNextRun() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    PublishingDataValidator validator = (PublishingDataValidator) nucleus.resolveName("/atg/epub/validation/PublishingDataValidator");
    VersionManager vm = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository) nucleus.resolveName("/atg/content/ContentRepository");
    Project project = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("rerun", "/Common/commonWorkflow.wdl").getProject();
    WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(project.getWorkspace()));
    MutableRepositoryItem article = content.createItem("article");
    try {
      article.setPropertyValue("name", "rerun");
      content.addItem(article);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    project.checkin("editor", "ready");
    // Built once, so the same expected text is checked before and after the workspace is removed.
    String missing = "Item " + article.getRepositoryId() + " of type article in table article names a workspace that does not exist.";
    String xml = run(validator);
    // While the workspace still exists, the run must not report the article.
    assertFalse(xml, xml.contains(missing));

    // The workspace is removed only between the runs, so the second report shows a run does not
    // reuse the first run's findings.
    vm.getRepository().removeItem(vm.getWorkspaceByName(project.getWorkspace()).getID(), "workspace");
    xml = run(validator);
    assertTrue(xml, xml.contains(missing));
  }

  /** A second open project editing checked-in articles is sound: its working versions have no check-in date. */
  @Test
  public void workingVersionsOfCheckedInArticlesHaveNoCheckinDate() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    PublishingDataValidator validator = (PublishingDataValidator) nucleus.resolveName("/atg/epub/validation/PublishingDataValidator");
    VersionManager vm = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository) nucleus.resolveName("/atg/content/ContentRepository");
    Project checkedIn = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("sound", "/Common/commonWorkflow.wdl").getProject();
    Project open = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("editing", "/Common/commonWorkflow.wdl").getProject();
    // Three articles are checked in; only the first two are then edited in the open project, and
    // the third stays untouched.
    String[] ids = new String[3];
    WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(checkedIn.getWorkspace()));
    try {
      for (int i = 0; i < 3; i++) {
        MutableRepositoryItem article = content.createItem("article");
        article.setPropertyValue("name", "sound " + i);
        ids[i] = content.addItem(article).getRepositoryId();
      }
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    checkedIn.checkin("editor", "sound");
    WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(open.getWorkspace()));
    try {
      // Editing ids 0 and 1 under the open project's workspace gives them working versions there.
      for (int i = 0; i < 2; i++) {
        MutableRepositoryItem article = content.getItemForUpdate(ids[i], "article");
        article.setPropertyValue("name", "edited " + i);
        content.updateItem(article);
      }
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }

    String xml = run(validator);
    assertTrue(xml, xml.startsWith("<publishing-data-validator>"));
    // The check that flags check-in dates on active-workspace versions must not fire for these
    // working versions.
    assertFalse(xml, xml.contains("belongs to an active workspace but has a check-in date"));
  }

  /** The admin page's forms start, stop and reset a run; the report goes to the configured folder. */
  @Test
  public void theAdminPageRunsStopsAndResetsTheValidation() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    PublishingDataValidator validator = (PublishingDataValidator) nucleus.resolveName("/atg/epub/validation/PublishingDataValidator");
    String page = "/atg/epub/validation/PublishingDataValidator";
    File report = new File(validator.getLogFilePath(), validator.getLogFileName());
    // Deleted first, so the assertion at the end shows the second run wrote a new report.
    report.delete();
    get(nucleus, page + "?action=validatePublishingData");
    // The stop request follows the start at once, and the page reply has to confirm that the run
    // is stopping.
    assertTrue(get(nucleus, page + "?action=stopRunning").contains("The validation is stopping."));
    // Waits until the stopped run is over before the output is inspected.
    await(nucleus, page);
    assertTrue(validator.getOutput().toString(), validator.getOutput().toString().contains("Running Branch validator"));
    // The stopped run got as far as the Branch validator but never started the Project validator.
    assertFalse(validator.getOutput().toString(), validator.getOutput().toString().contains("Running Project validator"));

    get(nucleus, page + "?action=validatePublishingData");
    await(nucleus, page);
    // A full second run reaches the per-table item checks.
    assertTrue(validator.getOutput().toString(), validator.getOutput().toString().contains("Validating the items in table article"));
    assertTrue(report.getPath(), report.isFile());
    get(nucleus, page + "?action=resetValidationData");
    // Resetting clears the collected output of the earlier runs.
    assertTrue(validator.getOutput().isEmpty());
  }

  /** Runs the validation and gives its report. */
  static String run(PublishingDataValidator pValidator) throws Exception {
    File report = new File(pValidator.getLogFilePath(), pValidator.getLogFileName());
    // Keeps the wait below from ending on a report from an earlier run.
    report.delete();
    pValidator.validatePublishingData();
    long deadline = System.currentTimeMillis() + 20000;
    while (!report.isFile() && System.currentTimeMillis() < deadline)
      Thread.sleep(50);
    Thread.sleep(200);
    // If no report appeared before the deadline, readAllBytes throws and fails the calling test.
    return new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
  }

  /** Waits until the page offers a new run. */
  static void await(Nucleus pNucleus, String pPage) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    // Checks every 100 ms for up to 20 seconds; after the deadline it returns silently and the
    // caller's assertions decide.
    while (!get(pNucleus, pPage).contains("Execute Validation") && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
  }

  static String get(Nucleus pNucleus, String pPathAndQuery) throws Exception {
    int port = atg.epub.PublishingTestNucleus.httpPort();
    // Sends no credentials, and an error status makes openStream throw instead of returning the
    // error page.
    java.io.InputStream in = new java.net.URL("http://localhost:" + port + "/nucleus" + pPathAndQuery).openStream();
    try {
      // With the start-of-input delimiter, next returns the whole page as one token; an empty page
      // makes next throw.
      return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    finally {
      in.close();
    }
  }
}
