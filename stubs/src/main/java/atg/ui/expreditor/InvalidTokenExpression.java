// Stand-in for the host platform's InvalidTokenExpression: a token that can't be chosen (shown when
// there is nothing to choose).
package atg.ui.expreditor;

public class InvalidTokenExpression extends TokenExpression {
  public boolean isValid() { return false; }
}
