// Stand-in for the host platform's DevTable: a Swing table that can sort a DefaultSortableTableModel
// by the clicked column header and carries single-click adapters.
package atg.ui.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTable;

public class DevTable extends JTable {
  private boolean mSortByColumnSelection;
  private int mSortColumn = -1;
  private boolean mAscending = true;

  public DevTable() {
    getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (!mSortByColumnSelection || !(getModel() instanceof DefaultSortableTableModel))
          return;
        int col = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
        if (col < 0)
          return;
        mAscending = (col == mSortColumn) ? !mAscending : true;
        mSortColumn = col;
        ((DefaultSortableTableModel)getModel()).sortByColumn(col, mAscending);
      }
    });
  }

  public void setSortByColumnSelection(boolean pSort) { mSortByColumnSelection = pSort; }
  public boolean isSortByColumnSelection() { return mSortByColumnSelection; }

  public void addSingleClickAdapter(SingleClickTableAdapter pAdapter) {
    addMouseListener(pAdapter);
    addMouseMotionListener(pAdapter);
  }
}
