/*
 * Tests how the publishing servlet tools put a project's workspace on the thread's working context
 * for one request and keep the chosen project in the session. Each test starts requests by hand
 * through WebTestSupport, runs ProjectServlet or ProjectFilter or calls VersioningLayerTools
 * directly, and then reads the current development line from WorkingContext. setUp logs in a user,
 * and tearDown ends any open request, logs out and resets WorkingContext, so a test does not
 * inherit the previous test's request or working context. Recorder stands in as the next pipeline
 * servlet and keeps what it saw, so the assertions can run after service returns.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.InsertableServletImpl;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VersioningLayerToolsTest {
  private Nucleus mNucleus;
  private VersioningLayerTools mTools;

  /** The next servlet of the pipeline: notes the development line and project it saw. */
  static class Recorder extends InsertableServletImpl {
    /**
     * Overwritten on each service call, so a request that leaves the project sets it back to null
     * rather than keeping the earlier line.
     */
    DevelopmentLine mLine;
    Project mProject;
    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
      mLine = WorkingContext.getCurrentDevelopmentLine();
      // Resolves the ProjectContext component by its path through the request; its project is null
      // once the user has left the project.
      mProject = ((ProjectContext) pRequest.resolveName("/atg/epub/servlet/ProjectContext")).getProject();
    }
  }

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    // Used by the last two tests to read and change the project context without going through a
    // servlet.
    mTools = (VersioningLayerTools) mNucleus.resolveName("/atg/epub/servlet/VersioningLayerTools");
    WebTestSupport.login(mNucleus, "editor"); // a user of the publishing roles, who may read processes and projects
  }

  @After
  public void tearDown() throws Exception {
    // Does nothing when no request is current, so this also covers a test that failed before
    // ending its own request.
    WebTestSupport.endRequest();
    WebTestSupport.logout();
    // Runs last, so a development line left pushed by a failed test does not carry into the next
    // test.
    WorkingContext.reset();
  }

  @Test
  public void projectServletPushesTheProjectWorkspaceForTheRequestOnly() throws Exception {
    Process process = WebTestSupport.createProcess("Context project");
    Project project = process.getProject();
    ProjectServlet servlet = (ProjectServlet) mNucleus.resolveName("/atg/epub/servlet/ProjectServlet");
    Recorder next = new Recorder();
    // Chains the recorder after the servlet, so service hands the request on and the recorder sees
    // the context while it is set.
    servlet.setNextServlet(next);

    // A null session starts a request with no session set on it; the project parameter names the
    // project by its id.
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null, "project", project.getId());
    servlet.service(request, request.getResponse());
    // Names are compared because the project holds its workspace by name.
    assertEquals(project.getWorkspace(), next.mLine.getName());
    assertEquals(project.getId(), next.mProject.getId());
    WebTestSupport.endRequest();
    // The line is still set while service returns and is gone only after endRequest, whose
    // post-request processors do the reverting.
    assertNull("the working context is reverted after the request", WorkingContext.getCurrentDevelopmentLine());

    // the next request of the session works in the project without naming it
    HttpSession session = request.getSession();
    // No parameters this time: the project can only come from the session that the first request
    // stored it in.
    request = WebTestSupport.startRequest(session);
    servlet.service(request, request.getResponse());
    assertEquals(project.getWorkspace(), next.mLine.getName());
    WebTestSupport.endRequest();

    // project=-1 leaves the project, which goes to the top of the user's project history
    request = WebTestSupport.startRequest(session, "project", "-1");
    servlet.service(request, request.getResponse());
    // Null here shows the servlet pushed no line; mLine was overwritten by this call, not left
    // over from the last one.
    assertNull(next.mLine);
    assertNull(next.mProject);
    java.util.List history = (java.util.List) atg.servlet.ServletUtil.getCurrentUserProfile().getPropertyValue("projectHistory");
    // Index 0 is the project just left, so the history keeps the most recent project first.
    assertEquals(project.getId(), history.get(0));
  }

  @Test
  public void filterSuspendResumeAndUnsetTheContext() throws Exception {
    Project project = WebTestSupport.createProcess("Filtered project").getProject();
    ProjectFilter filter = (ProjectFilter) mNucleus.resolveName("/atg/epub/servlet/ProjectFilter");
    // A one-element array, because the anonymous chain can only capture a final local and must
    // still hand its value back out.
    final DevelopmentLine[] seen = new DevelopmentLine[1];
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null, "project", project.getId(), "activity", "editing");
    filter.doFilter(request, request.getResponse(), new FilterChain() {
      public void doFilter(ServletRequest pRequest, ServletResponse pResponse) throws IOException, ServletException {
        seen[0] = WorkingContext.getCurrentDevelopmentLine();
      }
    });
    assertEquals(project.getWorkspace(), seen[0].getName());
    // The activity parameter of the filtered request is kept on the context alongside the project.
    ProjectContext context = mTools.getProjectContext(request);
    assertEquals("editing", context.getActivity());

    // Suspending clears the project and pops the line but remembers the project's id for resuming.
    mTools.suspendProjectContext();
    assertNull(context.getProject());
    assertNull(WorkingContext.getCurrentDevelopmentLine());
    assertEquals(project.getId(), context.getSuspendedProjectId());

    // Resuming restores the project from the remembered id, pushes its workspace again and clears
    // the id.
    mTools.resumeProjectContext();
    assertEquals(project.getId(), context.getProject().getId());
    assertEquals(project.getWorkspace(), WorkingContext.getCurrentDevelopmentLine().getName());
    assertNull(context.getSuspendedProjectId());

    mTools.unsetProjectContext();
    assertNull(WorkingContext.getCurrentDevelopmentLine());
  }

  @Test
  public void anUnknownProjectIdLeavesTheContextAsItWas() throws Exception {
    Project project = WebTestSupport.createProcess("Kept project").getProject();
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    // With no project set, an unknown id leaves the session and the working context empty.
    mTools.setProjectContext("no-such-project");
    assertNull(mTools.getProjectInSession(request));
    assertNull(WorkingContext.getCurrentDevelopmentLine());

    mTools.setProjectContext(project.getId());
    // After a valid project, an unknown id is ignored: the earlier project and its workspace stay
    // in place.
    mTools.setProjectContext("no-such-project");
    assertEquals(project.getId(), mTools.getProjectInSession(request).getId());
    assertEquals(project.getWorkspace(), WorkingContext.getCurrentDevelopmentLine().getName());
  }
}
