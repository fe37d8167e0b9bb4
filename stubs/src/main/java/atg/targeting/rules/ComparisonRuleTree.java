// Stand-in for the host platform's ComparisonRuleTree: compares its two nodes (operator 1 = equals,
// 2 = not equals, 3 = less than, 4 = greater than).
package atg.targeting.rules;

/**
 * Operators 1 to 4 print as eq, neq, lt and gt; validate requires one of them and exactly two
 * operands.
 */
public class ComparisonRuleTree extends RuleTree {
  private static final String[] OPS = { null, "eq", "neq", "lt", "gt" };
  private final int mOperator;

  public ComparisonRuleTree(int pOperator) { mOperator = pOperator; }
  public int getOperator() { return mOperator; }

  public void validate() throws RuleException {
    if (mOperator < 1 || mOperator >= OPS.length)
      throw new RuleException("Unknown comparison operator " + mOperator);
    if (mNodes.size() != 2)
      throw new RuleException("A comparison needs two operands, not " + mNodes.size());
    super.validate();
  }

  public String toString() {
    StringBuilder buf = new StringBuilder("<" + (mOperator >= 1 && mOperator < OPS.length ? OPS[mOperator] : "op" + mOperator) + ">");
    for (RuleTree node : mNodes)
      buf.append(node);
    return buf.append("</").append(mOperator >= 1 && mOperator < OPS.length ? OPS[mOperator] : "op" + mOperator)
      .append(">").toString();
  }
}
