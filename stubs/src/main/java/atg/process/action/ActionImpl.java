// Stand-in for the host platform's ActionImpl: the base of a process (workflow) action. The engine
// creates the action, hands it its configuration (configure) and its parameters from the process
// definition (initialize, which stores them through storeRequired/OptionalParameter), then runs it
// on each context through execute, which calls executeAction and reports failures as an
// ActionException listing the failed contexts.
package atg.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ActionImpl {
  private final Map<String, Object> mParameters = new HashMap<String, Object>();
  private final Map<String, Class> mParameterTypes = new HashMap<String, Class>();

  /** Takes the configuration object named for this action's type; by default it is ignored. */
  public void configure(Object pConfiguration) throws ProcessException {
  }

  /** Takes the parameters from the process definition; by default none are stored. */
  public void initialize(Map pParameters) throws ProcessException {
  }

  /** Stores a parameter that must be given: a value of the type or an expression giving one. */
  protected void storeRequiredParameter(Map pParameters, String pName, Class pType) throws ProcessException {
    if (pParameters == null || pParameters.get(pName) == null)
      throw new ProcessException("Missing required parameter " + pName + " of action " + getClass().getName());
    storeOptionalParameter(pParameters, pName, pType);
  }

  /** Stores a parameter that may be missing (null). */
  protected void storeOptionalParameter(Map pParameters, String pName, Class pType) throws ProcessException {
    Object value = pParameters == null ? null : pParameters.get(pName);
    mParameterTypes.put(pName, pType);
    mParameters.put(pName, value instanceof Expression ? value : convert(pName, value, pType));
  }

  /** The value of a stored parameter in this context: expressions are evaluated on the context. */
  protected Object getParameterValue(String pName, ProcessExecutionContext pContext) throws ProcessException {
    Object value = mParameters.get(pName);
    if (value instanceof Expression)
      value = convert(pName, ((Expression)value).getValue(pContext), mParameterTypes.get(pName));
    return value;
  }

  private Object convert(String pName, Object pValue, Class pType) throws ProcessException {
    if (pValue == null || pType == null || pType.isInstance(pValue))
      return pValue;
    if (pValue instanceof String) {
      String text = ((String)pValue).trim();
      try {
        if (pType == Integer.class)
          return Integer.valueOf(text);
        if (pType == Long.class)
          return Long.valueOf(text);
        if (pType == Boolean.class)
          return Boolean.valueOf(text);
        if (pType == Double.class)
          return Double.valueOf(text);
      }
      catch (NumberFormatException exc) {
        throw new ProcessException("Parameter " + pName + " is not a " + pType.getName() + ": " + pValue, exc);
      }
    }
    if (pType == String.class)
      return pValue.toString();
    throw new ProcessException("Parameter " + pName + " is not a " + pType.getName() + ": " + pValue);
  }

  /** Runs the action on one context; a ProcessException becomes an ActionException for it. */
  public void execute(ProcessExecutionContext pContext) throws ActionException {
    try {
      executeAction(pContext);
    }
    catch (ActionException exc) {
      throw exc;
    }
    catch (ProcessException exc) {
      throw new ActionException(new FailedActionInfo(pContext, exc), exc.getErrorCode());
    }
  }

  /** Runs the action on each context; the contexts that failed are reported together. */
  public void execute(ProcessExecutionContext[] pContexts) throws ActionException {
    List<FailedActionInfo> failed = new ArrayList<FailedActionInfo>();
    int errorCode = 0;
    for (ProcessExecutionContext context : pContexts) {
      try {
        executeAction(context);
      }
      catch (ProcessException exc) {
        failed.add(new FailedActionInfo(context, exc));
        errorCode = exc.getErrorCode();
      }
    }
    if (!failed.isEmpty())
      throw new ActionException(failed.toArray(new FailedActionInfo[failed.size()]), errorCode);
  }

  /** The action's work on one context. */
  protected abstract void executeAction(ProcessExecutionContext pContext) throws ProcessException;
}
