// Stand-in for the host platform's StringUtils: the string helpers the project calls.
package atg.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
  public static boolean isEmpty(String pString) {
    return pString == null || pString.length() == 0;
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().length() == 0;
  }

  /** Replaces every occurrence of a character by a string. */
  public static String replace(String pString, char pChar, String pReplacement) {
    return pString == null ? null : pString.replace(String.valueOf(pChar), pReplacement);
  }

  /** Replaces each pair (from, to) of the array in turn. */
  /** Replaces every occurrence of pTarget; null stays null. */
  public static String replace(String pString, String pTarget, String pReplacement) {
    return pString == null ? null : pString.replace(pTarget, pReplacement);
  }

  public static String replaceSubstrings(String pString, String[] pPairs) {
    String result = pString;
    for (int i = 0; result != null && i + 1 < pPairs.length; i += 2)
      if (pPairs[i] != null && pPairs[i].length() > 0)
        result = result.replace(pPairs[i], pPairs[i + 1] == null ? "" : pPairs[i + 1]);
    return result;
  }

  public static String[] splitStringAtCharacter(String pString, char pChar) {
    return splitStringAtString(pString, String.valueOf(pChar));
  }

  public static String[] splitStringAtString(String pString, String pDelimiter) {
    if (pString == null)
      return null;
    if (pString.length() == 0)
      return new String[0];   // nothing to split: no parts (callers build empty maps from "")
    List<String> parts = new ArrayList<String>();
    int start = 0;
    for (int at = pString.indexOf(pDelimiter); at >= 0 && pDelimiter.length() > 0; at = pString.indexOf(pDelimiter, start)) {
      parts.add(pString.substring(start, at));
      start = at + pDelimiter.length();
    }
    parts.add(pString.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  public static String makeList(Object[] pItems, String pSeparator) {
    StringBuilder list = new StringBuilder();
    for (int i = 0; pItems != null && i < pItems.length; i++) {
      if (i > 0)
        list.append(pSeparator);
      list.append(pItems[i]);
    }
    return list.toString();
  }

  /** The name without its last ".extension". */
  public static String removeExtension(String pName) {
    if (pName == null)
      return null;
    int dot = pName.lastIndexOf('.');
    return dot > pName.lastIndexOf('/') ? pName.substring(0, dot) : pName;
  }
}
