/*
 * Exercises the BreakingThreadFactory test hook on the deployment manager, using a
 * repository-to-repository deployment of three products. setUp seeds products p1 to p3 in the
 * source and clears them from the destination. It also adds a listener that records engine events
 * into mEvents. awaitEnd waits on that list until the deployment completes or fails. After each
 * test, the listener is removed and the default thread factory is put back, so the hook does not
 * affect later deployments.
 */
package atg.deployment.server.test;

import static org.junit.Assert.*;

import atg.deployment.DeploymentData;
import atg.deployment.DeploymentFailure;
import atg.deployment.DeploymentListener;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The test hooks: a BreakingThreadFactory set on the deployment engine breaks deployments on purpose. */
public class BreakingThreadFactoryTest {
  Nucleus mNucleus;
  DeploymentManager mManager;
  MutableRepository mSource;
  MutableRepository mDestination;
  /**
   * Shared between the engine's threads (through event) and the test thread (through awaitEnd);
   * every access is synchronized on the list itself.
   */
  final List<String> mEvents = new ArrayList<String>();
  DeploymentListener mListener;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mManager = (DeploymentManager) mNucleus.resolveName("/atg/deployment/DeploymentManager");
    mSource = (MutableRepository) mNucleus.resolveName("/test/Source");
    mDestination = (MutableRepository) mNucleus.resolveName("/test/Destination");
    // Creates p1 to p3 in the source only if missing, and removes any copies from the destination,
    // so each test starts with nothing deployed.
    for (int i = 1; i <= 3; i++) {
      if (mSource.getItem("p" + i, "product") == null) {
        MutableRepositoryItem item = mSource.createItem("p" + i, "product");
        item.setPropertyValue("title", "Product " + i);
        mSource.addItem(item);
      }
      if (mDestination.getItem("p" + i, "product") != null)
        mDestination.removeItem("p" + i, "product");
    }
    mManager.addDeploymentListener(mListener = new DeploymentListener() {
        public void deploymentCompleted(String pId) { event("completed " + pId); }
        public void deploymentFailed(String pId) { event("failed " + pId); }
        public void deploymentCancelled(String pId) { event("cancelled " + pId); }
        public void deleteAllComplete(String pId) { event("committed " + pId); }
      });
  }

  /**
   * notifyAll wakes awaitEnd as soon as an event arrives, instead of waiting out its 200 ms slice.
   */
  void event(String pEvent) {
    synchronized (mEvents) {
      mEvents.add(pEvent);
      mEvents.notifyAll();
    }
  }

  /**
   * Waits up to 10 s in 200 ms slices and returns quietly on timeout; the assertion on mEvents
   * that follows then fails.
   */
  void awaitEnd(String pId) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    synchronized (mEvents) {
      while (!mEvents.contains("completed " + pId) && !mEvents.contains("failed " + pId)
             && System.currentTimeMillis() < deadline)
        mEvents.wait(200);
    }
  }


  @After
  public void stop() {
    mManager.removeDeploymentListener(mListener);
    // Puts back a default factory, so later deployments on the shared manager are not broken.
    mManager.setThreadFactory(new atg.deployment.DefaultThreadFactory());
  }

  RepositoryDeploymentData addAll() {
    RepositoryDeploymentData data = new RepositoryDeploymentData(mSource, mDestination);
    for (int i = 1; i <= 3; i++)
      data.addNewItem("product", "p" + i, "main", "main");
    return data;
  }

  @Test
  public void aBreakingThreadFactoryFailsTheDeploymentAfterItsCount() throws Exception {
    BreakingThreadFactory factory = (BreakingThreadFactory) mNucleus.resolveName("/atg/epub/deployment/test/BreakingThreadFactory");
    // With count 2, p1 and p2 are applied and the third item, p3, fails; the assertions on the
    // destination and on the failure's subject trace this.
    factory.setBreakAfterDeployCount(2);
    // Once only: after breaking, the factory resets its count to 0, which the last assertion of
    // this block checks and which lets the resume go through.
    factory.setOnceOnly(true);
    mManager.setThreadFactory(factory);

    mManager.deploy(new DeploymentData[] { addAll() }, new DeploymentOptions(), "d2");
    awaitEnd("d2");
    assertEquals("[failed d2]", mEvents.toString());
    assertNotNull(mDestination.getItem("p2", "product"));
    assertNull(mDestination.getItem("p3", "product"));
    DeploymentFailure[] failures = mManager.getDeploymentReporter().getFailures("d2");
    assertEquals(1, failures.length);
    assertTrue(failures[0].getMessage().contains("intentionally thrown"));
    assertEquals("p3", failures[0].getSubject().getPropertyValue("itemId"));
    assertEquals(0, factory.getBreakAfterDeployCount()); // once only

    // resumed, the deployment applies the rest with the next worker thread
    synchronized (mEvents) { mEvents.clear(); }
    mManager.deploy("d2", 0);
    awaitEnd("d2");
    // The resume commits first and then reports completion, in that order.
    assertEquals("[committed d2, completed d2]", mEvents.toString());
    assertEquals("Product 3", mDestination.getItem("p3", "product").getPropertyValue("title"));
  }
}
