package atg.epub.workflow.process.condition;

import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;

/**
 * Condition that recognizes the status of a deployment. The status is specified by the configurator.
 */
public class DeploymentStatusCondition extends ExpressionFilter {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/condition/DeploymentStatusCondition.java#3 $$Change: 1174377 $";
    
    /**
     * Initialize the filter
     * @see ExpressionFilter#initialize(java.lang.String, atg.process.expression.Expression[])
     * @param pOperator 
     * @param pOperands Contains the property path to evaluate
     * @exception ProcessException
     */
    public void initialize(String pOperator, Expression[] pOperands) throws ProcessException {
        super.initialize(pOperator, pOperands);

        // A null operand array counts as zero operands. Exactly one operand is expected: the
        // status value.
        int nOperands = (pOperands == null) ? 0 : pOperands.length;
        if (nOperands != 1) {
            throw new ProcessException("Wrong number of operands: " + nOperands);
        }
    }
    
    /**
     * Evaluate the expression
     * @see ExpressionFilter#evaluate(atg.process.ProcessExecutionContext)
     * @param pContext ProcessExecutionContext
     * @return TRUE or FALSE
     * @exception ProcessException
     */
    protected Filter evaluate(ProcessExecutionContext pContext) throws ProcessException {
        String messType = pContext.getMessageType();
        // Messages of any other type yield FALSE before the cast below is attempted.
        if (!messType.equals("atg.deployment.DeploymentStatus")) {
            return Filter.FALSE;
        }

        DeploymentStatusMessage mess = (DeploymentStatusMessage)pContext.getMessage();
        // The condition applies only to messages whose process id equals the subject's repository
        // id.
        if (!mess.getProcessId().equals(pContext.getSubject().getRepositoryId())) {
            return Filter.FALSE;
        }
        Expression[] operands = getOperands();
        
        String status = (String)operands[0].getValue(pContext);

        // The status operand must parse as an int. The target is not checked, so a matching status
        // on any target passes.
        if (Integer.parseInt(status) == mess.getStatus()) {
            return Filter.TRUE;
        }
        return Filter.FALSE;
    }

}
