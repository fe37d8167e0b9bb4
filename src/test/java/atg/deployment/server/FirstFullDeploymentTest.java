package atg.deployment.server;

import static org.junit.Assert.*;

import atg.epub.project.History;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * After the first full deployment to a target (its initial deployment: a class of its own, so that
 * the target is new), a project checked in before it deploys incrementally and the deployed
 * project's previous state deploys. Once the target is initialized, a project checked in before the
 * deployed one is not deployed backward.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the target's first full deployment comes first
public class FirstFullDeploymentTest {
  DeploymentServer mServer;

  /** Queues the deployment of the project (or its previous state), runs it to its end and asserts that it completed. */
  void deployAndAwait(Target pTarget, Project pProject, boolean pFull, boolean pPrevious) throws Exception {
    String id = (pPrevious ? pTarget.deployPrevious(pProject.getId(), false, null, "tester")
                 : pTarget.deployProjects(new String[] {pProject.getId()}, pFull, null, "tester")).getDeploymentID();
    pTarget.pokeFulfiller(new java.sql.Timestamp(System.currentTimeMillis()));
    String end = null;
    for (long deadline = System.currentTimeMillis() + 20000;
         (end == null || pTarget.getCurrentDeployment() != null) && System.currentTimeMillis() < deadline; Thread.sleep(100))
      for (Object h : ProjectConstants.getPersistentHomes().getProjectHome().findById(pProject.getId()).getHistory())
        if (String.valueOf(((History) h).getDescription()).startsWith("Deployment " + id + " "))
          end = ((History) h).getDescription();
    assertEquals("Deployment " + id + " to target Production completed.", end);
  }

  @Test
  public void afterTheFirstFullDeploymentAnEarlierProjectAndThePreviousStateAreDeployed() throws Exception {
    mServer = (DeploymentServer) DeploymentServerTestSupport.nucleus().resolveName("/atg/epub/DeploymentServer");
    Target target = mServer.getTargetByName("Production");
    Project earlier = DeploymentServerTestSupport.checkedInProject("Checked in before the full run");
    Project project = DeploymentServerTestSupport.checkedInProject("Fully deployed article");
    deployAndAwait(target, project, true, false);
    project = ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId());
    assertNotNull(project.getDeploymentSnapshots().get(target.getID()));
    assertNotNull(project.getDeploymentIds().get(target.getID()));

    deployAndAwait(target, earlier, false, false);   // incrementally
    deployAndAwait(target, project, false, true);    // the previous state
  }

  /** The date of the project's snapshot for the target. */
  long snapshotDate(Target pTarget, Project pProject) throws Exception {
    pProject = ProjectConstants.getPersistentHomes().getProjectHome().findById(pProject.getId());
    return mServer.getVersionManager().getSnapshotByID((String) pProject.getDeploymentSnapshots().get(pTarget.getID())).getDateCreated();
  }

  @Test
  public void onAnInitializedTargetAProjectCheckedInBeforeTheDeployedOneIsNotDeployedBackward() throws Exception {
    mServer = (DeploymentServer) DeploymentServerTestSupport.nucleus().resolveName("/atg/epub/DeploymentServer");
    Target target = mServer.getTargetByName("Production");
    deployAndAwait(target, DeploymentServerTestSupport.checkedInProject("Initializing"), true, false);
    Project third, fourth;
    int tries = 0;
    String fourthArticle;
    do {   // the full deployment takes both projects' snapshots: repeated until they share a date, if they ever do (five times at most)
      third = DeploymentServerTestSupport.checkedInProject("Third");
      Thread.sleep(2);   // Fourth is checked in later: Third is its prerequisite
      fourth = DeploymentServerTestSupport.checkedInProject("Fourth");
      fourthArticle = DeploymentServerTestSupport.sLastArticleId;
      deployAndAwait(target, fourth, true, false);
    } while (snapshotDate(target, third) != snapshotDate(target, fourth) && ++tries < 5);
    // Third's snapshot is older than the installed one (Fourth's): the deployment is refused
    String id = target.deployProjects(new String[] {third.getId()}, false, null, "tester").getDeploymentID();
    target.pokeFulfiller(new java.sql.Timestamp(System.currentTimeMillis()));
    Deployment d = DeploymentServerTestSupport.await(id, true);
    assertTrue("the deployment back to Third's snapshot was not refused", d != null && d.getStatus().isStateError());
    assertNotNull("Fourth's article left the target", DeploymentServerTestSupport.awaitLive(fourthArticle));
  }
}
