/*
 * Runs a full deployment that succeeds, then installs a thread factory that breaks the engine
 * after one deployed item and runs an incremental deployment of two new articles. That deployment
 * is expected to end in an error state whose resource key reports a successful automatic rollback,
 * with failure messages attached and neither new article live. checkIn builds and checks in a
 * project with articles, and awaitEnd polls the server until the deployment is gone or has failed
 * and stopped running. The finally block restores a default thread factory, then stops and deletes
 * the failed deployment and cancels it on its agents.
 */
package atg.deployment.adapter;

import static org.junit.Assert.*;

import atg.deployment.DeploymentManager;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.Target;
import atg.deployment.server.test.BreakingThreadFactory;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Transfer through the deployment engine: a deployment that the engine fails part way is rolled
 * back automatically by the adapter, which records the engine's failures on the status.
 */
public class DistributedDeploymentAdapterTest {

  /**
   * These fields are assigned at the start of the test method, and checkIn and awaitEnd read them,
   * so the helpers can only be called after that assignment.
   */
  Nucleus mNucleus;
  DeploymentServer mServer;
  VersionManager mVM;
  MutableRepository mContent;
  Repository mLive;

  /**
   * Creates a workflow process for the project and adds one article per name to the content
   * repository. Each article's version manager URI is added as a project asset before check-in.
   * The returned list holds the project id first and then the article ids in the order of pNames,
   * so checkIn("P", "a", "b") gives [projectId, idOfA, idOfB].
   */
  List<String> checkIn(String pProject, String... pNames) throws Exception {
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess(pProject, "/Common/commonWorkflow.wdl");
    Project project = process.getProject();
    List<String> ids = new ArrayList<String>();
    for (String name : pNames) {
      MutableRepositoryItem item = mContent.createItem("article");
      item.setPropertyValue("name", name);
      RepositoryItem article = mContent.addItem(item);
      // The URI is built from the version manager's name, the repository name, the item type and
      // the new item's repository id.
      project.addAsset(new String[] {VersionManagerURI.getURI(mVM.getName(), "ContentRepository", "article",
                                                              article.getRepositoryId()).getURIString()});
      ids.add(article.getRepositoryId());
    }
    project.checkin("editor", "ready");
    // The project id is inserted at the front after the loop, which keeps the article ids at
    // positions 1 to n.
    ids.add(0, project.getId());
    return ids;
  }

  /** Waits until the deployment has ended (auto-deleted when it succeeded, else in an error state, its thread done). */
  Status awaitEnd(String pId) throws Exception {
    // Polls every 100 ms for up to 20 seconds.
    long deadline = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < deadline) {
      Deployment d = mServer.getDeploymentByID(pId);
      if (d == null) return null;
      Status s = d.getStatus();
      // An error state alone is not enough: the loop also waits until the deployment is no longer
      // running, so the caller's checks see the work that followed the failure already finished.
      if (s.isStateError() && !d.isRunning()) return s;
      Thread.sleep(100);
    }
    // fail throws, so the return below it only satisfies the compiler.
    fail("deployment " + pId + " did not end");
    return null;
  }

  @Test
  public void aFailedIncrementalTransferIsRolledBackAutomatically() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mServer = (DeploymentServer) mNucleus.resolveName("/atg/epub/DeploymentServer");
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mContent = (MutableRepository) mNucleus.resolveName("/atg/content/ContentRepository");
    mLive = (Repository) mNucleus.resolveName("/atg/content/LiveContentRepository");
    DeploymentManager manager = (DeploymentManager) mNucleus.resolveName("/atg/deployment/DeploymentManager");
    Target target = mServer.getTargetByName("Production");

    // a first, full deployment succeeds
    List<String> first = checkIn("Base", "Base article");
    Deployment full = target.deployProjects(new String[] {first.get(0)}, true, null, "tester");
    // A null result means the server no longer knows the deployment, which awaitEnd treats as
    // success. The article is then expected to be live.
    assertNull(awaitEnd(full.getDeploymentID()));
    assertNotNull(mLive.getItem(first.get(1), "article"));

    // the engine breaks after one item of the next, incremental deployment
    BreakingThreadFactory breaking = (BreakingThreadFactory)
      mNucleus.resolveName("/atg/epub/deployment/test/BreakingThreadFactory");
    // The factory breaks the engine after one deployed item, and only once, so later deployments
    // are not affected by it.
    breaking.setBreakAfterDeployCount(1);
    breaking.setOnceOnly(true);
    manager.setThreadFactory(breaking);
    // The expected rollback depends on this server setting, which the test asserts rather than
    // sets.
    assertTrue(mServer.isAutoRollbackDeploymentOnFailure());
    // Declared outside the try so that the finally block can find the deployment even when an
    // assertion fails. It stays null if checkIn or deployProjects throws first.
    String failedId = null;
    try {
      List<String> second = checkIn("Two articles", "Second article", "Third article");
      // The false argument makes this deployment incremental, unlike the full one above.
      Deployment incremental = target.deployProjects(new String[] {second.get(0)}, false, null, "tester");
      failedId = incremental.getDeploymentID();
      Status failed = awaitEnd(failedId);
      assertNotNull("the broken deployment did not fail", failed);
      assertEquals("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_SUCCESS", failed.getErrorMsgResourceKey());
      assertFalse(failed.getFailureMessages().isEmpty());
      // the rollback took back what the broken deployment had applied
      assertNull(mLive.getItem(second.get(1), "article"));
      assertNull(mLive.getItem(second.get(2), "article"));
      // The article from the first, successful deployment must survive the rollback.
      assertNotNull(mLive.getItem(first.get(1), "article"));
    }
    finally {
      // The default factory is restored first, so that any later deployment runs unbroken.
      manager.setThreadFactory(new atg.deployment.DefaultThreadFactory());
      // the failed deployment would hold the target: stop and delete it as an administrator does
      Deployment failed = failedId == null ? null : mServer.getDeploymentByID(failedId);
      if (failed != null) {
        if (failed.isStoppable())
          failed.stop("tester");
        // Waits up to 10 seconds in 50 ms steps for the deployment to become removable. The delete
        // below runs even if the deadline passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!failed.isRemovable() && System.currentTimeMillis() < deadline)
          Thread.sleep(50);
        // as the deployment form's delete does: the agents drop it too
        atg.deployment.server.AgentRef[] agents = failed.getAccessibleAgents();
        failed.delete("tester");
        for (int i = 0; agents != null && i < agents.length; i++)
          agents[i].cancelDeployment(failedId);
      }
    }
  }
}
