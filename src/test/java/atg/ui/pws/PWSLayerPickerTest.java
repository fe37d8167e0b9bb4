/*
 * Drives the desktop client's project picker against the shared server. The class is skipped when
 * there is no display. Class setup creates two projects through the RMI agent and opens one hub,
 * which both tests share. Each test runs pickLayer on its own thread, waits for the ProjectPicker
 * window and sets the choice on the event thread. It then fires the OK action and joins the
 * picking thread. The results are checked in the hub's layer, the client, the server agent's
 * current project and the saved preferences.
 */
package atg.ui.pws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import atg.nucleus.Nucleus;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.server.rmi.RmiServer;
import atg.ui.common.DevApp;
import atg.ui.common.DevList;
import atg.ui.common.DevRadioButton;
import atg.ui.common.LayerInfo;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;
import atg.ui.hub.Hub;
import atg.ui.pws.model.ClientServerFixture;
import atg.ui.pws.model.PWSAgent;
import atg.ui.pws.model.PWSAgentImpl;
import atg.ui.pws.model.PWSClient;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Picking the project to work in, in the client's window over the running server (needs a display). */
public class PWSLayerPickerTest {
  private static Nucleus sNucleus;
  private static DevApp sApp;
  private static Hub sHub;
  private static RepositoryItemNode sBeta;

  @BeforeClass
  public static void setUpClass() throws Exception {
    // An assumption in @BeforeClass skips every test of the class on a headless JVM.
    assumeFalse(GraphicsEnvironment.isHeadless());
    // Points devapp.home at a new temporary directory before any DevApp is built.
    System.setProperty("devapp.home", Files.createTempDirectory("devapp").toString());
    sNucleus = ClientServerFixture.nucleus();
    PWSAgent agent = (PWSAgent)RmiServer.lookup("localhost", ClientServerFixture.port(), PWSAgent.PWS_AGENT);
    agent.createProject(agent.getProjectTypes()[0], "Alpha project");
    agent.createProject(agent.getProjectTypes()[0], "Beta project");
    // Kept as the expected list entry and id. project throws AssertionError when no project has
    // that name.
    sBeta = ClientServerFixture.project(agent, "Beta project");

    sApp = new DevApp(new ProjectModel(new RmiDevClient("localhost", ClientServerFixture.port())));
    sApp.loadModule("atg.ui.pws.PWSTools");
    sHub = sApp.createHub();
    // Opens the hub on the event thread and waits until that finishes.
    SwingFixture.onEdt(() -> sHub.open("test"));
  }

  /**
   * Reads the current project from the server-side agent, not the client. It unwraps the
   * repository item to its id, or returns null when the agent has no current project.
   */
  private static Object currentServerProjectId() {
    PWSAgentImpl impl = (PWSAgentImpl)sNucleus.resolveName(PWSAgent.PWS_AGENT);
    return impl.getCurrentProjectObject() == null ? null
      : ((RepositoryItemWrapper)impl.getCurrentProjectObject())._getRepositoryItem().getRepositoryId();
  }

  @Test
  public void pickedProjectBecomesTheCurrentOne() throws Exception {
    // pickLayer shows a modal dialog and blocks, so it runs off the test thread while the test
    // finds and drives the dialog.
    Thread pick = SwingFixture.start(() -> sHub.pickLayer());
    ProjectPicker picker = SwingFixture.waitForWindow(ProjectPicker.class);
    SwingFixture.onEdt(() -> {
      DevList list = SwingFixture.find(picker.getContentPane(), DevList.class);
      ListModel model = list.getModel();
      // Selects the entry equal to the Beta node. With no equal entry the selection stays as it
      // was.
      for (int i = 0; i < model.getSize(); i++)
        if (model.getElementAt(i).equals(sBeta))
          list.setSelectedIndex(i);
      // Runs the OK action directly with a synthetic event rather than clicking the button.
      picker.getOkAction().actionPerformed(new ActionEvent(picker, ActionEvent.ACTION_PERFORMED, null));
    });
    // Returns after 10 s even if picking hasn't finished. In that case the checks below fail
    // rather than hang.
    pick.join(10000);

    LayerInfo layer = sHub.getLayer();
    assertEquals("Beta project", layer.getDisplayName());
    PWSClient client = (PWSClient)sApp.getProjectModel().getTool(PWSTools.PWS_CLIENT);
    assertEquals("Beta project", client.getCurrentProjectDisplayName());
    assertEquals(sBeta.getRepositoryId(), currentServerProjectId());
    // The picked project is also stored as the default project id in the client preferences.
    assertEquals(sBeta.getRepositoryId(), PWSTools.getPWSPreferences().getDefaultProjectId());
  }

  @Test
  public void noProjectChoiceClearsTheCurrentProject() throws Exception {
    Thread pick = SwingFixture.start(() -> sHub.pickLayer());
    ProjectPicker picker = SwingFixture.waitForWindow(ProjectPicker.class);
    SwingFixture.onEdt(() -> {
      DevList list = SwingFixture.find(picker.getContentPane(), DevList.class);
      list.setSelectedIndex(0);
      // Clicks every radio button beside the first one found that isn't already selected, moving
      // the group off its current choice before OK.
      for (java.awt.Component c : ((java.awt.Container)SwingFixture.find(picker.getContentPane(), DevRadioButton.class)
                                   .getParent()).getComponents())
        if (c instanceof DevRadioButton && !((DevRadioButton)c).isSelected())
          ((DevRadioButton)c).doClick();
      picker.getOkAction().actionPerformed(new ActionEvent(picker, ActionEvent.ACTION_PERFORMED, null));
    });
    pick.join(10000);

    // With no project chosen, the hub's layer shows the NO_LAYER_SELECTED name and the server has
    // no current project.
    assertEquals(Hub.NO_LAYER_SELECTED, sHub.getLayer().getDisplayName());
    assertNull(currentServerProjectId());
  }
}
