/*
 * Deploys a checked-in project holding one article to the Production target, then polls two
 * in-memory collectors. It waits until each holds a RepositoryChangeEvent for that article's id,
 * or until 30 seconds pass. It then checks the reporting event's repository path, item descriptor
 * and action, and the agent event's item descriptor.
 */
package atg.reporting.datacollection.deployment;

import static org.junit.Assert.*;

import atg.deployment.RepositoryChangeEvent;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.service.datacollection.MemoryCollector;
import org.junit.Test;

/**
 * A completed deployment makes the reporting listener send a
 * RepositoryChangeEvent per affected asset, and the agent's listener one per changed item.
 */
public class RepositoryChangeDeploymentListenerTest {
  /**
   * Scans the collected items in order and returns the first RepositoryChangeEvent with that item
   * id, or null. Items of other types are skipped.
   */
  static RepositoryChangeEvent find(MemoryCollector pCollector, String pItemId) {
    for (Object o : pCollector.getItems())
      if (o instanceof RepositoryChangeEvent && pItemId.equals(((RepositoryChangeEvent) o).getItemId()))
        return (RepositoryChangeEvent) o;
    return null;
  }

  @Test
  public void aCompletedDeploymentSendsAChangeEventPerAsset() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    // Fails early when the listener isn't running, since no reporting events could then arrive.
    assertTrue(((RepositoryChangeDeploymentListener) nucleus.resolveName(
      "/atg/reporting/datacollection/deployment/RepositoryChangeDeploymentListener")).isRunning());
    MemoryCollector reporting = (MemoryCollector) nucleus.resolveName("/atg/reporting/datacollection/deployment/RepositoryChangeCollector");
    MemoryCollector agent = (MemoryCollector) nucleus.resolveName("/atg/epub/deployment/RepositoryChangeCollector");
    DeploymentServer server = (DeploymentServer) nucleus.resolveName("/atg/epub/DeploymentServer");
    Project project = DeploymentServerTestSupport.checkedInProject("reported article");
    // Reads the id that checkedInProject left in a static field, so it must come after that call.
    String id = DeploymentServerTestSupport.sLastArticleId;

    Target target = server.getTargetByName("Production");
    target.deployProjects(new String[] {project.getId()}, true, null, "tester");

    // Polls every 100 ms until both collectors have the event or the deadline passes. A timeout
    // isn't an error here; the null checks below report it.
    long deadline = System.currentTimeMillis() + 30000;
    while ((find(reporting, id) == null || find(agent, id) == null) && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    RepositoryChangeEvent event = find(reporting, id);
    assertNotNull("no reporting event for the deployed article", event);
    assertEquals("/atg/content/ContentRepository", event.getSourceRepositoryPath());
    assertEquals("article", event.getItemDescriptorName());
    assertEquals("UPDATE", event.getAction()); // a full deployment reports every asset as updated

    RepositoryChangeEvent agentEvent = find(agent, id);
    assertNotNull("no agent event for the deployed article", agentEvent);
    assertEquals("article", agentEvent.getItemDescriptorName());
  }
}
