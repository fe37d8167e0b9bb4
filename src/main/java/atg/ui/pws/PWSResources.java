package atg.ui.pws;

import atg.ui.common.DevResourceBundle;

import java.util.MissingResourceException;
import java.util.Vector;

/**
 * This class provides access to an installation's PWS resource strings. 
 */
public class PWSResources {
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/PWSResources.java#3 $$Change: 1174377 $";

  /**
   * The two vectors are kept in step. Bundles are searched in the order they were added.
   */
  static Vector mResourceList = new Vector();
  static Vector mResourceBundleNameList = new Vector();

  static {
    // Registers this module's own bundle first, so it is always searched before any bundle added
    // later.
    addResourceBundle("atg.ui.pws.PWSResources");
  }

  public static void addResourceBundle(String pBundleName) {
    try {
      // A name that is already registered is ignored, so adding it again has no effect.
      if (!mResourceBundleNameList.contains(pBundleName)) {
        mResourceBundleNameList.addElement(pBundleName);
        mResourceList.addElement(DevResourceBundle.getBundle(pBundleName));
      }
    } catch (Throwable t) {
      // A failure to load a bundle is printed but not rethrown, so the static initializer cannot
      // fail because of it.
      t.printStackTrace(System.out);
    }
  }

  public final static String getString(String pLookupKey) {
    int i = 0;
    // Have to loop thru the set of resource bundles until entry found
    for (; i < mResourceList.size(); ++i) {
      try {
        // The first bundle that has the key wins. Later bundles cannot override an earlier one.
        return ((DevResourceBundle)mResourceList.elementAt(i)).getString(pLookupKey);
      }
      catch (MissingResourceException mre){
        //Ignore this one and keep looking
      }
    }
    // Returns null when no bundle has the key.
    return null;
  }
}
