/*
 * Shows the current project's assets in a read-only, five-column table and opens the selected
 * asset in another hub task. setAssets fills the rows. A selection listener tracks mSelectedAsset
 * and calls back to the owning task, which comes back to updateActionStatus here to enable
 * "OpenItem". openSelectedAsset builds a key, reuses a cached task or searches the hub's task
 * manager for a suitable one, and shows an error dialog if the asset cannot be opened. The
 * constructor calls pTask.getMenuDefinition(), so the task must be able to build its menu before
 * this panel exists.
 */
package atg.ui.pws.task;

import atg.ui.common.DefaultSortableTableModel;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevScrollPane;
import atg.ui.common.DevTable;
import atg.ui.common.SingleClickTableAdapter;
import atg.ui.hub.Hub;
import atg.ui.hub.task.HyperlinkedTask;
import atg.ui.hub.task.Task;
import atg.ui.hub.task.VersionedTask;
import atg.ui.pws.model.AssetInfoObject;
import atg.ui.repository.model.RepositoryItemNode;
import atg.xcl.XclContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel that represents the process assets
 */
public class ProcessAssetsPanel extends JPanel {
  // -----------------------------------------------------------------------
  // CONSTANTS
  // -----------------------------------------------------------------------

  /**  Our class version */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/task/ProcessAssetsPanel.java#3 $$Change: 1174377 $";

  /**  Open item action directly initiated by table */
  public static final String ACTION_KEY_SELECTED_ROW = "selectedRow";  
  
  /**  Our resources */
  public static DevResourceBundle RESOURCES = DevResourceBundle
          .getBundle("atg.ui.pws.task.CurrentProcessTaskResources");

  // -----------------------------------------------------------------------
  // MEMBER VARIABLES
  // -----------------------------------------------------------------------

  /**  The containing task */
  private CurrentProcessTask mTask;
  
  /**  The table */
  private DevTable mTable;
  
  /**  The model */
  private DefaultSortableTableModel mTableModel;
  
  /**  The currently selected asset object */  
  private AssetInfoObject mSelectedAsset;
  
  /**  Tasks for assets keyed by asset type + path, or repository name + item descriptor name */
  private HashMap mTasksForAssets = new HashMap();
  
  // -----------------------------------------------------------------------
  // CONSTRUCTORS
  // -----------------------------------------------------------------------

  /**
   * Creates the process assets panel.
   *
   */
  public ProcessAssetsPanel(CurrentProcessTask pTask) {
    super();

    mTask = pTask;
    
    //
    // Now put the table on a panel
    //
    mTable = new DevTable();
    mTable.setRowSelectionAllowed(true);
    mTable.setSortByColumnSelection(true);
    mTable.setShowHorizontalLines(false);
    mTable.setShowVerticalLines(false);

    //
    // Table model
    //
    mTableModel = new DefaultSortableTableModel() {
      // Column 0 reports AssetInfoObject so that the renderer registered for that class handles
      // only the name column.
      public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0)
          return AssetInfoObject.class;
        return super.getColumnClass(columnIndex);
      }
      
      public boolean isCellEditable(int pRow, int pColumn) {
        return false;
      }      
    };
    // The column order must match the rowData indices in setAssets: 0 name, 1 type, 2 base
    // version, 3 current version, 4 status.
    mTableModel.addColumn(RESOURCES.getString("assetTable.assetName"));
    mTableModel.addColumn(RESOURCES.getString("assetTable.type"));
    mTableModel.addColumn(RESOURCES.getString("assetTable.baseVersion"));
    mTableModel.addColumn(RESOURCES.getString("assetTable.currentVersion"));
    mTableModel.addColumn(RESOURCES.getString("assetTable.status"));
    mTable.setModel(mTableModel);
    mTable.setDefaultRenderer(AssetInfoObject.class, new AssetInfoObjectTableCellRenderer());
    mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int row = mTable.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, and that clears mSelectedAsset.
        if (row >= 0 && row < mTable.getRowCount()) {
          mSelectedAsset = (AssetInfoObject)mTable.getValueAt(row, 0);
        } else {
          mSelectedAsset = null;
        }
        // The task delegates back to updateActionStatus, so the enabled state follows each
        // selection change.
        mTask.updateActionStatus();
      }      
    });

    XclContext menuDefinition = pTask.getMenuDefinition();

    // The default open action and the action list both come from the "OpenItem" element of the
    // task's menu definition.
    final Action defaultItemAction = (Action)menuDefinition.getElement("OpenItem");
    final Action[] itemActions = new Action[]{(Action)menuDefinition.getElement("OpenItem")};

    //
    // Specify single click behavior
    //
    int singleClickColumn = 0;
    mTable.addSingleClickAdapter(new SingleClickTableAdapter(mTable, singleClickColumn) {
      public Action[] getActions(int pRow, int column) {
        return itemActions;
      }

      public Action getOpenAction(int row, int column) {
        Action action = defaultItemAction;
        // The row is stored on the shared action under ACTION_KEY_SELECTED_ROW just before it is
        // returned. Any row stored by an earlier call is replaced.
        action.putValue(ACTION_KEY_SELECTED_ROW, new Integer(row));
        return action;
      }
    });

    //
    // Scroll wrapper
    //
    DevScrollPane scroll = new DevScrollPane();
    scroll.setViewportView(mTable);
    // The viewport takes the table's background, so the empty area below the last row matches the
    // rows.
    scroll.getViewport().setBackground(mTable.getBackground());

    setLayout(new BorderLayout());
    add(scroll, BorderLayout.CENTER);
  }
  
  /** Returns the component that contains the assets */
  public Component getContentPanel() {
    return this;
  }
    
  /** Keeps button states consistent with the selection */
  public void updateActionStatus() {
    // Opening is enabled only for a non-null, non-deleted selection, which matches the renderer
    // leaving deleted assets without hyperlink text.
    XclContext ctx = mTask.getMenuDefinition();
    ((Action)ctx.getElement("OpenItem")).setEnabled(
      mSelectedAsset != null && !mSelectedAsset.isDeleted()
    );
  }
  
  /** Sets the asset list */
  public void setAssets(AssetInfoObject[] pAssets) {
    // Existing rows are cleared first, so a null array leaves an empty table.
    mTableModel.setRowCount(0);

    if (pAssets == null)
      return;
    
    // The same array is refilled for every asset, and every slot is overwritten on each pass.
    Object[] rowData = new Object[mTableModel.getColumnCount()];
    
    for (int i = 0; i < pAssets.length; i++) {
      AssetInfoObject asset = pAssets[i];
      rowData[0] = asset;
      rowData[1] = asset.getAssetType();
      // Null type or version values become empty strings so those cells show blank.
      if (rowData[1] == null)
        rowData[1] = "";
      rowData[2] = asset.getBaseVersion();
      if (rowData[2] == null)
        rowData[2] = "";
      rowData[3] = asset.getCurrentVersion();
      if (rowData[3] == null)
        rowData[3] = "";
      String status = null;
      // Status uses the same precedence as the renderer's icons: added, then deleted, then
      // modified.
      if (asset.isAdded())
        status = RESOURCES.getString("assetStatus.added");
      else if (asset.isDeleted())
        status = RESOURCES.getString("assetStatus.deleted");
      else
        status = RESOURCES.getString("assetStatus.modified");
      
      rowData[4] = status;
      mTableModel.addRow(rowData);
    }
  }
    
  
  /** Opens the selected asset */
  public void openSelectedAsset() {
    if (mSelectedAsset == null)
      return;

    //
    // See if we have a task
    //
    String key;
    // A file asset of type "file" at path "/a/b" gets the key "file:/a/b". A repository asset gets
    // repository name plus item descriptor name, so all items of one descriptor share a cached
    // task.
    if (mSelectedAsset.isFileFolder()) {
      key = mSelectedAsset.getAssetType() + ':' + mSelectedAsset.getPath();
    } else {
      RepositoryItemNode node = mSelectedAsset.getRepositoryNode();
      key = node.getRepositoryName() + ":" + node.getItemDescriptorName();
    }

    boolean status = false;
    // A cache hit skips the search. Only found tasks are cached, so a failed search runs again
    // next time.
    HyperlinkedTask task = (HyperlinkedTask)mTasksForAssets.get(key);

    if (task == null) {
      //
      // No task?  Find one...
      //
      task = findTaskForAsset(mSelectedAsset);
      if (task != null)
        mTasksForAssets.put(key, task);
    }

    if (task != null) {
      // The asset is passed in the form the task declares through getAssetClass.
      status = task.openAsset(getAssetObject(task, mSelectedAsset));
    } else {
      status = false;
    }

    // The same error dialog appears when no task was found and when the task's openAsset returns
    // false.
    if (status == false) {
      // Couldn't open it for some reason
      DevOptionPane.showMessageDialog(mTask.getComponent(),
                                        MessageFormat.format(RESOURCES
                                                .getString("cantFindTask"),
                                                new String[] {mSelectedAsset.getDisplayName()}),
                                        RESOURCES
                                                .getString("cantFindTaskTitle"),
                                        JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Returns the task that can open the asset */
  private HyperlinkedTask findTaskForAsset(AssetInfoObject pAsset) {
    // Only tasks that are both HyperlinkedTask and VersionedTask with isVersioned() true are
    // considered. A null priority means the task cannot open the asset. The lowest priority wins
    // and the first task keeps a tie: priorities 5, null, 2 select the third task.
    Enumeration e = Hub.getHub().getTaskManager().getTasks();
    Integer currentPriority = null;
    HyperlinkedTask assetTask = null;

    while (e.hasMoreElements()) {
      Task task = (Task)e.nextElement();
      if (task instanceof HyperlinkedTask == false)
        continue;

      HyperlinkedTask htask = (HyperlinkedTask)task;

      //
      // Only versioned tasks are considered
      //
      if (!(task instanceof VersionedTask) || ((VersionedTask)task).isVersioned() == false)
        continue;

      //
      // Find the task which has the minimum priority
      //
      Integer priority = htask.canOpenAsset(getAssetObject(htask, pAsset));

      if (priority != null && (
          currentPriority == null || priority.intValue() < currentPriority.intValue())) {
          currentPriority = priority;
          assetTask = htask;
        }
    }
    
    return assetTask;
  }

  /** Returns the asset in the form the task expects */
  private static Object getAssetObject(HyperlinkedTask pTask, AssetInfoObject pAsset) {
    // Classes are compared for exact equality. String gets the path, RepositoryItemNode gets the
    // repository node, and any other class, including a subclass, gets null.
    Class cl = pTask.getAssetClass();
    if (cl == String.class) {
      return pAsset.getPath();
    } else if (cl == RepositoryItemNode.class) {
      return pAsset.getRepositoryNode();
    } else {
      return null;
    }
  }


  
}
