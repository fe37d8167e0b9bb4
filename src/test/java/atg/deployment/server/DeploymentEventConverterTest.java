/*
 * Feeds hand-built deployment events into the converter from the shared test Nucleus and then
 * reads what the log collector holds. The collector is shared by every test in the JVM, so its
 * items are counted relative to its length before the test.
 */
package atg.deployment.server;

import static org.junit.Assert.*;

import atg.deployment.common.event.DeploymentEvent;
import atg.nucleus.Nucleus;
import atg.service.datacollection.MemoryCollector;
import org.junit.Before;
import org.junit.Test;

/** The deployment-event listener that turns ended deployments into DeploymentLogEvent data items. */
public class DeploymentEventConverterTest {
  Nucleus mNucleus;
  DeploymentEventConverter mConverter;
  MemoryCollector mCollector;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mConverter = (DeploymentEventConverter) mNucleus.resolveName("/atg/epub/deployment/DeploymentEventConverter");
    mCollector = (MemoryCollector) mNucleus.resolveName("/atg/epub/deployment/DeploymentLogCollector");
  }


  /**
   * Each distinct value lets an assertion trace its source. "alice" and "bob" show which initiator
   * an end state puts in as actor, and the 5000 ms new-state timestamp is the expected end time.
   */
  static DeploymentEvent event(int pNewState) {
    DeploymentEvent event = new DeploymentEvent(null, null);
    event.setDeploymentID("dep7");
    event.setTarget("Production");
    event.setDeploymentType(0);
    event.setDeploymentProjectIDs(new String[] {"prj1", "prj2"});
    event.setDeploymentBeginTimestamp(1000L);
    event.setNewStateTimestamp(5000L);
    event.setDeploymentCreateInitiator("alice");
    event.setDeploymentStopInitiator("bob");
    event.setNewState(pNewState);
    return event;
  }

  @Test
  public void endedDeploymentsBecomeLogItems() {
    // The count is taken instead of assuming an empty collector, because other tests may already
    // have added items to it.
    int before = mCollector.getItems().length;
    mConverter.deploymentEvent(event(2));
    mConverter.deploymentEvent(event(101)); // not an end state: no item
    mConverter.deploymentEvent(event(902));
    Object[] items = mCollector.getItems();
    // Of the three events, states 2 and 902 each give one item and 101 gives none, so two are
    // appended in the order sent.
    assertEquals(before + 2, items.length);
    DeploymentLogEvent success = (DeploymentLogEvent) items[before];
    assertEquals(DeploymentLogEvent.SUCCESS, success.getStatus());
    assertEquals("alice", success.getActor());
    assertEquals("prj1,prj2", success.getDelimitedProjectIDs());
    assertEquals(5000L, success.getEndTime().getTime());
    assertNotNull(success.getId());
    DeploymentLogEvent stopped = (DeploymentLogEvent) items[before + 1];
    assertEquals(DeploymentLogEvent.STOP, stopped.getStatus());
    assertEquals("bob", stopped.getActor());
    // Both events carry deployment id "dep7", so differing item ids show that each item gets an id
    // of its own.
    assertFalse(success.getId().equals(stopped.getId()));
  }

  @Test(expected = IllegalStateException.class)
  public void anEventWithoutDeploymentTypeIsRefused() {
    DeploymentEvent event = event(2);
    // -1 is the value that makes the converter throw IllegalStateException instead of logging the
    // event.
    event.setDeploymentType(-1);
    mConverter.deploymentEvent(event);
  }
}
