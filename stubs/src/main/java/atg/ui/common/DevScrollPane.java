// Stand-in for the host platform's DevScrollPane: a plain Swing scroll pane.
package atg.ui.common;

import javax.swing.JScrollPane;

public class DevScrollPane extends JScrollPane {
}
