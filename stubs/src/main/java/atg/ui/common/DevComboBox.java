// Stand-in for the host platform's DevComboBox: a Swing combo box that also gives its selection as a
// string.
package atg.ui.common;

import javax.swing.JComboBox;

public class DevComboBox extends JComboBox {
  public DevComboBox() { super(); }
  public DevComboBox(Object[] pItems) { super(pItems); }

  public String getSelectedString() {
    Object o = getSelectedItem();
    return (o == null) ? null : o.toString();
  }
}
