package atg.epub.workflow.process.condition;

import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;

/**
 * Condition that recognizes the completion of a deployment for a specific target.
 * The repository id for this target and deployment status are specified as configuration parameters.
 */
public class DeploymentCompletedCondition extends ExpressionFilter {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/condition/DeploymentCompletedCondition.java#3 $$Change: 1174377 $";

    /**
     * Initialize the filter
     * @see ExpressionFilter#initialize(java.lang.String, atg.process.expression.Expression[])
     * @param pOperator 
     * @param pOperands Contains the property path to evaulate 
     * @exception ProcessException
     */
    public void initialize(String pOperator, Expression[] pOperands) throws ProcessException {
        super.initialize(pOperator, pOperands);

        // A null operand array counts as zero operands and is rejected with the count. Exactly two
        // operands are expected: the status first, then the target.
        int nOperands = (pOperands == null) ? 0 : pOperands.length;
        if (nOperands != 2) {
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
        // Messages of any other type yield FALSE before the cast below, so the cast is never
        // attempted on them.
        if (!messType.equals("atg.deployment.DeploymentStatus")) {
            return Filter.FALSE;
        }

        DeploymentStatusMessage mess = (DeploymentStatusMessage)pContext.getMessage();
        // The message must belong to this process's subject, matched on repository id.
        if (!mess.getProcessId().equals(pContext.getSubject().getRepositoryId())) {
            return Filter.FALSE;
        }
        // status message
        Expression[] operands = getOperands();
        operands[0].getValue(pContext);
        String status = (String)operands[0].getValue(pContext);
        
        // target name
        String target = (String)operands[1].getValue(pContext);

        // The status operand is a numeric string, so a non-numeric value throws
        // NumberFormatException. Both the status and the target id must match.
        if ((Integer.parseInt(status) == mess.getStatus()) && (target.equals(mess.getTargetId()))) {
            return Filter.TRUE;
        }
        return Filter.FALSE;
    }

}
