// Stand-in for the host platform's WorkflowClientImpl: the client-side wrapper of a workflow agent;
// a failed remote call is reported and gives null.
package atg.ui.workflow.rmi;

import atg.ui.common.model.BasicClientImpl;
import atg.ui.common.model.ProjectModel;

import java.rmi.RemoteException;

public class WorkflowClientImpl extends BasicClientImpl {
  private final WorkflowAgent mAgent;
  private final ProjectModel mModel;

  public WorkflowClientImpl(WorkflowAgent pAgent, ProjectModel pModel) {
    mAgent = pAgent;
    mModel = pModel;
  }

  public WorkflowAgent getAgent() { return mAgent; }
  public ProjectModel getProjectModel() { return mModel; }

  /** The process of the layer and its active tasks, or null. */
  public WorkflowAgent.ProcessTasks getProcessTasks(String pLayer) {
    try {
      return mAgent.getProcessTasks(pLayer);
    } catch (RemoteException e) {
      handleRemoteException(e);
      return null;
    }
  }
}
