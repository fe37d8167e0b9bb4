// Stand-in for the host platform's DevCheckBox: a Swing check box; the int is the label's style
// (ignored here).
package atg.ui.common;

import javax.swing.JCheckBox;

public class DevCheckBox extends JCheckBox {
  public DevCheckBox(String pText, int pStyle) { super(pText); }
}
