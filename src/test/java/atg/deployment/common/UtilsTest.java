/*
 * Calls the deployment Utils helpers against a started server. Two projects checked in a few
 * milliseconds apart test prerequisite lookup, the check-in date queries and the guards that throw
 * on a missing snapshot. A second test covers the deployment type codes, bundle messages, and the
 * ApplyCursor's mapping from an absolute index to a stream and a position inside it.
 */
package atg.deployment.common;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.Project;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/** The common API over the running server: prerequisites, snapshots, messages, the apply cursor. */
public class UtilsTest {

  static Project checkedIn(String pName) throws Exception {
    // The pause after each check-in keeps one project's check-in date strictly later than the
    // other's, which the before and latest checks below rely on.
    Project project = DeploymentServerTestSupport.checkedInProject(pName);
    Thread.sleep(5); // distinct check-in times
    return project;
  }

  @Test
  public void prerequisitesSnapshotsAndCheckins() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    DeploymentServer server = (DeploymentServer) nucleus.resolveName("/atg/epub/DeploymentServer");
    Target target = server.getTargetByName("Production");
    // Set one millisecond before now, so projects checked in afterwards fall after it even within
    // the same clock millisecond.
    Timestamp start = new Timestamp(System.currentTimeMillis() - 1);
    Project earlier = checkedIn("Earlier");
    Project later = checkedIn("Later");

    // an incremental deployment of the later project takes the earlier, not yet deployed, along
    List<Project> prerequisites = Arrays.asList(Utils.findDeploymentPrerequisites(
      target.getID(), new Project[] {later}, false, new GenericService()));
    // Earlier is checked in but not yet deployed, so an incremental deployment of later needs it.
    // The project being deployed is not listed as its own prerequisite.
    assertTrue(prerequisites.contains(earlier));
    assertFalse(prerequisites.contains(later));

    Collection since = Utils.getProjectsCheckedInSince(start);
    assertTrue(since.contains(earlier) && since.contains(later));
    // Only earlier is before later's check-in date, so later itself, whose date equals the bound,
    // is excluded and the count is 1.
    assertEquals(1, Utils.getCheckedinBefore(Arrays.asList(earlier, later), later.getCheckinDate()).size());
    // The order of the array does not matter; the project with the latest check-in date is the one
    // returned.
    assertSame(later, Utils.getLatestCheckedInProject(new Project[] {later, earlier}));
    // Both projects are checked in, so neither counts as active.
    assertFalse(Utils.hasActiveProject(new Project[] {earlier, later}));

    try {
      // An unknown snapshot name throws, and the message names the snapshot, the deployment and
      // the target.
      Utils.getNonNullSnapshot("no-such-snapshot", target, "dep7", server);
      fail();
    }
    catch (DeploymentException e) {
      assertEquals("DEP_ERR_BAD_FULL_DEPLOYMENT_SNAPSHOT", e.getResourceKey());
      assertEquals("Snapshot no-such-snapshot for full deployment dep7 on target Production is not valid.",
        e.createUserMessage(java.util.Locale.ENGLISH));
    }
    try {
      // Earlier was never deployed, so it has no deployment snapshot to return.
      Utils.getNonNullProjectSnapshot(earlier, target, "dep7", server);
      fail("never deployed: no deployment snapshot");
    }
    catch (DeploymentException e) {
      assertEquals("DEP_ERR_SHOULD_HAVE_SNAPSHOT", e.getResourceKey());
    }
  }

  @Test
  public void deploymentTypesMessagesAndTheApplyCursor() throws Exception {
    DeploymentServerTestSupport.nucleus(); // the data model's types are set up by the start
    // Code 2 maps to standard deploy and code 5 to one-off deploy; code 9 has no mapping and
    // throws IllegalArgumentException.
    assertSame(PendingDeploymentType.getStandardDeploy(), Utils.convertDeploymentType(2));
    assertSame(PendingDeploymentType.getOneOffDeploy(), Utils.convertDeploymentType(5));
    try {
      Utils.convertDeploymentType(9);
      fail();
    }
    catch (IllegalArgumentException expected) {
    }

    // every message constant was loaded from the bundle
    assertEquals("Target Staging has no agents defined.", ResourceUtil.format(RConstants.NO_AGENTS_DEFINED, "Staging"));
    try {
      // ResourceUtil.exception throws a DeploymentException built from the key and arguments
      // instead of returning one.
      ResourceUtil.exception("CANNOT_RESUME", "Staging");
      fail();
    }
    catch (DeploymentException e) {
      assertEquals("The deployment on target Staging cannot be resumed.", e.createUserMessage(java.util.Locale.ENGLISH));
    }

    // Streams a, b and c hold 3, 0 and 5 items. Absolute index 3 is past a (0 to 2) and b is
    // empty, so the position lands at index 0 of c, and c's offset is 3. After add(4, true) the
    // index in c is 4, which is absolute 7. One more step reaches 8, the end of all streams (3 + 0
    // + 5), so the assertion expects add's result to be at least 8 or the position to be
    // uncomputable.
    ApplyCursor cursor = new ApplyCursor();
    cursor.setStreams(new String[] {"a", "b", "c"});
    cursor.setSizes(new int[] {3, 0, 5});
    cursor.setAbsoluteIndex(3);
    assertTrue(cursor.computeStreamPosition());
    assertEquals("c", cursor.getStreamId());
    assertEquals(0, cursor.getStreamIndex());
    cursor.add(4, true);
    assertEquals(4, cursor.getStreamIndex());
    assertEquals(3, cursor.getStreamOffset("c"));
    assertFalse(cursor.add(1, false) < 8 && cursor.computeStreamPosition());
  }
}
