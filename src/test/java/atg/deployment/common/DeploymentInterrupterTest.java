/*
 * Sends hand-built interruptable events to DeploymentInterrupter to show that it interrupts only
 * the configured occurrence of the configured state, then switches itself off, and that it never
 * interrupts when the state name is unknown. A third test checks that the publishing listener
 * comparator, which the engine holds through configuration, sorts a distributed adapter after a
 * plain listener and after null. The first and third tests resolve components from a Nucleus built
 * on the "config" directory, and the second builds the interrupter with new.
 */
package atg.deployment.common;

import static org.junit.Assert.*;

import atg.deployment.DeploymentListener;
import atg.deployment.DeploymentManager;
import atg.deployment.adapter.DistributedDeploymentAdapter;
import atg.deployment.adapter.PublishingDeploymentListenerComparator;
import atg.deployment.common.event.DeploymentEvent;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DeploymentInterrupterTest {

  /**
   * Both constructor arguments are null, and only the new state and the interruptable flag are
   * set. The flag means every event built here permits interruption, so an uninterrupted event
   * reflects the interrupter's choice.
   */
  static DeploymentEvent event(int pState) {
    DeploymentEvent e = new DeploymentEvent(null, null);
    e.setNewState(pState);
    e.setInterruptable(true);
    return e;
  }

  @Test
  public void interruptsTheNthEventOfTheConfiguredStateOnce() {
    Nucleus nucleus = new Nucleus(new File("config"));
    DeploymentInterrupter interrupter =
      (DeploymentInterrupter) nucleus.resolveName("/atg/epub/deployment/DeploymentInterrupter");
    interrupter.setStateToInterrupt("DONE_APPLY");
    // With occurrence number 2, the ACTIVE_APPLY event does not count, the first DONE_APPLY is
    // occurrence 1, and the second DONE_APPLY is the one interrupted.
    interrupter.setOnOccuranceNumber(2);
    assertTrue(interrupter.isStateValid());

    // An event of another state is passed through first, and the later asserts show it is neither
    // interrupted nor counted.
    DeploymentEvent other = event(DeploymentEvent.ACTIVE_APPLY);
    interrupter.deploymentEvent(other);
    assertFalse(other.isInterrupted());

    DeploymentEvent first = event(DeploymentEvent.DONE_APPLY);
    interrupter.deploymentEvent(first);
    assertFalse(first.isInterrupted());

    DeploymentEvent second = event(DeploymentEvent.DONE_APPLY);
    interrupter.deploymentEvent(second);
    assertTrue(second.isInterrupted());
    // The interrupter records its own name as the interrupt caller.
    assertEquals("DeploymentInterrupter", second.getInterruptCaller());

    // onceOnly (config): it switched itself off
    assertFalse(interrupter.isActive());
    // A further DONE_APPLY event now matches the state but is not interrupted, because the
    // interrupter is inactive.
    DeploymentEvent third = event(DeploymentEvent.DONE_APPLY);
    interrupter.deploymentEvent(third);
    assertFalse(third.isInterrupted());
  }

  @Test
  public void unknownStateNeverInterrupts() {
    DeploymentInterrupter interrupter = new DeploymentInterrupter();
    // An unrecognised state name makes isStateValid false, and the event below passes through
    // uninterrupted.
    interrupter.setStateToInterrupt("NO_SUCH_STATE");
    assertFalse(interrupter.isStateValid());
    DeploymentEvent e = event(DeploymentEvent.DONE_APPLY);
    interrupter.deploymentEvent(e);
    assertFalse(e.isInterrupted());
  }

  @Test
  public void comparatorPutsOtherListenersBeforeTheTransferAdapters() throws Exception {
    Nucleus nucleus = new Nucleus(new File("config"));
    DeploymentManager engine = (DeploymentManager) nucleus.resolveName("/atg/deployment/DeploymentManager");
    PublishingDeploymentListenerComparator comparator = (PublishingDeploymentListenerComparator)
      nucleus.resolveName("/atg/epub/deployment/PublishingDeploymentListenerComparator");
    assertSame(comparator, engine.getListenerComparator()); // joined by configuration

    DeploymentListener plain = new DeploymentListener() {
      public void deploymentCompleted(String pId) { }
      public void deploymentFailed(String pId) { }
      public void deploymentCancelled(String pId) { }
      public void deleteAllComplete(String pId) { }
    };
    // The adapter is built with null arguments and a bare GenericService; it serves here only as a
    // value to sort.
    DistributedDeploymentAdapter adapter = new DistributedDeploymentAdapter(null, null, new GenericService());
    // The null entry shows that the comparator accepts null listeners.
    List<DeploymentListener> listeners = new ArrayList<DeploymentListener>(Arrays.asList(adapter, plain, null));
    Collections.sort(listeners, comparator);
    // The adapter moves from first to last place.
    assertSame(adapter, listeners.get(2));
    // A plain listener and null compare equal, so the stable Collections.sort keeps them in their
    // input order.
    assertEquals(0, comparator.compare(plain, null));
  }
}
