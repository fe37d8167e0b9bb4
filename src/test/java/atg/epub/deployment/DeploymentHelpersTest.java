/*
 * Exercises the deployment helpers on the shared deployment test server and its Production target.
 * Articles and pages are deployed through checked-in projects. The data verifier is then started
 * through its admin page over HTTP and polled until it finishes, and its errors are compared
 * before and after the live repository or the agent's files are changed by hand. Other tests check
 * that the check-in validator refuses a workspace with no project once a target is initialized,
 * that initializing a second target tags earlier projects, and that the cross-project references
 * page reports nothing to show. Each test puts back any live data it changes so verifications in
 * later tests start clean.
 */
package atg.epub.deployment;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.Target;
import atg.epub.PublishingTestNucleus;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.versionmanager.VersionManager;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Scanner;
import atg.versionmanager.Workspace;
import org.junit.Before;
import org.junit.Test;

/** The deployment helpers (data verifier, check-in validator, batch tagger, cross-project references page). */
public class DeploymentHelpersTest {
  /**
   * These fields are filled before each test from the shared server's registry.
   */
  Nucleus mNucleus;
  DeploymentServer mServer;
  VersionManager mVM;
  MutableRepository mLive;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mServer = (DeploymentServer) mNucleus.resolveName("/atg/epub/DeploymentServer");
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mLive = (MutableRepository) mNucleus.resolveName("/atg/content/LiveContentRepository");
  }

  static String get(Nucleus pNucleus, String pPathAndQuery) throws Exception {
    // The admin pages are served on a port picked the first time httpPort is called.
    InputStream in = new URL("http://localhost:" + PublishingTestNucleus.httpPort() + "/nucleus" + pPathAndQuery).openStream();
    try {
      // The delimiter \A matches only at the start of input, so next() returns the whole response
      // body as one string.
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    finally {
      in.close();
    }
  }

  /** Deploys a new article with a checked-in project and waits for it on the target. */
  String deployArticle(String pName) throws Exception {
    // checkedInProject records the id of the article it creates in sLastArticleId, which is read
    // right after it.
    Project project = DeploymentServerTestSupport.checkedInProject(pName);
    String id = DeploymentServerTestSupport.sLastArticleId;
    Target target = mServer.getTargetByName("Production");
    target.deployProjects(new String[] {project.getId()}, true, null, "tester");
    // Polls every 100 ms for up to 30 seconds, until the article is in the live repository and the
    // target holds no current deployment.
    long deadline = System.currentTimeMillis() + 30000;
    while ((mLive.getItem(id, "article") == null || target.getCurrentDeployment() != null) && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    // If the deadline passed without the article arriving, the test fails here.
    assertNotNull(mLive.getItem(id, "article"));
    return id;
  }

  Collection verify(DeploymentDataVerifier pVerifier, Target pTarget) throws Exception {
    get(mNucleus, "/atg/epub/deployment/DeploymentDataVerifier?performDataVerification=GO&targetID=" + pTarget.getID());
    // The message shown while the run is going must already have its placeholder filled in.
    assertFalse(pVerifier.mLastMessage, pVerifier.mLastMessage.contains("{0}"));   // the running message is complete
    long deadline = System.currentTimeMillis() + 20000;
    // The run counts as finished when no admin job id is set, the verifier is not running, and a
    // final message without "is running" exists; the wait gives up after 20 seconds.
    while ((pVerifier.mAdminJobId != -1 || pVerifier.mRunning || pVerifier.mLastMessage == null
            || pVerifier.mLastMessage.contains("is running")) && System.currentTimeMillis() < deadline)
      Thread.sleep(50);
    return pVerifier.getErrors();
  }

  @Test
  public void theDataVerifierFindsWhatDiffersOnTheTarget() throws Exception {
    String id = deployArticle("verified article");
    Target target = mServer.getTargetByName("Production");
    DeploymentDataVerifier verifier = (DeploymentDataVerifier) mNucleus.resolveName("/atg/epub/deployment/DeploymentDataVerifier");
    // assertTrue evaluates its message argument first, so verification runs twice and the
    // emptiness check applies to the second run.
    assertTrue(verify(verifier, target).toString(), verify(verifier, target).isEmpty());
    assertTrue(verifier.getInfos().toString().contains("The target holds snapshot"));
    assertTrue(verifier.mLastMessage.contains("without errors"));

    // Renaming the live copy makes it differ from the deployed version; the finally block restores
    // the name so later verifications find no difference.
    MutableRepositoryItem live = mLive.getItemForUpdate(id, "article");
    live.setPropertyValue("name", "changed on the target");
    mLive.updateItem(live);
    try {
      Collection errors = verify(verifier, target);
      assertTrue(errors.toString(), errors.toString().contains("differs on the target"));
      assertTrue(verifier.mLastMessage.contains("with errors"));
      String page = get(mNucleus, "/atg/epub/deployment/DeploymentDataVerifier");
      assertTrue(page.contains("differs on the target"));
    }
    finally {
      live = mLive.getItemForUpdate(id, "article");
      live.setPropertyValue("name", "verified article");
      mLive.updateItem(live);
    }
  }

  @Test
  public void theDataVerifierReportsAPageChangedOnTheAgentsFileSystem() throws Exception {
    atg.vfs.VirtualFileSystem files = (atg.vfs.VirtualFileSystem) mNucleus.resolveName("/atg/epub/file/PublishingFiles");
    Project project = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("pages", "/Common/commonWorkflow.wdl").getProject();
    // nanoTime keeps the folder unique on the shared server, where deployed files from earlier
    // runs remain.
    String folder = "/verified" + System.nanoTime();
    // Files are written while the project's workspace is the current development line, so they
    // land in that workspace; the line is popped in finally.
    atg.versionmanager.WorkingContext.pushDevelopmentLine(mVM.getWorkspaceByName(project.getWorkspace()));
    try {
      files.getFile(folder).mkdirs();
      for (String page : new String[] {"a", "b"}) {
        java.io.OutputStream out = files.getFile(folder + "/" + page + ".html").getOutputStream();
        out.write(("<p>" + page + "</p>").getBytes("UTF-8"));
        out.close();
      }
    }
    finally {
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
    project.checkin("editor", "pages");
    Target target = mServer.getTargetByName("Production");
    await(target.deployProjects(new String[] {project.getId()}, true, null, "tester"));
    // The deployed copy of b.html is read from the root of the Production file system to confirm
    // the deployment wrote it.
    java.io.File b = new java.io.File(((atg.vfs.file.LocalFileSystem) mNucleus.resolveName("/atg/epub/file/ProductionFiles")).getRoot(), folder + "/b.html");
    assertEquals("<p>b</p>", new String(java.nio.file.Files.readAllBytes(b.toPath()), "UTF-8"));
    DeploymentDataVerifier verifier = (DeploymentDataVerifier) mNucleus.resolveName("/atg/epub/deployment/DeploymentDataVerifier");
    Collection errors = verify(verifier, target);
    assertTrue(errors.toString(), errors.isEmpty());
    java.nio.file.Files.write(b.toPath(), "<p>B</p>".getBytes("UTF-8"));   // same size, other content
    try {
      String changed = verify(verifier, target).toString();
      // Only b.html, whose bytes changed, must be reported; a.html is unchanged and must not
      // appear.
      assertTrue(changed, changed.contains(folder + "/b.html") && !changed.contains(folder + "/a.html"));
      assertTrue(get(mNucleus, "/atg/epub/deployment/DeploymentDataVerifier").contains(folder + "/b.html"));
    }
    finally {
      // The original content is written back so later verifications see no change.
      java.nio.file.Files.write(b.toPath(), "<p>b</p>".getBytes("UTF-8"));
    }
  }

  @Test
  public void aWorkspaceWithoutProjectCannotBeCheckedInOnceATargetIsInitialized() throws Exception {
    // Deploying first makes Production initialized, which is the condition under which a workspace
    // without a project is refused.
    deployArticle("initializing article");
    assertTrue(mServer.getTargetByName("Production").isInitialized());
    Workspace bare = mVM.createWorkspace("bare-" + System.nanoTime());
    try {
      PublishingCheckinValidator.performPreCheckinValidations(bare, null);
      fail("a workspace of no project was let through");
    }
    catch (IllegalStateException e) {
      // The error names the refused workspace.
      assertTrue(e.getMessage(), e.getMessage().contains(bare.getName()));
    }
    // its check-in is refused: the workspace stays open, the main branch unchanged
    MutableRepository content = (MutableRepository) mNucleus.resolveName("/atg/content/ContentRepository");
    // The article is created on the main branch with name main, which must survive the refused
    // check-in.
    MutableRepositoryItem article = content.createItem("article");
    article.setPropertyValue("name", "main");
    String id = content.addItem(article).getRepositoryId();
    // The article is checked out into the bare workspace and then edited there with that workspace
    // pushed as the development line.
    bare.checkOut(mVM.getAsset(atg.versionmanager.VersionManagerURI.getURI(mVM.getName(), "ContentRepository", "article", id)));
    atg.versionmanager.WorkingContext.pushDevelopmentLine(bare);
    try {
      article = content.getItemForUpdate(id, "article");
      article.setPropertyValue("name", "bare edit");
      content.updateItem(article);
    }
    finally {
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
    try {
      // Check-in of the bare workspace is refused with IllegalStateException, leaving it not
      // checked in and the main branch's name unchanged.
      bare.checkInAll("editor", "refused");
      fail("the refused check-in went through");
    }
    catch (IllegalStateException e) {
    }
    assertFalse(bare.isCheckedIn());
    assertEquals("main", content.getItem(id, "article").getPropertyValue("name"));
    // the workspace of a project passes
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("checked", "/Common/commonWorkflow.wdl");
    PublishingCheckinValidator.performPreCheckinValidations(mVM.getWorkspaceByName(process.getProject().getWorkspace()), null);
  }

  @Test
  public void initializingASecondTargetTagsTheProjectsDeployedBefore() throws Exception {
    // Both projects are deployed to Production before the second target exists, so the tagger must
    // record them when Second is initialized.
    Project[] projects = { DeploymentServerTestSupport.checkedInProject("tagged one"), DeploymentServerTestSupport.checkedInProject("tagged two") };
    Target production = mServer.getTargetByName("Production");
    await(production.deployProjects(new String[] {projects[0].getId(), projects[1].getId()}, true, null, "tester"));
    // a new target, with an agent of its own
    java.nio.file.Files.write(new java.io.File(DeploymentServerTestSupport.sTempDir, "config/atg/epub/SecondAgentTransport.properties").toPath(),
                              "$class=atg.deployment.agent.DeploymentAgentTransport\nclusterName=second\nfileDeploymentPort=8812\n".getBytes("UTF-8"));
    mNucleus.resolveName("/atg/epub/SecondAgentTransport");
    // The topology defines target Second with one agent reached over RMI at the shared registry
    // port, mapping the content repository to the live content repository.
    String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE publishing-deployment-topology SYSTEM "
      + "\"http://www.atg.com/dtds/publishing_deployment/publishing_deployment_1.0.dtd\">\n<publishing-deployment-topology>"
      + "<target><target-name>Second</target-name><agent><agent-name>SecondAgent</agent-name><principal-asset>REPOSITORY</principal-asset>"
      + "<transport><transport-type>RMI</transport-type><rmi-uri>rmi://localhost:" + DeploymentServerTestSupport.sRmiPort
      + "/atg/epub/SecondAgentTransport</rmi-uri></transport></agent><repository-mapping><source-repository>/atg/content/ContentRepository"
      + "</source-repository><destination-repository>/atg/content/LiveContentRepository</destination-repository></repository-mapping>"
      + "</target></publishing-deployment-topology>";
    mServer.importTopologyFromXML(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
    // Reinitializing the topology makes the imported target known to the server so it can be
    // looked up by name.
    mServer.getTopologyManager().reinitializeTopology();
    Target second = mServer.getTargetByName("Second");
    await(second.deployInitial(true, "tester"));
    assertTrue(second.isInitialized());
    // BatchProjectTagger (a target initialization listener of the server) wrote the projects' rows by SQL
    for (Project project : projects) {
      project = ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId());
      // For Second, each project must show deployed status, the target's initial snapshot, a
      // deployment id, and a deployment time equal to its check-in date.
      assertEquals(Target.DEPLOYED_TO_TARGET, project.getDeploymentStatuses().get(second.getID()));
      assertEquals(second.getInitialSnapshot().getID(), project.getDeploymentSnapshots().get(second.getID()));
      assertNotNull(project.getDeploymentIds().get(second.getID()));
      assertEquals(project.getCheckinDate().getTime(), ((java.util.Date)project.getDeploymentTimes().get(second.getID())).getTime());
    }
  }

  static void await(atg.deployment.server.Deployment pDeployment) throws Exception {
    // The deployment must finish with a null result from DeploymentServerTestSupport.await before
    // the target is polled.
    assertNull(DeploymentServerTestSupport.await(pDeployment.getDeploymentID(), false));
    // Polls every 50 ms for up to 20 seconds until the target no longer holds the deployment.
    for (long deadline = System.currentTimeMillis() + 20000; pDeployment.getTarget().getCurrentDeployment() != null && System.currentTimeMillis() < deadline;)
      Thread.sleep(50);   // the target lets the deployment go after its record is gone
  }

  @Test
  public void theCrossProjectReferencesPageReportsNoReferencesWhenNothingIsDeleted() throws Exception {
    String page = get(mNucleus, "/atg/epub/deployment/CrossProjectReferencesToDeletions");
    // The page must render its table heading and, with no deletions referenced across projects,
    // the message that nothing was found.
    assertTrue(page, page.contains("Referencing Project"));
    assertTrue(page.contains("No project with assets holding a reference to an asset deleted in another project was found."));
  }
}
