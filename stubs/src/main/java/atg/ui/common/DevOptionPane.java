// Stand-in for the host platform's DevOptionPane: Swing's option pane, printing the message instead
// when there is no display.
package atg.ui.common;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class DevOptionPane extends JOptionPane {
  public static void showMessageDialog(Component pParent, Object pMessage, String pTitle, int pType) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(pTitle + ": " + pMessage);
      return;
    }
    JOptionPane.showMessageDialog(pParent, pMessage, pTitle, pType);
  }
}
