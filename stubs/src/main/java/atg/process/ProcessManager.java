// Stand-in for the host platform's ProcessManager: the engine component that runs processes. Here
// it names the processes of the workflow engine it is given (setting workflowManager).
package atg.process;

import atg.nucleus.GenericService;

public class ProcessManager extends GenericService {
  /** Process type of workflows, for getAllProcessNames. */
  public static final int WORKFLOW_PROCESS_TYPE = 2;

  private atg.workflow.WorkflowManager mWorkflowManager;

  /** Setting: the workflow engine whose definitions are this manager's workflows. */
  public atg.workflow.WorkflowManager getWorkflowManager() { return mWorkflowManager; }
  public void setWorkflowManager(atg.workflow.WorkflowManager pManager) { mWorkflowManager = pManager; }

  /** The distinct process names of the definitions of a type (2: workflows of the workflow engine). */
  public String[] getAllProcessNames(int pType) {
    java.util.Set names = new java.util.LinkedHashSet();
    Object self = this;
    atg.workflow.WorkflowManager engine = (self instanceof atg.workflow.WorkflowManager)
      ? (atg.workflow.WorkflowManager)self : mWorkflowManager;
    if (pType == WORKFLOW_PROCESS_TYPE && engine != null)
      for (java.util.Iterator i = engine.getWorkflowDescriptors().iterator(); i.hasNext(); )
        names.add(((atg.workflow.WorkflowDescriptor)i.next()).getProcessName());
    return (String[])names.toArray(new String[names.size()]);
  }
}
