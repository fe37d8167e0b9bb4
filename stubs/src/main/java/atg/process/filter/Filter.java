// Stand-in for the host platform's Filter: a process condition. Evaluating it on a context gives
// Filter.TRUE or Filter.FALSE; accepts tells the engine whether the context passes.
package atg.process.filter;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

public abstract class Filter {
  public static final Filter TRUE = new Constant(true);
  public static final Filter FALSE = new Constant(false);

  protected abstract Filter evaluate(ProcessExecutionContext pContext) throws ProcessException;

  /** Whether the context passes this condition. */
  public boolean accepts(ProcessExecutionContext pContext) throws ProcessException {
    Filter result = evaluate(pContext);
    while (result != TRUE && result != FALSE && result != null && result != this)
      result = result.evaluate(pContext);
    return result == TRUE;
  }

  private static class Constant extends Filter {
    private final boolean mValue;

    Constant(boolean pValue) {
      mValue = pValue;
    }

    protected Filter evaluate(ProcessExecutionContext pContext) {
      return this;
    }

    public String toString() {
      return String.valueOf(mValue);
    }
  }
}
