// Stand-in for the host platform's TokenExpression: a terminal expression showing one token.
package atg.ui.expreditor;

public class TokenExpression extends Expression {
  private TokenConstruct mConstruct;

  public TokenConstruct getConstruct() { return mConstruct; }
  public void setConstruct(TokenConstruct pConstruct) { mConstruct = pConstruct; }

  public Object getValue() { return (mConstruct == null) ? null : mConstruct.getValue(); }

  public String getDescription() {
    return (mConstruct == null || mConstruct.getDescription() == null) ? String.valueOf(getValue())
      : mConstruct.getDescription();
  }
}
