/*
 * Sends a FAILURE deployment status for a new project and catches it with a listener on the local
 * message source context. It checks that the object message carries the project id, the id of the
 * process that owns the project, and the target id. The listener is removed in finally, so it
 * never outlives the test.
 */
package atg.deployment.server.messaging;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServerTestSupport;
import atg.dms.patchbay.LocalMessageSourceContext;
import atg.epub.project.Process;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import java.util.ArrayList;
import java.util.List;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import org.junit.Test;

/** Deployment status messages go out through the publishing message source, one per project. */
public class DeploymentStatusMessageTest {
  @Test
  public void aStatusMessageNamesTheProjectItsProcessAndTheTarget() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    LocalMessageSourceContext context =
      (LocalMessageSourceContext) nucleus.resolveName("/atg/dynamo/messaging/MessageSourceContext");
    // Final so the anonymous listener can add to it; it collects every message sent while
    // registered, not just status messages.
    final List<Message> received = new ArrayList<Message>();
    MessageListener listener = new MessageListener() {
        public void onMessage(Message pMessage) { received.add(pMessage); }
      };
    context.addMessageListener(listener);
    try {
      // Creating a process with the common workflow also makes its project, whose id is the only
      // one passed to sendMessage.
      Process process = ProjectConstants.getPersistentHomes().getProcessHome()
        .createProcess("Status message", "/Common/commonWorkflow.wdl");
      String projectId = process.getProject().getId();
      DeploymentStatusMessage.sendMessage(DeploymentStatusMessage.FAILURE, "target-1", projectId);

      DeploymentStatusMessage sent = null;
      // Messages of other JMS types are skipped; if several status messages arrive, the last one
      // is kept.
      for (Message m : received)
        if (DeploymentStatusMessage.TYPE_NAME.equals(m.getJMSType()))
          sent = (DeploymentStatusMessage) ((ObjectMessage) m).getObject();
      assertNotNull("no DeploymentStatus message", sent);
      assertEquals(DeploymentStatusMessage.FAILURE, sent.getStatus());
      assertEquals(projectId, sent.getProjectId());
      // Only the project id was passed in, so the process id in the message had to be derived from
      // the project.
      assertEquals(process.getId(), sent.getProcessId());
      assertEquals("target-1", sent.getTargetId());
    }
    finally {
      context.removeMessageListener(listener);
    }
  }
}
