// Stand-in for the host platform's AbstractTask: base of hub tasks, with its key and the project model
// of the task manager that registered it.
package atg.ui.hub.task;

import atg.ui.common.DevApp;
import atg.ui.common.model.ProjectModel;
import atg.xcl.XclContext;

public abstract class AbstractTask implements Task {
  private final String mKey;
  private ProjectModel mProjectModel;

  public AbstractTask(String pKey) {
    mKey = pKey;
  }

  public String getKey() { return mKey; }

  public void setProjectModel(ProjectModel pModel) { mProjectModel = pModel; }

  public ProjectModel getProjectModel() {
    if (mProjectModel == null && DevApp.getGlobalApp() != null)
      return DevApp.getGlobalApp().getProjectModel();
    return mProjectModel;
  }

  public void startTask() {
  }

  public XclContext getMenuDefinition() {
    return null;
  }

  public void destroy() {
  }

  public String toString() { return mKey; }
}
