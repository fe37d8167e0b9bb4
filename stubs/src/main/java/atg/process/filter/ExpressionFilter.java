// Stand-in for the host platform's ExpressionFilter: a condition over an operator and operand
// expressions; subclasses evaluate it on the context.
package atg.process.filter;

import atg.process.ProcessException;
import atg.process.expression.Expression;

public abstract class ExpressionFilter extends Filter {
  private String mOperator;
  private Expression[] mOperands;

  public void initialize(String pOperator, Expression[] pOperands) throws ProcessException {
    mOperator = pOperator;
    mOperands = pOperands;
  }

  public String getOperator() {
    return mOperator;
  }

  public Expression[] getOperands() {
    return mOperands;
  }
}
