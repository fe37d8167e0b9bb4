package atg.ui.pws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.ui.common.DevApp;
import atg.ui.common.menu.XuillDevActionSet;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;
import atg.ui.hub.Hub;
import atg.ui.hub.task.TaskManager;
import atg.ui.pws.task.CurrentProcessTask;
import atg.ui.workflow.task.WorkflowTask;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import javax.swing.Action;

import org.junit.Test;

/** The PWS module joins the client: its tools, tasks and menu (no display needed). */
public class PWSToolsTest {
  @Test
  public void moduleRegistersToolsTasksAndMenu() throws Exception {
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    // No server listens on port 1: the deferred clients can't be realized.
    ProjectModel model = new ProjectModel(new RmiDevClient("localhost", 1));
    DevApp app = new DevApp(model);
    app.loadModule("atg.ui.pws.PWSTools");

    assertTrue(model.getTool(Hub.HUB_LAYER_PICKER) instanceof PWSLayerPicker);
    assertNull(model.getTool(PWSTools.PWS_CLIENT));

    Hub hub = app.createHub();
    TaskManager tasks = hub.getTaskManager();
    assertTrue(tasks.getTask(PWSTools.PROCESS_TASK_KEY) instanceof CurrentProcessTask);
    assertTrue(tasks.getTask(PWSTools.EPUB_WORKFLOW_TASK_KEY) instanceof WorkflowTask);
    assertEquals(2, Collections.list(tasks.getTasks()).size());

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
}
