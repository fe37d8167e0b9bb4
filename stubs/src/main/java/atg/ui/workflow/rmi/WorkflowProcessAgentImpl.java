// Stand-in for the host platform's workflow process agent: an RMI agent over the workflow stand-in
// (setting workflowManager). The process of a layer is the workflow subject (an item of its subject
// access) whose property at subjectLayerProperty (a dotted path) names that layer; its tasks are the
// active tasks the workflow manager keeps for the subject.
package atg.ui.workflow.rmi;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericRMIService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowSubjectAccess;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public class WorkflowProcessAgentImpl extends GenericRMIService implements WorkflowAgent {
  private WorkflowManager mWorkflowManager;
  private String mSubjectLayerProperty;

  public WorkflowProcessAgentImpl() throws RemoteException {}

  public WorkflowManager getWorkflowManager() { return mWorkflowManager; }
  public void setWorkflowManager(WorkflowManager pManager) { mWorkflowManager = pManager; }
  public String getSubjectLayerProperty() { return mSubjectLayerProperty; }
  public void setSubjectLayerProperty(String pPath) { mSubjectLayerProperty = pPath; }

  public ProcessTasks getProcessTasks(String pLayer) throws RemoteException {
    if (pLayer == null)
      return null;
    try {
      WorkflowSubjectAccess access = mWorkflowManager.getSubjectAccess();
      RepositoryView view = access.getRepository().getView(access.getSubjectItemType());
      RepositoryItem[] subjects = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      for (int i = 0; subjects != null && i < subjects.length; i++) {
        if (!pLayer.equals(layerOf(subjects[i])))
          continue;
        ProcessTasks process = new ProcessTasks(subjects[i].getRepositoryId(), subjects[i].getItemDisplayName());
        for (Iterator t = mWorkflowManager.getActiveTasks(subjects[i].getRepositoryId(), null).iterator(); t.hasNext(); ) {
          TaskInfo task = (TaskInfo)t.next();
          List outcomes = task.getTaskDescriptor().getOutcomes();
          String[] row = new String[outcomes.size() + 1];
          row[0] = task.getTaskDescriptor().getDisplayName();
          for (int o = 0; o < outcomes.size(); o++)
            row[o + 1] = ((OutcomeDescriptor)outcomes.get(o)).getDisplayName();
          process.mTasks.add(row);
        }
        return process;
      }
      return null;
    } catch (RepositoryException e) {
      throw new RemoteException("Can't read the workflow subjects", e);
    } catch (WorkflowException e) {
      throw new RemoteException("Can't read the tasks", e);
    }
  }

  private Object layerOf(RepositoryItem pSubject) {
    try {
      return DynamicBeans.getSubPropertyValue(pSubject, mSubjectLayerProperty);
    } catch (PropertyNotFoundException e) {
      return null;
    }
  }
}
