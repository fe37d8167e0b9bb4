// Stand-in for the host platform's RequestLocale: the locale a request is served in, and locales by name.
package atg.servlet;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class RequestLocale {
  private static final ConcurrentHashMap<String, Locale> sCache = new ConcurrentHashMap<String, Locale>();
  private Locale mLocale;

  public RequestLocale() { }
  public RequestLocale(Locale pLocale) { mLocale = pLocale; }

  public Locale getLocale() { return mLocale; }
  public void setLocale(Locale pLocale) { mLocale = pLocale; }

  /** The locale named by a string such as "en_US" or "fr-CA". */
  public static Locale getCachedLocale(String pName) {
    if (pName == null)
      return null;
    Locale locale = sCache.get(pName);
    if (locale == null) {
      String[] parts = pName.trim().split("[_-]");
      locale = parts.length == 1 ? new Locale(parts[0])
        : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
      sCache.put(pName, locale);
    }
    return locale;
  }
}
