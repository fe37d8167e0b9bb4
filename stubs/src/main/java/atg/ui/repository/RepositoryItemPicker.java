// Stand-in for the host platform's RepositoryItemPicker: a dialog that lists the items of a repository
// (item type chosen in its query panel) and returns those picked. Option bit 4 allows picking several.
package atg.ui.repository;

import atg.ui.common.Picker;
import atg.ui.common.model.ProjectModel;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;

public class RepositoryItemPicker extends Picker {
  public static final int MULTIPLE_SELECTION = 4;
  protected static final String INITIAL_MESSAGE = RepositoryResources.getString("initialMessage");
  /** Size and place of the last picker, shared by all. */
  protected static Dimension mSize = new Dimension(400, 400);
  protected static Point mLocation;

  private final RepositoryList mRepositoryList = new RepositoryList();
  private final QueryExpressionPanel mQueryPanel = new QueryExpressionPanel();
  private final RepositoryItemNode[] mInitNodes;

  public RepositoryItemPicker(Dialog pDialog, String pTitle, ProjectModel pModel, String pRepName, String[] pViews,
                              int pOptions, int pNewItemOptions, String pFolderPath, Map pBeanDisplays,
                              RepositoryItemNode[] pInitNodes) {
    super(pDialog, pModel);
    mInitNodes = pInitNodes;
    init(pTitle, pRepName, pViews, pOptions);
  }

  public RepositoryItemPicker(Frame pFrame, String pTitle, ProjectModel pModel, String pRepName, String[] pViews,
                              int pOptions, int pNewItemOptions, String pFolderPath, Map pBeanDisplays,
                              RepositoryItemNode[] pInitNodes) {
    super(pFrame, pModel);
    mInitNodes = pInitNodes;
    init(pTitle, pRepName, pViews, pOptions);
  }

  private void init(String pTitle, String pRepName, String[] pViews, int pOptions) {
    setTitle(pTitle);
    mRepositoryList.setProjectModel(getProjectModel());
    mRepositoryList.setRepositoryName(pRepName);
    mRepositoryList.setMultipleSelection((pOptions & MULTIPLE_SELECTION) != 0);
    mQueryPanel.setViewNames(pViews);
    JButton list = new JButton(RepositoryResources.getString("find"));
    list.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { refreshList(); }
    });
    JPanel query = new JPanel(new BorderLayout());
    query.add(mQueryPanel, BorderLayout.CENTER);
    query.add(list, BorderLayout.EAST);
    JPanel body = new JPanel(new BorderLayout());
    body.add(query, BorderLayout.NORTH);
    body.add(mRepositoryList, BorderLayout.CENTER);
    addComponent(0, 0, 1, 1, 100.0, 100.0, body);
    createButtonPanel(0, 1, 1, 1, null);
  }

  public RepositoryList getRepositoryList() { return mRepositoryList; }
  public QueryExpressionPanel getQueryExpressionPanel() { return mQueryPanel; }

  /** Lists the items and selects the initial ones among them. */
  public void refreshList() {
    mRepositoryList.refresh(mQueryPanel);
    JList list = mRepositoryList.getList();
    for (int i = 0; mInitNodes != null && i < mInitNodes.length; i++)
      for (int j = 0; j < list.getModel().getSize(); j++)
        if (list.getModel().getElementAt(j).equals(mInitNodes[i]))
          list.addSelectionInterval(j, j);
  }

  /** The items picked. */
  public RepositoryItemNode[] getRepositoryItems() {
    List picked = mRepositoryList.getList().getSelectedValuesList();
    return (RepositoryItemNode[])picked.toArray(new RepositoryItemNode[picked.size()]);
  }

  public void show() {
    refreshList();
    super.show();
  }
}
