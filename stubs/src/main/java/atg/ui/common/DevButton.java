// Stand-in for the host platform's DevButton: a plain Swing button.
package atg.ui.common;

import javax.swing.JButton;

public class DevButton extends JButton {
  public DevButton() { super(); }
  public DevButton(String pText) { super(pText); }
}
