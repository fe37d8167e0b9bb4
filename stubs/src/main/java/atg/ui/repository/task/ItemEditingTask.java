// Stand-in for the host platform's item-editing task: the hub task that opens repository items
// (RepositoryItemNode assets) of the current layer. It reads the item through the repository agent
// (which works in the session's layer) and shows it in a window of its own: in the editor that the
// repository's settings name for the item type (item type attribute editorClass, a MediaEditor, given
// a client-side copy of the item), else in a plain property editor (a table of its property values).
package atg.ui.repository.task;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryImpl;
import atg.ui.common.DevApp;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.HyperlinkedTask;
import atg.ui.hub.task.VersionedTask;
import atg.ui.repository.MediaEditor;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.repository.model.RepositoryItemState;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ItemEditingTask extends AbstractTask implements HyperlinkedTask, VersionedTask {
  public static final String TASK_KEY = "Repository items";
  /** Item type attribute naming the editor class of the type. */
  public static final String EDITOR_CLASS = "editorClass";
  /** Tasks of other modules that open items take precedence (lower wins). */
  static final Integer PRIORITY = Integer.valueOf(100);

  private JPanel mPanel;

  public ItemEditingTask() {
    super(TASK_KEY);
  }

  public JComponent getComponent() {
    if (mPanel == null) {
      mPanel = new JPanel(new BorderLayout());
      mPanel.add(new JLabel("Items open in windows of their own (Asset > Open Item)."), BorderLayout.NORTH);
    }
    return mPanel;
  }

  public boolean isVersioned() { return true; }
  public Class getAssetClass() { return RepositoryItemNode.class; }

  public Integer canOpenAsset(Object pAsset) {
    return (pAsset instanceof RepositoryItemNode) ? PRIORITY : null;
  }

  public boolean openAsset(Object pAsset) {
    RepositoryClient client = (RepositoryClient)getProjectModel().getTool(RepositoryClient.REPOSITORY_CLIENT);
    if (!(pAsset instanceof RepositoryItemNode) || client == null)
      return false;
    RepositoryItemNode node = (RepositoryItemNode)pAsset;
    RepositoryItemState state = client.getRepositoryItem(node.getRepositoryName(), node.getRepositoryId(),
                                                         node.getItemDescriptorName());
    if (state == null)
      return false;
    JComponent editor;
    try {
      editor = createEditor(state);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    JDialog window = new JDialog(DevApp.getMainFrame(), node.getName() + " (" + node.getItemDescriptorName() + ")");
    window.getContentPane().add(editor, BorderLayout.CENTER);
    window.pack();
    window.setLocationRelativeTo(DevApp.getMainFrame());
    window.setVisible(true);
    return true;
  }

  /** The editor the item type names, else the plain property editor. */
  JComponent createEditor(RepositoryItemState pState) throws Exception {
    Object editorClass = pState.getItemTypeAttributes().get(EDITOR_CLASS);
    if (editorClass == null) {
      DefaultTableModel values = new DefaultTableModel(new Object[] { "Property", "Value" }, 0) {
        public boolean isCellEditable(int pRow, int pColumn) { return false; }
      };
      for (Iterator i = pState.getPropertyValues().entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry)i.next();
        values.addRow(new Object[] { e.getKey(), e.getValue() });
      }
      return new JScrollPane(new JTable(values));
    }
    MediaEditor editor = (MediaEditor)Class.forName(editorClass.toString()).getDeclaredConstructor().newInstance();
    editor.setBean(clientItem(pState));
    return editor;
  }

  /** A copy of the item in a repository of the client's own, of one item type with the item's properties. */
  static MutableRepositoryItem clientItem(RepositoryItemState pState) throws Exception {
    String type = pState.getItemDescriptorName();
    Map kinds = new HashMap();
    for (Iterator i = pState.getPropertyValues().entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      kinds.put(type + "." + e.getKey(), (e.getValue() instanceof byte[]) ? "binary" : "string");
    }
    RepositoryImpl local = new RepositoryImpl();
    local.setRepositoryName(pState.getRepositoryName());
    local.setItemTypes(new String[] { type });
    local.setPropertyTypes(kinds);
    MutableRepositoryItem item = local.createItem(pState.getRepositoryId(), type);
    for (Iterator i = pState.getPropertyValues().entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      Object value = e.getValue();
      item.setPropertyValue((String)e.getKey(), (value == null || value instanceof byte[]) ? value : String.valueOf(value));
    }
    return item;
  }
}
