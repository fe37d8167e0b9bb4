/*
 * Tests the publishing workflow actions, first by driving the common workflow through the workflow
 * engine and then one action at a time through run. run configures, initializes and executes an
 * action with the process's secured repository item as its subject, so each action acts on that
 * process. setUp requires an initialized production target and makes the publishing user, with the
 * personae of its roles, the thread's security user; tearDown clears it. Project state is read
 * again through project, because the actions change the persisted project rather than the copy a
 * test already holds.
 */
package atg.epub.workflow.process.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.epub.PublishingTestNucleus;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectEnumStatus;
import atg.nucleus.Nucleus;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.process.action.ActionImpl;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.workflow.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The publishing workflow actions, run by the workflow engine from the common workflow. */
public class PublishingActionsTest {
  static final String COMMON = "/Common/commonWorkflow.wdl";
  private Nucleus mNucleus;

  @Before
  public void setUp() throws Exception {
    mNucleus = PublishingTestNucleus.nucleus();
    // Fails early when the Production target is not initialized, since several tests approve and
    // deploy to it.
    assertTrue(PublishingTestNucleus.productionTarget().isInitialized());
    PublishingTestNucleus.user("publishing");
    UserDirectoryUserAuthority authority =
      (UserDirectoryUserAuthority)mNucleus.resolveName("/atg/dynamo/security/UserDirectoryUserAuthority");
    // the publishing user with the personae of its roles, which the secured publishing repository's ACLs name
    User user = authority.createUser(((atg.userdirectory.UserDirectory)
      mNucleus.resolveName("/atg/userprofiling/ProfileUserDirectory")).findUserByLogin("publishing"));
    ThreadSecurityManager.setThreadUser(user);
  }

  @After
  public void tearDown() {
    ThreadSecurityManager.setThreadUser(null);
  }

  /**
   * Gives a workflow view for the thread's current user, so task outcomes are fired as the
   * publishing user.
   */
  private WorkflowView view() {
    return ((WorkflowManager)mNucleus.resolveName("/atg/epub/workflow/WorkflowManager"))
      .getWorkflowView(ThreadSecurityManager.currentUser());
  }

  @Test
  public void commonWorkflowCreatesChecksInDeploysAndCompletesTheProject() throws Exception {
    atg.epub.project.Process process =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Spring sale", COMMON);
    // the start action CreateProjectForProcess made the project
    Project project = process.getProject();
    assertNotNull(project);
    assertEquals("Spring sale", project.getDisplayName());
    assertTrue(project.isEditable());

    // check in, then approve and deploy to Production
    view().fireTaskOutcome(COMMON, "main", process.getId(), "4.1.1", 0);
    // Read again, because the outcome changed the persisted project, not this object.
    project = ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId());
    assertTrue(project.isCheckedIn());
    assertFalse(project.isEditable());

    // the deployment server reports the deployment done: the workflow's DeploymentStatus outcome
    // completes the project and the process
    for (int i = 0; i < 100 && project.getStatus() != ProjectEnumStatus.getCompleted(); i++) {
      Thread.sleep(100);
      project = ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId());
    }
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertEquals(atg.epub.project.ProcessEnumStatus.getCompleted(),
                 ProjectConstants.getPersistentHomes().getProcessHome().findById(process.getId()).getStatus());
  }

  /** Runs one action, set up as the workflow engine sets it up, on the process as its subject. */
  private void run(ActionImpl pAction, atg.epub.project.Process pProcess, String... pParams) throws Exception {
    // pParams holds names and values in turn, so it needs an even count; an odd count makes the
    // last pParams[i + 1] read out of bounds.
    Map params = new HashMap();
    for (int i = 0; i < pParams.length; i += 2)
      params.put(pParams[i], pParams[i + 1]);
    // Configuration comes before the parameters, and each call gets a new action instance, so no
    // setting carries over between runs.
    pAction.configure(mNucleus.resolveName("/atg/epub/workflow/process/action/PublishingActionConfiguration"));
    pAction.initialize(params);
    // The subject is read through the secured repository, so the thread user's access rights apply
    // to it.
    RepositoryItem subject = ((Repository)mNucleus.resolveName("/atg/epub/SecuredPublishingRepository"))
      .getItem(pProcess.getId(), "process");
    // The message carries only the process id; its other fields and the remaining context
    // arguments are null.
    pAction.execute(new ProcessExecutionContext(COMMON, subject,
      new WorkflowMessage(null, pProcess.getId(), null), null, null));
  }

  private Project project(atg.epub.project.Process pProcess) throws Exception {
    return ProjectConstants.getPersistentHomes().getProjectHome().findById(pProcess.getProject().getId());
  }

  @Test
  public void eachActionWorksOnTheSubjectProcess() throws Exception {
    atg.epub.project.Process process =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Actions", COMMON);

    run(new CreateProcessData(), process, "processDataType", "processData");
    // Shows the action stored process data on the process.
    assertNotNull(process.getProcessData());
    run(new AssetsUpToDate(), process);
    run(new ApproveProject(), process, "target", "Production");
    // Approving for Production leaves the project's assets locked.
    assertTrue(project(process).isLocked());
    run(new ApproveProjectForAllTargets(), process);
    run(new CheckinProject(), process);
    assertTrue(project(process).isCheckedIn());
    // Nothing has been deployed yet, so this validation has to fail with the target named in its
    // message.
    try {
      run(new ValidateProjectDeployed(), process, "target", "Production");
      fail("an undeployed project passed");
    }
    catch (ActionException exc) {
      assertEquals("The project can not advance: it has not been deployed to target Production.", exc.getMessage());
    }
    run(new ApproveAndDeployProjectForAllTargets(), process);
    // Runs with a status parameter of 1; the test only checks that it completes without an error.
    run(new SendWorkflowCompleteMessage(), process, "status", "1");
    run(new CompleteProject(), process);
    assertEquals(ProjectEnumStatus.getCompleted(), project(process).getStatus());
    run(new CompleteProcess(), process);
  }

  @Test
  public void failingActionsReportTheirContext() throws Exception {
    atg.epub.project.Process process =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Bad target", COMMON);
    try {
      // An unknown target name makes the action fail with that name in its message.
      run(new ApproveProject(), process, "target", "Nowhere");
      fail("unknown target accepted");
    }
    catch (ActionException exc) {
      assertEquals("There is no deployment target named Nowhere.", exc.getMessage());
      // The failure records the execution context, whose subject is the process the action ran on.
      assertEquals(process.getId(), exc.getFailedActionInfos()[0].getProcessExecutionContext().getSubject().getRepositoryId());
    }
    try {
      // No parameters at all: the required processDataType is missing.
      run(new CreateProcessData(), process);
      fail("missing required parameter accepted");
    }
    catch (atg.process.ProcessException exc) {
      assertTrue(exc.getMessage().startsWith("Missing required parameter processDataType"));
    }
    // Locks are taken first, so the release action has locks to release.
    project(process).acquireAssetLocks();
    run(new ReleaseAssetLocks(), process);
    assertFalse(project(process).isLocked());

    // abandoning completes the project and says so on the message bus
    final java.util.List<Object> sent = new java.util.ArrayList<Object>();
    // Keeps each message's payload; a JMSException is wrapped because onMessage cannot throw
    // checked exceptions.
    javax.jms.MessageListener listener = new javax.jms.MessageListener() {
        public void onMessage(javax.jms.Message pMessage) {
          try {
            sent.add(((javax.jms.ObjectMessage)pMessage).getObject());
          }
          catch (javax.jms.JMSException exc) {
            throw new IllegalStateException(exc);
          }
        }
      };
    atg.dms.patchbay.LocalMessageSourceContext bus =
      (atg.dms.patchbay.LocalMessageSourceContext)mNucleus.resolveName("/atg/dynamo/messaging/MessageSourceContext");
    // Removed in the finally block, so the listener does not collect messages from later tests.
    bus.addMessageListener(listener);
    try {
      run(new AbandonProject(), process);
    }
    finally {
      bus.removeMessageListener(listener);
    }
    assertEquals(ProjectEnumStatus.getCompleted(), project(process).getStatus());
    // Takes the last message sent, since the bus may carry others before it.
    atg.epub.messaging.PublishingStatusMessage message = (atg.epub.messaging.PublishingStatusMessage)sent.get(sent.size() - 1);
    assertEquals(atg.epub.messaging.PublishingStatusMessage.DELETED, message.getStatus());
    assertEquals(process.getId(), message.getProcessId());
  }

  @Test
  public void deletingActionsCancelTheProcess() throws Exception {
    // Each action gets its own new process, because running it cancels that process.
    ActionImpl[] actions = { new DeleteProject(), new RevertProject(), new DeleteProcess() };
    for (ActionImpl action : actions) {
      atg.epub.project.Process process =
        ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Removed", COMMON);
      try {
        run(action, process);
        fail(action + " did not cancel the process");
      }
      catch (ActionException exc) {
        // Cancelling is signalled through the exception's error code, not through a return value.
        assertEquals(ActionException.CANCEL_PROCESS, exc.getErrorCode());
      }
    }
  }

  @Test
  public void projectDeployedBeforeCheckInIsValidatedAndReverted() throws Exception {
    atg.epub.project.Process process =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Staged", COMMON);
    run(new ApproveAndDeployProject(), process, "target", "Production");
    // Retries up to about 100 times, 100 ms apart, until the deployment is seen; after that the
    // last failure is rethrown.
    for (int i = 0; ; i++) {
      try {
        run(new ValidateProjectDeployed(), process, "target", "Production");
        break;
      }
      catch (ActionException exc) {
        if (i > 100)
          throw exc;
        Thread.sleep(100);
      }
    }
    // while a project that is not checked in is deployed, conflicting locks are not released
    atg.epub.project.Process other =
      ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Emergency", COMMON);
    try {
      // Run on a second process while the first one's uncheckedin deployment exists.
      run(new ReleaseConflictingAssetLocks(), other);
      fail("locks released during a running deployment");
    }
    catch (ActionException exc) {
      // The error code is 2000 for this case, with the message below.
      assertEquals(2000, exc.getErrorCode());
      assertEquals("A conflicting project is being deployed; its asset locks can not be released.", exc.getMessage());
    }
    // The revert actions run in turn; the test checks only that none of them throws.
    run(new RevertAssetsOnTarget(), process, "target", "Production");
    run(new RevertAssetsOnAllTargets(), process);
    run(new RevertAssetsOnTargetNow(), process, "target", "Production");
    run(new RevertAssetsOnAllTargetsNow(), process);
    run(new ReopenProject(), process);
    assertTrue(project(process).isEditable());

    // a child workflow on the same process: the import workflow makes the process a new project,
    // which then takes the assets of the previous one
    String firstProject = process.getProject().getId();
    // The first project is completed before the child workflow starts.
    run(new CompleteProject(), process);
    run(new StartChildWorkflow(), process, "processName", "/Content Administration/import.wdl");
    process = ProjectConstants.getPersistentHomes().getProcessHome().findById(process.getId());
    // The import workflow gave the process a new project and kept the earlier one as its last
    // project.
    assertFalse(firstProject.equals(process.getProject().getId()));
    assertEquals(firstProject, process.getLastProject().getId());
    // Runs once the process holds both projects, so there is a previous project to take assets
    // from.
    run(new CloneProject(), process);
  }
}
