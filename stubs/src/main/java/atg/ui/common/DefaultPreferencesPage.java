// Stand-in for the host platform's DefaultPreferencesPage: one page of the Preferences dialog, a
// column of controls; the dialog calls createPage, loadPreferences, and savePreferences on OK.
package atg.ui.common;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class DefaultPreferencesPage extends JPanel {
  public DefaultPreferencesPage() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
  }

  public void addControl(JComponent pControl) {
    pControl.setAlignmentX(LEFT_ALIGNMENT);
    add(pControl);
  }

  public abstract void createPage();
  public abstract String getTitle();
  public abstract void loadPreferences();
  public abstract void savePreferences();
}
