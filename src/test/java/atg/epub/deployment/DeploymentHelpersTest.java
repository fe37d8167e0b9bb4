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
import atg.deployment.common.DeploymentException;
import atg.versionmanager.Workspace;
import org.junit.Before;
import org.junit.Test;

/** Job 8: the deployment helpers (data verifier, check-in validator, batch tagger, cross-project references page). */
public class DeploymentHelpersTest {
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
    InputStream in = new URL("http://localhost:" + PublishingTestNucleus.httpPort() + "/nucleus" + pPathAndQuery).openStream();
    try {
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    finally {
      in.close();
    }
  }

  /** Deploys a new article with a checked-in project and waits for it on the target. */
  String deployArticle(String pName) throws Exception {
    Project project = DeploymentServerTestSupport.checkedInProject(pName);
    String id = DeploymentServerTestSupport.sLastArticleId;
    Target target = mServer.getTargetByName("Production");
    target.deployProjects(new String[] {project.getId()}, true, null, "tester");
    long deadline = System.currentTimeMillis() + 30000;
    while ((mLive.getItem(id, "article") == null || target.getCurrentDeployment() != null) && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    assertNotNull(mLive.getItem(id, "article"));
    return id;
  }

  Collection verify(DeploymentDataVerifier pVerifier, Target pTarget) throws Exception {
    get(mNucleus, "/atg/epub/deployment/DeploymentDataVerifier?performDataVerification=GO&targetID=" + pTarget.getID());
    long deadline = System.currentTimeMillis() + 20000;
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
    assertTrue(verify(verifier, target).toString(), verify(verifier, target).isEmpty());
    assertTrue(verifier.getInfos().toString().contains("The target holds snapshot"));
    assertTrue(verifier.mLastMessage.contains("without errors"));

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
  public void aWorkspaceWithoutProjectCannotBeCheckedInOnceATargetIsInitialized() throws Exception {
    deployArticle("initializing article");
    assertTrue(mServer.getTargetByName("Production").isInitialized());
    Workspace bare = mVM.createWorkspace("bare-" + System.nanoTime());
    try {
      PublishingCheckinValidator.performPreCheckinValidations(bare, null);
      fail("a workspace of no project was let through");
    }
    catch (IllegalStateException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(bare.getName()));
    }
    // the workspace of a project passes
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("checked", "/Common/commonWorkflow.wdl");
    PublishingCheckinValidator.performPreCheckinValidations(mVM.getWorkspaceByName(process.getProject().getWorkspace()), null);
  }

  @Test
  public void theBatchProjectTaggerNeedsTheDatabase() throws Exception {
    BatchProjectTagger tagger = (BatchProjectTagger) mNucleus.resolveName("/atg/epub/deployment/BatchProjectTagger");
    try {
      tagger.postInitialization(mServer.getTargetByName("Production"), null);
      fail("the tagger ran its SQL without a database");
    }
    catch (DeploymentException e) {
      // the in-memory publishing repository has no SQL data source for the tagger's UPDATE statements
    }
  }

  @Test
  public void theCrossProjectReferencesPageReportsNoReferencesWhenNothingIsDeleted() throws Exception {
    String page = get(mNucleus, "/atg/epub/deployment/CrossProjectReferencesToDeletions");
    assertTrue(page, page.contains("Referencing Project"));
    assertTrue(page.contains("No project with assets holding a reference to an asset deleted in another project was found."));
  }
}
