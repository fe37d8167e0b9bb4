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
    Deployment deployment = target.deployProjects(new String[] {project.getId()}, true, null, "tester"); // full: the target has no deployed snapshot yet
    String id = deployment.getDeploymentID();
    assertEquals(1, mServer.getPendingDeploymentsForProject(project.getId()).length);

    RepositoryItem live = awaitLive(mLastArticleId);
    assertNotNull("the article did not reach the target", live);
    assertEquals("Deployed article", live.getPropertyValue("name"));

    long deadline = System.currentTimeMillis() + 20000;
    while (mServer.getDeploymentByID(id) != null && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    assertNull("the deployment was not auto-deleted", mServer.getDeploymentByID(id));
    assertTrue(mServer.getDeployedTargets(project).contains(target));
    assertEquals(0, mServer.getPendingDeploymentsForProject(project.getId()).length);

    // the WorkflowAdvancer wrote the success to the project's history
    boolean recorded = false;
    for (Object h : ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId()).getHistory())
      recorded |= ("Deployment " + id + " to target Production completed.").equals(((History) h).getDescription());
    assertTrue("no history entry for the deployment", recorded);
  }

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
      assertEquals(scheduled + 2, target.getCountOfScheduledDeployments());
      assertEquals(d1.getDeploymentID(), mServer.getPendingDeploymentsForProject(first.getId())[0].getDeploymentID());
      assertTrue(target.isHalted());

      d2.delete("tester");
      assertNull(mServer.getDeploymentByID(d2.getDeploymentID()));
      assertEquals(scheduled + 1, target.getCountOfScheduledDeployments());

      d1.setDeployTime(Calendar.getInstance()); // due now, but the queue is halted
      Thread.sleep(1500);
      assertNull(mLive.getItem(firstArticle, "article"));
    }
    finally {
      target.resumeQueue();
    }
    target.pokeFulfiller(new java.sql.Timestamp(System.currentTimeMillis()));
    assertNotNull("the rescheduled deployment did not run", awaitLive(firstArticle));
    assertEquals(0, mServer.getPendingDeploymentsForProject(second.getId()).length);
  }
}
