// Stand-in for the host platform's ConstantRuleNode: a constant value of a rule.
package atg.targeting.rules;

public class ConstantRuleNode extends RuleTree {
  private final String mValue;
  public ConstantRuleNode(String pValue) { mValue = pValue; }
  public String getValue() { return mValue; }
  public String toString() { return "<valueof constant=\"" + mValue + "\">"; }
}
