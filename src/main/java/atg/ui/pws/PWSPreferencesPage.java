package atg.ui.pws;

import atg.ui.common.DefaultPreferencesPage;
import atg.ui.common.DevApp;
import atg.ui.common.DevCheckBox;

/**
 * The preferences page which contains related PWS configurations.
 */
public class PWSPreferencesPage
  extends DefaultPreferencesPage
{
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/PWSPreferencesPage.java#3 $$Change: 1174377 $";

  private DevCheckBox mConfirmAutoAddToProcessCheckBox;


  /** Create the controls for the page. **/
  public void createPage () {
    // Created here, not in a constructor, so createPage must run before loadPreferences or
    // savePreferences.
    mConfirmAutoAddToProcessCheckBox = 
      new DevCheckBox(PWSResources.getString("preferences.confirmAutoAddToProcess"),
      1);
    addControl(mConfirmAutoAddToProcessCheckBox);
  }

  public String getTitle () {
    return PWSResources.getString("preferences.title");
  }

  /**
   * Read current DevelopmentPreferences, and set the GUI accordingly.
   */
  public void loadPreferences() {
      // This setting lives in the developer preferences from DevApp, not in PWSPreferences.
      mConfirmAutoAddToProcessCheckBox.setSelected(DevApp.getDeveloperPreferences().isConfirmAutoAddToProcess());
  }

  /**
   * Save settings in the GUI to DevelopmentPreferences
   */
  public void savePreferences() {
      DevApp.getDeveloperPreferences().setConfirmAutoAddToProcess(mConfirmAutoAddToProcessCheckBox.isSelected());
  }
}
