// Stand-in for the host platform's ModuleTools: a module of the desktop client registers its clients
// with the project model and its tasks with the task manager.
package atg.ui.common.model;

import atg.ui.hub.task.TaskManager;

import java.rmi.RemoteException;

public interface ModuleTools {
  void initializeProjectModel(ProjectModel pModel) throws RemoteException, DevSecurityException;
  void initializeTaskManager(TaskManager pTaskManager);
}
