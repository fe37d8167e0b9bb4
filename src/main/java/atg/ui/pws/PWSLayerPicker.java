package atg.ui.pws;

import atg.ui.common.LayerInfo;
import atg.ui.common.LayerPicker;
import atg.ui.hub.Hub;
import atg.ui.pws.model.PWSClient;
import atg.ui.pws.task.CurrentProcessTask;

/**
 * LayerPicker implementation for PWS projects.
 */
public class PWSLayerPicker implements LayerPicker {
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/PWSLayerPicker.java#3 $$Change: 1174377 $";

  /**
   * Instantiates and shows a ProjectPicker and returns the selected project.
   * @return  LayerInfo instance with project name and display name, or null
   * if no project was picked.
   */
  public LayerInfo getLayer() {
    // Returns null if the picker yields no layer name. In that case the client and the task are
    // left untouched.
    ProjectPicker picker = new ProjectPicker();
    String name = picker.getLayer();

    if(name == null)
      return null;

    // The current project is set on the client before the process task is checked, so a refresh
    // sees the new project.
    PWSClient client = (PWSClient) picker.getProjectModel().getTool(PWSTools.PWS_CLIENT);
    client.setCurrentProject(picker.getLayerProject());
    client.setCurrentProjectDisplayName(picker.getLayerDisplayName());

    CurrentProcessTask task = (CurrentProcessTask)
               Hub.getHub().
                getTaskManager().
                getTask(PWSTools.PROCESS_TASK_KEY);

    //Refresh current process, if it is the current task
    if(Hub.getHub().getCurrentTask() == task){
      // The task is visible now, so it is refreshed at once and the asset list is marked clean. A
      // started task that is not current is only marked dirty. A task that was never started is
      // left alone.
      task.refresh();
      client.setCurrentProjectAssetListDirty(false);
    } else if(task.isStarted()) {
      client.setCurrentProjectAssetListDirty(true);
    }
    return new LayerInfo(name, picker.getLayerDisplayName());
  }
}
