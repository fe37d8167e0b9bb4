// Stand-in for the host platform's repository list of the picker: a Swing list over a
// RepositoryListRuleSetModel, showing a message until it is first refreshed.
package atg.ui.repository;

import atg.ui.common.model.ProjectModel;
import atg.ui.repository.model.RepositoryClient;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class RepositoryList extends JPanel {
  private final JList mList = new JList();
  private final JLabel mMessage = new JLabel(" ");
  private ProjectModel mProjectModel;
  private String mRepositoryName;
  private RepositoryListRuleSetModel mModel;

  public RepositoryList() {
    super(new BorderLayout());
    add(mMessage, BorderLayout.NORTH);
    add(new JScrollPane(mList), BorderLayout.CENTER);
  }

  public JList getList() { return mList; }
  public void setProjectModel(ProjectModel pModel) { mProjectModel = pModel; }
  public ProjectModel getProjectModel() { return mProjectModel; }
  public void setRepositoryName(String pName) { mRepositoryName = pName; }
  public String getRepositoryName() { return mRepositoryName; }
  public void setInitialMessage(String pMessage) { mMessage.setText(pMessage); }

  public void setModel(RepositoryListRuleSetModel pModel) {
    mModel = pModel;
    mList.setModel(pModel);
  }

  /** The list model; one over the project model's repository client if none was set. */
  public RepositoryListRuleSetModel getModel() {
    if (mModel == null && mProjectModel != null)
      setModel(new RepositoryListRuleSetModel(
        (RepositoryClient)mProjectModel.getTool(RepositoryClient.REPOSITORY_CLIENT), mRepositoryName));
    return mModel;
  }

  public void setMultipleSelection(boolean pMultiple) {
    mList.setSelectionMode(pMultiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                           : ListSelectionModel.SINGLE_SELECTION);
  }

  /** Lists the query's items; the message tells the count. */
  public int refresh(QueryDisplayComponent pQuery) {
    try {
      int count = getModel().refresh(pQuery);
      mMessage.setText(count == 0 ? RepositoryResources.getString("noItems") : count + " item(s)");
      return count;
    } catch (Exception e) {
      mMessage.setText(e.getMessage());
      return 0;
    }
  }
}
