/*
 * Deploys checked-in articles to the switchable Catalog target and checks what the live repository
 * held while the deployment ran, plus the side effects seen when the agent switches data stores.
 * Before each test, a listener is added to the deployment server and it is removed after. For
 * Catalog events it records the new state and whether mArticle is live into mSeen. At state 803 it
 * also stores the indexing job count in mJobsAtSwitch. deploy sets mArticle and then blocks until
 * the server forgets the deployment, so each test reads these fields only after the deployment has
 * ended. The last test runs admin page requests and repository reads side by side to show they do
 * not hang.
 */
package atg.deployment.server;

import static org.junit.Assert.*;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.deployment.agent.DeploymentAgentTransport;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.service.jdbc.SwitchingDataSource;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Switch deployments to the switchable Catalog target (config/atg/epub/deployment/topology.xml). */
public class SwitchDeploymentTest {
  Nucleus mNucleus;
  DeploymentServer mServer;
  Target mCatalog;
  /**
   * The agent's switching data source; comparing its live and staging data store names before and
   * after a deployment shows whether a switch happened.
   */
  SwitchingDataSource mAgentDataSource;
  Repository mLive;
  /** Whether the deployed article was live at the deployment's states. */
  final List<String> mSeen = new ArrayList<String>();
  /**
   * Id of the article the current deployment carries; null until deploy sets it, so Catalog events
   * that arrive earlier in a test are not recorded.
   */
  String mArticle;
  /**
   * Job count seen when the state-803 event arrived; it stays 0 if no such event came.
   */
  int mJobsAtSwitch;

  final DeploymentEventListener mListener = new DeploymentEventListener() {
      public void deploymentEvent(DeploymentEvent pEvent) {
        // Each entry reads as the state number followed by "live" or "not live", e.g. "803 live",
        // which is the form the assertions search mSeen for.
        if ("Catalog".equals(pEvent.getTarget()) && mArticle != null)
          try {
            mSeen.add(pEvent.getNewState() + (mLive.getItem(mArticle, "article") != null ? " live" : " not live"));
            if (pEvent.getNewState() == 803) // activated: the agent has switched
              mJobsAtSwitch = ((atg.search.core.RecordingSynchronizationInvoker)
                mNucleus.resolveName("/atg/search/SynchronizationInvoker")).getJobs().size();
          }
          catch (Exception exc) {
            // A failing lookup is added to mSeen instead of being thrown back into the server's
            // event delivery, so it appears in the assertion messages that print mSeen.
            mSeen.add(exc.toString());
          }
      }
    };

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mServer = (DeploymentServer) mNucleus.resolveName("/atg/epub/DeploymentServer");
    mCatalog = mServer.getTargetByName("Catalog");
    mAgentDataSource = (SwitchingDataSource) mNucleus.resolveName("/atg/dynamo/service/jdbc/CatalogLiveSwitchingDataSource");
    mLive = (Repository) mNucleus.resolveName("/atg/content/CatalogLiveContentRepository");
    // Removed again in stop, so no listener outlives its test on the server.
    mServer.addDeploymentEventListener(mListener);
  }

  @After
  public void stop() {
    mServer.removeDeploymentEventListener(mListener);
  }

  /** Deploys a new checked-in article to Catalog and waits until the deployment has ended. */
  void deploy(String pTitle) throws Exception {
    String project = DeploymentServerTestSupport.checkedInProject(pTitle).getId();
    // checkedInProject leaves the id of the article it made in the static sLastArticleId, so this
    // read must directly follow it.
    mArticle = DeploymentServerTestSupport.sLastArticleId;
    // The boolean asks for a full deployment, as elsewhere in these tests; no schedule time is
    // passed.
    String id = mCatalog.deployProjects(new String[] {project}, true, null, "tester").getDeploymentID();
    // Polls every 100 ms for up to 30 s; the server stops returning a deployment once it has
    // ended, so an id still known after the deadline fails the assertion below.
    long deadline = System.currentTimeMillis() + 30000;
    while (mServer.getDeploymentByID(id) != null && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    assertNull("the deployment did not end", mServer.getDeploymentByID(id));
  }

  @Test
  public void aSwitchDeploymentGoesLiveWhenTheAgentSwitches() throws Exception {
    assertTrue(mCatalog.getStatus().isSwitchable());
    // Read before deploying: a switch turns the data store that was live into the staging one,
    // which the assertion on the staging name checks.
    String live = mAgentDataSource.getLiveDataStoreName();
    deploy("switched article");
    // written to the offline data store; live once the agent has switched (803: activated)
    assertTrue(mSeen.toString(), mSeen.contains("802 not live"));
    assertTrue(mSeen.toString(), mSeen.contains("803 live"));
    assertEquals(mAgentDataSource.getStagingDataStoreName(), live);
    assertEquals("switched article", mLive.getItem(mArticle, "article").getPropertyValue("name"));
  }

  @Test
  public void indexingStartsWhenTheAgentSwitches() throws Exception {
    atg.search.core.RecordingSynchronizationInvoker invoker =
      (atg.search.core.RecordingSynchronizationInvoker) mNucleus.resolveName("/atg/search/SynchronizationInvoker");
    // The invoker keeps the jobs of earlier deployments, so only the growth from this count is
    // asserted.
    int before = invoker.getJobs().size();
    deploy("indexed switched article");
    // triggered early (after the first apply), the indexing job is submitted on activation, not again at the end
    assertEquals(before + 1, mJobsAtSwitch);
    assertEquals(before + 1, invoker.getJobs().size());
    // A recorded job is a map; its name entry holds the target name, read at index before, where
    // the new job sits.
    assertEquals("Catalog", invoker.getJobs().get(before).get("name"));
  }

  @Test
  public void theAgentsCacheInvalidationServiceGetsTheDeploymentsEvents() throws Exception {
    deploy("invalidated article");
    DeploymentAgentTransport agent = (DeploymentAgentTransport) mNucleus.resolveName("/atg/epub/CatalogAgentTransport");
    SelectiveCacheInvalidationEvent[] events = agent.getStatus().getSelectiveCacheInvalidationEvents();
    // Exactly one event, for the versioned source repository's path, whose ids for the article
    // descriptor include the deployed article.
    assertEquals(1, events.length);
    assertEquals("/atg/content/ContentRepository", events[0].getRepositoryPath());
    assertTrue(events[0].getItemDescriptorToIdsMap().toString(),
               ((java.util.Collection) events[0].getItemDescriptorToIdsMap().get("article")).contains(mArticle));
    // the agent's threshold controller has the articles invalidated in full
    assertEquals(Arrays.asList("article"), Arrays.asList(events[0].getFullInvalidationItemDescriptors()));
  }

  @Test(timeout = 60000)
  public void theDataSourcesAdminPageAndReadsOfItsRepositoryDoNotDeadlock() throws Exception {
    // Port 0 lets the server pick a free port, which getHttpPort then reads back for the page URL.
    mNucleus.startHttpServer(0);
    URL page = new URL("http://localhost:" + mNucleus.getHttpPort() + "/nucleus/atg/dynamo/service/jdbc/CatalogLiveSwitchingDataSource");
    // Reads one live item over and over until interrupted, so repository reads overlap every page
    // request below.
    Thread reader = new Thread() {
        public void run() {
          try {
            while (!isInterrupted())
              mLive.getItem("1", "article");
          }
          catch (Exception exc) {
            // An exception ends the thread, so the isAlive assertion turns false and the test
            // fails.
            throw new RuntimeException(exc);
          }
        }
      };
    // A daemon thread cannot keep the JVM alive if it gets stuck.
    reader.setDaemon(true);
    reader.start();
    try {
      for (int i = 0; i < 300; i++) { // the page gets a connection, which writes the repository's tables
        InputStream in = page.openStream();
        // The whole body is read so the page is fully rendered; the stream is closed even when a
        // read fails.
        try { while (in.read() >= 0) ; } finally { in.close(); }
      }
      // A deadlock surfaces as the 60 s test timeout; a reader that died from an exception is
      // caught here.
      assertTrue(reader.isAlive());
    }
    finally {
      // Interrupting in finally ends the reader's loop at its next isInterrupted check, whether or
      // not the assertions passed.
      reader.interrupt();
    }
  }
}
