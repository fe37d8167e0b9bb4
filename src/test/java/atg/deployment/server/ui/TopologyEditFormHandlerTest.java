/*
 * Drives the topology edit form handler the way a page would. Each step builds a fresh handler,
 * sets form fields, calls one handle method, and checks the form exception messages and the
 * surrogate topology held by the shared TopologyManager. Edits land in the surrogate first;
 * initializing copies them to the deployment server's primary topology, and reverting discards
 * them. The Nucleus, server and manager are static and shared by every test, so surrogate changes
 * and initialized targets from one test stay visible to the next unless that test reverts them.
 * Two tests go on to deploy a project to an initialized target and wait for the deployment to
 * finish.
 */
package atg.deployment.server.ui;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.topology.AgentDef;
import atg.deployment.server.topology.TargetDef;
import atg.deployment.server.topology.TopologyManager;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The topology edit form through its component, with requests made by hand. */
public class TopologyEditFormHandlerTest {

  /**
   * Set once in start() before any test runs; every helper and test reads them.
   */
  static Nucleus sNucleus;
  static DeploymentServer sServer;
  static TopologyManager sManager;

  @BeforeClass
  public static void start() throws Exception {
    sNucleus = DeploymentServerTestSupport.nucleus();
    sServer = (DeploymentServer) sNucleus.resolveName("/atg/epub/DeploymentServer");
    sManager = sServer.getTopologyManager();
  }

  /**
   * A new scoped component is built for each step, so field values and form exceptions from an
   * earlier step do not carry into the next. The profile is backed by the item that ProfileTools
   * returns for admin, and the success and failure URLs are set before any handle call.
   */
  static TopologyEditFormHandler handler() {
    TopologyEditFormHandler h = (TopologyEditFormHandler)
      sNucleus.createScopedComponent("/atg/epub/deployment/TopologyEditFormHandler");
    ProfileTools tools = (ProfileTools) sNucleus.resolveName("/atg/userprofiling/ProfileTools");
    Profile profile = new Profile();
    profile.setProfileTools(tools);
    profile.setDataSource(tools.getItem("admin", null));
    h.setProfile(profile);
    h.setSuccessURL("/topology/ok.jsp");
    h.setFailureURL("/topology/edit.jsp");
    return h;
  }

  /**
   * Collects the text of each form exception; tests use the list both as assertion failure text
   * and to look for an expected message.
   */
  static List<String> messages(TopologyEditFormHandler pHandler) {
    List<String> m = new ArrayList<String>();
    for (Throwable t : pHandler.getFormExceptions()) m.add(t.getMessage());
    return m;
  }

  /**
   * Walks the surrogate topology's targets, matching on display name. It returns null when nothing
   * matches, which lets tests assert that a target is gone.
   */
  static TargetDef surrogateTarget(String pName) throws Exception {
    for (Iterator it = sManager.getSurrogateTopology().getTargets().iterator(); it.hasNext();) {
      TargetDef t = (TargetDef) it.next();
      if (pName.equals(t.getDisplayName())) return t;
    }
    return null;
  }

  /**
   * Finds an agent of the given target by display name, or returns null; the target passed in must
   * not be null.
   */
  static AgentDef agent(TargetDef pTarget, String pName) throws Exception {
    for (Object a : pTarget.getAgents())
      if (pName.equals(((AgentDef) a).getDisplayName())) return (AgentDef) a;
    return null;
  }

  @Test
  public void editTheSurrogateTopologyAndInitializeIt() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();

    // a target needs a name
    TopologyEditFormHandler h = handler();
    // A blank name counts as missing. get(0) throws if no exception was recorded, so the step must
    // fail for this check to pass.
    h.setTargetDisplayName(" ");
    h.handleAddTarget(req, res);
    assertEquals(messages(h).toString(), "A display name is required.", messages(h).get(0));

    // add target Web with a repository mapping
    h = handler();
    h.setTargetDisplayName("Web");
    h.setDescription("the web site");
    // The mapping is a source and a destination joined by $$. This one becomes the destinations
    // entry from ContentRepository to LiveContentRepository, checked below.
    h.setDelimitedRepositoryMappings("/atg/content/ContentRepository$$/atg/content/LiveContentRepository");
    h.setTargetOneOff(Boolean.TRUE);
    h.handleAddTarget(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    TargetDef web = surrogateTarget("Web");
    assertNotNull(web);
    assertTrue(web.isOneOff());
    assertEquals("/atg/content/LiveContentRepository", web.getDestinations().get("/atg/content/ContentRepository"));

    // the same name again is refused
    h = handler();
    h.setTargetDisplayName("Web");
    // Only the name is set. contains is used rather than get(0), so the check holds whatever other
    // messages are recorded.
    h.handleAddTarget(req, res);
    assertTrue(messages(h).contains("A target with this name already exists."));

    // an agent with an RMI transport
    h = handler();
    // No transport type is set here, and the URL ends up as the agent transport's RMI URI, as
    // checked below.
    h.setTargetID(web.getID());
    h.setAgentDisplayName("WebAgent");
    h.setAgentEssential(Boolean.TRUE);
    h.setTransportURL("rmi://localhost:8871/atg/epub/AgentTransport");
    h.handleAddAgent(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    AgentDef agent = agent(surrogateTarget("Web"), "WebAgent");
    assertEquals("rmi://localhost:8871/atg/epub/AgentTransport", agent.getTransport().getRmiURI());

    // a bad URL is a form error
    h = handler();
    h.setAgentID(agent.getID());
    h.setTransportType("RMI");
    h.setTransportURL("http://localhost/agent");
    h.handleUpdateTransport(req, res);
    assertTrue(messages(h).contains("The RMI URI must start with rmi://."));

    // the transport is updated (its own pre/update/post steps)
    h = handler();
    h.setAgentID(agent.getID());
    h.setTransportType("RMI");
    h.setTransportURL("rmi://localhost:8872/atg/epub/AgentTransport");
    h.handleUpdateTransport(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertEquals("rmi://localhost:8872/atg/epub/AgentTransport",
      agent(surrogateTarget("Web"), "WebAgent").getTransport().getRmiURI());

    // initialize: the surrogate reaches the primary topology
    assertTrue(sManager.isSurrogateModified());
    h = handler();
    h.handleInitializeTopology(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertFalse(sManager.isSurrogateModified());
    assertNotNull(sServer.getTargetByName("Web"));

    // delete the surrogate target, then revert the change
    h = handler();
    // The surrogate target's ID is used here, not the primary's. The deletion is recorded in the
    // manager's deleted-targets list, and the revert that follows brings Web back and clears the
    // modified flag.
    h.setTargetID(surrogateTarget("Web").getID());
    h.handleDeleteTarget(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertNull(surrogateTarget("Web"));
    assertTrue(sManager.getTargetsDeleted().size() > 0);
    h = handler();
    h.handleRevertTopologyChanges(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertNotNull(surrogateTarget("Web"));
    assertFalse(sManager.isSurrogateModified());
  }

  @Test
  public void aTargetWhoseAgentIsReachedThroughJNDITakesADeployment() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    addTargetWithAgent("Local", "rmi://localhost:8875/atg/epub/AgentTransport"); // agents are added with an RMI transport
    TopologyEditFormHandler h = handler();
    h.setAgentID(agent(surrogateTarget("Local"), "LocalAgent").getID());
    // The agent was added with an RMI transport and is switched to JNDI before the topology is
    // initialized.
    h.setTransportType("JNDI");
    h.setTransportURL("dynamo:/atg/epub/AgentTransport"); // the agent component, in this process
    h.handleUpdateTransport(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    h = handler();
    h.handleInitializeTopology(req, res);
    assertFalse(messages(h).toString(), h.getFormError());

    // After initialization, the first agent of the server target reports IDLE, and then a real
    // deployment runs through it.
    atg.deployment.server.Target local = sServer.getTargetByName("Local");
    assertEquals("IDLE", local.getAgents()[0].getStatus(false).getStateString());
    deployAndAwaitEnd(local, "Local article");
  }

  @Test
  public void aTargetEditedAfterItsInitializationTakesADeploymentWithoutAResume() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    // Initializing first puts the target on the server, so the later transport change edits an
    // already initialized target.
    addTargetWithAgent("Edited", "rmi://localhost:8876/atg/epub/AgentTransport");
    TopologyEditFormHandler h = handler();
    h.handleInitializeTopology(req, res);
    assertFalse(messages(h).toString(), h.getFormError());

    // the initialized target's agent moves to an agent of its own in this process; initialize again
    java.nio.file.Files.write(new java.io.File(DeploymentServerTestSupport.sTempDir, "config/atg/epub/EditedAgentTransport.properties").toPath(),
                              "$class=atg.deployment.agent.DeploymentAgentTransport\nclusterName=edited\nfileDeploymentPort=8813\n".getBytes("UTF-8"));
    // The properties file written into the test config directory defines a new component.
    // Resolving its name makes Nucleus create it, so the JNDI name below points at an agent of its
    // own.
    sNucleus.resolveName("/atg/epub/EditedAgentTransport");
    h = handler();
    h.setAgentID(agent(surrogateTarget("Edited"), "EditedAgent").getID());
    h.setTransportType("JNDI");
    h.setTransportURL("dynamo:/atg/epub/EditedAgentTransport");
    // The update's result is not asserted; the second initialize must take up the changed
    // transport for the existing target.
    h.handleUpdateTransport(req, res);
    h = handler();
    h.handleInitializeTopology(req, res);
    assertFalse(messages(h).toString(), h.getFormError());

    atg.deployment.server.Target edited = sServer.getTargetByName("Edited");
    // The target must not be left halted by the re-initialization, or the deployment below could
    // not run.
    assertFalse("the edited target stayed halted", edited.isHalted());
    deployAndAwaitEnd(edited, "Edited article");
  }

  @Test
  public void anAgentIsAddedBesideAnAgentReachedThroughJNDI() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    addTargetWithAgent("Naming", "rmi://localhost:8877/atg/epub/AgentTransport");
    TopologyEditFormHandler h = handler();
    h.setAgentID(agent(surrogateTarget("Naming"), "NamingAgent").getID());
    h.setTransportType("JNDI");
    h.setTransportURL("dynamo:/atg/epub/AgentTransport");
    h.handleUpdateTransport(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    h = handler();
    h.setTargetID(surrogateTarget("Naming").getID());
    h.setAgentDisplayName("SecondAgent");
    h.setAgentEssential(Boolean.FALSE);
    // A second, non-essential agent with an RMI transport is added while the first uses JNDI, and
    // this step must succeed.
    h.setTransportURL("rmi://localhost:8878/atg/epub/AgentTransport");
    h.handleAddAgent(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertNotNull(agent(surrogateTarget("Naming"), "SecondAgent"));
    // Reverting removes the never-initialized Naming target from the surrogate, so later tests do
    // not see it.
    sManager.revertSurrogateChanges();
  }

  /** Adds a target over the content repository with an essential agent "<name>Agent" at the transport URL. */
  void addTargetWithAgent(String pName, String pTransportURL) throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    TopologyEditFormHandler h = handler();
    h.setTargetDisplayName(pName);
    h.setDelimitedRepositoryMappings("/atg/content/ContentRepository$$/atg/content/LiveContentRepository");
    h.handleAddTarget(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    h = handler();
    h.setTargetID(surrogateTarget(pName).getID());
    h.setAgentDisplayName(pName + "Agent");
    h.setAgentEssential(Boolean.TRUE);
    h.setTransportURL(pTransportURL);
    h.handleAddAgent(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
  }

  /** Deploys a newly checked-in project to the target: its article goes live, and the deployment ends. */
  void deployAndAwaitEnd(atg.deployment.server.Target pTarget, String pTitle) throws Exception {
    // Deploys the single project that checkedInProject creates for the given title.
    pTarget.deployProjects(new String[] {DeploymentServerTestSupport.checkedInProject(pTitle).getId()}, true, null, "tester");
    assertNotNull("the deployment did not run", DeploymentServerTestSupport.awaitLive(DeploymentServerTestSupport.sLastArticleId));
    // Polls every 50 ms for at most 20000 ms. Reaching the deadline ends the loop without failing
    // the test.
    for (long deadline = System.currentTimeMillis() + 20000; pTarget.getCurrentDeployment() != null && System.currentTimeMillis() < deadline;)
      Thread.sleep(50); // the deployment ends after its data is applied, and must end before the next test initializes the topology
  }

  @Test
  public void importAnUploadedDefinition() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    TopologyEditFormHandler h = handler();
    // With no file set, the import is refused with a message.
    h.handleImportIncremental(req, res);
    assertTrue(messages(h).contains("No definition file was uploaded."));

    // The document holds one target, Mobile, with one agent reached over RMI.
    String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE publishing-deployment-topology SYSTEM "
      + "\"http://www.atg.com/dtds/publishing_deployment/publishing_deployment_1.0.dtd\">\n"
      + "<publishing-deployment-topology><target><target-name>Mobile</target-name>"
      + "<agent><agent-name>MobileAgent</agent-name><transport><transport-type>RMI</transport-type>"
      + "<rmi-uri>rmi://localhost:8873/atg/epub/AgentTransport</rmi-uri></transport></agent>"
      + "</target></publishing-deployment-topology>";
    h = handler();
    h.setUploadedDefinitionFile(new UploadedFile("topology.xml", "text/xml", xml.getBytes("UTF-8")));
    h.handleImportIncremental(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertNotNull(surrogateTarget("Mobile"));

    // move it to the front of the surrogate list
    h = handler();
    h.setTargetID(surrogateTarget("Mobile").getID());
    // After a move index of 1, the target is found at position 0 of the surrogate list, as the
    // assertion below checks.
    h.setTargetMoveIndex(1);
    h.handleMoveTarget(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertEquals("Mobile", ((TargetDef) sManager.getSurrogateTopology().getTargets().get(0)).getDisplayName());
    // Reverting drops the imported Mobile target from the surrogate.
    sManager.revertSurrogateChanges();
  }
  @Test
  public void updateAgentsAndTargetsOfTheSurrogate() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    TopologyEditFormHandler h = handler();
    // The handler offers LiveContentRepository as its only potential target repository.
    assertEquals("[/atg/content/LiveContentRepository]", h.getPotentialTargetRepositories().toString());

    // The same handler is reused for the add. Its result is not asserted, but the lookup of Edge
    // on the next line fails if the target was not added.
    h.setTargetDisplayName("Edge");
    h.setDelimitedRepositoryMappings("/atg/content/ContentRepository$$/atg/content/LiveContentRepository");
    h.handleAddTarget(req, res);
    String edgeId = surrogateTarget("Edge").getID();
    h = handler();
    h.setTargetID(edgeId);
    h.setAgentDisplayName("EdgeAgent");
    h.setAgentEssential(Boolean.FALSE);
    h.setTransportURL("rmi://localhost:8874/atg/epub/AgentTransport");
    h.handleAddAgent(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    String agentId = agent(surrogateTarget("Edge"), "EdgeAgent").getID();

    // a JNDI transport needs a name
    h = handler();
    // No transport URL is set, so the JNDI transport has no name.
    h.setTransportType("JNDI");
    h.handleAddTransport(req, res);
    assertEquals("A JNDI name is required.", messages(h).get(0));

    // rename the target
    h = handler();
    h.setTargetID(edgeId);
    // The target is updated by ID under a new name, so from here on it is found only as Edge Site.
    h.setTargetDisplayName("Edge Site");
    h.setDescription("edge servers");
    h.setDelimitedRepositoryMappings("/atg/content/ContentRepository$$/atg/content/LiveContentRepository");
    h.handleUpdateTarget(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertEquals("edge servers", surrogateTarget("Edge Site").getDescription());

    // the edit page reads the agents into the form's maps, then posts them back changed
    h = handler();
    // Populate fills maps keyed by agent ID from the chosen agents. The sub-property paths below
    // then write entries the way a posted form would, using the agent ID as the map key.
    h.setEditAgentIDs(new String[] {agentId});
    h.handlePopulateBeanWithAgentData(req, res);
    assertEquals("EdgeAgent", h.getAgentToDisplayName().get(agentId));
    assertEquals("rmi://localhost:8874/atg/epub/AgentTransport", h.getAgentToTransportURL().get(agentId));
    atg.beans.DynamicBeans.setSubPropertyValue(h, "agentToDisplayName." + agentId, "EdgeAgent2");
    atg.beans.DynamicBeans.setSubPropertyValue(h, "agentToTransportURL." + agentId, "rmi://localhost:8875/atg/epub/AgentTransport");
    atg.beans.DynamicBeans.setSubPropertyValue(h, "agentToAgentEssential." + agentId, "true");
    atg.beans.DynamicBeans.setSubPropertyValue(h, "agentToIncludeAssetDestinations." + agentId,
      new String[] {"/atg/content/LiveContentRepository"});
    // The typer's bean info lists exactly the map's keys, which here is only the agent ID.
    assertEquals(java.util.Arrays.asList(agentId),
      java.util.Arrays.asList(new MapOfArrayTyper().getBeanInfoFromType(h.getAgentToIncludeAssetDestinations()).getPropertyNames()));
    // The multiple-agents update applies each map entry to its agent on this target, so the agent
    // is then found as EdgeAgent2 with the new URI and asset destination.
    h.setTargetID(edgeId);
    h.handleUpdateMultipleAgents(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    AgentDef updated = agent(surrogateTarget("Edge Site"), "EdgeAgent2");
    assertEquals("rmi://localhost:8875/atg/epub/AgentTransport", updated.getTransport().getRmiURI());
    assertTrue(updated.getIncludeAssetDestinations().contains("/atg/content/LiveContentRepository"));

    // delete the agent, then the target
    h = handler();
    // Deleting an agent takes both the agent's ID and its target's ID.
    h.setAgentID(agentId);
    h.setTargetID(edgeId);
    h.handleDeleteAgent(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertTrue(surrogateTarget("Edge Site").getAgents().isEmpty());
    h = handler();
    h.setDeleteTargetIDs(new String[] {edgeId});
    h.handleDeleteMultipleTargets(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertNull(surrogateTarget("Edge Site"));

    // a change of an initialized target is reverted to its primary
    TargetDef production = surrogateTarget("Production");
    h = handler();
    h.setTargetID(production.getID());
    h.setTargetDisplayName("Production");
    h.setDescription("changed");
    h.setDelimitedRepositoryMappings("/atg/content/ContentRepository$$/atg/content/LiveContentRepository");
    h.handleUpdateTarget(req, res);
    assertEquals("changed", surrogateTarget("Production").getDescription());
    h = handler();
    // The revert is keyed by the primary target's ID and restores the surrogate copy's
    // description, so the changed value is gone afterwards.
    h.setTargetID(sServer.getTargetByName("Production").getID()); // the primary target
    h.handleRevertTargetChanges(req, res);
    assertFalse(messages(h).toString(), h.getFormError());
    assertFalse("changed".equals(surrogateTarget("Production").getDescription()));
  }
}
