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
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

/** The current process task lists the current project's assets and opens one (needs a display). */
public class CurrentProcessTaskTest {
  /** Another module's task that opens content items. */
  static class ContentTask extends AbstractTask implements HyperlinkedTask, VersionedTask {
    final List mOpened = new ArrayList();
    ContentTask() { super("Content"); }
    public JComponent getComponent() { return new JPanel(); }
    public Class getAssetClass() { return RepositoryItemNode.class; }
    public boolean isVersioned() { return true; }
    public Integer canOpenAsset(Object pAsset) {
      return "ContentRepository".equals(((RepositoryItemNode)pAsset).getRepositoryName()) ? Integer.valueOf(1) : null;
    }
    public boolean openAsset(Object pAsset) { return mOpened.add(pAsset); }
  }

  @Test
  public void showsAndOpensTheProjectsAssets() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    int port = ClientServerFixture.port();
    DevApp app = new DevApp(new ProjectModel(new RmiDevClient("localhost", port)));
    app.loadModule("atg.ui.pws.PWSTools");
    Hub hub = app.createHub();
    ContentTask content = new ContentTask();
    hub.getTaskManager().registerTask(content);
    SwingFixture.onEdt(() -> hub.open("test"));

    // A project with one checked-out article, made the current one.
    PWSClient client = (PWSClient)app.getProjectModel().getTool(PWSTools.PWS_CLIENT);
    client.createProject(client.getProjectTypes()[0], "Assets project");
    RepositoryItemNode project = ClientServerFixture.project(
      (PWSAgent)RmiServer.lookup("localhost", port, PWSAgent.PWS_AGENT), "Assets project");
    client.setCurrentProject(project);
    client.setCurrentProjectDisplayName(project.getName());
    RepositoryAgent repositories = (RepositoryAgent)RmiServer.lookup("localhost", port, "/atg/devtools/RepositoryAgent");
    RepositoryItemNode article = repositories.createRepositoryItemNode("ContentRepository", null, "article");
    assertTrue(repositories.checkOutItems(new ClientRepositoryItem[] { article }));
    assertTrue(client.isCurrentProjectAssetListDirty());

    CurrentProcessTask task = (CurrentProcessTask)hub.getTaskManager().getTask(PWSTools.PROCESS_TASK_KEY);
    SwingFixture.onEdt(() -> hub.setCurrentTask(task));
    DevTable table = SwingFixture.find(task.getComponent(), DevTable.class);
    assertEquals(1, table.getRowCount());
    AssetInfoObject asset = (AssetInfoObject)table.getValueAt(0, 0);
    assertEquals(article, asset.getRepositoryNode());
    assertEquals("article", table.getValueAt(0, 1));
    assertTrue(!client.isCurrentProjectAssetListDirty());

    Action open = (Action)task.getMenuDefinition().getElement("OpenItem");
    assertTrue(!open.isEnabled());
    SwingFixture.onEdt(() -> {
      table.setRowSelectionInterval(0, 0);
      open.actionPerformed(new ActionEvent(table, 0, null));
    });
    assertEquals(1, content.mOpened.size());
    assertEquals(article, content.mOpened.get(0));
  }
}
