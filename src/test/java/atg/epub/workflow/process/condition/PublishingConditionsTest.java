/*
 * Checks the publishing workflow conditions against real messages from the local message bus. A
 * listener turns each message sent during the first test into a ProcessExecutionContext for the
 * same process item, kept in send order. Each condition is then initialized with the "=" operator
 * and constant string operands, and asked whether it accepts a context. The cases cover a matching
 * message, a wrong operand value, a message of another kind and a message for another process. The
 * second test checks that each condition rejects an empty operand list.
 */
package atg.epub.workflow.process.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.dms.patchbay.LocalMessageSourceContext;
import atg.epub.PublishingTestNucleus;
import atg.epub.messaging.PublishingStatusMessage;
import atg.epub.messaging.PublishingWorkflowMessage;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.junit.Test;

/** The publishing conditions, evaluated on the messages the bus delivers for a process. */
public class PublishingConditionsTest {
  /**
   * Holds contexts in delivery order. JUnit 4 builds a new instance for each test method, so the
   * list starts empty in every test.
   */
  private final List<ProcessExecutionContext> mContexts = new ArrayList<ProcessExecutionContext>();

  /**
   * Wraps a fixed string as an Expression that ignores the context it is evaluated in.
   */
  private static Expression constant(final String pValue) {
    return new Expression() {
        public Object getValue(ProcessExecutionContext pContext) {
          return pValue;
        }
      };
  }

  /**
   * Turns each string into a constant Expression, passes them in order to initialize with "=",
   * then evaluates the condition against the given context.
   */
  private static boolean accepts(ExpressionFilter pCondition, ProcessExecutionContext pContext, String... pOperands)
    throws ProcessException {
    Expression[] operands = new Expression[pOperands.length];
    for (int i = 0; i < operands.length; i++)
      operands[i] = constant(pOperands[i]);
    pCondition.initialize("=", operands);
    return pCondition.accepts(pContext);
  }

  @Test
  public void conditionsMatchTheirMessagesForTheSubjectProcess() throws Exception {
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    atg.epub.project.Process process =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Conditions", "/Common/commonWorkflow.wdl");
    // The workflow subject is the repository item with the process's id under the "process" item
    // descriptor. Every captured context is built around it.
    final RepositoryItem subject = ((Repository)nucleus.resolveName("/atg/epub/SecuredPublishingRepository"))
      .getItem(process.getId(), "process");
    String projectId = process.getProject().getId();

    // each delivered message becomes the context of a step of the subject's workflow
    LocalMessageSourceContext bus = (LocalMessageSourceContext)nucleus.resolveName("/atg/dynamo/messaging/MessageSourceContext");
    MessageListener listener = new MessageListener() {
        public void onMessage(Message pMessage) {
          try {
            ObjectMessage message = (ObjectMessage)pMessage;
            // Builds the context from the workflow path, the subject, the message's payload object
            // and its JMS type.
            mContexts.add(new ProcessExecutionContext("/Common/commonWorkflow.wdl", subject,
              message.getObject(), message.getJMSType(), null));
          }
          catch (javax.jms.JMSException exc) {
            // JMSException is checked and onMessage can't throw it, so it is rethrown unchecked.
            throw new IllegalStateException(exc);
          }
        }
      };
    // The listener stays registered only while the four messages are sent. The finally block takes
    // it off the shared bus even when a send throws.
    bus.addMessageListener(listener);
    try {
      DeploymentStatusMessage.sendMessage(DeploymentStatusMessage.SUCCESS, "Production", projectId, process.getId());
      PublishingStatusMessage.sendMessage(PublishingStatusMessage.REVERTED, projectId, process.getId());
      PublishingWorkflowMessage.sendMessage(PublishingWorkflowMessage.COMPLETED, projectId, process.getId());
      // Carries another project id and process id but the same "Production" target. Its context
      // checks that target matching also depends on the process.
      DeploymentStatusMessage.sendMessage(DeploymentStatusMessage.SUCCESS, "Production", "other", "other-process");
    }
    finally {
      bus.removeMessageListener(listener);
    }
    // The sends are followed at once, with no wait. All four messages must already have reached
    // the listener, in send order, for the indexed reads below to pick the right contexts.
    assertEquals(4, mContexts.size());
    ProcessExecutionContext deployed = mContexts.get(0);
    ProcessExecutionContext reverted = mContexts.get(1);
    ProcessExecutionContext workflowDone = mContexts.get(2);
    ProcessExecutionContext otherProcess = mContexts.get(3);

    // The completed condition takes two operands, a status and a target. Changing either one
    // alone, to "0" or to "Staging", must make it reject.
    assertTrue(accepts(new DeploymentCompletedCondition(), deployed, "1", "Production"));
    assertFalse(accepts(new DeploymentCompletedCondition(), deployed, "0", "Production"));
    assertFalse(accepts(new DeploymentCompletedCondition(), deployed, "1", "Staging"));
    assertTrue(accepts(new DeploymentStatusCondition(), deployed, "1"));
    assertTrue(accepts(new DeploymentTargetCondition(), deployed, "Production"));
    assertFalse(accepts(new DeploymentTargetCondition(), otherProcess, "Production"));
    // A publishing status message doesn't satisfy a deployment status condition, even with the
    // same operand.
    assertFalse(accepts(new DeploymentStatusCondition(), reverted, "1"));

    assertTrue(accepts(new ProjectStatusCondition(), reverted, "2"));
    assertFalse(accepts(new ProjectStatusCondition(), reverted, "1"));
    assertFalse(accepts(new ProjectStatusCondition(), workflowDone, "1"));

    assertTrue(accepts(new WorkflowStatusCondition(), workflowDone, "1"));
    assertFalse(accepts(new WorkflowStatusCondition(), workflowDone, "0"));
    assertFalse(accepts(new WorkflowStatusCondition(), deployed, "1"));
  }

  @Test
  public void conditionsCheckTheirOperandCount() throws Exception {
    // DeploymentCompletedCondition isn't in this list. Only these four are checked for the
    // zero-operand error.
    ExpressionFilter[] conditions = { new DeploymentStatusCondition(), new DeploymentTargetCondition(),
      new ProjectStatusCondition(), new WorkflowStatusCondition() };
    for (ExpressionFilter condition : conditions) {
      try {
        condition.initialize("=", new Expression[0]);
        // fail throws AssertionError, not ProcessException, so it escapes the catch and fails the
        // test when initialize accepts zero operands.
        fail(condition + " took no operands");
      }
      catch (ProcessException exc) {
        assertEquals("Wrong number of operands: 0", exc.getMessage());
      }
    }
  }
}
