package atg.ui.pws;

import atg.ui.common.Preferences;

import java.util.Properties;

/**
 * Stores PWS-specific preferences.
 */
public class PWSPreferences extends Preferences {
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/PWSPreferences.java#3 $$Change: 1174377 $";

  /** The filename containing these preferences. */
  private static final String PREFS_FILE_NAME = "data/PWS.properties";

  /** The defaultProjectId key. */
  private static final String DEFAULT_PROJECT_ID = "defaultProjectId";

  /**
   * Constructor. Invokes superclass with parameter PREFS_FILE_NAME.
   */
  public PWSPreferences() {
            // Preferences are read from and written to data/PWS.properties.
            super(PREFS_FILE_NAME);
        }

  /**
   * Returns the defaultProjectId.
      * @return  the defaultProjectId.
   */
  public String getDefaultProjectId(){
    // Reads the defaultProjectId key. No default exists for it, because getDefaults is empty.
    return getProperty(DEFAULT_PROJECT_ID);
  }

  /**
   * Set the defaultProjectId
   * @param pDefaultId the defaultProjectId.
   */
  public void setDefaultProjectId(String pDefaultId){
    putProperty(DEFAULT_PROJECT_ID, pDefaultId);
  }

  /**
   * Returns the default PWS preferences, which are empty.
      * @return the default PWS preferences.
   */
  // Inherited from Preferences.
  public Properties getDefaults() {
    // A new empty Properties object is returned on each call, so callers cannot alter a shared
    // default set.
    Properties defaults = new Properties();
    return defaults;
  }
}
