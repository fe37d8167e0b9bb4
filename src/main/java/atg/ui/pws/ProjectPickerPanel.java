/*
 * Shows projects from the PWS client in a list, one batch at a time, with Prev and Next buttons
 * that step through the batches. The total project count is read once, when the panel is built.
 * The batch size comes from the repository preferences, and -1 means all projects at once. Nothing
 * is loaded until initialize() is called; fetchProjects then keeps mStartIndex, the button states
 * and the Next label in step with each page it fetches.
 */
package atg.ui.pws;

import atg.ui.bizui.PersonalizationTools;
import atg.ui.common.DevButton;
import atg.ui.common.DevList;
import atg.ui.common.DevPanel;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.pws.model.PWSClient;
import atg.ui.repository.RepositoryResources;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

/**
 * Panel used by ProjectPicker. Contains a list of projects that can be paged through in batches.
 */
public class ProjectPickerPanel extends JPanel {

  public static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/ProjectPickerPanel.java#3 $$Change: 1174377 $";
  
  /**
   * Arguments to fetchProjects: START resets to the first batch, and NEXT and PREV move one batch
   * forward or back.
   */
  private static final int NEXT = 0;
  private static final int PREV = 1;
  private static final int START = -1;

  private PWSClient mPWSClient;

  private int mBatchSize;

  private DevList mProjectList;
  private DefaultListModel mProjectListModel;
  private DevButton mPrevButton;
  private DevButton mNextButton;


  /**
   * The project total that every paging decision uses; fetching batches does not refresh it.
   */
  int mProjectCount = 0;

  /**
   * Index of the first project in the batch now shown; only fetchProjects changes it, in steps of
   * mBatchSize.
   */
  int mStartIndex;

  DevPanel mButtonPanel;

  public ProjectPickerPanel(ProjectModel pModel) {
    mPWSClient = (PWSClient) pModel.getTool("pwsClient");

    setLayout(new BorderLayout());

    mProjectListModel = new DefaultListModel<>();
    mProjectList = new DevList(mProjectListModel);

    JScrollPane jsp = new JScrollPane(mProjectList);
    add(jsp, BorderLayout.CENTER);

    mPrevButton = new DevButton();
    mPrevButton.setEnabled(false);
    mPrevButton.setMargin(new Insets(0, 4, 0, 4));

    mNextButton = new DevButton();
    mNextButton.setEnabled(false);
    mNextButton.setMargin(new Insets(0, 4, 0, 4));

    mButtonPanel = new DevPanel();
    mButtonPanel.setLayout(new GridLayout(1, 2, 4, 2));
    mButtonPanel.add(mPrevButton);
    mButtonPanel.add(mNextButton);

    DevPanel bottomPanel = new DevPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    bottomPanel.add(mButtonPanel);
    add(bottomPanel,BorderLayout.SOUTH);

    // A value of -1 marks batching as off; fetchProjects then hides the paging buttons and passes
    // -1 straight to getProjects.
    if (!PersonalizationTools.getRepositoryPreferences().getListItemsInBatches()) {
      mBatchSize = -1;
    }
    else {
      mBatchSize = PersonalizationTools.getRepositoryPreferences().getBatchSize();
    }

    mNextButton.setText(RepositoryResources.getString("next") + " " + mBatchSize);
    mPrevButton.setText(RepositoryResources.getString("prev") + " " + mBatchSize);

    mNextButton.addActionListener(new AbstractAction() {
        public void actionPerformed(ActionEvent evt) {
          // The try/finally ends the busy state even if the fetch throws.
          UIUtilities.startBusyOperation(ProjectPickerPanel.this);

          try {
            fetchProjects(NEXT);
          }finally {
            UIUtilities.endBusyOperation(ProjectPickerPanel.this);
          }
        }
      });

    mPrevButton.addActionListener(new AbstractAction() {
        public void actionPerformed(ActionEvent evt) {
          UIUtilities.startBusyOperation(ProjectPickerPanel.this);

          try {
            fetchProjects(PREV);
          }
          finally {
            UIUtilities.endBusyOperation(ProjectPickerPanel.this);
          }
        }
      });

      mProjectCount = mPWSClient.getProjectCount();
  }

  void fetchProjects( int pNextPrev )
  {
    
    String nextString = null;
    if ( pNextPrev == START )
    {
      mStartIndex = 0;
      // The paging buttons are hidden when batching is off or when one batch holds every project.
      if ( mBatchSize == -1 || mProjectCount <= mBatchSize )
        mButtonPanel.setVisible(false);
      else
      {
        mButtonPanel.setVisible(true);
        mNextButton.setEnabled(true);
        mPrevButton.setEnabled(false);
      }
    }
    else if ( pNextPrev == NEXT )
    {
      mStartIndex += mBatchSize;
      mButtonPanel.setVisible(true);
      mPrevButton.setEnabled(true);
      // With batch size 10 and 25 projects, the second NEXT makes mStartIndex 20, and 25 > 30 is
      // false, so Next is disabled on the last, partial batch.
      mNextButton.setEnabled(mProjectCount  > mStartIndex + (mBatchSize)); 
    }
    else if ( pNextPrev == PREV )
    {
      mStartIndex -= mBatchSize;
      mButtonPanel.setVisible(true);
      mNextButton.setEnabled(true);
      mPrevButton.setEnabled(mStartIndex > 0);
    }

    if ( mBatchSize != -1  )
    {
      // The Next label shows the size of the following batch, shortened when that batch is
      // partial: at start 10 with batch size 10 and 25 projects, 30 > 25 and 25 > 20, so the label
      // reads 5; otherwise it shows the full batch size.
      if ( ( mStartIndex + 2 * mBatchSize) > mProjectCount  && 
        (mProjectCount  > mStartIndex + mBatchSize ) ) 
        nextString = new Integer(mProjectCount - mStartIndex - mBatchSize).toString();
      else
        nextString = new Integer(mBatchSize).toString();
      mNextButton.setText(RepositoryResources.getString("next") + " " + nextString); 

    }  
    RepositoryItemNode[] nodes = mPWSClient.getProjects(mStartIndex, mBatchSize);

    // Clearing the model drops the old batch and any selection with it; a null result leaves the
    // list empty.
    mProjectListModel.removeAllElements();
    for (int i = 0; nodes != null && i < nodes.length; ++i) {
      mProjectListModel.addElement(nodes[i]);
    }
     
  }


  /**
   * Returns the list that shows the projects.
   */
  public DevList getProjectList() {
    return mProjectList;
  }

  public void initialize() {
    // Must be called before the list shows anything, because the constructor only counts the
    // projects.
    fetchProjects(START);
  }
  public void addListSelectionListener(ListSelectionListener l) {
    mProjectList.addListSelectionListener(l);
  }

  JScrollPane getViewScrollPane(JComponent comp) {
    return new JScrollPane(comp);
  }

  /**
   * Returns the currently selected project.
   */
  public RepositoryItemNode getProject() {
    // Null when no row is selected.
    return (RepositoryItemNode)mProjectList.getSelectedValue();
  }
}
