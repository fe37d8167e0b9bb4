/*
 * Drives import workflow sessions through the automators configured for the shared test server, as
 * the internal user that setUp adds when missing. A started session carries a process and project
 * named after the session id, and leaves the thread with a current user and the project's
 * workspace as its development line. The first test checks that a duplicate id is refused without
 * changing the thread's state, that ending the session completes and checks in the project, and
 * that the id can then be used again. Other tests cover deletion of an import project with no
 * assets and the errors for a null id or session. Each test pops development lines and clears the
 * thread user by hand so the next test starts clean.
 */
package atg.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectEnumStatus;
import atg.nucleus.Nucleus;
import atg.security.ThreadSecurityManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import org.junit.Before;
import org.junit.Test;

/** Import workflow sessions through the automators configured in config/. */
public class PublishingWorkflowAutomatorTest {
  private Nucleus mNucleus;

  @Before
  public void setUp() throws Exception {
    mNucleus = PublishingTestNucleus.nucleus();
    // user() queries the profile repository by login and adds the item only when none is found, so
    // running setUp before each test does not create duplicates.
    PublishingTestNucleus.user("publishing");
  }

  @Test
  public void sessionCreatesImportProjectAndEndFiresTheImportOutcome() throws Exception {
    PublishingWorkflowAutomator automator =
      (PublishingWorkflowAutomator)mNucleus.resolveName("/atg/epub/PublishingWorkflowAutomator");
    PublishingSession session = automator.startWorkflowSession("job1");
    atg.epub.project.Process process = (atg.epub.project.Process)session.getProcess();
    Project project = process.getProject();
    // The display name joins "Promotion Import:" and the session id, here job1.
    assertEquals("Promotion Import:job1", process.getDisplayName());
    assertNotNull(ThreadSecurityManager.currentUser());
    Workspace workspace = (Workspace)session.getWorkspace();
    assertEquals(project.getWorkspace(), workspace.getName());
    // Starting the session pushes the project's workspace as the current development line.
    assertSame(workspace, WorkingContext.getCurrentDevelopmentLine());

    // the same id can't start a second session
    try {
      // The first session with id job1 is still open, so this start must fail.
      automator.startWorkflowSession("job1");
      fail("duplicate session id accepted");
    }
    catch (PublishingWorkflowException exc) {
      assertEquals("A publishing session with this id is already running.", exc.getMessage());
    }
    // the failed start leaves the thread on the first session's workspace and user
    assertSame(workspace, WorkingContext.getCurrentDevelopmentLine());
    assertSame(session.getUser(), ThreadSecurityManager.currentUser());

    // another thread binds to the session's workspace
    automator.bindThreadToWorkflowSession(session);
    assertSame(workspace, WorkingContext.getCurrentDevelopmentLine());
    WorkingContext.popDevelopmentLine();

    automator.endWorkflowSession(session);
    // Ending the session removes the user from the thread.
    assertNull(ThreadSecurityManager.currentUser());
    // The project is read again through the persistent home so the status and check-in seen are
    // the stored ones.
    Project after = ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId());
    assertEquals(ProjectEnumStatus.getCompleted(), after.getStatus());
    assertTrue(after.isCheckedIn());
    // the id is free again
    PublishingSession again = automator.startWorkflowSession("job1");
    // The second session is abandoned and its workspace and user are cleared by hand, leaving the
    // thread as it was before the test.
    automator.abandonWorkflowSession(again);
    WorkingContext.popDevelopmentLine();
    ThreadSecurityManager.setThreadUser(null);
  }

  @Test
  public void importSessionWithoutAssetsIsAbandoned() throws Exception {
    ImportWorkflowAutomator automator =
      (ImportWorkflowAutomator)mNucleus.resolveName("/atg/epub/ImportWorkflowAutomator");
    PublishingSession session = automator.startWorkflowSession("job1-import");
    atg.epub.project.Process process = (atg.epub.project.Process)session.getProcess();
    String projectId = process.getProject().getId();
    // The import automator gives its process the description "Imported content" and a display name
    // ending in " Import".
    assertEquals("Imported content", process.getDescription());
    assertTrue(process.getDisplayName().endsWith(" Import"));

    automator.endWorkflowSession(session);
    try {
      // Ending a session that added no assets removes its project, so the lookup must throw
      // FinderException and reaching fail means the project survived.
      ProjectConstants.getPersistentHomes().getProjectHome().findById(projectId);
      fail("the abandoned session's project still exists");
    }
    catch (javax.ejb.FinderException exc) {
      // deleted
    }
    WorkingContext.popDevelopmentLine();
    ThreadSecurityManager.setThreadUser(null);
  }

  @Test
  public void sessionNeedsAnIdAndEndNeedsASession() throws Exception {
    PublishingWorkflowAutomator automator =
      (PublishingWorkflowAutomator)mNucleus.resolveName("/atg/epub/PublishingWorkflowAutomator");
    try {
      // A null id is refused before any project is created.
      automator.startWorkflowSession(null);
      fail("null session id accepted");
    }
    catch (PublishingWorkflowException exc) {
      assertEquals("No publishing session id was given.", exc.getMessage());
    }
    try {
      // A null session is refused with its own message, separate from the missing-id case.
      automator.endWorkflowSession(null);
      fail("null session accepted");
    }
    catch (PublishingWorkflowException exc) {
      assertEquals("The publishing session is not valid.", exc.getMessage());
    }
    assertFalse(automator.getPersonaPrefix().isEmpty());
  }
}
