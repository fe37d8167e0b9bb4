/*
 * The test builds a conflict and then resolves it. The article is added, and two projects each add
 * it to their own workspaces. The first project changes name and the second changes text, then the
 * first checks in, which leaves one out-of-date version in the second's workspace. The resolve
 * task is run on this thread through performTask. The test checks its report, the workspace state,
 * the reported stage count and editability. It then checks in the second project and reads the
 * head version.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;


import org.junit.Test;

/** The background task moves a project's out-of-date assets onto the checked-in versions. */
public class AutoResolveConflictsTest {
  @Test
  public void resolvesTheOutOfDateAssetsOfAProject() throws Exception {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    // Resolved so the publishing services exist before projects are created.
    nucleus.resolveName("/atg/epub/project/EPubServices");
    nucleus.resolveName("/atg/epub/project/ProjectServices");
    nucleus.resolveName("/atg/epub/project/ProcessServices");
    nucleus.resolveName("/atg/epub/Configuration");
    VersionManager vm = (VersionManager)nucleus.resolveName("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository)nucleus.resolveName("/atg/content/ContentRepository");
    MutableRepositoryItem item = content.createItem("article");
    item.setPropertyValue("name", "Before");
    RepositoryItem article = content.addItem(item);
    String uri = VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", article.getRepositoryId()).getURIString();

    ProcessHome processes = ProjectConstants.getPersistentHomes().getProcessHome();
    Project first = processes.createProcess("First", "/Common/commonWorkflow.wdl").getProject();
    Project second = processes.createProcess("Second", "/Common/commonWorkflow.wdl").getProject();
    first.addAsset(new String[] {uri});
    second.addAsset(new String[] {uri});
    // each edits its own property in its workspace; the first checks in
    for (Project p : new Project[] {first, second}) {
      atg.versionmanager.WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(p.getWorkspace()));
      try {
        MutableRepositoryItem edit = content.getItemForUpdate(article.getRepositoryId(), "article");
        // The two projects change different properties, so the merge can keep both edits.
        edit.setPropertyValue(p == first ? "name" : "text", p == first ? "After" : "Second's text");
        content.updateItem(edit);
      }
      finally {
        atg.versionmanager.WorkingContext.popDevelopmentLine();
      }
    }
    first.checkin("editor", "first");
    Workspace ws = vm.getWorkspaceByName(second.getWorkspace());
    assertEquals(1, ws.getCountOfOutOfDateVersions());

    // Holds the last stage count passed to the updater; -1 means the updater was never called.
    final int[] pushed = {-1};
    ProgressUpdater updater = new ProgressUpdater() {
      public void pushProgress(String pMsg, int pProgress, int pCurrentStage, int pNumberOfStages, boolean pFinal, boolean pNoAlert) {
        // Overwritten on every call, so only the final value is checked.
        pushed[0] = pNumberOfStages;
      }
    };
    AutoResolveConflictsBackgroundableTask task =
      new AutoResolveConflictsBackgroundableTask(second.getId(), "resolve", updater, "message-1");
    // Runs on this thread, so the results below can be checked right away.
    task.performTask();
    assertFalse(task.getReport().isError());
    assertTrue(ws.isUpToDate());
    // The resolve ran as one stage.
    assertEquals(1, pushed[0]);
    assertTrue(second.isEditable());
    assertTrue(ws.isEditable());
    second.checkin("editor", "second");
    AssetVersion head = vm.getAssetVersion(VersionManagerURI.getURI(uri, vm));
    // Version 3 follows the first project's check-in, so the second check-in landed on top of the
    // resolved version.
    assertEquals("3", head.getVersion().getVersionAsString());
    // both edits are in the head
    assertEquals("After", head.getRepositoryItem().getPropertyValue("name"));
    assertEquals("Second's text", head.getRepositoryItem().getPropertyValue("text"));
  }
}
