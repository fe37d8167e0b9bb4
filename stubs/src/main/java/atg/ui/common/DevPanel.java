// Stand-in for the host platform's DevPanel: a plain Swing panel.
package atg.ui.common;

import javax.swing.JPanel;

public class DevPanel extends JPanel {
}
