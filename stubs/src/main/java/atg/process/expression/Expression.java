// Stand-in for the host platform's Expression: a value computed on a process context (a condition
// operand or an action parameter given as an expression).
package atg.process.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

public interface Expression {
  Object getValue(ProcessExecutionContext pContext) throws ProcessException;
}
