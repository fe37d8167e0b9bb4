/*
 * Exercises Status persistence through StatusUtil. A status built with a recording sender and a
 * temporary directory fires an event on each change of state, is kept in one file per deployment,
 * and reads back with its previous state and an English label. The test also checks error message
 * formatting from the bundle, a write and read round trip of a cluster status, and that
 * Status.main prints only the statuses of the target it is given.
 */
package atg.deployment.common;

import static org.junit.Assert.*;

import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.common.event.DeploymentEventSender;
import atg.nucleus.GenericService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StatusTest {

  /**
   * Records every fired event in mEvents, which the test inspects, and exposes no listeners.
   */
  static class Sender implements DeploymentEventSender {
    final List<DeploymentEvent> mEvents = new ArrayList<DeploymentEvent>();
    public DeploymentEventListener[] getDeploymentEventListeners() { return new DeploymentEventListener[0]; }
    public void addDeploymentEventListener(DeploymentEventListener pListener) { }
    public void removeDeploymentEventListener(DeploymentEventListener pListener) { }
    public void fireDeploymentEvent(DeploymentEvent pEvent) { mEvents.add(pEvent); }
  }

  /**
   * Counts the files in pDir whose names start with pPrefix.
   */
  static int statusFiles(File pDir, String pPrefix) {
    int n = 0;
    for (File f : pDir.listFiles()) if (f.getName().startsWith(pPrefix)) n++;
    return n;
  }

  @Test
  public void stateChangesArePersistedFiredAndPrinted() throws Exception {
    File dir = Files.createTempDirectory("status").toFile();
    Sender sender = new Sender();
    Status s = StatusUtil.newStatus(sender, dir, new GenericService());
    s.setTarget("Staging");
    s.setDeploymentID("dep42");
    // WAITING_QUEUED and then ACTIVE_LOCK each change the state, which gives the two events
    // asserted below.
    StatusUtil.update(s, Status.WAITING_QUEUED);
    StatusUtil.update(s, Status.ACTIVE_LOCK);
    StatusUtil.update(s, Status.ACTIVE_LOCK); // no change: no event, file rewritten

    assertEquals(2, sender.mEvents.size());
    assertEquals(Status.ACTIVE_LOCK, sender.mEvents.get(1).getNewState());
    // The event carries the deployment id that was set before any update.
    assertEquals("dep42", sender.mEvents.get(1).getDeploymentID());
    // Three updates still leave a single file, because the status file is per deployment and is
    // rewritten in place.
    assertEquals(1, statusFiles(dir, "dep-stat-"));

    Status[] read = StatusUtil.read(null, dir, null);
    assertEquals(1, read.length);
    assertEquals(Status.ACTIVE_LOCK, read[0].getState());
    // The previous state is still WAITING_QUEUED, because the repeated ACTIVE_LOCK update did not
    // change the state.
    assertEquals(Status.WAITING_QUEUED, read[0].getPreviousState());
    assertEquals("ACTIVE_LOCK", read[0].getStateString());
    assertEquals("Locking", read[0].getUserStateString(java.util.Locale.ENGLISH));

    // an error is a state with a message from the bundle
    s.setState(Status.ERROR);
    s.setErrorMsgResourceKey("CANNOT_RESUME");
    s.setErrorMsgResourceArguments("Staging");
    // The argument "Staging" fills the placeholder in the bundle message for CANNOT_RESUME.
    assertEquals("The deployment on target Staging cannot be resumed.", s.getErrorMessage());

    // The cluster status is written explicitly and read back as a map keyed by the cluster name
    // "c1".
    ClusterStatus cs = StatusUtil.newClusterStatus("c1", dir, new GenericService());
    cs.setDeployedSnapshot("ss1");
    StatusUtil.write(cs);
    Map clusters = StatusUtil.readClusterStatuses(null, dir, null);
    assertEquals("ss1", ((ClusterStatus) clusters.get("c1")).getDeployedSnapshot());

    // Standard output goes to an autoflushing buffer while main runs, and the finally block
    // restores it even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      Status.main(new String[] {dir.getPath(), "Staging"});
      Status.main(new String[] {dir.getPath(), "Production"});
    } finally {
      System.setOut(out);
    }
    String printed = buf.toString();
    // Deployment dep42 belongs to Staging, so only the first of the two main runs prints it,
    // giving exactly one occurrence.
    assertEquals(1, countOf(printed, "deploymentID = dep42"));
  }

  /**
   * The search restarts at i + 1, so overlapping matches are counted: "aaa" contains "aa" twice.
   */
  static int countOf(String pText, String pWord) {
    int n = 0;
    for (int i = pText.indexOf(pWord); i >= 0; i = pText.indexOf(pWord, i + 1)) n++;
    return n;
  }
}
