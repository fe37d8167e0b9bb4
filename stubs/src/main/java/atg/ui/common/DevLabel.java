// Stand-in for the host platform's DevLabel: a plain Swing label.
package atg.ui.common;

import javax.swing.JLabel;

public class DevLabel extends JLabel {
  public DevLabel() { super(); }
  public DevLabel(String pText) { super(pText); }
}
