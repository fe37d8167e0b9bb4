// Stand-in for the host platform's DevUnderlinePanel: a panel laid out left to right with a line
// under it.
package atg.ui.common;

import java.awt.FlowLayout;
import javax.swing.BorderFactory;

public class DevUnderlinePanel extends DevPanel {
  public DevUnderlinePanel() {
    setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.gray));
  }
}
