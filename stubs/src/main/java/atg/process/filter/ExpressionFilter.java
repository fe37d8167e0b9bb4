// Stand-in for the host platform's ExpressionFilter: a condition over an operator and operand
// expressions; subclasses evaluate it on the context.
package atg.process.filter;

import atg.process.ProcessException;
import atg.process.expression.Expression;

public abstract class ExpressionFilter extends Filter {
  private Expression[] mOperands;

  /** Takes the operator (the subclasses here compare for equality) and the operands. */
  public void initialize(String pOperator, Expression[] pOperands) throws ProcessException {
    mOperands = pOperands;
  }

  public Expression[] getOperands() {
    return mOperands;
  }
}
