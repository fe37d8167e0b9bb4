// Stand-in for the host platform's TokenConstruct: a token (value and description) and the class of
// the expression made from it (TokenExpression unless set).
package atg.ui.expreditor;

public class TokenConstruct {
  private Object mValue;
  private String mDescription;
  private Class mExpressionClass = TokenExpression.class;

  public TokenConstruct() {
  }

  public TokenConstruct(Object pValue) {
    mValue = pValue;
  }

  public Object getValue() { return mValue; }
  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }
  public Class getExpressionClass() { return mExpressionClass; }
  public void setExpressionClass(Class pClass) { mExpressionClass = pClass; }

  /** A new token expression of this construct in the context. */
  public TokenExpression createExpression(ExpressionContext pContext) {
    TokenExpression expr;
    try {
      expr = (TokenExpression)mExpressionClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new IllegalStateException("Can't make " + mExpressionClass.getName(), e);
    }
    expr.setConstruct(this);
    expr.setContext(pContext);
    expr.initialize();
    return expr;
  }
}
