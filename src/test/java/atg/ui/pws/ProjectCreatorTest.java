/*
 * Creates a project through the NewProject action of the hub's navigation menu, with the shared
 * server running. The class is skipped when there is no display. The action runs on its own thread
 * because it shows the modal ProjectCreator. The test fills the dialog on the event thread and
 * then checks the dialog's result and the agent's project list.
 */
package atg.ui.pws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import atg.server.rmi.RmiServer;
import atg.ui.common.DevApp;
import atg.ui.common.menu.XuillDevActionSet;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;
import atg.ui.hub.Hub;
import atg.ui.pws.model.ClientServerFixture;
import atg.ui.pws.model.PWSAgent;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;

import org.junit.Test;

/** Creating a project from the navigation menu of the client's window (needs a display). */
public class ProjectCreatorTest {
  /**
   * Collects the names of all projects the agent returns for getProjects(0, -1). A null array
   * gives an empty list.
   */
  private static List names(PWSAgent pAgent) throws Exception {
    List names = new ArrayList();
    RepositoryItemNode[] projects = pAgent.getProjects(0, -1);
    for (int i = 0; projects != null && i < projects.length; i++)
      names.add(projects[i].getName());
    return names;
  }

  @Test
  public void newProjectFromTheNavigationMenu() throws Exception {
    // Without a display the test is skipped, not failed.
    assumeFalse(GraphicsEnvironment.isHeadless());
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    PWSAgent agent = (PWSAgent)RmiServer.lookup("localhost", ClientServerFixture.port(), PWSAgent.PWS_AGENT);
    DevApp app = new DevApp(new ProjectModel(new RmiDevClient("localhost", ClientServerFixture.port())));
    app.loadModule("atg.ui.pws.PWSTools");
    Hub hub = app.createHub();
    SwingFixture.onEdt(() -> hub.open("test"));
    XuillDevActionSet nav = (XuillDevActionSet)hub.getTaskManager().getMenuExtensions().get(0);
    Action newProject = (Action)nav.getContext().getElement("NewProject");

    // The action blocks while the modal creator is open, so it runs off the test thread, which
    // then finds the dialog.
    Thread open = SwingFixture.start(() -> newProject.actionPerformed(new ActionEvent(hub.getFrame(), 0, null)));
    ProjectCreator creator = SwingFixture.waitForWindow(ProjectCreator.class);
    // The type combo box offers one entry per project type the agent reports.
    assertEquals(agent.getProjectTypes().length, creator.mTypeComboBox.getItemCount());

    // Without a name the dialog stays open.
    SwingFixture.onEdt(() -> creator.getOkAction().actionPerformed(new ActionEvent(creator, 0, null)));
    assertTrue(creator.isShowing());

    SwingFixture.onEdt(() -> {
      // Sets the name and fires OK in one event-thread run, so the dialog validates the filled-in
      // name.
      creator.mProjectName.setText("Gamma project");
      creator.getOkAction().actionPerformed(new ActionEvent(creator, 0, null));
    });
    // Waits up to 10 s for the dialog to close and the action to return before the result is read.
    open.join(10000);
    assertTrue(creator.isOk());
    assertEquals("Gamma project", creator.getProject().getName());
    // The new project must also appear in the server's list, not only in the dialog's result.
    assertTrue(names(agent).contains("Gamma project"));
  }
}
