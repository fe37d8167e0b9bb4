// Stand-in for the host platform's Hub: the client's main window. A list of the registered tasks on
// the left, the chosen task's panel in the middle, the menus of the module extensions and of the
// task on top, and the current layer (project) with a button that asks the HUB_LAYER_PICKER tool; the
// layer picked becomes the session's layer through the project model's version client.
package atg.ui.hub;

import atg.ui.common.DevApp;
import atg.ui.common.LayerInfo;
import atg.ui.common.LayerPicker;
import atg.ui.common.menu.XuillDevActionSet;
import atg.ui.common.model.VersionClient;
import atg.ui.hub.task.Task;
import atg.ui.hub.task.TaskManager;
import atg.xcl.XclContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Hub {
  /** Layer name and display name of the "no project" choice. */
  public static final String NO_LAYER_SELECTED = "(no project)";
  /** Project model key of the layer picker tool. */
  public static final String HUB_LAYER_PICKER = "HUB_LAYER_PICKER";

  private static Hub sHub;

  private final TaskManager mTaskManager;
  private Task mCurrentTask;
  private LayerInfo mLayer;
  private JFrame mFrame;
  private JPanel mTaskPanel;
  private JLabel mLayerLabel;
  private JList mTaskList;

  public Hub(TaskManager pTaskManager) {
    mTaskManager = pTaskManager;
    sHub = this;
  }

  public static Hub getHub() { return sHub; }

  public TaskManager getTaskManager() { return mTaskManager; }
  public Task getCurrentTask() { return mCurrentTask; }
  public LayerInfo getLayer() { return mLayer; }
  public JFrame getFrame() { return mFrame; }

  /** Shows a task: starts it and puts its panel and menus in the window. */
  public void setCurrentTask(Task pTask) {
    mCurrentTask = pTask;
    if (pTask == null)
      return;
    pTask.startTask();
    if (mFrame != null) {
      mTaskPanel.removeAll();
      mTaskPanel.add(pTask.getComponent(), BorderLayout.CENTER);
      buildMenuBar();
      mTaskPanel.revalidate();
      mTaskPanel.repaint();
      if (mTaskList.getSelectedValue() != pTask)
        mTaskList.setSelectedValue(pTask, true);
    }
  }

  /** Asks the layer picker for a layer and shows the one picked. */
  public LayerInfo pickLayer() {
    Object picker = mTaskManager.getProjectModel().getTool(HUB_LAYER_PICKER);
    if (!(picker instanceof LayerPicker))
      return null;
    LayerInfo layer = ((LayerPicker)picker).getLayer();
    if (layer != null) {
      mLayer = layer;
      VersionClient versions = mTaskManager.getProjectModel().getVersionClient();
      if (versions != null)
        versions.setSessionLayer(layer.getName());
      if (mLayerLabel != null)
        mLayerLabel.setText("Project: " + layer.getDisplayName());
    }
    return layer;
  }

  /** Builds and shows the window. */
  public JFrame open(String pTitle) {
    mFrame = new JFrame(pTitle);
    mFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    final DefaultListModel tasks = new DefaultListModel();
    for (Iterator i = Collections.list(mTaskManager.getTasks()).iterator(); i.hasNext(); )
      tasks.addElement(i.next());
    mTaskList = new JList(tasks);
    mTaskList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mTaskList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && mTaskList.getSelectedValue() != null
            && mTaskList.getSelectedValue() != mCurrentTask)
          setCurrentTask((Task)mTaskList.getSelectedValue());
      }
    });

    JPanel layerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    mLayerLabel = new JLabel("Project: " + (mLayer == null ? NO_LAYER_SELECTED : mLayer.getDisplayName()));
    JButton pick = new JButton("Pick project...");
    pick.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { pickLayer(); }
    });
    layerPanel.add(mLayerLabel);
    layerPanel.add(pick);

    mTaskPanel = new JPanel(new BorderLayout());
    mFrame.getContentPane().add(layerPanel, BorderLayout.NORTH);
    mFrame.getContentPane().add(new JScrollPane(mTaskList), BorderLayout.WEST);
    mFrame.getContentPane().add(mTaskPanel, BorderLayout.CENTER);
    buildMenuBar();
    mFrame.setSize(900, 600);
    mFrame.setLocationRelativeTo(null);
    mFrame.setVisible(true);
    return mFrame;
  }

  private void buildMenuBar() {
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    JMenuItem prefs = new JMenuItem("Preferences...");
    prefs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { DevApp.getGlobalApp().showPreferences(); }
    });
    file.add(prefs);
    bar.add(file);
    for (Iterator i = mTaskManager.getMenuExtensions().iterator(); i.hasNext(); )
      addMenus(bar, ((XuillDevActionSet)i.next()).getContext());
    if (mCurrentTask != null && mCurrentTask.getMenuDefinition() != null)
      addMenus(bar, mCurrentTask.getMenuDefinition());
    mFrame.setJMenuBar(bar);
    mFrame.getRootPane().revalidate();
  }

  private static void addMenus(JMenuBar pBar, XclContext pContext) {
    for (Iterator i = pContext.getMenus().entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry)i.next();
      JMenu menu = new JMenu((String)entry.getKey());
      for (Iterator j = ((List)entry.getValue()).iterator(); j.hasNext(); )
        menu.add((Action)pContext.getElement((String)j.next()));
      pBar.add(menu);
    }
  }
}
