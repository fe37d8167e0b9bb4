/*
 * Checks the selective cache invalidation services. The server service merges events from repeated
 * updateEvents calls per deployment and repository, and drops a deployment's events when that
 * deployment is deleted. The server threshold controller turns each event into a whole-cache
 * invalidation once the id total is above its threshold. The agent controller marks repositories
 * from its configured paths for full invalidation, optionally only for named item descriptors.
 * event() builds an event for one repository with one item type mapped to a set of ids.
 */
package atg.deployment.sci;

import static org.junit.Assert.*;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.deployment.common.event.DeploymentEvent;
import atg.nucleus.Nucleus;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class SelectiveCacheInvalidationServerServiceTest {

  /**
   * The HashSet drops any duplicate ids given in a single call.
   */
  static SelectiveCacheInvalidationEvent event(String pRepository, String pType, String... pIds) {
    Map m = new HashMap();
    m.put(pType, new HashSet(Arrays.asList(pIds)));
    return new SelectiveCacheInvalidationEvent(pRepository, m);
  }

  @Test
  public void eventsMergePerRepositoryAndAreDroppedWhenTheDeploymentEnds() {
    Nucleus nucleus = new Nucleus(new File("config"));
    SelectiveCacheInvalidationServerService service = (SelectiveCacheInvalidationServerService)
      nucleus.resolveName("/atg/epub/deployment/SelectiveCacheInvalidationServerService");
    assertNotNull(service.getSelectiveCacheInvalidationThresholdController());

    // Deployment dep1 gets two updates that both touch /repo/A, while dep2 is kept separately.
    service.updateEvents("dep1", new SelectiveCacheInvalidationEvent[] {event("/repo/A", "product", "p1", "p2")});
    service.updateEvents("dep1", new SelectiveCacheInvalidationEvent[] {
      event("/repo/A", "product", "p2", "p3"), event("/repo/B", "sku", "s1")});
    service.updateEvents("dep2", new SelectiveCacheInvalidationEvent[] {event("/repo/A", "product", "x")});

    SelectiveCacheInvalidationEvent[] events = service.getEvents("dep1");
    // Two events remain, one per repository, because the ids for /repo/A from both calls were
    // merged into one event.
    assertEquals(2, events.length);
    int total = 0;
    for (SelectiveCacheInvalidationEvent e : events) {
      assertFalse(e.isFullInvalidation());
      total += e.getTotalInvalidationCount();
    }
    assertEquals(4, total); // p1, p2, p3 merged for /repo/A, s1 for /repo/B

    DeploymentEvent ended = new DeploymentEvent(null, null);
    ended.setDeploymentID("dep1");
    ended.setNewState(DeploymentEvent.DEPLOYMENT_DELETED);
    // DEPLOYMENT_DELETED for dep1 drops that deployment's events.
    service.deploymentEvent(ended);
    assertNull(service.getEvents("dep1"));

    DeploymentEvent other = new DeploymentEvent(null, null);
    other.setDeploymentID("dep2");
    // An IDLE event for dep2 leaves its single event in place.
    other.setNewState(DeploymentEvent.IDLE);
    service.deploymentEvent(other);
    assertEquals(1, service.getEvents("dep2").length);
  }

  @Test
  public void overThresholdTheDeploymentInvalidatesWholeCaches() {
    SimpleServerSCIThresholdController controller = new SimpleServerSCIThresholdController();
    // With threshold 2 the first array carries three ids (2 + 1), so every event becomes a full
    // invalidation and loses its id map. The second array carries exactly two ids and is left
    // selective, so only a total above the threshold triggers the change.
    controller.setThreshold(2);
    SelectiveCacheInvalidationEvent[] events = {event("/repo/A", "product", "p1", "p2"), event("/repo/B", "sku", "s1")};
    controller.applyThreshold("d", events);
    for (SelectiveCacheInvalidationEvent e : events) {
      assertTrue(e.isFullInvalidation());
      assertNull(e.getItemDescriptorToIdsMap());
    }
    SelectiveCacheInvalidationEvent[] small = {event("/repo/A", "product", "p1", "p2")};
    controller.applyThreshold("d", small);
    assertFalse(small[0].isFullInvalidation());
  }

  @Test
  public void agentSideMarksConfiguredRepositoriesForFullInvalidation() throws Exception {
    SimpleAgentSCIThresholdController controller = new SimpleAgentSCIThresholdController();
    // A bare path marks the whole repository. The form "=sku;media" lists item descriptors
    // separated by semicolons, and /repo/C is not listed.
    controller.setFullInvalidationRepositoryPaths(new String[] {"/repo/A", "/repo/B=sku;media"});
    // Started by hand, because the controller is built with new rather than resolved through
    // Nucleus.
    controller.doStartService();
    SelectiveCacheInvalidationAgentService agent = new SelectiveCacheInvalidationAgentService();
    agent.setSelectiveCacheInvalidationThresholdController(controller);
    SelectiveCacheInvalidationEvent[] events = agent.updateEvents("d", new SelectiveCacheInvalidationEvent[] {
      event("/repo/A", "product", "p1"), event("/repo/B", "sku", "s1"), event("/repo/C", "x", "1")});
    assertTrue(events[0].isFullInvalidation());
    // For /repo/B the descriptors come back in the configured order.
    assertArrayEquals(new String[] {"sku", "media"}, events[1].getFullInvalidationItemDescriptors());
    assertFalse(events[2].isFullInvalidation());
    assertNull(events[2].getFullInvalidationItemDescriptors());
  }
}
