// Stand-in for the host platform's LocaleTools: the user's formatting locale (the current request's, else the default) and its date pattern for a date style.
package atg.core.i18n;

import atg.servlet.ServletUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocaleTools {
  private String mDateStyle = "default";
  private Locale mDefaultLocale;

  /** The configured LocaleTools component (/atg/core/i18n/LocaleTools), or one with the default settings. */
  public static LocaleTools getInstance() {
    atg.nucleus.Nucleus nucleus = atg.nucleus.Nucleus.getGlobalNucleus();
    Object tools = nucleus == null ? null : nucleus.resolveName("/atg/core/i18n/LocaleTools");
    return tools instanceof LocaleTools ? (LocaleTools) tools : new LocaleTools();
  }

  public String getDateStyle() { return mDateStyle; }

  public void setDateStyle(String pDateStyle) { mDateStyle = pDateStyle; }

  /** Locale used when no request tells the user's locale; the JVM default when unset. */
  public Locale getDefaultLocale() { return mDefaultLocale == null ? Locale.getDefault() : mDefaultLocale; }

  public void setDefaultLocale(Locale pDefaultLocale) { mDefaultLocale = pDefaultLocale; }

  public UserFormattingLocaleHelper getUserFormattingLocaleHelper() {
    Locale locale = null;
    if (ServletUtil.getCurrentRequest() != null) locale = ServletUtil.getUserLocale();
    return new UserFormattingLocaleHelper(locale == null ? getDefaultLocale() : locale, mDateStyle);
  }

  /** DateFormat style for a style name: short, medium, long, full, default. */
  public static int toDateFormatStyle(String pStyle) {
    if ("short".equalsIgnoreCase(pStyle)) return DateFormat.SHORT;
    if ("medium".equalsIgnoreCase(pStyle)) return DateFormat.MEDIUM;
    if ("long".equalsIgnoreCase(pStyle)) return DateFormat.LONG;
    if ("full".equalsIgnoreCase(pStyle)) return DateFormat.FULL;
    return DateFormat.DEFAULT;
  }

  /** The locale and date pattern of one user, for one date style. */
  public static class UserFormattingLocaleHelper {
    private final Locale mLocale;
    private final String mDateStyle;

    public UserFormattingLocaleHelper(Locale pLocale, String pDateStyle) {
      mLocale = pLocale;
      mDateStyle = pDateStyle;
    }

    public Locale getLocale() { return mLocale; }

    public String getDatePattern() {
      DateFormat df = DateFormat.getDateInstance(toDateFormatStyle(mDateStyle), mLocale);
      return df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : "yyyy-MM-dd";
    }

    public String getDateTimePattern() {
      int style = toDateFormatStyle(mDateStyle);
      DateFormat df = DateFormat.getDateTimeInstance(style, style, mLocale);
      return df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : "yyyy-MM-dd HH:mm";
    }
  }
}
