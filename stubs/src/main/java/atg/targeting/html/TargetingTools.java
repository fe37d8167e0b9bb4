// Stand-in for the host platform's TargetingTools: converts simple targeting rules to and from a rule string
// (one "<rule op=...><valueof target=...><valueof constant=...></rule>" per condition), lists the profile
// properties rules can test, and counts the profiles of the profile repository a rule string selects.
package atg.targeting.html;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.targeting.TargetingException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rule strings are written only for the operators is and isNot and a nonempty property, escaping
 * &, quote and <. They are read back by a regex that rejects any non-blank text before, between or
 * after rules. getGroupCount loads every item of the profile type and compares each property with
 * the rule value as strings, where a null matches only a null. getUserProperties logs a repository
 * failure and returns an empty array, and refreshService only logs.
 */
public class TargetingTools extends GenericService implements TargetingConstants {
  private static final Pattern RULE = Pattern.compile(
    "<rule op=(\\w+)><valueof target=\"([^\"]*)\">(?:<valueof constant=\"([^\"]*)\">)?</rule>");

  private Repository mProfileRepository;
  private String mProfileType = "user";

  public void setProfileRepository(Repository pRepository) { mProfileRepository = pRepository; }
  public Repository getProfileRepository() { return mProfileRepository; }
  public void setProfileType(String pType) { mProfileType = pType; }
  public String getProfileType() { return mProfileType; }

  public String convertToRuleString(List<?> pRules) throws TargetingException {
    if (pRules == null)
      return null;
    StringBuilder buf = new StringBuilder();
    for (Object obj : pRules) {
      SimpleTargetingRule rule = (SimpleTargetingRule) obj;
      if (rule.getProperty() == null || rule.getProperty().length() == 0)
        throw new TargetingException("A rule has no property");
      if (!OPERATOR_IS.equals(rule.getOperator()) && !OPERATOR_IS_NOT.equals(rule.getOperator()))
        throw new TargetingException("Unknown operator " + rule.getOperator() + " for property " + rule.getProperty());
      buf.append("<rule op=").append(rule.getOperator()).append("><valueof target=\"").append(escape(rule.getProperty()))
        .append("\">");
      if (rule.getValue() != null)
        buf.append("<valueof constant=\"").append(escape(rule.getValue().toString())).append("\">");
      buf.append("</rule>");
    }
    return buf.toString();
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public ArrayList parseRuleString(String pRuleString) throws TargetingException {
    ArrayList rules = new ArrayList();
    Matcher m = RULE.matcher(pRuleString);
    int end = 0;
    while (m.find()) {
      if (pRuleString.substring(end, m.start()).trim().length() > 0)
        throw new TargetingException("Can't parse the rules at: " + pRuleString.substring(end));
      rules.add(new SimpleTargetingRule(unescape(m.group(2)), m.group(1), m.group(3) == null ? null : unescape(m.group(3))));
      end = m.end();
    }
    if (pRuleString.substring(end).trim().length() > 0)
      throw new TargetingException("Can't parse the rules at: " + pRuleString.substring(end));
    return rules;
  }

  /** The number of profiles of the profile type that meet all rules of the rule string. */
  public int getGroupCount(String pRuleString) throws TargetingException {
    List<?> rules = pRuleString == null ? new ArrayList<Object>() : parseRuleString(pRuleString);
    try {
      RepositoryView view = mProfileRepository.getView(mProfileType);
      RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      int count = 0;
      for (int i = 0; items != null && i < items.length; i++) {
        boolean match = true;
        for (Object obj : rules) {
          SimpleTargetingRule rule = (SimpleTargetingRule) obj;
          Object value = items[i].getPropertyValue(rule.getProperty());
          boolean equal = value == null ? rule.getValue() == null
            : rule.getValue() != null && value.toString().equals(rule.getValue().toString());
          if (equal != OPERATOR_IS.equals(rule.getOperator()))
            match = false;
        }
        if (match)
          count++;
      }
      return count;
    }
    catch (RepositoryException exc) {
      throw new TargetingException(exc.getMessage(), exc);
    }
  }

  /** The properties of the profile type. */
  public DynamicPropertyDescriptor[] getUserProperties() {
    try {
      RepositoryItemDescriptor desc = mProfileRepository.getItemDescriptor(mProfileType);
      return desc.getPropertyDescriptors();
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) logError(exc);
      return new DynamicPropertyDescriptor[0];
    }
  }

  /** Re-reads the profile type's properties after groups changed: nothing is held here between calls. */
  public void refreshService() {
    if (isLoggingDebug()) logDebug("refreshed");
  }

  static String escape(String pValue) {
    return pValue.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }

  static String unescape(String pValue) {
    return pValue.replace("&lt;", "<").replace("&quot;", "\"").replace("&amp;", "&");
  }
}
