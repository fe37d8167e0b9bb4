// Stand-in for the host platform's SingleClickTableAdapter: cells of one table column act as links.
// The cell under the mouse is named by the table's client properties "SingleClickSelectedRow" and
// "SingleClickSelectedCol"; a click runs the open action, the popup trigger offers the actions.
package atg.ui.common;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public abstract class SingleClickTableAdapter extends MouseAdapter {
  protected JTable mTable;
  protected int mColumn;

  public SingleClickTableAdapter(JTable pTable, int pColumn) {
    mTable = pTable;
    mColumn = pColumn;
  }

  /** The actions offered for a cell. */
  public abstract Action[] getActions(int pRow, int pColumn);

  /** The action a single click on a cell runs. */
  public abstract Action getOpenAction(int pRow, int pColumn);

  public void mouseMoved(MouseEvent e) {
    int row = mTable.rowAtPoint(e.getPoint());
    int col = mTable.convertColumnIndexToModel(mTable.columnAtPoint(e.getPoint()));
    if (row >= 0 && col == mColumn) {
      mTable.putClientProperty("SingleClickSelectedRow", Integer.valueOf(row));
      mTable.putClientProperty("SingleClickSelectedCol", Integer.valueOf(mTable.columnAtPoint(e.getPoint())));
    } else {
      mTable.putClientProperty("SingleClickSelectedRow", null);
      mTable.putClientProperty("SingleClickSelectedCol", null);
    }
    mTable.repaint();
  }

  public void mouseExited(MouseEvent e) {
    mTable.putClientProperty("SingleClickSelectedRow", null);
    mTable.putClientProperty("SingleClickSelectedCol", null);
    mTable.repaint();
  }

  public void mouseClicked(MouseEvent e) {
    int row = mTable.rowAtPoint(e.getPoint());
    int col = mTable.convertColumnIndexToModel(mTable.columnAtPoint(e.getPoint()));
    if (row < 0 || col != mColumn || e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
      return;
    mTable.getSelectionModel().setSelectionInterval(row, row);
    Action action = getOpenAction(row, col);
    if (action != null && action.isEnabled())
      action.actionPerformed(new ActionEvent(mTable, ActionEvent.ACTION_PERFORMED, null));
  }

  public void mousePressed(MouseEvent e) { popup(e); }
  public void mouseReleased(MouseEvent e) { popup(e); }

  private void popup(MouseEvent e) {
    if (!e.isPopupTrigger())
      return;
    int row = mTable.rowAtPoint(e.getPoint());
    int col = mTable.convertColumnIndexToModel(mTable.columnAtPoint(e.getPoint()));
    if (row < 0 || col != mColumn)
      return;
    mTable.getSelectionModel().setSelectionInterval(row, row);
    Action[] actions = getActions(row, col);
    if (actions == null || actions.length == 0)
      return;
    JPopupMenu menu = new JPopupMenu();
    for (int i = 0; i < actions.length; i++)
      menu.add(actions[i]);
    menu.show(mTable, e.getX(), e.getY());
  }
}
