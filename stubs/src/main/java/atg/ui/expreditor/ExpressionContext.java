// Stand-in for the host platform's ExpressionContext: what the expressions of one expression editor
// share.
package atg.ui.expreditor;

public class ExpressionContext {
}
