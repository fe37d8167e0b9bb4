// Stand-in for the host platform's DevResourceBundle: a named resource bundle of the desktop client,
// read from the class path through java.util.ResourceBundle.
package atg.ui.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DevResourceBundle {
  private final ResourceBundle mBundle;

  protected DevResourceBundle(ResourceBundle pBundle) {
    mBundle = pBundle;
  }

  public static DevResourceBundle getBundle(String pName) {
    return new DevResourceBundle(ResourceBundle.getBundle(pName));
  }

  /** @exception MissingResourceException if the bundle has no such key */
  public String getString(String pKey) throws MissingResourceException {
    return mBundle.getString(pKey);
  }

  public ResourceBundle getResourceBundle() {
    return mBundle;
  }
}
