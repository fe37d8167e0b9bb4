/*
 * Runs whole deployments through the Production target of the shared test Nucleus. Projects are
 * checked in with an edited article and queued while the target's queue is halted, so their
 * pending state can be observed. The queue is then resumed and the fulfiller poked so the
 * deployments run. Results are judged by polling the live repository for the article, the server
 * for the deployment's removal and the project's history for its end entry. Each test that halts
 * the queue resumes it in a finally block, so a failed assertion does not leave later tests with a
 * halted target.
 */
package atg.deployment.server;

import static org.junit.Assert.*;

import atg.epub.project.History;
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
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;

/** A checked-in project queued for the target is deployed by the fulfiller to the target's repository. */
public class DeploymentLifecycleTest {
  Nucleus mNucleus;
  DeploymentServer mServer;
  VersionManager mVM;
  MutableRepository mContent;
  Repository mLive;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mServer = (DeploymentServer) mNucleus.resolveName("/atg/epub/DeploymentServer");
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mContent = (MutableRepository) mNucleus.resolveName("/atg/content/ContentRepository");
    mLive = (Repository) mNucleus.resolveName("/atg/content/LiveContentRepository");
  }

  /**
   * The static last-article id is copied right away, because the next checkin overwrites it.
   */
  Project checkedInProject(String pTitle) throws Exception {
    Project project = DeploymentServerTestSupport.checkedInProject(pTitle);
    mLastArticleId = DeploymentServerTestSupport.sLastArticleId;
    return project;
  }

  String mLastArticleId;

  RepositoryItem awaitLive(String pId) throws Exception {
    return DeploymentServerTestSupport.awaitLive(pId);
  }

  @Test
  public void aQueuedProjectIsDeployedAndAutoDeleted() throws Exception {
    Target target = mServer.getTargetByName("Production");
    Project project = checkedInProject("Deployed article");
    Deployment deployment;
    // Without the halt, the fulfiller could pick up the deployment before the pending count is
    // checked.
    target.haltQueue(); // the deployment stays pending until the queue runs again
    try {
      deployment = target.deployProjects(new String[] {project.getId()}, true, null, "tester"); // full: the target has no deployed snapshot yet
      assertEquals(1, mServer.getPendingDeploymentsForProject(project.getId()).length);
    }
    finally {
      target.resumeQueue();
    }
    // Passing the current time asks the fulfiller to look at the resumed queue now.
    target.pokeFulfiller(new java.sql.Timestamp(System.currentTimeMillis()));
    String id = deployment.getDeploymentID();

    RepositoryItem live = awaitLive(mLastArticleId);
    assertNotNull("the article did not reach the target", live);
    assertEquals("Deployed article", live.getPropertyValue("name"));

    // Auto-deletion follows the article's arrival, so this allows up to 20 s more, polling every
    // 100 ms.
    long deadline = System.currentTimeMillis() + 20000;
    while (mServer.getDeploymentByID(id) != null && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    assertNull("the deployment was not auto-deleted", mServer.getDeploymentByID(id));
    assertTrue(mServer.getDeployedTargets(project).contains(target));
    assertEquals(0, mServer.getPendingDeploymentsForProject(project.getId()).length);

    // the WorkflowAdvancer wrote the success to the project's history
    boolean recorded = false;
    // The project is looked up again by id instead of reusing the object from checkedInProject.
    // The |= scans every entry, so the match can be at any position in the history.
    for (Object h : ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId()).getHistory())
      recorded |= ("Deployment " + id + " to target Production completed.").equals(((History) h).getDescription());
    assertTrue("no history entry for the deployment", recorded);
  }

  /**
   * A time one day ahead, so a deployment scheduled with it cannot fall due during the test.
   */
  Calendar inOneDay() {
    Calendar later = Calendar.getInstance();
    later.add(Calendar.DAY_OF_MONTH, 1);
    return later;
  }

  @Test
  public void theQueueIsHaltedRescheduledAndEmptiedByDeletion() throws Exception {
    Target target = mServer.getTargetByName("Production");
    Project first = checkedInProject("Scheduled article");
    String firstArticle = mLastArticleId;
    Project second = checkedInProject("Dropped article");
    target.haltQueue();
    try {
      int scheduled = target.getCountOfScheduledDeployments();
      Deployment d1 = target.deployProjects(new String[] {first.getId()}, true, inOneDay(), "tester");
      Deployment d2 = target.deployProjects(new String[] {second.getId()}, true, inOneDay(), "tester");
      // Earlier tests may have left scheduled deployments, so the check is relative to the
      // starting count.
      assertEquals(scheduled + 2, target.getCountOfScheduledDeployments());
      assertEquals(d1.getDeploymentID(), mServer.getPendingDeploymentsForProject(first.getId())[0].getDeploymentID());
      assertTrue(target.isHalted());

      d2.delete("tester");
      assertNull(mServer.getDeploymentByID(d2.getDeploymentID()));
      assertEquals(scheduled + 1, target.getCountOfScheduledDeployments());

      // The 1.5 s sleep gives a halted queue time to run a due deployment wrongly. The article
      // must still be absent from the live repository afterwards.
      d1.setDeployTime(Calendar.getInstance()); // due now, but the queue is halted
      Thread.sleep(1500);
      assertNull(mLive.getItem(firstArticle, "article"));
    }
    finally {
      target.resumeQueue();
    }
    target.pokeFulfiller(new java.sql.Timestamp(System.currentTimeMillis()));
    assertNotNull("the rescheduled deployment did not run", awaitLive(firstArticle));
    // The deleted second deployment does not come back as pending once the queue resumes.
    assertEquals(0, mServer.getPendingDeploymentsForProject(second.getId()).length);
  }

  /** The ids of the target's queue, walked from its head; waits up to 10 s for pId to be in it. */
  java.util.List<String> awaitQueued(Target pTarget, String pId) throws Exception {
    java.util.List<String> ids = new java.util.ArrayList<String>();
    long deadline = System.currentTimeMillis() + 10000;
    // The list is rebuilt on each 50 ms pass, so it reflects the current queue order. On timeout
    // it returns the last list read, which the caller's assertion then rejects.
    while (!ids.contains(pId) && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
      ids.clear();
      Deployment[] queued = pTarget.getQueuedDeployments(0, -1);
      // A null result is treated as an empty queue.
      for (int i = 0; queued != null && i < queued.length; i++)
        ids.add(queued[i].getDeploymentID());
    }
    return ids;
  }

  @Test
  public void aSecondDeploymentIsQueuedBehindTheFirst() throws Exception {
    Target target = mServer.getTargetByName("Production");
    Project first = checkedInProject("First in queue");
    String firstArticle = mLastArticleId;
    Project second = checkedInProject("Second in queue");
    String secondArticle = mLastArticleId;
    // The fulfiller's errors while queuing show up only in the log. So System.err is captured
    // here, and the captured text is printed back in finally so it still appears in the test
    // output.
    java.io.PrintStream err = System.err;
    java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
    target.haltQueue(); // the fulfiller queues the deployments but runs none
    try {
      System.setErr(new java.io.PrintStream(log, true));
      String d1 = target.deployProjects(new String[] {first.getId()}, true, null, "tester").getDeploymentID();
      assertTrue(awaitQueued(target, d1).contains(d1));
      String d2 = target.deployProjects(new String[] {second.getId()}, true, null, "tester").getDeploymentID();
      java.util.List<String> queue = awaitQueued(target, d2);
      // Equal indexes mean d2 sits directly behind d1. For example, d1 at 3 requires d2 at 4.
      assertEquals("not linked behind the first", queue.indexOf(d1) + 1, queue.indexOf(d2));
    }
    finally {
      System.setErr(err);
      err.print(log);
      target.resumeQueue();
    }
    // (?s) lets "." cross line breaks, so an Error line naming the fulfiller's component path is
    // found anywhere in the captured text.
    assertFalse("the fulfiller logged an error while queuing",
                log.toString().matches("(?s).*\\*\\*\\*\\* Error\\t[^\\t]*\\t/atg/epub/deployment/DeploymentFulfiller.*"));
    target.pokeFulfiller(new java.sql.Timestamp(System.currentTimeMillis()));
    assertNotNull(awaitLive(firstArticle));
    assertNotNull(awaitLive(secondArticle));
  }

  @Test
  public void aFailureWithAnApostropheIsWrittenAlikeToEveryProject() throws Exception {
    Project first = checkedInProject("First of two");
    Project second = checkedInProject("Second of two");
    WorkflowAdvancer advancer = (WorkflowAdvancer) mNucleus.resolveName("/atg/epub/deployment/WorkflowAdvancer");
    // The {0}, {1} and {2} placeholders take the deployment id, the target and the reason in that
    // order. The apostrophe in the reason must come out unchanged in both projects' history.
    advancer.addHistory(new String[] {first.getId(), second.getId()}, "d42", "Production", "system",
                        "Deployment {0} to target {1} failed: {2}", "the agent can't be reached", null);
    for (Project p : new Project[] {first, second}) {
      boolean recorded = false;
      for (Object h : ProjectConstants.getPersistentHomes().getProjectHome().findById(p.getId()).getHistory())
        recorded |= "Deployment d42 to target Production failed: the agent can't be reached".equals(((History) h).getDescription());
      assertTrue("no history entry for " + p.getId(), recorded);
    }
  }
}
