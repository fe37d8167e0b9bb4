/*
 * Drives the workflow task form handlers on a process created for each test. TaskActionFormHandler
 * claims, assigns and releases the author task, and reports a missing task or assignee;
 * FireWorkflowOutcomeFormHandler fires an outcome. authorTask() looks up the active task whose
 * descriptor is named "author" through the WorkflowView, and the tests compare its owner with the
 * logged-in profiles after each handler call. Each step starts a new request and resolves a form
 * from it, with the process id and task element id set by taskForm().
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.epub.project.Process;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowView;

import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TaskActionFormHandlerTest {
  private Nucleus mNucleus;
  /**
   * The author's profile, kept to check who owns the task after a claim.
   */
  private RepositoryItem mAuthor;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    mAuthor = WebTestSupport.login(mNucleus, "author");
  }

  @After
  public void tearDown() throws Exception {
    WebTestSupport.endRequest();
    WebTestSupport.logout();
  }

  /**
   * Returns null once no active task is named author, which the outcome test uses to see that the
   * task has finished.
   */
  private TaskInfo authorTask(Process pProcess) throws Exception {
    WorkflowView view = (WorkflowView) mNucleus.resolveName("/atg/epub/workflow/WorkflowView");
    Collection tasks = view.getActiveTasks(pProcess.getId(), null, null, 3);
    for (Object task : tasks)
      if (((TaskInfo) task).getTaskDescriptor().getName().equals("author"))
        return (TaskInfo) task;
    return null;
  }

  private TaskActionFormHandler taskForm(DynamoHttpServletRequest pRequest, Process pProcess, String pTask) {
    TaskActionFormHandler form = (TaskActionFormHandler) pRequest.resolveName("/atg/epub/servlet/TaskActionFormHandler");
    form.setProcessId(pProcess.getId());
    form.setTaskElementId(pTask);
    return form;
  }

  @Test
  public void claimAssignAndReleaseATask() throws Exception {
    Process process = WebTestSupport.createProcess("Task process");
    String task = authorTask(process).getTaskDescriptor().getTaskElementId();

    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    TaskActionFormHandler form = taskForm(request, process, task);
    form.handleClaimTask(request, request.getResponse());
    assertEquals(0, form.getFormExceptions().size());
    // A claim makes the current user, the author, the task's owner.
    assertEquals(mAuthor.getRepositoryId(), authorTask(process).getOwner().getPrimaryKey());

    // Logs in as editor only to get that profile, then back as author, so the author makes the
    // assignment.
    RepositoryItem editor = WebTestSupport.login(mNucleus, "editor");
    WebTestSupport.login(mNucleus, "author");
    request = WebTestSupport.startRequest(null);
    form = taskForm(request, process, task);
    // The assignee is written as the profile id followed by ":Profile".
    form.setAssignee(editor.getRepositoryId() + ":Profile");
    form.handleAssignTask(request, request.getResponse());
    assertEquals(0, form.getFormExceptions().size());
    assertEquals(editor.getRepositoryId(), authorTask(process).getOwner().getPrimaryKey());

    request = WebTestSupport.startRequest(null);
    form = taskForm(request, process, task);
    form.handleReleaseTask(request, request.getResponse());
    assertEquals(0, form.getFormExceptions().size());
    // Release leaves the task with no owner at all.
    assertNull(authorTask(process).getOwner());
  }

  @Test
  public void assigningNeedsAnAssigneeAProcessAndATask() throws Exception {
    Process process = WebTestSupport.createProcess("Unassigned process");
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    // With an assignee set but no task element id, the form reports the missing task.
    TaskActionFormHandler form = taskForm(request, process, null);
    form.setAssignee("x:Profile");
    form.handleAssignTask(request, request.getResponse());
    assertEquals("No task was given.", ((Throwable) form.getFormExceptions().get(0)).getMessage());

    request = WebTestSupport.startRequest(null);
    // Here a task id is given but no assignee.
    form = taskForm(request, process, "1");
    form.handleAssignTask(request, request.getResponse());
    assertEquals("Choose a user to assign the task to.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
  }

  @Test
  public void firingAnOutcomeMovesTheWorkflowOn() throws Exception {
    Process process = WebTestSupport.createProcess("Abandoned process");
    String task = authorTask(process).getTaskDescriptor().getTaskElementId();

    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    FireWorkflowOutcomeFormHandler form =
      (FireWorkflowOutcomeFormHandler) request.resolveName("/atg/epub/servlet/FireWorkflowOutcomeFormHandler");
    form.setProcessId(process.getId());
    form.setTaskElementId(task);
    // Picks which outcome of the author task fires; the test expects this one to finish the task.
    form.setOutcomeElementId("4.1.2");
    // beforeSet and afterSet bracket the handler as on a page submit.
    form.beforeSet(request, request.getResponse());
    form.handleFireWorkflowOutcome(request, request.getResponse());
    form.afterSet(request, request.getResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertNull("the author task is done", authorTask(process));

    request = WebTestSupport.startRequest(null);
    form = (FireWorkflowOutcomeFormHandler) request.resolveName("/atg/epub/servlet/FireWorkflowOutcomeFormHandler");
    form.setProcessId(process.getId());
    form.setTaskElementId(task);
    // Without an outcome id, the form reports "No outcome" and does not fire anything.
    form.handleFireWorkflowOutcome(request, request.getResponse());
    assertTrue(((Throwable) form.getFormExceptions().get(0)).getMessage().contains("No outcome"));
  }
}
