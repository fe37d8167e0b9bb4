/*
 * Checks a project's per-target deployment bookkeeping against a running Nucleus. It covers
 * approving and revoking deployment for the Production target, and the ProjectHome finders that
 * select projects by deployed, checked-in, orphaned and snapshot state. The class setup resolves
 * the services, the version manager and the target once. Each test then makes fresh projects
 * through the common workflow. Its assertions check that those new projects' ids are present or
 * absent, not exact result sets, so data stored by other tests doesn't change the outcome.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.deployment.common.Constants;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingException;
import atg.nucleus.Nucleus;
import atg.versionmanager.VersionManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Deployment approval and status bookkeeping, and the finders by deployment state. */
public class DeploymentStateTest {
  /**
   * Shared by both tests and filled once by start before any test runs.
   */
  static Nucleus sNucleus;
  static Target sTarget;
  static VersionManager sVM;

  @BeforeClass
  public static void start() {
    // The first four names are resolved only for their start-up side effect; their results are
    // discarded.
    sNucleus = Nucleus.getGlobalNucleus();
    sNucleus.resolveName("/atg/epub/project/EPubServices");
    sNucleus.resolveName("/atg/epub/project/ProjectServices");
    sNucleus.resolveName("/atg/epub/project/ProcessServices");
    sNucleus.resolveName("/atg/epub/Configuration");
    sVM = (VersionManager)sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    // The Production target's ID is the key of every per-target map read and written below.
    sTarget = ((DeploymentServer)sNucleus.resolveName("/atg/epub/DeploymentServer")).getTargetByName("Production");
  }

  /**
   * Creates a process on the common workflow and returns the project that process holds, so each
   * caller gets a new, open project.
   */
  static Project newProject(String pName) throws Exception {
    return ProjectConstants.getPersistentHomes().getProcessHome().createProcess(pName, "/Common/commonWorkflow.wdl").getProject();
  }

  /**
   * Turns finder results into a list of ids, so membership checks compare ids and don't depend on
   * which bean instance a finder returns.
   */
  static List ids(Collection pProjects) {
    List ids = new ArrayList();
    for (Iterator i = pProjects.iterator(); i.hasNext();)
      ids.add(((Project)i.next()).getId());
    return ids;
  }

  @Test
  public void approveRevokeAndReopen() throws Exception {
    Project project = newProject("Approve me");
    project.approveDeployment(sTarget);
    // Statuses are keyed by target ID; the value is turned into a String and parsed back, so it
    // compares with the Integer constant whatever numeric type the map holds.
    assertEquals(Constants.APPROVED_FOR_TARGET, Integer.valueOf(project.getDeploymentStatuses().get(sTarget.getID()) + ""));
    // Approval must lock the project, and reopen on an approved project must fail with a
    // PublishingException.
    assertTrue(project.isLocked());
    try {
      project.reopen();
      fail("a project approved for deployment was reopened");
    }
    catch (PublishingException expected) {
    }
    // Revoking removes the target's entry rather than storing another status, after which reopen
    // succeeds and the project is editable and Active.
    project.revokeDeploymentApproval(sTarget);
    assertNull(project.getDeploymentStatuses().get(sTarget.getID()));
    project.reopen();
    assertTrue(project.isEditable());
    assertEquals(ProjectEnumStatus.getActive(), project.getStatus());
  }

  @Test
  public void findersFollowTheDeploymentBookkeeping() throws Exception {
    // Both projects are checked in, but only deployed gets entries for the target, which is what
    // the finders below must tell apart.
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    String target = sTarget.getID();
    Project deployed = newProject("Deployed");
    deployed.checkin("editor", "ready");
    Project waiting = newProject("Waiting");
    waiting.checkin("editor", "ready too");
    // Its id is recorded for deployed and must lead back to deployed through
    // findByDeploymentSnapshot.
    String snapshot = sVM.createSnapshot(null).getID();

    // The four maps are updated by separate calls, each keyed by the same target id.
    deployed.updateDeploymentStatuses(target, Constants.DEPLOYED_TO_TARGET);
    deployed.updateDeploymentSnapshots(target, snapshot);
    deployed.updateDeploymentTimes(target, new Timestamp(System.currentTimeMillis()));
    deployed.updateDeploymentIds(target, "deployment-1");
    assertEquals("deployment-1", deployed.getDeploymentIds().get(target));

    // Arguments 0 and -1 are the start and the count; the count -1 must give the same results as a
    // page of 1000, as checked below.
    assertTrue(ids(home.findDeployedToTarget(target, 0, -1)).contains(deployed.getId()));
    assertFalse(ids(home.findDeployedToTarget(target, 0, -1)).contains(waiting.getId()));
    assertTrue(ids(home.findCheckedInDeployedToTarget(target, 0, -1)).contains(deployed.getId()));
    // frequency requires the waiting project exactly once, not just at least once.
    assertEquals(1, java.util.Collections.frequency(ids(home.findCheckedInNotDeployedToTarget(target, 0, -1)), waiting.getId()));
    // a page reaching past the last result holds the remaining ones
    assertEquals(home.findCheckedInNotDeployedToTarget(target, 0, -1).size(), home.findCheckedInNotDeployedToTarget(target, 0, 1000).size());
    assertTrue(ids(home.findByDeploymentStatus(target, Constants.DEPLOYED_TO_TARGET, 0, -1)).contains(deployed.getId()));
    assertEquals(deployed.getId(), home.findByDeploymentSnapshot(target, snapshot).getId());
    assertEquals(deployed.getId(), home.findLatestCheckedInDeployedToTarget(target).getId());
    // Each count finder must agree with the size of the matching unpaged list finder.
    assertEquals(home.findDeployedToTarget(target, 0, -1).size(), home.findCountOfDeployedToTarget(target));
    assertEquals(home.findCheckedInDeployedToTarget(target, 0, -1).size(), home.findCountOfCheckedinDeployedToTarget(target));
    // a checked-in project can no longer be reverted on its targets
    try {
      // The refusal's message must point to revertDeployments().
      deployed.revertDeployment(sTarget, "admin", java.util.Calendar.getInstance());
      fail("a checked-in project was reverted");
    }
    catch (PublishingException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("revertDeployments()"));
    }
    // a checked-in project without any status for the target, once completed, is an orphan
    waiting.complete();
    // A completed project with no status for the target must be listed as orphaned.
    assertTrue(ids(home.findOrphanedForTarget(target, 0, -1)).contains(waiting.getId()));
    // the prerequisites of deploying the waiting project: nothing else is waiting before it
    Project[] prerequisites = home.findDeploymentPrerequisites(target, new Project[] {waiting}, false);
    assertFalse(ids(java.util.Arrays.asList(prerequisites)).contains(deployed.getId()));
  }
}
