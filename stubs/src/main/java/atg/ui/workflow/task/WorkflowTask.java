// Stand-in for the host platform's WorkflowTask: the hub task of a workflow client. It shows the
// workflow process of the hub's current layer (project) as its client's agent reports it: the
// process's name and a table of its active tasks with their outcomes; or that the agent can't be
// reached, or that the layer has no process. The workflow editor itself is not part of this stand-in.
package atg.ui.workflow.task;

import atg.ui.common.LayerInfo;
import atg.ui.hub.Hub;
import atg.ui.hub.task.AbstractTask;
import atg.ui.workflow.rmi.WorkflowAgent;
import atg.ui.workflow.rmi.WorkflowClientImpl;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Iterator;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class WorkflowTask extends AbstractTask {
  private final String mClientKey;
  private JPanel mPanel;
  private JLabel mLabel;
  private JTable mTable;

  public WorkflowTask(String pKey, String pClientKey) {
    super(pKey);
    mClientKey = pClientKey;
  }

  public String getClientKey() { return mClientKey; }

  public void startTask() {
    getComponent();
    Object client = getProjectModel().getTool(mClientKey);
    DefaultTableModel rows = new DefaultTableModel(new Object[] { "Task", "Outcomes" }, 0);
    LayerInfo layer = (Hub.getHub() == null) ? null : Hub.getHub().getLayer();
    if (client == null) {
      mLabel.setText(getKey() + ": workflow agent not reachable");
    } else {
      WorkflowAgent.ProcessTasks process = (layer == null) ? null
        : ((WorkflowClientImpl)client).getProcessTasks(layer.getName());
      if (process == null) {
        mLabel.setText(getKey() + ": no process for the current project");
      } else {
        mLabel.setText(getKey() + ": " + process.mDisplayName);
        for (Iterator i = process.mTasks.iterator(); i.hasNext(); ) {
          String[] task = (String[])i.next();
          String outcomes = Arrays.asList(task).subList(1, task.length).toString();
          rows.addRow(new Object[] { task[0], outcomes.substring(1, outcomes.length() - 1) });
        }
      }
    }
    mTable.setModel(rows);
  }

  public JComponent getComponent() {
    if (mPanel == null) {
      mPanel = new JPanel(new BorderLayout());
      mLabel = new JLabel(getKey());
      mTable = new JTable();
      mPanel.add(mLabel, BorderLayout.NORTH);
      mPanel.add(new JScrollPane(mTable), BorderLayout.CENTER);
    }
    return mPanel;
  }
}
