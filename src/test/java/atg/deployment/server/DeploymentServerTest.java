/*
 * Exercises the deployment server of the shared test Nucleus: nested super-admin user switching,
 * the topology loaded at start and reloaded from XML, RMI commands to the target's one agent, the
 * agent status cache and the admin pages served over HTTP. Topology tests add new targets next to
 * Production and check that Production stays, since the other tests in the JVM use it.
 */
package atg.deployment.server;

import static org.junit.Assert.*;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.nucleus.Nucleus;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;

/** The deployment server's start, topology, agents, agent status cache and admin page. */
public class DeploymentServerTest {
  /**
   * Set once the HTTP server is started, so that later runs of the admin-page test in this JVM do
   * not start a second one. It is read and written only under the class lock.
   */
  static boolean sHttpStarted;
  Nucleus mNucleus;
  DeploymentServer mServer;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mServer = (DeploymentServer) mNucleus.resolveName("/atg/epub/DeploymentServer");
  }

  @Test
  public void nestedSuperAdminSwitchesPutBackTheUser() throws Exception {
    atg.security.User user = new atg.security.User();
    atg.security.ThreadSecurityManager.setThreadUser(user);
    try {
      // The switch to super admin happens while another user is set, and
      // findDeploymentPrerequisites runs in between. Both user assertions then check that the
      // switch in and out restores the outer user.
      SecurityManager.becomeTheSuperDood();
      // the prerequisites are looked up as the super admin too
      atg.deployment.common.Utils.findDeploymentPrerequisites(mServer.getTargetByName("Production").getID(), null, false, mServer);
      assertSame(SecurityManager.getPublishingSuperAdmin(), atg.security.ThreadSecurityManager.currentUser());
      SecurityManager.becomeNOTTheSuperDood();
      assertSame(user, atg.security.ThreadSecurityManager.currentUser());
    }
    finally {
      // The thread user is cleared so that no later test on this thread inherits it.
      atg.security.ThreadSecurityManager.setThreadUser(null);
    }
  }

  @Test
  public void startImportsTheTopologyAndStopRestarts() throws Exception {
    assertTrue(mServer.isRunning());
    Target target = mServer.getTargetByName("Production");
    assertNotNull(target);
    assertSame(target, mServer.getTargetByID(target.getID()));
    assertEquals(1, target.getAgents().length);
    assertEquals("/atg/content/LiveContentRepository", target.getDestinations().get("/atg/content/ContentRepository"));
    assertTrue(new java.io.File(DeploymentServerTestSupport.sTempDir, "data").isDirectory());

    // A stop and start must import the topology again and report Production in state 1, the same
    // state the agent reports after unlocking.
    mServer.stopService();
    mServer.startService();
    assertNotNull(mServer.getTargetByName("Production"));
    assertEquals(1, mServer.getTargetByName("Production").getStatus(false).getState());
  }

  @Test
  public void theTopologyIsExportedAndImportedAsXml() throws Exception {
    // The nanoTime suffix keeps the name unique, because targets imported by earlier runs remain
    // in the shared server.
    String name = "Staging" + System.nanoTime();
    String xml = DeploymentTopologyXml.HEAD + "<publishing-deployment-topology><target><target-name>" + name
      + "</target-name><target-deploy-type>ONE-OFF</target-deploy-type><agent><agent-name>StagingAgent</agent-name>"
      + "<transport><transport-type>RMI</transport-type><rmi-uri>rmi://localhost:" + DeploymentServerTestSupport.sRmiPort + "/atg/epub/AgentTransport</rmi-uri>"
      + "</transport></agent></target></publishing-deployment-topology>";
    mServer.importTopologyFromXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    assertNull(mServer.getTargetByName(name)); // only once the topology is reinitialized
    mServer.getTopologyManager().reinitializeTopology(); // the imported targets become the primary topology
    Target staging = mServer.getTargetByName(name);
    assertTrue(staging.isOneOff());
    assertTrue(mServer.getOneOffTargets().contains(staging));
    assertNotNull(mServer.getTargetByName("Production"));
    assertTrue(mServer.getTopologyVersion() != -1); // instantiated

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    mServer.exportTopologyToXML(out);
    String exported = out.toString("UTF-8");
    assertTrue(exported.contains("<target-name>" + name + "</target-name>"));
    assertTrue(exported.contains("<target-name>Production</target-name>"));
  }

  @Test(expected = DeploymentException.class)
  public void aTargetWithoutAgentsIsRefused() throws Exception {
    // The document has a target with no agent element. The finally block checks that Production is
    // still present, whether or not the expected DeploymentException is thrown.
    String xml = DeploymentTopologyXml.HEAD + "<publishing-deployment-topology><target><target-name>Lonely"
      + System.nanoTime() + "</target-name></target></publishing-deployment-topology>";
    try {
      mServer.importTopologyFromXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
      mServer.getTopologyManager().reinitializeTopology();
    }
    finally {
      assertNotNull(mServer.getTargetByName("Production"));
    }
  }

  @Test
  public void agentsAnswerTheServersCommandsOverRmi() throws Exception {
    Target target = mServer.getTargetByName("Production");
    AgentRef agent = target.getAgents()[0];
    // Initializing a snapshot through the agent also changes the deployed snapshot that the target
    // reports.
    assertEquals(101, agent.initializeSnapshot("snapshot-7").getState());
    assertEquals("snapshot-7", target.getStatus(false).getDeployedSnapshot());

    // dep-a's lock gives 202. A lock by dep-b then gets 203 while dep-a holds it, and unlocking
    // dep-a returns the agent to state 1.
    assertEquals(202, agent.lockAgent("dep-a", "server", "tester", false).getState());
    Status other = agent.lockAgent("dep-b", "server", "tester", false);
    assertEquals(203, other.getState()); // locked by dep-a
    assertEquals(1, agent.unlockAgent("dep-a").getState());
    assertEquals(1, agent.getStatus(false).getState());
  }

  @Test
  public void theAgentStatusCacheIsDroppedOnTopologyChange() throws Exception {
    AgentStatusCache cache = (AgentStatusCache) mNucleus.resolveName("/atg/epub/deployment/AgentStatusCache");
    AgentRef agent = mServer.getTargetByName("Production").getAgents()[0];
    // The cache is emptied first, so the size of 1 below counts only the status stored by
    // initializeSnapshot.
    cache.invalidateAll();
    assertNull(cache.getStatus(agent));
    agent.initializeSnapshot("snapshot-8"); // each command's answer is cached
    assertEquals("snapshot-8", cache.getStatus(agent).getDeployedSnapshot());
    assertEquals(1, cache.getCacheSize());
    mServer.fireTopologyChangedEvent();
    assertEquals(0, cache.getCacheSize());
  }

  @Test
  public void theAdminPageShowsTheTarget() throws Exception {
    synchronized (DeploymentServerTest.class) {
      if (!sHttpStarted)
        mNucleus.startHttpServer(0);
      sHttpStarted = true;
    }
    String page = page("DeploymentServer?topologyInit=1");
    assertTrue(page.contains("Production"));
    assertTrue(page.contains("ProductionAgent"));
    // forcing a snapshot needs a snapshot that exists
    assertTrue(page("DeploymentServer?iE=no-such-snapshot&iT=Production").contains("No snapshot found for ID='no-such-snapshot'"));
    // the page's folder link lists the components under the folder
    assertTrue(page("").contains("<a href=\"/nucleus/atg/epub/DeploymentServer\">DeploymentServer</a>"));
  }

  /**
   * The \A delimiter makes the Scanner return the whole body as one token. The stream is closed
   * even if reading throws.
   */
  String page(String pPathAndQuery) throws Exception {
    URL url = new URL("http://localhost:" + mNucleus.getHttpPort() + "/nucleus/atg/epub/" + pPathAndQuery);
    InputStream in = url.openStream();
    try {
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    finally {
      in.close();
    }
  }
}
