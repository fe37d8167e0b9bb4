// Stand-in for the host platform's developer preferences: the client-wide settings
// (data/Developer.properties).
package atg.ui.common;

import java.util.Properties;

public class DeveloperPreferences extends Preferences {
  private static final String CONFIRM_AUTO_ADD = "confirmAutoAddToProcess";

  public DeveloperPreferences() {
    super("data/Developer.properties");
  }

  public Properties getDefaults() {
    Properties p = new Properties();
    p.setProperty(CONFIRM_AUTO_ADD, "true");
    return p;
  }

  public boolean isConfirmAutoAddToProcess() {
    return Boolean.valueOf(getProperty(CONFIRM_AUTO_ADD)).booleanValue();
  }

  public void setConfirmAutoAddToProcess(boolean pConfirm) {
    putProperty(CONFIRM_AUTO_ADD, String.valueOf(pConfirm));
  }
}
