/*
 * These tests run the hub's current process task in a real Swing hub that talks over RMI to the
 * fixture server, and skip when no display is present. A DevApp loaded with the PWS tools module
 * opens a hub. The test makes a project current through the app's PWSClient and adds items on the
 * server, then shows the task on the event thread. Finally it reads the task's DevTable and fires
 * its OpenItem action. showNewProject builds such a hub with items created in the project's layer,
 * and open selects a row by asset type, fires the action and returns the dialog it opens.
 */
package atg.ui.pws.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import atg.server.rmi.RmiServer;
import atg.ui.common.DevApp;
import atg.ui.common.DevTable;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;
import atg.ui.hub.Hub;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.HyperlinkedTask;
import atg.ui.hub.task.VersionedTask;
import atg.ui.pws.PWSTools;
import atg.ui.pws.SwingFixture;
import atg.ui.pws.model.AssetInfoObject;
import atg.ui.pws.model.ClientServerFixture;
import atg.ui.pws.model.PWSAgent;
import atg.ui.pws.model.PWSClient;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryAgent;
import atg.ui.repository.EPubMediaEditor;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.repository.model.RepositoryItemState;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.Test;

/** The current process task lists the current project's assets and opens them (needs a display). */
public class CurrentProcessTaskTest {
  /** Another module's task that opens content items. */
  static class ContentTask extends AbstractTask implements HyperlinkedTask, VersionedTask {
    /**
     * Records each asset passed to openAsset, so a test can tell that the process task handed the
     * opening to this task.
     */
    final List mOpened = new ArrayList();
    ContentTask() { super("Content"); }
    public JComponent getComponent() { return new JPanel(); }
    public Class getAssetClass() { return RepositoryItemNode.class; }
    public boolean isVersioned() { return true; }
    /**
     * Offers to open only nodes of ContentRepository and returns null for the rest; the cast
     * assumes every asset is a RepositoryItemNode, as getAssetClass declares.
     */
    public Integer canOpenAsset(Object pAsset) {
      return "ContentRepository".equals(((RepositoryItemNode)pAsset).getRepositoryName()) ? Integer.valueOf(1) : null;
    }
    /**
     * List.add returns true, so openAsset reports success.
     */
    public boolean openAsset(Object pAsset) { return mOpened.add(pAsset); }
  }

  @Test
  public void showsAndOpensTheProjectsAssets() throws Exception {
    // assumeFalse skips the test rather than failing it when there is no display.
    assumeFalse(GraphicsEnvironment.isHeadless());
    // Points devapp.home at a new empty temporary directory, so each run starts the app with a
    // fresh home.
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    int port = ClientServerFixture.port();
    DevApp app = new DevApp(new ProjectModel(new RmiDevClient("localhost", port)));
    // Loading the module by class name makes the PWS client tool and the process task available;
    // both are fetched below.
    app.loadModule("atg.ui.pws.PWSTools");
    Hub hub = app.createHub();
    ContentTask content = new ContentTask();
    // Registered before the hub opens, so the task manager knows it when the process task looks
    // for a task that can open an asset.
    hub.getTaskManager().registerTask(content);
    // Swing calls run on the event thread through the fixture.
    SwingFixture.onEdt(() -> hub.open("test"));

    // A project with one checked-out article, made the current one.
    PWSClient client = (PWSClient)app.getProjectModel().getTool(PWSTools.PWS_CLIENT);
    client.createProject(client.getProjectTypes()[0], "Assets project");
    // The project is found through the remote agent, while the app's own client makes it current.
    RepositoryItemNode project = ClientServerFixture.project(
      (PWSAgent)RmiServer.lookup("localhost", port, PWSAgent.PWS_AGENT), "Assets project");
    client.setCurrentProject(project);
    // The display name is set separately from the project node.
    client.setCurrentProjectDisplayName(project.getName());
    RepositoryAgent repositories = (RepositoryAgent)RmiServer.lookup("localhost", port, "/atg/devtools/RepositoryAgent");
    RepositoryItemNode article = repositories.createRepositoryItemNode("ContentRepository", null, "article");
    assertTrue(repositories.checkOutItems(new ClientRepositoryItem[] { article }));
    // The checkout marks the asset list dirty; showing the task must clear it, as checked after
    // the table is read.
    assertTrue(client.isCurrentProjectAssetListDirty());

    CurrentProcessTask task = (CurrentProcessTask)hub.getTaskManager().getTask(PWSTools.PROCESS_TASK_KEY);
    // Making the task current is what loads the project's assets into its table.
    SwingFixture.onEdt(() -> hub.setCurrentTask(task));
    DevTable table = SwingFixture.find(task.getComponent(), DevTable.class);
    assertEquals(1, table.getRowCount());
    AssetInfoObject asset = (AssetInfoObject)table.getValueAt(0, 0);
    assertEquals(article, asset.getRepositoryNode());
    // Column 0 holds the AssetInfoObject itself and column 1 its asset type name.
    assertEquals("article", table.getValueAt(0, 1));
    assertTrue(!client.isCurrentProjectAssetListDirty());

    Action open = (Action)task.getMenuDefinition().getElement("OpenItem");
    // With no row selected, OpenItem is disabled.
    assertTrue(!open.isEnabled());
    SwingFixture.onEdt(() -> {
      table.setRowSelectionInterval(0, 0);
      // Fired right after selecting row 0; the only task that accepts a ContentRepository node is
      // ContentTask, so it must receive the article.
      open.actionPerformed(new ActionEvent(table, 0, null));
    });
    assertEquals(1, content.mOpened.size());
    assertEquals(article, content.mOpened.get(0));
  }

  /**
   * A hub showing the current process task of a new project whose layer is the session's, after the
   * items are made in that layer (each: type, then property name and value pairs).
   */
  private CurrentProcessTask showNewProject(String pName, Object[][] pItems) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    int port = ClientServerFixture.port();
    DevApp app = new DevApp(new ProjectModel(new RmiDevClient("localhost", port)));
    app.loadModule("atg.ui.pws.PWSTools");
    Hub hub = app.createHub();
    SwingFixture.onEdt(() -> hub.open("test"));
    PWSClient client = (PWSClient)app.getProjectModel().getTool(PWSTools.PWS_CLIENT);
    client.createProject(client.getProjectTypes()[0], pName);
    RepositoryItemNode project = ClientServerFixture.project(
      (PWSAgent)RmiServer.lookup("localhost", port, PWSAgent.PWS_AGENT), pName);
    client.setCurrentProject(project);
    // Setting the layer through the app's version client makes the items created next land in the
    // project's layer, so they are listed as its assets.
    app.getProjectModel().getVersionClient().setSessionLayer(client.getLayerFromProject(project));
    RepositoryAgent repositories = (RepositoryAgent)RmiServer.lookup("localhost", port, "/atg/devtools/RepositoryAgent");
    for (Object[] item : pItems) {
      // Each item array is laid out as type first, then name and value pairs; for example
      // {"article", "name", "Spring sale"} makes an article whose name is "Spring sale".
      RepositoryItemState state = repositories.createRepositoryItem("ContentRepository", null, (String)item[0]);
      // The loop steps by 2 over the pairs; an array with an odd number of entries after the type
      // would read past its end.
      for (int i = 1; i < item.length; i += 2)
        state.setPropertyValue((String)item[i], item[i + 1]);
      // The values are set on the local state and only reach the server with this update.
      repositories.updateRepositoryItem(state);
    }
    CurrentProcessTask task = (CurrentProcessTask)hub.getTaskManager().getTask(PWSTools.PROCESS_TASK_KEY);
    // The task is shown only after the items exist, so its first listing includes them.
    SwingFixture.onEdt(() -> hub.setCurrentTask(task));
    return task;
  }

  /** Opens the asset of that type with Asset > Open Item; the window it opens. */
  private JDialog open(CurrentProcessTask pTask, String pType) throws Exception {
    DevTable table = SwingFixture.find(pTask.getComponent(), DevTable.class);
    Action open = (Action)pTask.getMenuDefinition().getElement("OpenItem");
    SwingFixture.onEdt(() -> {
      // Selects the row whose type column equals pType. If several rows match, the last one stays
      // selected; if none match, the selection is left as it was.
      for (int row = 0; row < table.getRowCount(); row++)
        if (pType.equals(table.getValueAt(row, 1)))
          table.setRowSelectionInterval(row, row);
      open.actionPerformed(new ActionEvent(table, 0, null));
    });
    // Waits for the dialog that the action opens, since it may appear after the event-thread call
    // returns.
    return SwingFixture.waitForWindow(JDialog.class);
  }

  @Test
  public void opensAnArticleInThePropertyEditor() throws Exception {
    CurrentProcessTask task = showNewProject("Article project", new Object[][] { { "article", "name", "Spring sale" } });
    try {
      JDialog window = open(task, "article");
      // The article opens in a property table: column 0 holds property names and column 1 their
      // values.
      JTable values = SwingFixture.find(window.getContentPane(), JTable.class);
      List names = new ArrayList();
      for (int row = 0; row < values.getRowCount(); row++)
        names.add(values.getValueAt(row, 0));
      // The row is found by name because the row order is not fixed; a missing "name" row gives
      // index -1 and getValueAt fails.
      assertEquals("Spring sale", values.getValueAt(names.indexOf("name"), 1));
      SwingFixture.onEdt(window::dispose);
    } finally {
      // Only the session layer is reset here; the client's current project is left as set.
      task.getProjectModel().getVersionClient().setSessionLayer(null);
    }
  }

  @Test
  public void opensMediaInTheMediaEditor() throws Exception {
    // Two media subtypes in one project, so each should open on a different card of the media
    // editor.
    CurrentProcessTask task = showNewProject("Media project", new Object[][] {
      { "epub-media-internal-text", "name", "readme.txt", "data", "Hello" },
      { "epub-media-external", "name", "site", "url", "http://localhost/" } });
    try {
      JDialog window = open(task, "epub-media-internal-text");
      // The visible card name shows that the internal text item got the text panel.
      assertEquals("internalTextPanel", SwingFixture.find(window.getContentPane(), EPubMediaEditor.class).getVisibleCardName());
      SwingFixture.onEdt(window::dispose);
      window = open(task, "epub-media-external");
      assertEquals("externalPanel", SwingFixture.find(window.getContentPane(), EPubMediaEditor.class).getVisibleCardName());
      SwingFixture.onEdt(window::dispose);
    } finally {
      task.getProjectModel().getVersionClient().setSessionLayer(null);
    }
  }
}
