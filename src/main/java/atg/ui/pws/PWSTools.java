package atg.ui.pws;

import atg.ui.common.DevApp;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.menu.XuillDevActionSet;
import atg.ui.common.model.ContributePreferencePages;
import atg.ui.common.model.DeferredClient;
import atg.ui.common.model.DevClient;
import atg.ui.common.model.DevSecurityException;
import atg.ui.common.model.ModuleTools;
import atg.ui.common.model.ProjectModel;
import atg.ui.hub.task.TaskManager;
import atg.ui.pws.model.PWSAgent;
import atg.ui.pws.model.PWSClientImpl;
import atg.ui.pws.task.CurrentProcessTask;
import atg.ui.workflow.rmi.WorkflowAgent;
import atg.ui.workflow.rmi.WorkflowClientImpl;
import atg.ui.workflow.task.WorkflowTask;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the <code>ModuleTools</code> interface to provide access to PWS-specific clients.
 * Implements <code>ContributePreferencePages</code> to permit access to the PWS preferences.
 * 
 */
public class PWSTools
  implements ModuleTools, ContributePreferencePages {

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/PWSTools.java#3 $$Change: 1174377 $";

  // -------------------------------------
  // Public constants
  // -------------------------------------
  /** Name/key used to reference workflow client and agent. */
  public static final String EPUB_WORKFLOW_CLIENT = "EPubWorkflowClient";

  /** Name/key used to the EPublishingWorkflow task. */
  public static final String EPUB_WORKFLOW_TASK_KEY = "EPublishingWorkflow";

  /** Name of the EPublishing workflow process agent. */
  public static final String EPUB_WORKFLOW_PROCESS_AGENT = "/atg/devtools/EPubWorkflowProcessAgent";

  /** RMI Name of PWS Agent used by UI */
  public static final String PWS_AGENT = "/atg/devtools/PWSAgent";
  
  /** Name/key used to reference pws client and agent. */
  public static final String PWS_CLIENT = "pwsClient";

  /** PWS Navigation menu name. */
  public static final String NAV_MENU_NAME = "PWS NavMenu";

  /** PWS Navigation menu template name. */
  public static final String NAV_MENU_TEMPLATE = "atg.ui.pws.NavMenu";

  /** Key of PWS Current Process task. */
  public static final String PROCESS_TASK_KEY = "Current Process";

  // -------------------------------------
  // Implement atg.ui.common.model.ModuleTools
  // -------------------------------------
  
  private ProjectModel mProjectModel;
  
  /**
   * This routine is called automatically by the Developer Environment.  Here
   * any tools defined by this module can be loaded.
   */
  public void initializeProjectModel(final ProjectModel pModel) throws RemoteException, DevSecurityException {
    // Kept for registerLayer, which needs the version client.
    mProjectModel = pModel;
    DevClient client = pModel.getClient();

    // RMI clients are created lazily through DeferredClient.
    // The workflow client-side class.
    pModel.addTool(EPUB_WORKFLOW_CLIENT, new DeferredClient(client, EPUB_WORKFLOW_PROCESS_AGENT) {
        protected Object realize(Remote pAgent) {
          return new WorkflowClientImpl((WorkflowAgent)pAgent, pModel);
        }
      });
    // Stored under PWS_CLIENT. PWSLayerPicker and ProjectCreator fetch this tool by that key and
    // cast it to PWSClient.
    pModel.addTool(PWS_CLIENT, new DeferredClient(client, PWS_AGENT) {
      protected Object realize(Remote pAgent) {
        // Wrap the PWSAgent in its client-side class
        return new PWSClientImpl((PWSAgent)pAgent);
      }
    });
    // Registers a new PWSLayerPicker instance under the HUB_LAYER_PICKER key.
    pModel.addTool("HUB_LAYER_PICKER", new PWSLayerPicker());
  }


  /**
   * Register the tools with <code>taskManager</code>.  For some tools, this might
   * be a NO-OP.
   */
  public void initializeTaskManager(TaskManager pTaskManager) {
    // A null task manager is ignored, so nothing is registered.
    if (pTaskManager != null) {
      // Add to the Navigation menu.
      pTaskManager.registerMenuExtension(new XuillDevActionSet(NAV_MENU_NAME, NAV_MENU_TEMPLATE));
      // Register EPublishingWorkflowTask.
      pTaskManager.registerTask(new WorkflowTask(EPUB_WORKFLOW_TASK_KEY, EPUB_WORKFLOW_CLIENT));
      // Register CurrentProcessTask
      pTaskManager.registerTask(new CurrentProcessTask(PROCESS_TASK_KEY, PWS_CLIENT));
    }
  }

  // -------------------------------------
  // Implement atg.ui.common.model.ContributePreferencePages
  // -------------------------------------
  
  /**
   * Adds the preference pages to the Preferences dialog.
   * @return   a List containing all PreferencePages contributed by this extension
   */
  public List getPreferencePages() {
    List list = new ArrayList();
    // A new page is created on each call.
    list.add(new PWSPreferencesPage());

    return list;
  }

  /**
   * Registers a layer with the versioning session
   */
  void registerLayer() {
    try {
      ProjectPicker picker = new ProjectPicker();
      String layer = picker.getLayer();
      // If no layer is picked, the session layer is left unchanged.
      if (layer != null)
        mProjectModel.getVersionClient().setSessionLayer(layer);
    }
    catch (RuntimeException re) {
      // Runtime failures are printed and swallowed, so the caller gets no error.
      re.printStackTrace();
    }
  }

  /** Shared PWS preferences. */
  private static PWSPreferences sPWSPreferences;
  /**
   * Returns the single instance created in the static initializer below. It is never null once the
   * class has loaded.
   */
  public static PWSPreferences getPWSPreferences() { 
    return sPWSPreferences; 
  }


  //--------------------------------------------------------------------------
  // Static initialization 
  //--------------------------------------------------------------------------
  static {
    // Register dev help
    DevApp.addResourceBundle("atg.ui.pws.PWSHelpResources", DevResourceBundle.getBundle(
                               "atg.ui.pws.PWSHelpResources"), PWSTools.class);
    // Created after the help bundle is registered, and shared by all callers.
    sPWSPreferences = new PWSPreferences();
  }
}
