/*
 * Submits a task that counts a shared latch down to the backgrounding service of the shared test
 * server, waits for the scheduler to run it, and then checks lookup and removal by name. The
 * second test builds a peer service under the same absolute name, exports it through an RMI
 * registry on a free port, and points the local PublishingRMIService at that port. The local
 * service must then find and remove the peer's task through getTaskByName and removeTask, while
 * getLocalTask sees only its own tasks. The peer test resets the remote host settings and
 * unexports both objects so later tests on the shared server do not reach the peer.
 */
package atg.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.epub.remote.PublishingRMIService;
import atg.nucleus.Nucleus;
import atg.service.scheduler.Scheduler;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Background tasks, run once through the scheduler and found here or on a peer over RMI. */
public class PublishingBackgroundingServiceTest {
  /**
   * The count starts at one, so the first performTask in the JVM releases this latch for good;
   * only the first test awaits it.
   */
  static final CountDownLatch sRan = new CountDownLatch(1);

  /** A task that counts down when it runs. */
  static class CountingTask implements BackgroundableTask {
    private final String mName;
    /**
     * True only while performTask runs, so isRunning reports false before and after a run.
     */
    private boolean mRunning;

    CountingTask(String pName) { mName = pName; }

    /**
     * No report is kept, so callers asking for one get null.
     */
    public BackgroundableTaskReport getReport() { return null; }
    public boolean isRunning() { return mRunning; }
    public void performTask() {
      mRunning = true;
      sRan.countDown();
      mRunning = false;
    }
    public String getName() { return mName; }
    public String getDescription() { return "test task " + mName; }
    public void cancel() { }
  }

  @Test
  public void submittedTaskRunsOnceAndIsFoundByNameUntilRemoved() throws Exception {
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    PublishingBackgroundingService service =
      (PublishingBackgroundingService)nucleus.resolveName("/atg/epub/PublishingBackgroundingService");
    CountingTask task = new CountingTask("Reindex");
    service.submitTask(task);
    // submitTask hands the task to the scheduler, so the test blocks up to ten seconds for it to
    // run on another thread instead of checking right away.
    assertTrue("the task did not run", sRan.await(10, TimeUnit.SECONDS));
    // names are not case sensitive
    assertSame(task, service.getLocalTask("REINDEX"));
    assertSame(task, service.getTaskByName("reindex"));
    // The first removal returns true; once the task is gone, both removeTask and removeLocalTask
    // return false and getLocalTask returns null.
    assertTrue(service.removeTask("Reindex"));
    assertNull(service.getLocalTask("Reindex"));
    assertFalse(service.removeTask("Reindex"));
    assertFalse(service.removeLocalTask("Reindex"));
  }

  @Test
  public void tasksOfAPeerAreFoundAndRemovedOverRmi() throws Exception {
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    PublishingBackgroundingService local =
      (PublishingBackgroundingService)nucleus.resolveName("/atg/epub/PublishingBackgroundingService");
    PublishingRMIService rmiService = (PublishingRMIService)nucleus.resolveName("/atg/epub/remote/PublishingRMIService");

    // the peer: another backgrounding service under the same name in another RMI registry
    int port;
    // Binding port 0 makes the operating system pick a free port; the socket is closed before the
    // registry is created so the registry can take that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Registry registry = LocateRegistry.createRegistry(port);
    // The peer shares the server's scheduler but gets its own PublishingRMIService with no remote
    // hosts, so its lookups do not loop back to the local service.
    PublishingBackgroundingService peer = new PublishingBackgroundingService();
    // The same absolute name is used because the local service looks its peers up under its own
    // name in each remote registry.
    peer.setAbsoluteName(local.getAbsoluteName());
    peer.setScheduler((Scheduler)nucleus.resolveName("/atg/dynamo/service/Scheduler"));
    peer.setPublishingRMIService(new PublishingRMIService());
    // java.rmi.Naming looks "rmi://host:port/atg/x" up as "atg/x"
    registry.rebind(local.getAbsoluteName().substring(1), UnicastRemoteObject.exportObject(peer, 0));
    // Hosts and ports are paired by index: here localhost goes with the registry's port.
    rmiService.setRemoteHosts(new String[] { "localhost" });
    rmiService.setRemoteRMIPorts(new int[] { port });
    try {
      peer.submitTask(new CountingTask("PeerTask"));
      // getLocalTask does not ask peers, so the peer's task is invisible to it, while the
      // case-insensitive getTaskByName below finds it over RMI.
      assertNull(local.getLocalTask("PeerTask"));
      BackgroundableTask found = local.getTaskByName("peertask");
      assertNotNull(found);
      assertEquals("test task PeerTask", found.getDescription());
      // Removing through the local service removes the task from the peer, which the next two
      // lookups confirm from both sides.
      assertTrue(local.removeTask("PeerTask"));
      assertNull(peer.getLocalTask("PeerTask"));
      assertNull(local.getTaskByName("PeerTask"));
    }
    finally {
      // Clearing the remote hosts and ports keeps later tests on the shared server from calling a
      // peer that is about to be unexported.
      rmiService.setRemoteHosts(null);
      rmiService.setRemoteRMIPorts(null);
      UnicastRemoteObject.unexportObject(peer, true);
      // Unexporting the registry as well releases its port.
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }
}
