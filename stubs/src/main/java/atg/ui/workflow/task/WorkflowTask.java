// Stand-in for the host platform's WorkflowTask: the hub task of a workflow client. The workflow
// editor itself is not part of this stand-in; the panel tells whether the client's agent is reachable.
package atg.ui.workflow.task;

import atg.ui.hub.task.AbstractTask;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorkflowTask extends AbstractTask {
  private final String mClientKey;
  private JPanel mPanel;
  private JLabel mLabel;

  public WorkflowTask(String pKey, String pClientKey) {
    super(pKey);
    mClientKey = pClientKey;
  }

  public String getClientKey() { return mClientKey; }

  public void startTask() {
    getComponent();
    Object client = getProjectModel().getTool(mClientKey);
    mLabel.setText(getKey() + ": " + (client != null ? "connected" : "workflow agent not reachable"));
  }

  public JComponent getComponent() {
    if (mPanel == null) {
      mPanel = new JPanel(new BorderLayout());
      mLabel = new JLabel(getKey());
      mPanel.add(mLabel, BorderLayout.NORTH);
    }
    return mPanel;
  }
}
