// Stand-in for the host platform's WorkflowAgent: the server's remote workflow agent. Here it tells
// the client the workflow process of a versioning layer (a project's workspace): its subject, display
// name and active tasks with their outcomes.
package atg.ui.workflow.rmi;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public interface WorkflowAgent extends Remote {
  /** The process whose subject works in the layer, or null if none does. */
  ProcessTasks getProcessTasks(String pLayer) throws RemoteException;

  /** A process and its active tasks, for the client. */
  public static class ProcessTasks implements Serializable {
    public final String mSubjectId;
    public final String mDisplayName;
    /** One String[] per active task: its display name, then the display names of its outcomes. */
    public final List mTasks = new ArrayList();

    public ProcessTasks(String pSubjectId, String pDisplayName) {
      mSubjectId = pSubjectId;
      mDisplayName = pDisplayName;
    }
  }
}
