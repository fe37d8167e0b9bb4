/*
 * Checks how the PWS module plugs into the desktop client. Against a port where no server listens,
 * it checks the registered layer picker, the missing client tool, the hub's three tasks and the
 * one navigation menu with its NewProject action. Against the shared server, it creates a project
 * through the client and uses a fixed layer picker to select it without a dialog. The workflow
 * task's label and table then have to show that project's process.
 */
package atg.ui.pws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.server.rmi.RmiServer;
import atg.ui.common.DevApp;
import atg.ui.common.LayerInfo;
import atg.ui.common.LayerPicker;
import atg.ui.common.menu.XuillDevActionSet;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;
import atg.ui.hub.Hub;
import atg.ui.hub.task.TaskManager;
import atg.ui.pws.model.ClientServerFixture;
import atg.ui.pws.model.PWSAgent;
import atg.ui.pws.model.PWSClient;
import atg.ui.pws.task.CurrentProcessTask;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.workflow.task.WorkflowTask;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/** The PWS module joins the client: its tools, tasks and menu; its workflow task (no display needed). */
public class PWSToolsTest {
  @Test
  public void moduleRegistersToolsTasksAndMenu() throws Exception {
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    // No server listens on port 1: the deferred clients can't be realized.
    ProjectModel model = new ProjectModel(new RmiDevClient("localhost", 1));
    DevApp app = new DevApp(model);
    app.loadModule("atg.ui.pws.PWSTools");

    // Loading the module installs a PWSLayerPicker as the hub's layer picker.
    assertTrue(model.getTool(Hub.HUB_LAYER_PICKER) instanceof PWSLayerPicker);
    assertNull(model.getTool(PWSTools.PWS_CLIENT));

    Hub hub = app.createHub();
    TaskManager tasks = hub.getTaskManager();
    assertTrue(tasks.getTask(PWSTools.PROCESS_TASK_KEY) instanceof CurrentProcessTask);
    assertTrue(tasks.getTask(PWSTools.EPUB_WORKFLOW_TASK_KEY) instanceof WorkflowTask);
    // Three tasks in all: the two fetched above and one more.
    assertEquals(3, Collections.list(tasks.getTasks()).size());

    // The module adds exactly one menu extension, the navigation menu, whose context holds the
    // NewProject action with the label "New Project...".
    List menus = tasks.getMenuExtensions();
    assertEquals(1, menus.size());
    XuillDevActionSet nav = (XuillDevActionSet)menus.get(0);
    assertEquals(PWSTools.NAV_MENU_NAME, nav.getName());
    Action newProject = (Action)nav.getContext().getElement("NewProject");
    assertNotNull(newProject);
    assertEquals("New Project...", newProject.getValue(Action.NAME));

    // The current process task's menu holds its OpenItem action.
    assertNotNull(((CurrentProcessTask)tasks.getTask(PWSTools.PROCESS_TASK_KEY))
                  .getMenuDefinition().getElement("OpenItem"));
  }

  @Test
  public void workflowTaskListsTheProjectsProcess() throws Exception {
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    // This client points at the shared server's registry, so the PWS client tool exists and can
    // create projects.
    ProjectModel model = new ProjectModel(new RmiDevClient("localhost", ClientServerFixture.port()));
    DevApp app = new DevApp(model);
    app.loadModule("atg.ui.pws.PWSTools");
    Hub hub = app.createHub();
    PWSClient client = (PWSClient)model.getTool(PWSTools.PWS_CLIENT);
    client.createProject(client.getProjectTypes()[0], "Workflow project");
    RepositoryItemNode project = ClientServerFixture.project(
      (PWSAgent)RmiServer.lookup("localhost", ClientServerFixture.port(), PWSAgent.PWS_AGENT), "Workflow project");
    // The layer name comes from the client for the node the agent lists, not from the project's
    // display name.
    String layer = client.getLayerFromProject(project);
    // Replaces the module's picker with a lambda that always returns this layer, so pickLayer
    // below selects it without showing a dialog.
    model.addTool(Hub.HUB_LAYER_PICKER, (LayerPicker)() -> new LayerInfo(layer, "Workflow project"));
    hub.pickLayer();

    WorkflowTask task = (WorkflowTask)hub.getTaskManager().getTask(PWSTools.EPUB_WORKFLOW_TASK_KEY);
    hub.setCurrentTask(task);
    // The label reads the task key, a colon and a space, then the project's display name.
    assertEquals(PWSTools.EPUB_WORKFLOW_TASK_KEY + ": Workflow project", SwingFixture.find(task.getComponent(), JLabel.class).getText());
    JTable table = SwingFixture.find(task.getComponent(), JTable.class);
    // One row: the first column holds "Author" and the second holds the available actions joined
    // by ", ".
    assertEquals(1, table.getRowCount());
    assertEquals("Author", table.getValueAt(0, 0));
    assertEquals("Check in and deploy, Abandon", table.getValueAt(0, 1));
  }
}
