/*
 * Checks that, with direct SQL replication turned on, a full deployment of a checked-in project
 * makes its article appear in the live content repository while the deployment engine reports no
 * modified items. It also checks that validation refuses a target whose mapped repositories have
 * no table mappings. The test changes a server flag and rewrites the target definition's table
 * mappings, so the finally block puts both back to the values read before the change, whether the
 * assertions pass or not.
 */
package atg.deployment.adapter;

import static org.junit.Assert.*;

import atg.deployment.DeploymentManager;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.Target;
import atg.deployment.server.topology.OnlineTableMapping;
import atg.deployment.server.topology.TargetDef;
import atg.deployment.server.topology.TopologyManager;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Direct SQL replication: with the server set to use it, the repository assets of a deployment go
 * through VersionManager.startReplication (polled to completion), not the deployment engine; the
 * target's table mapping of each mapped repository is required.
 */
public class DirectSQLReplicationDeploymentAdapterTest {

  @Test
  public void repositoryAssetsAreReplicatedByTheVersionManager() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    DeploymentServer server = (DeploymentServer) nucleus.resolveName("/atg/epub/DeploymentServer");
    Repository live = (Repository) nucleus.resolveName("/atg/content/LiveContentRepository");
    DeploymentManager engine = (DeploymentManager) nucleus.resolveName("/atg/deployment/DeploymentManager");
    TopologyManager topology = server.getTopologyManager();
    Target target = server.getTargetByName("Production");
    TargetDef targetDef = topology.getTargetByID(target.getID());

    Project project = DeploymentServerTestSupport.checkedInProject("Replicated article");
    // The article id comes from a static on the support class that checkedInProject sets, so it
    // has to be read right after this call, before any other project is checked in.
    String article = DeploymentServerTestSupport.sLastArticleId;

    boolean before = server.isUseDirectSQLReplication();
    // The original mappings are captured before any write so the finally block can restore them.
    Map oldMappings = targetDef.getRepositoryTableMappings();
    server.setUseDirectSQLReplication(true);
    try {
      // every mapped repository needs a table mapping
      targetDef.prepareInstanceForWrite();
      targetDef.setRepositoryTableMappings(null);
      targetDef.writeInstance();
      try {
        // With the mappings cleared, this call has to throw, and the resource key checked below
        // identifies the missing mapping as the cause.
        targetDef.validateRepositoryTableMappings();
        fail("a mapped repository without a table mapping is refused");
      }
      catch (atg.deployment.common.DeploymentException expected) {
        assertEquals("INFO_NO_MAPPING_DEFINED", expected.getResourceKey());
      }
      // One mapping with the "live_" prefix is shared by both repository paths put into the map
      // below.
      OnlineTableMapping mapping = topology.createOnlineTableMapping();
      mapping.setPrefix("live_");
      mapping.writeInstance();
      Map mappings = new HashMap();
      mappings.put("/atg/content/ContentRepository", mapping);
      mappings.put("/atg/multisite/SiteRepository", mapping); // the target's other mapped repository
      targetDef.prepareInstanceForWrite();
      targetDef.setRepositoryTableMappings(mappings);
      targetDef.writeInstance();
      // Now that both mapped repositories have an entry, validation returns without throwing.
      targetDef.validateRepositoryTableMappings();

      Deployment deployment = target.deployProjects(new String[] {project.getId()}, true, null, "tester");
      String id = deployment.getDeploymentID();
      // Replication ends asynchronously, so the live item is polled every 100 ms for up to 20
      // seconds. If it is still null after the deadline, the assertNotNull below fails.
      long deadline = System.currentTimeMillis() + 20000;
      while (live.getItem(article, "article") == null && System.currentTimeMillis() < deadline)
        Thread.sleep(100);
      RepositoryItem replicated = live.getItem(article, "article");
      assertNotNull("the article was not replicated", replicated);
      assertEquals("Replicated article", replicated.getPropertyValue("name"));
      // not copied by the deployment engine (which got no repository data, or none at all)
      assertTrue(!engine.deploymentExists(id) || engine.getDeploymentReporter().getModifiedCount(id) == 0);
    }
    finally {
      // The server flag is restored first, then the target's original mappings, using the same
      // prepare, set and write order as above.
      server.setUseDirectSQLReplication(before);
      targetDef.prepareInstanceForWrite();
      targetDef.setRepositoryTableMappings(oldMappings);
      targetDef.writeInstance();
    }
  }
}
