/*
 * These tests act as an RMI client of the server that ClientServerFixture starts, and call the
 * PWS, repository, version and registry agents by their Nucleus paths. They check the results on
 * the server through the same Nucleus. Each test creates a project through the PWS agent, finds it
 * by name and makes it current, then works on repository or registry items under it. The current
 * project and the session layer live on the shared server, so some tests clear them in a finally
 * block. Each test uses its own project name because projects are looked up by name.
 */
package atg.ui.pws.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.server.rmi.RmiServer;
import atg.service.registry.RegistryException;
import atg.ui.common.model.RegistryAgent;
import atg.ui.common.model.VersionAgent;
import atg.ui.repository.model.RepositoryAgent;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.repository.model.RepositoryItemState;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The server's start exports the desktop agents; the client reaches them over RMI. */
public class PWSAgentServerTest {
  /**
   * The server's own Nucleus. Resolving paths here reaches the objects behind the remote stubs, so
   * a test can read server state that the remote interfaces do not show.
   */
  private Nucleus mNucleus;
  private int mPort;

  @Before
  public void setUp() throws Exception {
    mNucleus = ClientServerFixture.nucleus();
    // The port of the fixture's RMI registry; lookup connects to it on localhost.
    mPort = ClientServerFixture.port();
  }

  /**
   * Returns the remote stub bound under the component path pName; callers cast it to the agent
   * interface they need.
   */
  private Object lookup(String pName) throws Exception {
    return RmiServer.lookup("localhost", mPort, pName);
  }

  @Test
  public void projectsThroughTheRemoteAgent() throws Exception {
    PWSAgent agent = (PWSAgent)lookup(PWSAgent.PWS_AGENT);
    String[] types = agent.getProjectTypes();
    // The array's text is the failure message, so a failing run shows which types came back;
    // types[0] is used below.
    assertTrue(Arrays.toString(types), types.length > 0);

    // Reading the count first lets the assertion that follows prove that createProject added
    // exactly one project.
    int before = agent.getProjectCount();
    // The agent creates the project's process; its workflow makes the project.
    RepositoryItemNode process = agent.createProject(types[0], "Agent test project");
    assertEquals("Agent test project", process.getName());
    assertEquals(before + 1, agent.getProjectCount());
    // createProject returns the process node, not the project, so the project is fetched by name
    // through the fixture.
    RepositoryItemNode created = ClientServerFixture.project(agent, "Agent test project");

    String layer = agent.getLayerFromProject(created);
    assertNotNull(layer);
    agent.setSessionLayer(layer);
    // A layer set through the remote agent must be the one the server's "desktop" session proxy
    // reports.
    assertEquals(layer, atg.security.proxy.UserSessionProxy.getLayer("desktop").getName());

    agent.setCurrentProject(created);
    // The same path resolved in Nucleus gives the server object; the cast exposes its
    // current-project state for the checks below.
    PWSAgentImpl impl = (PWSAgentImpl)mNucleus.resolveName(PWSAgent.PWS_AGENT);
    // The current project is held as a wrapper around a repository item, so the ids are compared
    // rather than the objects.
    assertEquals(created.getRepositoryId(), ((atg.repository.tojava.runtime.RepositoryItemWrapper)
      impl.getCurrentProjectObject())._getRepositoryItem().getRepositoryId());
    assertNotNull(impl.getCurrentWorkspaceId());
    // A new project has no assets: the list is null, not an empty array.
    assertNull(agent.listCurrentProjectAssets());

    // Checking an item out through the repository agent adds it to the current project.
    RepositoryAgent repositories = (RepositoryAgent)lookup("/atg/devtools/RepositoryAgent");
    // The flag is cleared first, so its later true value proves that the checkout set it.
    agent.setCurrentProjectAssetListDirty(false);
    RepositoryItemNode article = repositories.createRepositoryItemNode("ContentRepository", null, "article");
    assertTrue(repositories.checkOutItems(new atg.ui.repository.model.ClientRepositoryItem[] { article }));
    assertTrue(agent.isCurrentProjectAssetListDirty());
    AssetInfoObject[] assets = agent.listCurrentProjectAssets();
    assertEquals(1, assets.length);
    assertEquals(article, assets[0].getRepositoryNode());
    assertEquals("article", assets[0].getAssetType());
    assertNotNull(assets[0].getCurrentVersion());

    // Setting null clears the server's current project, so later tests do not start with this one.
    agent.setCurrentProject(null);
    assertNull(impl.getCurrentProjectObject());
  }

  @Test
  public void itemCreatedInTheSessionLayerIsAddedToTheProject() throws Exception {
    PWSAgent agent = (PWSAgent)lookup(PWSAgent.PWS_AGENT);
    agent.createProject(agent.getProjectTypes()[0], "Layer project");
    RepositoryItemNode project = ClientServerFixture.project(agent, "Layer project");
    agent.setCurrentProject(project);
    // The hub's picked layer becomes the session's through the version agent.
    VersionAgent versions = (VersionAgent)lookup("/atg/devtools/VersionAgent");
    versions.setSessionLayer(agent.getLayerFromProject(project));
    try {
      RepositoryAgent repositories = (RepositoryAgent)lookup("/atg/devtools/RepositoryAgent");
      RepositoryItemNode article = repositories.createRepositoryItemNode("ContentRepository", null, "article");
      // Nothing was checked out, so the one asset comes from creating the item alone.
      AssetInfoObject[] assets = agent.listCurrentProjectAssets();
      assertEquals(1, assets.length);
      assertEquals(article, assets[0].getRepositoryNode());
      // isAdded marks the asset as new in this project rather than an edited existing item.
      assertTrue(assets[0].isAdded());
      // The main branch doesn't hold it before check-in.
      assertNull(((atg.repository.Repository)mNucleus.resolveName("/atg/content/ContentRepository"))
                 .getItem(article.getRepositoryId(), "article"));
    } finally {
      // Restored even when an assertion fails, so the layer and current project do not leak into
      // other tests.
      versions.setSessionLayer(null);
      agent.setCurrentProject(null);
    }
  }

  @Test
  public void editsRefusedOnUneditableProject() throws Exception {
    PWSAgent agent = (PWSAgent)lookup(PWSAgent.PWS_AGENT);
    agent.createProject(agent.getProjectTypes()[0], "Locked project");
    RepositoryItemNode project = ClientServerFixture.project(agent, "Locked project");
    agent.setCurrentProject(project);
    PWSAgentImpl impl = (PWSAgentImpl)mNucleus.resolveName(PWSAgent.PWS_AGENT);
    // The server-side project object is made uneditable directly; every call after this must
    // refuse writes.
    impl.getCurrentProjectObject().setEditable(false);

    RepositoryAgent repositories = (RepositoryAgent)lookup("/atg/devtools/RepositoryAgent");
    // Reading an item still works on an uneditable project; only writes are refused.
    RepositoryItemState state = repositories.getRepositoryItem(project.getRepositoryName(),
      project.getRepositoryId(), project.getItemDescriptorName());
    assertNotNull(state);
    try {
      repositories.createRepositoryItem("ContentRepository", null, "article");
      fail("created an item in an uneditable project");
    } catch (RepositoryException e) {
      // Both agents report the same refusal text, so the exact message is checked.
      assertEquals("The current project can not be edited.", e.getMessage());
    }

    RegistryAgent registry = (RegistryAgent)lookup("/atg/devtools/RegistryAgent");
    try {
      registry.putItem("components", "/atg/Some", "x=1", null, null);
      fail("stored a component in an uneditable project");
    } catch (RegistryException e) {
      assertEquals("The current project can not be edited.", e.getMessage());
    }
    // The refused put must leave no component behind.
    assertTrue(!registry.itemExists("components", "/atg/Some"));
  }
}
