// Stand-in for the host platform's DevRadioButton: a Swing radio button; the int is the label's
// style (ignored here), setStyleUnderlined draws a line under it.
package atg.ui.common;

import javax.swing.BorderFactory;
import javax.swing.JRadioButton;

public class DevRadioButton extends JRadioButton {
  public DevRadioButton() { super(); }
  public DevRadioButton(String pText, boolean pSelected, int pStyle) { super(pText, pSelected); }

  public void setStyleUnderlined() {
    setBorderPainted(true);
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, getForeground()));
  }
}
