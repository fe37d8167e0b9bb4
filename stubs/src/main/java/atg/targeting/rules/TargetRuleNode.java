// Stand-in for the host platform's TargetRuleNode: a property of the item the rule tests.
package atg.targeting.rules;

public class TargetRuleNode extends RuleTree {
  private final String mPropertyName;
  public TargetRuleNode(String pPropertyName) { mPropertyName = pPropertyName; }
  public String getPropertyName() { return mPropertyName; }
  public String toString() { return "<valueof target=\"" + mPropertyName + "\">"; }
}
