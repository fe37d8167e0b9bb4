// Stand-in for the host platform's manifest Util: formats a message pattern with its arguments.
package atg.deployment.manifest;

import java.text.MessageFormat;

public class Util {
  public static String format(String pPattern, Object... pArgs) {
    if (pPattern == null)
      return null;
    return pArgs == null || pArgs.length == 0 ? pPattern : MessageFormat.format(pPattern, pArgs);
  }
}
