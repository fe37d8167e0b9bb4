/*
 * Builds a deployment topology through the persistent homes and reads it back. The parts are a
 * transport, an agent that uses it, an online table mapping, a target holding the agent and the
 * mapping keyed by repository path, and a primary topology holding the target. The EPubServices
 * component is resolved before the homes are fetched, so the homes are looked up only after it has
 * been started. The assertions check stored values, defaults the test never set, and that table
 * mappings come back as their own subtype.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.nucleus.Nucleus;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The topology is stored through the TopologyDef, TargetDef, AgentDef, TransportDef and TableMapping homes. */
public class TopologyHomesTest {
  /**
   * Shared by the whole class and set once in start, before any test runs.
   */
  static EPubHomes sHomes;

  @BeforeClass
  public static void start() {
    // Resolving the component starts it, so it is in place before getPersistentHomes is called on
    // the next line.
    Nucleus.getGlobalNucleus().resolveName("/atg/epub/project/EPubServices");
    sHomes = ProjectConstants.getPersistentHomes();
  }

  @Test
  public void storeAndReadATopology() throws Exception {
    // Each part is written with writeInstance before it is attached to the next, so the graph is
    // stored from the bottom up: transport, agent, mapping, target, topology.
    TransportDef transport = sHomes.getTransportDefHome().create();
    transport.setTransportType(TransportDefEnumTransportType.getRMI());
    transport.setRmiURI("rmi://localhost:8860/atg/epub/AgentTransport");
    transport.writeInstance();

    AgentDef agent = sHomes.getAgentDefHome().create();
    agent.setDisplayName("production agent");
    agent.setTransport(transport);
    agent.writeInstance();

    OnlineTableMapping mapping = sHomes.getOnlineTableMappingHome().create();
    mapping.setType(TableMappingType.getOnline());
    mapping.setPrefix("prod_");
    mapping.writeInstance();

    TargetDef target = sHomes.getTargetDefHome().create();
    target.setDisplayName("Production");
    target.getAgents().add(agent);
    // Raw map from a repository path to the mapping used for that repository on this target.
    Map mappings = new HashMap();
    mappings.put("/atg/commerce/catalog/ProductCatalog", mapping);
    target.setRepositoryTableMappings(mappings);
    target.writeInstance();

    TopologyDefHome topologies = sHomes.getTopologyDefHome();
    // The count is taken first so the check below only needs exactly one new topology, whatever
    // other runs stored; for example 2 before means 3 after.
    int before = topologies.countOfAllTopologies();
    TopologyDef topology = topologies.create();
    topology.setPrimary(true);
    topology.getTargets().add(target);
    topology.writeInstance();

    assertEquals(before + 1, topologies.countOfAllTopologies());
    // Only checks that some primary topology exists, not that it is the one just written.
    assertTrue(topologies.findPrimary().isPrimary());
    TopologyDef stored = topologies.findById(topology.getId());
    assertTrue(stored.isPrimary());
    TargetDef storedTarget = (TargetDef)stored.getTargets().get(0);
    assertEquals("Production", storedTarget.getDisplayName());
    assertFalse(storedTarget.isHalted());                       // the repository's default
    // The target type was never set, so the workflow type read back is a stored default.
    assertSame(TargetDefTargetType.getWorkflow(), storedTarget.getTargetType());
    AgentDef storedAgent = (AgentDef)storedTarget.getAgents().iterator().next();
    assertEquals("rmi://localhost:8860/atg/epub/AgentTransport", storedAgent.getTransport().getRmiURI());
    assertSame(TransportDefEnumTransportType.getRMI(), storedAgent.getTransport().getTransportType());

    // the table mapping home wraps each mapping as its own subtype
    Object storedMapping = storedTarget.getRepositoryTableMappings().get("/atg/commerce/catalog/ProductCatalog");
    assertTrue(storedMapping instanceof OnlineTableMapping);
    assertEquals("prod_", ((OnlineTableMapping)storedMapping).getPrefix());
    TableMapping byKey = sHomes.getTableMappingHome().findByPrimaryKey(mapping.getId());
    assertTrue(byKey instanceof OnlineTableMapping);
    assertSame(TableMappingType.getOnline(), byKey.getType());
  }
}
