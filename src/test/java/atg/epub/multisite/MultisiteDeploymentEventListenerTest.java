/*
 * The first test swaps the listener's two handler arrays for Recorders and feeds it built events
 * to see which handlers fire. The configured arrays are restored in finally. The second test adds
 * a site inside a new project's workspace, checks the project in and deploys it to Production. It
 * then polls the site manager until the site appears.
 */
package atg.epub.multisite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.deployment.common.event.DeploymentEvent;
import atg.epub.PublishingTestNucleus;
import atg.deployment.server.DeploymentServer;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.multisite.MultisiteSnapshotDeploymentHandler;
import atg.multisite.SiteManager;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The multisite handlers hear of deployments that touched site or site group types; the configured
 * site-cache refresh reloads the sites from the target's live site repository.
 */
public class MultisiteDeploymentEventListenerTest {
  /**
   * Records the deployment id of each call, in order.
   */
  static class Recorder implements MultisiteSnapshotDeploymentHandler {
    final List<String> mIds = new ArrayList<String>();

    public void handleMultisiteChangeEvent(String pDeploymentId) {
      mIds.add(pDeploymentId);
    }
  }

  /**
   * Builds an event with a new state, a deployment id, and an affected-types map holding one
   * repository path whose value is the set of given type names.
   */
  private static DeploymentEvent event(int pState, String pId, String pRepository, String... pTypes) {
    DeploymentEvent event = new DeploymentEvent(null, null);
    event.setNewState(pState);
    event.setDeploymentID(pId);
    Map types = new HashMap();
    types.put(pRepository, new HashSet<String>(Arrays.asList(pTypes)));
    event.setAffectedItemTypes(types);
    return event;
  }

  @Test
  public void handlersOfTheTouchedKindsAreCalled() throws Exception {
    MultisiteDeploymentEventListener listener = (MultisiteDeploymentEventListener)PublishingTestNucleus.nucleus()
      .resolveName("/atg/epub/multisite/MultisiteDeploymentEventListener");
    Recorder sites = new Recorder();
    Recorder groups = new Recorder();
    // Saved so the shared listener gets its own handlers back after the test.
    MultisiteSnapshotDeploymentHandler[] configuredSites = listener.getSiteConfigurationChangeHandlers();
    MultisiteSnapshotDeploymentHandler[] configuredGroups = listener.getSiteGroupChangeHandlers();
    listener.setSiteConfigurationChangeHandlers(new MultisiteSnapshotDeploymentHandler[] { sites });
    listener.setSiteGroupChangeHandlers(new MultisiteSnapshotDeploymentHandler[] { groups });
    try {
      String siteRepository = "/atg/multisite/SiteRepository";
      // State 2 on the site repository with siteConfiguration among the types calls only the site
      // handlers, once, with dep-1; the unrelated type "other" does not matter.
      listener.deploymentEvent(event(2, "dep-1", siteRepository, "siteConfiguration", "other"));
      assertEquals(Collections.singletonList("dep-1"), sites.mIds);
      assertTrue(groups.mIds.isEmpty());

      // other states, other repositories and other types are no change of sites
      listener.deploymentEvent(event(1, "dep-2", siteRepository, "siteConfiguration"));
      listener.deploymentEvent(event(2, "dep-3", "/atg/content/LiveContentRepository", "siteConfiguration"));
      listener.deploymentEvent(event(2, "dep-4", siteRepository, "other"));
      // A null event must be ignored without throwing.
      listener.deploymentEvent(null);
      assertEquals(1, sites.mIds.size());
      assertTrue(groups.mIds.isEmpty());

      // a deployment without an id is named by its time
      listener.deploymentEvent(event(2, null, siteRepository, "siteGroup", "siteConfiguration"));
      // Both siteGroup and siteConfiguration are touched, so each Recorder gets one call: 2 site
      // calls in total and 1 group call.
      assertEquals(2, sites.mIds.size());
      assertEquals(1, groups.mIds.size());
      assertTrue(groups.mIds.get(0).startsWith("deployment-"));
    }
    finally {
      listener.setSiteConfigurationChangeHandlers(configuredSites);
      listener.setSiteGroupChangeHandlers(configuredGroups);
    }
  }

  @Test
  public void deployingAProjectThatAddsASiteReloadsTheSites() throws Exception {
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    VersionManager vm = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository siteRepository = (MutableRepository) nucleus.resolveName("/atg/multisite/SiteRepository");
    SiteManager manager = (SiteManager) nucleus.resolveName("/atg/multisite/SiteManager");
    Project project = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("new site", "/Common/commonWorkflow.wdl").getProject();
    // With the project's workspace pushed, the addItem below goes into that workspace; popping it
    // in finally stops a failure from leaving the thread in the project.
    WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(project.getWorkspace()));
    try {   // in the project's workspace: the new site becomes its asset
      MutableRepositoryItem site = siteRepository.createItem("siteConfiguration");
      site.setPropertyValue("name", "Outlet");
      siteRepository.addItem(site);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    // The project is checked in before it is deployed.
    project.checkin("editor", "site");
    DeploymentServer server = (DeploymentServer) nucleus.resolveName("/atg/epub/DeploymentServer");
    server.getTargetByName("Production").deployProjects(new String[] {project.getId()}, true, null, "tester");
    List<Object> names = new ArrayList<Object>();
    // The deployment and the reload it triggers run asynchronously. The loop polls every 100 ms
    // for up to 30 seconds and rebuilds the name list on each pass, so stale names do not pile up.
    long deadline = System.currentTimeMillis() + 30000;
    while (!names.contains("Outlet") && System.currentTimeMillis() < deadline) {
      Thread.sleep(100);
      names.clear();
      for (RepositoryItem loaded : manager.getSites())
        names.add(loaded.getPropertyValue("name"));
    }
    // Exactly one name is expected, so the live site repository must hold only the new site.
    assertEquals("the site manager's sites were not reloaded from the live repository", Collections.singletonList("Outlet"), names);
  }
}
