// Stand-in for the host platform's DevTextField: a plain Swing text field.
package atg.ui.common;

import javax.swing.JTextField;

public class DevTextField extends JTextField {
  public DevTextField() { super(20); }
}
