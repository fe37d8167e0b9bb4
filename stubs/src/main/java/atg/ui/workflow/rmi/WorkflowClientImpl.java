// Stand-in for the host platform's WorkflowClientImpl: the client-side wrapper of a workflow agent.
package atg.ui.workflow.rmi;

import atg.ui.common.model.BasicClientImpl;
import atg.ui.common.model.ProjectModel;

public class WorkflowClientImpl extends BasicClientImpl {
  private final WorkflowAgent mAgent;
  private final ProjectModel mModel;

  public WorkflowClientImpl(WorkflowAgent pAgent, ProjectModel pModel) {
    mAgent = pAgent;
    mModel = pModel;
  }

  public WorkflowAgent getAgent() { return mAgent; }
  public ProjectModel getProjectModel() { return mModel; }
}
