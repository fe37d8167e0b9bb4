/*
 * Drives the topology manager component: importing into the surrogate topology, reinitializing
 * (applying the surrogate to the primary), exporting, reverting, and serving the admin page. A
 * scheduled test also shows that a newer stored primary is reloaded. All tests share one manager
 * through static fields, so state carries over from one test to the next. Tests that need a
 * surrogate in line with the primary reinitialize first. Documents are built from HEAD plus target
 * elements made by target(), and the refused imports are checked by their resource keys.
 */
package atg.deployment.server.topology;

import static org.junit.Assert.*;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The topology service through its component: import into the surrogate topology, initialize
 * (surrogate applied to the primary), export, revert; and its admin page.
 */
public class TopologyManagerTest {

  /**
   * The declaration and DOCTYPE make every imported document subject to validation against the
   * topology DTD.
   */
  static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
    + "<!DOCTYPE publishing-deployment-topology SYSTEM "
    + "\"http://www.atg.com/dtds/publishing_deployment/publishing_deployment_1.0.dtd\">\n"
    + "<publishing-deployment-topology>\n";

  /**
   * Builds one target element with one agent on an RMI transport at the given port, mapping the
   * versioned content repository to the live one; the mapping test swaps that destination.
   */
  static String target(String pName, String pType, String pAgent, int pPort) {
    return "<target><target-name>" + pName + "</target-name><description>" + pName + " site</description>"
      + "<target-deploy-type>" + pType + "</target-deploy-type>"
      + "<agent><agent-name>" + pAgent + "</agent-name><principal-asset>REPOSITORY</principal-asset>"
      + "<transport><transport-type>RMI</transport-type><rmi-uri>rmi://localhost:" + pPort
      + "/atg/epub/AgentTransport</rmi-uri></transport></agent>"
      + "<repository-mapping><source-repository>/atg/content/ContentRepository</source-repository>"
      + "<destination-repository>/atg/content/LiveContentRepository</destination-repository></repository-mapping>"
      + "</target>\n";
  }

  /**
   * Static, so every test sees the manager state the earlier tests left behind.
   */
  static Nucleus sNucleus;
  static TopologyManager sManager;

  @BeforeClass
  public static void start() throws Exception {
    // the start's components on a temporary copy of config/ (deployment server first: it starts
    // the topology manager it names)
    sNucleus = DeploymentServerTestSupport.nucleus();
    assertNotNull(sNucleus.resolveName("/atg/epub/DeploymentServer"));
    sManager = (TopologyManager) sNucleus.resolveName("/atg/epub/deployment/TopologyManager");
  }

  /**
   * Collects display names so tests can check membership by name.
   */
  static List<String> names(Collection pTargets) throws DeploymentException {
    List<String> names = new ArrayList<String>();
    for (Iterator it = pTargets.iterator(); it.hasNext();)
      names.add(((TargetDef) it.next()).getDisplayName());
    return names;
  }

  static void importXML(String pTargets) throws Exception {
    // importTopology reports success as true; a refused document throws DeploymentException
    // instead, as the refusal tests show.
    assertTrue(sManager.importTopology(new ByteArrayInputStream((HEAD + pTargets + "</publishing-deployment-topology>").getBytes("UTF-8"))));
  }

  @Test
  public void importInitializeExportAndRevert() throws Exception {
    // The static accessor must return the same instance that Nucleus resolved.
    assertSame(sManager, TopologyManager.getTopologyManager());
    importXML(target("Staging", "ONE-OFF", "StagingAgent", 8861));

    TopologyDef surrogate = sManager.getSurrogateTopology();
    assertTrue(names(surrogate.getTargets()).contains("Staging"));
    // An import changes only the surrogate, so it counts as modified and lists Staging among the
    // added targets.
    assertTrue(sManager.isSurrogateModified());
    assertTrue(names(sManager.getTargetsAdded()).contains("Staging"));

    TargetDef staging = null;
    for (Object t : surrogate.getTargets())
      if ("Staging".equals(((TargetDef) t).getDisplayName())) staging = (TargetDef) t;
    assertTrue(staging.isOneOff());
    assertEquals("/atg/content/LiveContentRepository", staging.getDestinations().get("/atg/content/ContentRepository"));
    assertEquals("StagingAgent", ((AgentDef) staging.getAgents().iterator().next()).getDisplayName());

    // Applying the surrogate to the primary clears both the modified flag and the added list.
    sManager.reinitializeTopology();
    assertFalse(sManager.isSurrogateModified());
    assertTrue(sManager.getTargetsAdded().isEmpty());
    TopologyDef primary = sManager.getPrimaryTopology();
    assertTrue(names(primary.getTargets()).contains("Staging"));
    TargetDef primaryStaging = null;
    for (Object t : primary.getTargets())
      if ("Staging".equals(((TargetDef) t).getDisplayName())) primaryStaging = (TargetDef) t;
    assertTrue(primaryStaging.isPrimary());
    // The primary copy keeps a link to the surrogate target it came from and matches it
    // functionally.
    assertEquals(staging, primaryStaging.getSurrogate());
    assertTrue(primaryStaging.functionallyEquals(staging));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    sManager.exportTopology(out);
    String xml = out.toString("UTF-8");
    assertTrue(xml, xml.contains("<target-name><![CDATA[Staging]]></target-name>") || xml.contains("Staging"));
    assertTrue(xml.contains("ONE-OFF"));
    assertTrue(xml.contains("/atg/content/LiveContentRepository"));
    assertTrue(xml.contains("rmi://localhost:8861/atg/epub/AgentTransport"));

    // the export imports back (validated by the DTD) and changes nothing: the names exist
    assertTrue(sManager.importTopology(new ByteArrayInputStream(out.toByteArray())));
    // Importing the export again changes nothing, so the surrogate stays unmodified.
    assertFalse(sManager.isSurrogateModified());

    // an edit of the surrogate is seen, then reverted
    importXML(target("QA", "WORKFLOW", "QAAgent", 8862));
    assertTrue(sManager.isSurrogateModified());
    // Only QA counts as added, since Staging is already in the primary.
    assertEquals(1, sManager.getTargetsAdded().size());
    sManager.revertSurrogateChanges();
    assertFalse(sManager.isSurrogateModified());
    // The revert drops QA from the surrogate again.
    assertFalse(names(sManager.getSurrogateTopology().getTargets()).contains("QA"));
  }

  @Test
  public void topologiesHoldingOtherTargetsAreNotFunctionallyEqual() throws Exception {
    // Brings the surrogate in line with the primary, since an earlier test may have left edits
    // behind.
    if (sManager.isSurrogateModified()) sManager.reinitializeTopology();
    TopologyDef primary = sManager.getPrimaryTopology();
    TopologyDef surrogate = sManager.getSurrogateTopology();
    assertTrue(primary.functionallyEquals(surrogate));
    TopologyDef other = sManager.createTopology(); // not stored: no writeInstance
    for (Object target : surrogate.getTargets()) {
      TargetDef renamed = sManager.createTarget();
      // Each target gets a new name, so the copy has the same count but other names and must not
      // be equal.
      renamed.setDisplayName("Other " + ((TargetDef) target).getDisplayName());
      other.addTarget(renamed);
    }
    assertFalse(primary.functionallyEquals(other));
    assertFalse(surrogate.functionallyEquals(other));
  }

  @Test
  public void invalidDocumentIsRefused() throws Exception {
    try {
      // The target has no name, so the DTD refuses it and the parse error key is reported.
      sManager.importTopology(new ByteArrayInputStream((HEAD + "<target><agent/></target></publishing-deployment-topology>").getBytes("UTF-8")));
      fail("a target without a name is not valid");
    }
    catch (DeploymentException expected) {
      assertEquals("FILE_PARSE_ERROR", expected.getResourceKey());
    }
  }

  @Test
  public void repositoryMappingMustGoFromVersionedToLiveRepository() throws Exception {
    // Swaps the destination for the versioned repository, so the mapping goes from versioned to
    // versioned.
    String wrong = target("Broken", "WORKFLOW", "BrokenAgent", 8863).replace(
      "/atg/content/LiveContentRepository", "/atg/content/ContentRepository");
    try {
      importXML(wrong);
      fail("a versioned destination is refused");
    }
    catch (DeploymentException expected) {
      assertEquals("errorCreatingRepositoryMapping", expected.getResourceKey());
    }
    // A refused import leaves no trace of the target in the surrogate.
    assertFalse(names(sManager.getSurrogateTopology().getTargets()).contains("Broken"));
  }

  @Test
  public void adminPageListsBothTopologiesAndDownloadsTheXML() throws Exception {
    // Reinitializing after the import puts Staging into the primary, which is the topology the
    // download below asks for.
    importXML(target("Staging", "ONE-OFF", "StagingAgent", 8861));
    if (sManager.isSurrogateModified()) sManager.reinitializeTopology();
    TopologyManagerAdminServlet servlet = (TopologyManagerAdminServlet) sManager.createAdminServlet();

    DynamoHttpServletRequest page = new DynamoHttpServletRequest();
    // The path info names the component the page is for.
    page.setPathInfo("/atg/epub/deployment/TopologyManager");
    DynamoHttpServletResponse pageResponse = new DynamoHttpServletResponse();
    servlet.service(page, pageResponse);
    String html = new String(pageResponse.getBody(), "UTF-8");
    assertTrue(html.contains("Primary Topology"));
    assertTrue(html.contains("Surrogate Topology"));
    assertTrue(html.contains("Staging"));
    assertTrue(html.contains("name='topologyType' value='PRIMARY'"));

    DynamoHttpServletRequest download = new DynamoHttpServletRequest();
    // The download parameter with topologyType PRIMARY selects the primary topology's XML instead
    // of the HTML page.
    download.addQueryParameter("download", "Download XML");
    download.addQueryParameter("topologyType", "PRIMARY");
    DynamoHttpServletResponse xmlResponse = new DynamoHttpServletResponse();
    servlet.service(download, xmlResponse);
    assertEquals("text/xml", xmlResponse.getContentType());
    // The XML goes out as an attachment with the given file name and without a Content-Encoding
    // header.
    assertNull(xmlResponse.getHeader("Content-Encoding"));
    assertEquals("attachment; filename=deploymentTopology.xml", xmlResponse.getHeader("Content-Disposition"));
    String xml = new String(xmlResponse.getBody(), "UTF-8");
    assertTrue(xml.contains("publishing-deployment-topology"));
    assertTrue(xml.contains("Staging"));
  }
  @Test
  public void theScheduledTaskReinitializesTheServerWhenThePrimaryIsNewer() throws Exception {
    if (sManager.isSurrogateModified()) sManager.reinitializeTopology();
    assertFalse(sManager.isPrimaryOutOfDate());
    atg.deployment.server.DeploymentServer server = sManager.getDeploymentServer();
    int loaded = server.getTopologyVersion();

    // another server of the cluster writes the primary topology: its version goes up
    TopologyDef primary = sManager.getPrimaryTopology();
    // Writing the stored primary raises its version above the one the server loaded, which makes
    // isPrimaryOutOfDate true.
    primary.prepareInstanceForWrite();
    primary.writeInstance();
    assertTrue(primary.getVersion() > loaded);
    assertTrue(sManager.isPrimaryOutOfDate());

    // The scheduled task sees the newer version and reloads the server, so both versions match
    // afterwards.
    sManager.performScheduledTask(null, null);
    assertFalse(sManager.isPrimaryOutOfDate());
    assertEquals(primary.getVersion(), server.getTopologyVersion());
  }
}
