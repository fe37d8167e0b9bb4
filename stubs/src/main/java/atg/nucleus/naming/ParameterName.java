// Stand-in for the host platform's ParameterName: an interned name of a request parameter.
package atg.nucleus.naming;

import java.util.concurrent.ConcurrentHashMap;

public final class ParameterName {
  private static final ConcurrentHashMap<String, ParameterName> sNames = new ConcurrentHashMap<String, ParameterName>();
  private final String mName;

  private ParameterName(String pName) { mName = pName; }

  public static ParameterName getParameterName(String pName) {
    ParameterName name = sNames.get(pName);
    if (name == null) {
      sNames.putIfAbsent(pName, new ParameterName(pName));
      name = sNames.get(pName);
    }
    return name;
  }

  public String getName() { return mName; }
  public String toString() { return mName; }
}
