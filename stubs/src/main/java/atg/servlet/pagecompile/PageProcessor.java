// Stand-in for the host platform's page compiler: turns a page name into a legal Java identifier.
package atg.servlet.pagecompile;

public class PageProcessor {
  /** Letters and digits stay; any other character becomes _ and its hex code; a leading digit gets a _. */
  public static String toJavaName(String pName) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < pName.length(); i++) {
      char c = pName.charAt(i);
      if (Character.isLetterOrDigit(c) && c < 128)
        buf.append(c);
      else
        buf.append('_').append(Integer.toHexString(c));
    }
    if (buf.length() == 0 || Character.isDigit(buf.charAt(0)))
      buf.insert(0, '_');
    return buf.toString();
  }
}
