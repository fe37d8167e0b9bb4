// Stand-in for the host platform's desktop application. It keeps the client-wide state (project
// model, resource bundles, placeholder icons, developer preferences), loads the modules
// (ModuleTools classes) and opens the hub window. main() is the client's start: it connects to the
// server's RMI registry (system properties devapp.host / devapp.port, default localhost:8860) and
// loads the modules named by devapp.modules (default atg.ui.pws.PWSTools). Besides the modules' tasks
// the hub has the framework's item-editing task, and the project model the framework's repository
// and version clients.
package atg.ui.common;

import atg.ui.common.model.ContributePreferencePages;
import atg.ui.common.model.DeferredClient;
import atg.ui.common.model.DevClient;
import atg.ui.common.model.ModuleTools;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RmiDevClient;
import atg.ui.common.model.VersionAgent;
import atg.ui.common.model.VersionClientImpl;
import atg.ui.hub.Hub;
import atg.ui.hub.task.TaskManager;
import atg.ui.repository.model.RepositoryAgent;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.task.ItemEditingTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class DevApp {
  public static final String DEFAULT_MODULES = "atg.ui.pws.PWSTools";
  /** Component path of the server's repository agent. */
  public static final String REPOSITORY_AGENT = "/atg/devtools/RepositoryAgent";
  /** Component path of the server's version agent. */
  public static final String VERSION_AGENT = "/atg/devtools/VersionAgent";

  private static DevApp sGlobalApp;
  private static final Map sResourceBundles = new HashMap();
  private static final Map sIcons = new HashMap();
  private static DeveloperPreferences sDeveloperPreferences;

  private final ProjectModel mProjectModel;
  private final List mModules = new ArrayList();
  private Hub mHub;

  public DevApp(ProjectModel pModel) {
    mProjectModel = pModel;
    sGlobalApp = this;
    // The framework's own repository client, over the server's repository agent.
    pModel.addTool(RepositoryClient.REPOSITORY_CLIENT, new DeferredClient(pModel.getClient(), REPOSITORY_AGENT) {
      protected Object realize(Remote pAgent) {
        return new RepositoryClient((RepositoryAgent)pAgent);
      }
    });
    // The version client, which sets the session's layer when the hub's layer changes.
    pModel.addTool(ProjectModel.VERSION_CLIENT, new DeferredClient(pModel.getClient(), VERSION_AGENT) {
      protected Object realize(Remote pAgent) {
        return new VersionClientImpl((VersionAgent)pAgent);
      }
    });
  }

  public static DevApp getGlobalApp() { return sGlobalApp; }
  public ProjectModel getProjectModel() { return mProjectModel; }
  public Hub getHub() { return mHub; }
  public List getModules() { return mModules; }

  /** The hub's window, or null while it isn't open. */
  public static Frame getMainFrame() {
    return (sGlobalApp == null || sGlobalApp.mHub == null) ? null : sGlobalApp.mHub.getFrame();
  }

  public static synchronized DeveloperPreferences getDeveloperPreferences() {
    if (sDeveloperPreferences == null)
      sDeveloperPreferences = new DeveloperPreferences();
    return sDeveloperPreferences;
  }

  /** Registers a module's bundle (help texts and the like) under its name. */
  public static synchronized void addResourceBundle(String pName, DevResourceBundle pBundle, Class pOwner) {
    sResourceBundles.put(pName, pBundle);
  }

  public static synchronized DevResourceBundle getResourceBundle(String pName) {
    return (DevResourceBundle)sResourceBundles.get(pName);
  }

  /** The icon of a key: a blank 16x16 placeholder, one per key. */
  public static synchronized Icon getResourceIcon(String pKey) {
    Icon icon = (Icon)sIcons.get(pKey);
    if (icon == null) {
      icon = new Icon() {
        public int getIconWidth() { return 16; }
        public int getIconHeight() { return 16; }
        public void paintIcon(Component c, Graphics g, int x, int y) { }
      };
      sIcons.put(pKey, icon);
    }
    return icon;
  }

  /** Makes a module and lets it register its tools with the project model. */
  public ModuleTools loadModule(String pClassName) throws Exception {
    ModuleTools module = (ModuleTools)Class.forName(pClassName).getDeclaredConstructor().newInstance();
    module.initializeProjectModel(mProjectModel);
    mModules.add(module);
    return module;
  }

  /** Makes the hub and lets every module register its tasks and menus with it. */
  public Hub createHub() {
    TaskManager taskManager = new TaskManager(mProjectModel);
    for (Iterator i = mModules.iterator(); i.hasNext(); )
      ((ModuleTools)i.next()).initializeTaskManager(taskManager);
    taskManager.registerTask(new ItemEditingTask());
    mHub = new Hub(taskManager);
    return mHub;
  }

  /** The preference pages of all modules. */
  public List getPreferencePages() {
    List pages = new ArrayList();
    for (Iterator i = mModules.iterator(); i.hasNext(); ) {
      Object module = i.next();
      if (module instanceof ContributePreferencePages)
        pages.addAll(((ContributePreferencePages)module).getPreferencePages());
    }
    return pages;
  }

  /** The Preferences dialog: one tab per page; OK saves every page. */
  public void showPreferences() {
    final JDialog dialog = new JDialog(getMainFrame(), "Preferences", true);
    final List pages = getPreferencePages();
    JTabbedPane tabs = new JTabbedPane();
    for (Iterator i = pages.iterator(); i.hasNext(); ) {
      DefaultPreferencesPage page = (DefaultPreferencesPage)i.next();
      page.createPage();
      page.loadPreferences();
      tabs.addTab(page.getTitle(), page);
    }
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        for (Iterator i = pages.iterator(); i.hasNext(); )
          ((DefaultPreferencesPage)i.next()).savePreferences();
        getDeveloperPreferences().save();
        dialog.setVisible(false);
      }
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { dialog.setVisible(false); }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    dialog.getContentPane().add(tabs, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(getMainFrame());
    dialog.setVisible(true);
  }

  /** The client's start. */
  public static void main(String[] pArgs) throws Exception {
    String host = System.getProperty("devapp.host", "localhost");
    int port = Integer.getInteger("devapp.port", 8860).intValue();
    String modules = System.getProperty("devapp.modules", DEFAULT_MODULES);
    DevClient client = new RmiDevClient(host, port);
    final DevApp app = new DevApp(new ProjectModel(client));
    String[] names = modules.split(",");
    for (int i = 0; i < names.length; i++)
      app.loadModule(names[i].trim());
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        app.createHub().open("Publishing client - " + host + ":" + port);
      }
    });
  }
}
