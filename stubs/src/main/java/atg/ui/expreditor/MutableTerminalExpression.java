// Stand-in for the host platform's MutableTerminalExpression: a terminal expression whose value an
// assistant edits.
package atg.ui.expreditor;

public abstract class MutableTerminalExpression extends Expression {
}
