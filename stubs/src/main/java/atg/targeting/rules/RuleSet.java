// Stand-in for the host platform's RuleSet: accept and reject rules, written out as rule-set markup once
// updateRules has checked them.
package atg.targeting.rules;

import java.util.ArrayList;
import java.util.List;

public class RuleSet {
  private final List<RuleTree> mAccepts = new ArrayList<RuleTree>();
  private final List<RuleTree> mRejects = new ArrayList<RuleTree>();
  private String mText = "<ruleset></ruleset>";

  public void addAccept(RuleTree pRule) { mAccepts.add(pRule); }
  public void addReject(RuleTree pRule) { mRejects.add(pRule); }

  /** Checks the rules and rebuilds the rule set's text. */
  public void updateRules(boolean pValidate) throws RuleException {
    StringBuilder buf = new StringBuilder("<ruleset>");
    append(buf, "accepts", mAccepts, pValidate);
    append(buf, "rejects", mRejects, pValidate);
    mText = buf.append("</ruleset>").toString();
  }

  private static void append(StringBuilder pBuf, String pTag, List<RuleTree> pRules, boolean pValidate) throws RuleException {
    if (pRules.isEmpty())
      return;
    pBuf.append('<').append(pTag).append('>');
    for (RuleTree rule : pRules) {
      if (pValidate)
        rule.validate();
      pBuf.append("<rule>").append(rule).append("</rule>");
    }
    pBuf.append("</").append(pTag).append('>');
  }

  public String toString() { return mText; }
}
