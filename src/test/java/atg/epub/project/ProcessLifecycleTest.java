/*
 * Follows processes beyond their first project. The tests cover an import process that is deployed
 * at once, a process that starts a second project after completing the first, and a process whose
 * history and data are set before it is completed and deleted. Each test makes its own process
 * through the shared persistent ProcessHome, so no test depends on another's data.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.deployment.common.Constants;
import atg.deployment.server.DeploymentServer;
import atg.nucleus.Nucleus;
import atg.versionmanager.VersionManager;

import java.util.Arrays;

import javax.ejb.FinderException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Processes for import, a second project in a process, process history and end. */
public class ProcessLifecycleTest {
  static Nucleus sNucleus;
  static ProcessHome sProcesses;

  @BeforeClass
  public static void start() {
    sNucleus = Nucleus.getGlobalNucleus();
    sNucleus.resolveName("/atg/epub/project/EPubServices");
    sNucleus.resolveName("/atg/epub/project/ProjectServices");
    sNucleus.resolveName("/atg/epub/project/ProcessServices");
    sNucleus.resolveName("/atg/epub/Configuration");
    sProcesses = ProjectConstants.getPersistentHomes().getProcessHome();
  }

  @Test
  public void importProcessIsCreatedAndDeployed() throws Exception {
    // The import process runs the import workflow rather than the common one.
    Process process = sProcesses.createProcessForImport("Nightly import", "/Content Administration/import.wdl");
    Project project = process.getProject();
    assertNotNull(project);
    // Deployment is addressed by the project's workspace and takes target names; afterwards the
    // project must be checked in, Completed and approved for Production.
    sProcesses.deployProcessForImport(project.getWorkspace(), "publishing", "import done", new String[] {"Production"});
    String target = ((DeploymentServer)sNucleus.resolveName("/atg/epub/DeploymentServer")).getTargetByName("Production").getID();
    assertTrue(project.isCheckedIn());
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertEquals(Constants.APPROVED_FOR_TARGET, Integer.valueOf(project.getDeploymentStatuses().get(target) + ""));
  }

  @Test
  public void secondProjectKeepsTheFirstAsPrevious() throws Exception {
    Process process = sProcesses.createProcess("Two rounds", "/Common/commonWorkflow.wdl");
    Project first = process.getProject();
    // A new process has no previous project.
    assertNull(process.getLastProject());
    // The first project is checked in and completed before a second is created in the same
    // process.
    first.checkin("editor", "round one");
    first.complete();

    ProjectHome projects = ProjectConstants.getPersistentHomes().getProjectHome();
    // no workflow named: the new project takes the process's running workflow
    Project second = projects.createProject(process, "Round two", null);
    // The workspace name is the project id with an epub- prefix, e.g. id prj5 gives epub-prj5, and
    // the version manager must hold that workspace.
    assertEquals("epub-" + second.getId(), second.getWorkspace());
    assertNotNull(((VersionManager)sNucleus.resolveName("/atg/epub/version/VersionManagerService")).getWorkspaceByName(second.getWorkspace()));
    assertEquals(second.getId(), process.getProject().getId());
    // The new project becomes the current one and the first moves to lastProject; no second
    // workflow instance is started.
    assertEquals(first.getId(), process.getLastProject().getId());
    assertEquals(1, process.getWorkflowInstances().size());
    assertEquals(process.getWorkflowId(), second.getWorkflowId());
    assertEquals(ProjectEnumStatus.getActive(), second.getStatus());
  }

  @Test
  public void historyDataCompleteAndDelete() throws Exception {
    Process process = sProcesses.createProcess("Short lived", "/Common/commonWorkflow.wdl");
    int before = process.getHistory().size();
    // Only the third argument is read back, as the description.
    History note = process.addHistory("note", "comment", "checked the copy", Arrays.asList(new String[] {"a", "b"}));
    assertEquals(before + 1, process.getHistory().size());
    assertEquals("checked the copy", note.getDescription());

    // setProcessData takes a repository item, so the History bean is unwrapped to its item, and
    // that item's id is read back.
    process.setProcessData(((atg.repository.tojava.runtime.RepositoryItemWrapper)note)._getRepositoryItem());
    assertEquals(note.getId(), process.getProcessData().getRepositoryId());

    process.complete();
    assertEquals(ProcessEnumStatus.getCompleted(), process.getStatus());
    assertNotNull(process.getCompletionDate());

    String id = process.getId();
    // After delete, looking up the id must throw FinderException.
    process.delete();
    try {
      sProcesses.findById(id);
      fail("a deleted process was found");
    }
    catch (FinderException expected) {
    }
  }
}
