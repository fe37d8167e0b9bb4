// Stand-in for the host platform's TaskManager: the hub's tasks by key, in order of registration,
// and the menu extensions modules add.
package atg.ui.hub.task;

import atg.ui.common.menu.XuillDevActionSet;
import atg.ui.common.model.ProjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskManager {
  private final ProjectModel mProjectModel;
  private final Map mTasks = new LinkedHashMap();
  private final List mMenuExtensions = new ArrayList();

  public TaskManager(ProjectModel pModel) {
    mProjectModel = pModel;
  }

  public ProjectModel getProjectModel() { return mProjectModel; }

  public synchronized void registerTask(Task pTask) {
    if (pTask instanceof AbstractTask)
      ((AbstractTask)pTask).setProjectModel(mProjectModel);
    mTasks.put(pTask.getKey(), pTask);
  }

  public synchronized Task getTask(String pKey) {
    return (Task)mTasks.get(pKey);
  }

  public synchronized Enumeration getTasks() {
    return Collections.enumeration(new ArrayList(mTasks.values()));
  }

  public synchronized void registerMenuExtension(XuillDevActionSet pActionSet) {
    mMenuExtensions.add(pActionSet);
  }

  public synchronized List getMenuExtensions() {
    return new ArrayList(mMenuExtensions);
  }
}
