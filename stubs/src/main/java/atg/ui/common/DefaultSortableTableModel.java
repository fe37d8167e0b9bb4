// Stand-in for the host platform's DefaultSortableTableModel: a table model whose rows DevTable sorts
// by a column.
package atg.ui.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import javax.swing.table.DefaultTableModel;

public class DefaultSortableTableModel extends DefaultTableModel {
  /** Sorts the rows by the values of a column (Comparable values, else their strings). */
  public void sortByColumn(final int pColumn, final boolean pAscending) {
    Vector rows = getDataVector();
    Collections.sort(rows, new Comparator() {
      public int compare(Object a, Object b) {
        Object x = ((Vector)a).elementAt(pColumn), y = ((Vector)b).elementAt(pColumn);
        int c;
        if (x == null || y == null)
          c = (x == null ? 0 : 1) - (y == null ? 0 : 1);
        else if (x instanceof Comparable && x.getClass() == y.getClass())
          c = ((Comparable)x).compareTo(y);
        else
          c = x.toString().compareToIgnoreCase(y.toString());
        return pAscending ? c : -c;
      }
    });
    fireTableDataChanged();
  }
}
