// Stand-in for the host platform's DevList: a plain Swing list.
package atg.ui.common;

import javax.swing.JList;
import javax.swing.ListModel;

public class DevList extends JList {
  public DevList(ListModel pModel) { super(pModel); }
}
