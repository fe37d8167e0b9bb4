// Stand-in for the host platform's Expression: a node of an expression editor, made in a context and
// initialized once.
package atg.ui.expreditor;

public abstract class Expression {
  private ExpressionContext mContext;

  public ExpressionContext getContext() { return mContext; }
  public void setContext(ExpressionContext pContext) { mContext = pContext; }

  /** Sets the expression up once its context is set. */
  public void initialize() {
  }

  /** The text the editor shows. */
  public abstract String getDescription();

  public String toString() { return getDescription(); }
}
