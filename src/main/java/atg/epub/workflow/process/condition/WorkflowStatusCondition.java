package atg.epub.workflow.process.condition;

import atg.epub.messaging.PublishingWorkflowMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;

/**
 * Condition to recognize the status of a workflow.
 * The status is specified by an operand.
 */
public class WorkflowStatusCondition extends ExpressionFilter {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/condition/WorkflowStatusCondition.java#3 $$Change: 1174377 $";

    /**
     * Initialize the filter
     * @see ExpressionFilter#initialize(java.lang.String, atg.process.expression.Expression[])
     * @param pOperator
     * @param pOperands Operand used for evaulationg the expression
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
        // Only workflow status messages are considered. Any other type yields FALSE without a
        // cast.
        if (!messType.equals("atg.epub.WorkflowStatus")) {
            return Filter.FALSE;
        }

        PublishingWorkflowMessage mess = (PublishingWorkflowMessage)pContext.getMessage();
        // The condition applies only to messages whose process id equals the subject's repository
        // id.
        if (!mess.getProcessId().equals(pContext.getSubject().getRepositoryId())) {
            return Filter.FALSE;
        }
        Expression[] operands = getOperands();
        
        String status = (String)operands[0].getValue(pContext);

        // The status operand must parse as an int, otherwise NumberFormatException is thrown.
        if (Integer.parseInt(status) == mess.getStatus()) {
            return Filter.TRUE;
        }
        return Filter.FALSE;
    }

}
