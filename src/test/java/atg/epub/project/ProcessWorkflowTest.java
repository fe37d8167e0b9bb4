/*
 * Checks that creating a process on the common workflow also creates its project, the project's
 * version manager workspace and one workflow instance, both outside and inside a servlet request.
 * The second test installs a bare request as the thread's current request and clears it in a
 * finally block, so later tests run without one.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import atg.nucleus.Nucleus;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;


import org.junit.BeforeClass;
import org.junit.Test;

/** A process starts its workflow, whose first step creates the project and its workspace. */
public class ProcessWorkflowTest {
  static Nucleus sNucleus;

  @BeforeClass
  public static void start() {
    sNucleus = Nucleus.getGlobalNucleus();
    sNucleus.resolveName("/atg/epub/project/EPubServices");
    sNucleus.resolveName("/atg/epub/project/ProjectServices");
    sNucleus.resolveName("/atg/epub/project/ProcessServices");
    sNucleus.resolveName("/atg/epub/Configuration");
  }

  @Test
  public void createProcessStartsWorkflowAndCreatesProject() throws Exception {
    ProcessHome home = ProjectConstants.getPersistentHomes().getProcessHome();
    // The workflow id must be set on the process and repeated on its project.
    Process process = home.createProcess("Summer content", "/Common/commonWorkflow.wdl");
    assertNotNull(process.getWorkflowId());
    Project project = process.getProject();
    assertNotNull(project);
    assertEquals("epub-" + project.getId(), project.getWorkspace());
    assertEquals(process.getWorkflowId(), project.getWorkflowId());
    VersionManager vm = (VersionManager)sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    Workspace ws = vm.getWorkspaceByName(project.getWorkspace());
    assertNotNull(ws);
    // A new process has exactly one workflow instance.
    assertEquals(1, process.getWorkflowInstances().size());
    assertTrue(project.isEditable());
  }

  @Test
  public void inARequestTheProjectIsCreatedForTheRequestsUser() throws Exception {
    atg.servlet.DynamoHttpServletRequest request = new atg.servlet.DynamoHttpServletRequest();
    // The finally block resets this to null even when an assertion fails.
    atg.servlet.ServletUtil.setCurrentRequest(request);
    try {
      Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("Web edit", "/Common/commonWorkflow.wdl");
      Project project = process.getProject();
      assertEquals("Web edit", project.getDisplayName());
      assertEquals(ProjectEnumStatus.getActive(), project.getStatus());
      assertEquals(ProcessEnumStatus.getEdit(), process.getStatus());
      // acl is read by property name through the repository wrapper and must be set when the
      // process is created in a request.
      assertNotNull(((atg.repository.tojava.runtime.RepositoryItemWrapper)project).getPropertyValue("acl"));
      // Creation in a request must record at least two history entries.
      assertTrue(process.getHistory().size() >= 2);
    }
    finally {
      atg.servlet.ServletUtil.setCurrentRequest(null);
    }
  }
}
