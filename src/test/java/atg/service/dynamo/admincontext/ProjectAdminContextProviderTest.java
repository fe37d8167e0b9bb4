/*
 * Checks the provider that runs admin pages inside a project. An active project is offered as a
 * context option under its display name. Pushing its id makes its workspace the current
 * development line, and popping it clears that line. Unknown ids fail with a FinderException as
 * cause, and a pop that doesn't match the pushed line fails.
 */
package atg.service.dynamo.admincontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.epub.project.Project;
import atg.epub.servlet.WebTestSupport;
import atg.nucleus.Nucleus;
import atg.versionmanager.WorkingContext;

import org.junit.After;
import org.junit.Test;

public class ProjectAdminContextProviderTest {

  /**
   * WorkingContext is reached through static calls. Resetting after each test keeps a pushed line,
   * such as the one left by pushContext(null), from reaching the next test.
   */
  @After
  public void tearDown() {
    WorkingContext.reset();
  }

  @Test
  public void runsAdminPagesInTheWorkspaceOfAnActiveProject() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    ProjectAdminContextProvider provider =
      (ProjectAdminContextProvider) nucleus.resolveName("/atg/dynamo/admin/context/ProjectAdminContextProvider");
    Project project = WebTestSupport.createProcess("Admin context project").getProject();

    // The option must match both the project's id and its display name.
    boolean listed = false;
    for (ContextOption option : provider.getAvailableOptions())
      if (option.getId().equals(project.getId()) && option.getDisplayName().equals("Admin context project"))
        listed = true;
    assertTrue("the active project is an option", listed);
    assertEquals("Admin context project", provider.getContextOptionById(project.getId()).getDisplayName());

    provider.pushContext(project.getId());
    assertEquals(project.getWorkspace(), WorkingContext.getCurrentDevelopmentLine().getName());
    provider.popContext(project.getId());
    // Nothing was pushed before this test's push, so after the balanced pop no development line
    // remains.
    assertNull(WorkingContext.getCurrentDevelopmentLine());
  }

  @Test
  public void refusesUnknownProjectsAndUnbalancedPops() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    ProjectAdminContextProvider provider =
      (ProjectAdminContextProvider) nucleus.resolveName("/atg/dynamo/admin/context/ProjectAdminContextProvider");
    Project project = WebTestSupport.createProcess("Other admin project").getProject();
    try {
      provider.pushContext("no-such-project");
      fail("an unknown project can't be pushed");
    }
    catch (AdminContextException exc) {
      // The cause's string form is the failure message, so an unexpected or null cause shows up in
      // the report.
      assertTrue(String.valueOf(exc.getCause()), exc.getCause() instanceof javax.ejb.FinderException);
    }
    try {
      provider.getContextOptionById("no-such-project");
      fail("an unknown project is no option");
    }
    catch (AdminContextException exc) {
      assertTrue(String.valueOf(exc.getCause()), exc.getCause() instanceof javax.ejb.FinderException);
    }
    // Pushes a line that isn't the project's workspace. Popping with the project's id must then
    // fail with the "Popped development line" message.
    provider.pushContext(null);
    try {
      provider.popContext(project.getId());
      fail("the popped line must be the project's workspace");
    }
    catch (AdminContextException exc) {
      assertTrue(exc.getMessage(), exc.getMessage().startsWith("Popped development line"));
    }
  }
}
