// Stand-in for the host platform's RepositoryResources: the repository editor's strings.
package atg.ui.repository;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

public class RepositoryResources {
  private static final Map sStrings = new HashMap();
  static {
    sStrings.put("next", "Next");
    sStrings.put("prev", "Previous");
    sStrings.put("find", "List");
    sStrings.put("initialMessage", "Press List to show the items.");
    sStrings.put("noItems", "No items found.");
  }

  public static String getString(String pKey) {
    String s = (String)sStrings.get(pKey);
    if (s == null)
      throw new MissingResourceException("No string " + pKey, RepositoryResources.class.getName(), pKey);
    return s;
  }
}
