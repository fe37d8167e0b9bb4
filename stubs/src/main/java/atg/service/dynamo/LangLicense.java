// Stand-in for the host platform's LangLicense: the locale the server's messages default to, here
// the JVM's default locale.
package atg.service.dynamo;

import java.util.Locale;

public class LangLicense {
  public static Locale getLicensedDefault() {
    return Locale.getDefault();
  }
}
