// Stand-in for the host platform's rule-set evaluation: reads rule-set markup as atg.targeting.rules
// writes it (<ruleset><accepts|rejects><rule><eq|neq|lt|gt><valueof target="p"><valueof constant="c">
// ...) and tells whether an item passes: it matches an accept rule (or there are none) and no reject
// rule. Property "id" falls back to the repository id.
package atg.ui.repository.model;

import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleSetFilter {
  private static final Pattern SECTION = Pattern.compile("<(accepts|rejects)>(.*?)</\\1>", Pattern.DOTALL);
  /**
   * Only a rule holding one eq, neq, lt or gt comparison of a target property with a constant is
   * read. Rules built with the platform's other operators, such as and, or or not, match no
   * pattern and are dropped, so they neither accept nor reject an item, unlike the platform, which
   * evaluates them.
   */
  private static final Pattern RULE = Pattern.compile(
    "<rule>\\s*<(eq|neq|lt|gt)>\\s*<valueof target=\"([^\"]*)\">\\s*<valueof constant=\"([^\"]*)\">\\s*</\\1>\\s*</rule>",
    Pattern.DOTALL);

  private final List mAccepts = new ArrayList();
  private final List mRejects = new ArrayList();

  public RuleSetFilter(String pRuleSet) {
    if (pRuleSet == null)
      return;
    Matcher section = SECTION.matcher(pRuleSet);
    while (section.find()) {
      List target = section.group(1).equals("accepts") ? mAccepts : mRejects;
      Matcher rule = RULE.matcher(section.group(2));
      while (rule.find())
        target.add(new String[] { rule.group(1), rule.group(2), rule.group(3) });
    }
  }

  public boolean accepts(RepositoryItem pItem) {
    boolean accepted = mAccepts.isEmpty();
    for (Iterator i = mAccepts.iterator(); !accepted && i.hasNext(); )
      accepted = matches((String[])i.next(), pItem);
    for (Iterator i = mRejects.iterator(); accepted && i.hasNext(); )
      accepted = !matches((String[])i.next(), pItem);
    return accepted;
  }

  private static boolean matches(String[] pRule, RepositoryItem pItem) {
    Object value;
    try {
      value = pItem.getPropertyValue(pRule[1]);
    } catch (RuntimeException e) {
      value = null;
    }
    if (value == null && "id".equals(pRule[1]))
      value = pItem.getRepositoryId();
    if (value instanceof RepositoryItem)
      value = ((RepositoryItem)value).getRepositoryId();
    if (value instanceof Collection)
      return "eq".equals(pRule[0]) == ((Collection)value).contains(pRule[2]);
    String text = (value == null) ? null : value.toString();
    int c = compare(text, pRule[2]);
    switch (pRule[0]) {
    case "eq": return text != null && c == 0;
    case "neq": return text == null || c != 0;
    case "lt": return text != null && c < 0;
    default: return text != null && c > 0;
    }
  }

  private static int compare(String a, String b) {
    if (a == null)
      return -1;
    try {
      return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
    } catch (NumberFormatException e) {
      return a.compareTo(b);
    }
  }
}
