// Stand-in for the host platform's UnderlinedLabel: a label drawn with a line under it.
package atg.ui.common;

import javax.swing.BorderFactory;

public class UnderlinedLabel extends DevLabel {
  public UnderlinedLabel(String pText) {
    super(pText);
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, getForeground()));
  }
}
