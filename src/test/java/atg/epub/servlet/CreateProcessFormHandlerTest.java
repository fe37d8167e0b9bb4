/*
 * Tests creating a process from the form. With a name, description, workflow and success URL, the
 * handler returns false and redirects to the success URL. It creates a process with a project, and
 * makes the project, its author task and its workspace current in ProjectContext and
 * WorkingContext. A request with segmentName set to express fills a default name and description
 * as soon as the handler is resolved. Without a name and workflow, two exceptions come back in
 * order and no process exists. tearDown resets the WorkingContext because creation switches the
 * development line.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.epub.project.Process;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.versionmanager.WorkingContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CreateProcessFormHandlerTest {
  private Nucleus mNucleus;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    WebTestSupport.login(mNucleus, "author");
  }

  @After
  public void tearDown() throws Exception {
    WebTestSupport.endRequest();
    WebTestSupport.logout();
    WorkingContext.reset();
  }

  private CreateProcessFormHandler form(DynamoHttpServletRequest pRequest) {
    return (CreateProcessFormHandler) pRequest.resolveName("/atg/epub/servlet/CreateProcessFormHandler");
  }

  @Test
  public void createsAProcessAndWorksInItsProject() throws Exception {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    CreateProcessFormHandler form = form(request);
    form.setDisplayName("Spring campaign");
    form.setDescription("New banners");
    form.setWorkflowName(WebTestSupport.WORKFLOW);
    form.setCreateSuccessURL("/PublishingWebAgent/project.jsp");
    form.beforeSet(request, request.getResponse());
    // Runs between beforeSet and afterSet, as a page submission would.
    boolean stay = form.handleCreateProcess(request, request.getResponse());
    form.afterSet(request, request.getResponse());

    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    // False means page processing stops, and the redirect to the success URL is recorded on the
    // response.
    assertEquals(false, stay);
    assertEquals("/PublishingWebAgent/project.jsp", request.getResponse().getRedirectURL());
    Process process = form.getProcess();
    assertEquals("Spring campaign", process.getDisplayName());
    assertNotNull(process.getProject());
    // the one executable task (author) becomes the session's task, in the project's workspace
    ProjectContext context = (ProjectContext) request.resolveName("/atg/epub/servlet/ProjectContext");
    assertEquals(process.getProject().getId(), context.getProject().getId());
    assertEquals("author", context.getTask().getTaskDescriptor().getName());
    // The current development line is named after the project's workspace, so later edits in this
    // request go there.
    assertEquals(process.getProject().getWorkspace(), WorkingContext.getCurrentDevelopmentLine().getName());
  }

  @Test
  public void theExpressSegmentGetsADefaultNameAndDescription() throws Exception {
    // The extra arguments start the request with segmentName set to express.
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null, "segmentName", "express");
    CreateProcessFormHandler form = form(request);
    assertTrue(form.shouldUseDefaults());
    // The default name ends with " - author", the logged-in user's name.
    assertTrue(form.getDisplayName(), form.getDisplayName().endsWith(" - author"));
    assertEquals("Emergency project", form.getDescription());

    // A request without the segment gets neither default, so name and description stay null.
    request = WebTestSupport.startRequest(null);
    form = form(request);
    assertNull(form.getDisplayName());
    assertEquals(null, form.getDescription());
  }

  @Test
  public void aProcessNeedsANameAndAWorkflow() throws Exception {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    CreateProcessFormHandler form = form(request);
    // Returns true on failure; both messages are collected, the name first, and no process is
    // created.
    assertTrue(form.handleCreateProcess(request, request.getResponse()));
    assertEquals(2, form.getFormExceptions().size());
    assertEquals("Enter a project name.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
    assertEquals("Choose a workflow.", ((Throwable) form.getFormExceptions().get(1)).getMessage());
    assertNull(form.getProcess());
  }
}
