/*
 * The test registers itself on the local message source context, so every JMS message sent during
 * a test is appended to mReceived in arrival order, and tearDown unregisters it. One test calls
 * the static sendMessage helpers and checks JMS types and payloads. The other drives the source's
 * Nucleus admin page over HTTP and checks the last message received.
 */
package atg.epub.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.dms.patchbay.LocalMessageSourceContext;
import atg.epub.PublishingTestNucleus;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The publishing messages go out as object messages of their JMS type to the listeners. */
public class PublishingMessageSourceTest implements MessageListener {
  private final List<ObjectMessage> mReceived = new ArrayList<ObjectMessage>();
  private Nucleus mNucleus;
  private LocalMessageSourceContext mBus;

  public void onMessage(Message pMessage) {
    // Every message on this bus is assumed to be an ObjectMessage; any other kind throws
    // ClassCastException here.
    mReceived.add((ObjectMessage)pMessage);
  }

  @Before
  public void setUp() throws Exception {
    mNucleus = PublishingTestNucleus.nucleus();
    mBus = (LocalMessageSourceContext)mNucleus.resolveName("/atg/dynamo/messaging/MessageSourceContext");
    mBus.addMessageListener(this);
  }

  @After
  public void tearDown() {
    mBus.removeMessageListener(this);
  }

  @Test
  public void statusAndWorkflowMessagesAreSentAsObjectMessages() throws Exception {
    PublishingStatusMessage.sendMessage(PublishingStatusMessage.COMPLETED, "prj1", "proc1");
    // Two project ids and two process ids give two workflow messages, so with the status message
    // the list holds 3. Index 2 is expected to carry the second pair, prj3 and proc3.
    PublishingWorkflowMessage.sendMessage(PublishingWorkflowMessage.RETURN_TO_PREVIOUS_TASK,
                                          new String[] { "prj2", "prj3" }, new String[] { "proc2", "proc3" });
    // The size is checked without waiting, so delivery must complete inside sendMessage.
    assertEquals(3, mReceived.size());
    assertEquals("atg.epub.PublishingStatus", mReceived.get(0).getJMSType());
    PublishingStatusMessage status = (PublishingStatusMessage)mReceived.get(0).getObject();
    assertEquals(PublishingStatusMessage.COMPLETED, status.getStatus());
    assertEquals("prj1", status.getProjectId());
    assertEquals("proc1", status.getProcessId());
    assertEquals("atg.epub.WorkflowStatus", mReceived.get(2).getJMSType());
    PublishingWorkflowMessage workflow = (PublishingWorkflowMessage)mReceived.get(2).getObject();
    assertEquals("prj3", workflow.getProjectId());
    assertEquals("proc3", workflow.getProcessId());

    // a stopped source drops what it is asked to send
    PublishingMessageSource source = (PublishingMessageSource)mNucleus.resolveName("/atg/epub/messaging/PublishingMessageSource");
    // The source is restarted in finally, so the shared component is running again even if the
    // send throws.
    source.stopMessageSource();
    try {
      PublishingStatusMessage.sendMessage(PublishingStatusMessage.REVERTED, "prj1", "proc1");
    }
    finally {
      source.startMessageSource();
    }
    assertEquals(3, mReceived.size());
  }

  @Test
  public void adminPageSendsADeploymentStatusMessage() throws Exception {
    atg.epub.project.Process process =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Stuck", "/Common/commonWorkflow.wdl");
    int port = PublishingTestNucleus.httpPort();
    String page = "http://localhost:" + port + "/nucleus/atg/epub/messaging/PublishingMessageSource";
    String form = get(page);
    assertTrue(form.contains("<form action=\"/nucleus/atg/epub/messaging/PublishingMessageSource\" method=POST>"));
    // The form lists each process as an option whose value is the process id and whose label is
    // its name, and it lists targets by name.
    assertTrue(form.contains("<option value='" + process.getId() + "'>Stuck</option>"));
    assertTrue(form.contains("<option value='Production'>Production</option>"));

    // The form's action is submitted as a GET query string; the process id is URL-encoded.
    String sent = get(page + "?action=sendDeploymentCompleteMessage&successOrFail=Failure&targetId=Production&processId="
                      + URLEncoder.encode(process.getId(), "UTF-8"));
    assertTrue(sent.contains("Deployment message sent successfully"));
    // The newest message is the one the page just sent.
    ObjectMessage message = mReceived.get(mReceived.size() - 1);
    assertEquals("atg.deployment.DeploymentStatus", message.getJMSType());
    DeploymentStatusMessage status = (DeploymentStatusMessage)message.getObject();
    assertEquals(DeploymentStatusMessage.FAILURE, status.getStatus());
    assertEquals("Production", status.getTargetId());
    // The message carries the id of the project behind the process as well as the process id.
    assertEquals(process.getProject().getId(), status.getProjectId());
    assertEquals(process.getId(), status.getProcessId());
  }

  private static String get(String pUrl) throws Exception {
    HttpURLConnection connection = (HttpURLConnection)new URL(pUrl).openConnection();
    assertEquals(200, connection.getResponseCode());
    try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
      // The \A delimiter matches only at the start of input, so next() returns the whole body; an
      // empty body gives "".
      return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
    }
  }
}
