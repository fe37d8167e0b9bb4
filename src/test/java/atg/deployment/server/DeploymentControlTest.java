/*
 * Drives a failed full deployment through recovery. The failed deployment is resumed through a
 * RemoteDeployment, and separately stopped and reloaded from its status file by a server restart
 * and then resumed; a third test shows a critical reset freeing an agent locked by another server.
 * failedDeployment installs a breaking thread factory and turns auto rollback off so the failed
 * deployment stays current and resumable, then restores both. It stores the project and article in
 * fields that the tests read afterwards, and start resolves the server and the Production target
 * before each test.
 */
package atg.deployment.server;

import static org.junit.Assert.*;

import atg.deployment.DefaultThreadFactory;
import atg.deployment.DeploymentManager;
import atg.deployment.server.test.BreakingThreadFactory;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import org.junit.Before;
import org.junit.Test;

/** A failed deployment is resumed (from another server, over RMI); a target is reset. */
public class DeploymentControlTest {
  Nucleus mNucleus;
  DeploymentServer mServer;
  Target mTarget;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mServer = (DeploymentServer) mNucleus.resolveName("/atg/epub/DeploymentServer");
    mTarget = mServer.getTargetByName("Production");
  }

  /**
   * Set by failedDeployment and read by the tests once it returns.
   */
  String mArticle;
  Project mProject;

  /** A full deployment whose second item fails on purpose (test hook); it stays the target's current one. */
  Deployment failedDeployment() throws Exception {
    DeploymentManager engine = (DeploymentManager) mNucleus.resolveName("/atg/deployment/DeploymentManager");
    // A new instance breaks the engine after one deployed item and only once.
    BreakingThreadFactory breaking = new BreakingThreadFactory();
    breaking.setBreakAfterDeployCount(1);
    breaking.setOnceOnly(true);
    engine.setThreadFactory(breaking);
    // With rollback off, the failed deployment stays in place, so the assertions below can find it
    // resumable and current.
    mServer.setAutoRollbackDeploymentOnFailure(false);
    try {
      // Two projects are checked in but only the second is deployed, and its article is the one
      // recorded.
      DeploymentServerTestSupport.checkedInProject("First of two");
      Project project = mProject = DeploymentServerTestSupport.checkedInProject("Second of two");
      mArticle = DeploymentServerTestSupport.sLastArticleId;
      String id = mTarget.deployProjects(new String[] {project.getId()}, true, null, "tester").getDeploymentID();
      // Here await is expected to return the deployment itself, which the following assertions
      // inspect.
      Deployment failed = DeploymentServerTestSupport.await(id, true);
      assertNotNull(failed);
      assertTrue(failed.getStatus().getStateString(), failed.getStatus().isStateError());
      assertTrue(failed.isResumable());
      assertSame(failed, mTarget.getCurrentDeployment());
      return failed;
    }
    finally {
      // Restoring the default factory and auto rollback here means the later resume in each test
      // runs without the break.
      engine.setThreadFactory(new DefaultThreadFactory());
      mServer.setAutoRollbackDeploymentOnFailure(true);
    }
  }

  @Test
  public void aFailedDeploymentIsResumedToTheEnd() throws Exception {
    {
      Deployment failed = failedDeployment();
      String id = failed.getDeploymentID();
      String article = mArticle;
      // the failure's message reached the project's history
      java.util.List<String> history = new java.util.ArrayList<String>();
      // Collects the history descriptions of the project, looked up again by its id.
      for (Object h : atg.epub.project.ProjectConstants.getPersistentHomes().getProjectHome().findById(mProject.getId()).getHistory())
        history.add(((atg.epub.project.History) h).getDescription());
      assertTrue(history.toString(), history.contains("Deployment " + id + " to target Production failed: Deployment " + id
                                                      + " on target Production failed while transferring data."));

      // another server sees this server's deployment through RMI (/atg/epub/deployment/CurrentDeployment)
      RemoteDeployment remote = new RemoteDeployment(mServer, mTarget, mServer.getCurrentDeploymentURI());
      assertEquals(id, remote.getStatus().getDeploymentID());
      assertEquals(failed.getStatus().getState(), remote.getStatus().getState());
      assertTrue(remote.isResumable());

      remote.resume();
      // A null result from await means the resumed deployment ended, after which the article is
      // expected live.
      assertNull("the resumed deployment did not end", DeploymentServerTestSupport.await(id, false));
      assertNotNull(DeploymentServerTestSupport.awaitLive(article));
    }
  }

  @Test
  public void aRestartStopsAndRecoversTheDeploymentFromItsStatusFile() throws Exception {
    String id = failedDeployment().getDeploymentID();
    mServer.stopService(); // stops the local deployments
    mServer.startService(); // and takes them up again from their status files
    // The target is looked up again after the restart, so the assertions use the one the restarted
    // service holds.
    mTarget = mServer.getTargetByName("Production");
    Deployment recovered = mServer.getDeploymentByID(id);
    assertEquals(902, recovered.getStatus().getState()); // stopped
    assertSame(recovered, mTarget.getCurrentDeployment());
    recovered.resume();
    assertNull("the recovered deployment did not end", DeploymentServerTestSupport.await(id, false));
    assertNotNull(DeploymentServerTestSupport.awaitLive(mArticle));
  }

  @Test
  public void aCriticalResetFreesTheAgents() throws Exception {
    // The test locks the target's first agent under the deployment id "stuck" for "other-server".
    AgentRef agent = mTarget.getAgents()[0];
    assertEquals(202, agent.lockAgent("stuck", "other-server", "tester", false).getState());
    mTarget.criticalReset("tester");
    assertEquals(1, mTarget.getStatus(false).getState());
    // After the reset the same lock call for a new deployment gives the same state as the first
    // lock, showing the agent is free again.
    assertEquals(202, agent.lockAgent("next", "server", "tester", false).getState());
    // The second lock is released so that the agent is not left held.
    agent.unlockAgent("next");
  }
}
