/*
 * Runs projects through asset work in their version manager workspaces: adding, editing,
 * reverting, discarding and checking in assets, check-in conflicts, asset locks, cross-project
 * delete dependencies, and the ways a project ends. Helpers create processes and articles, build
 * asset URIs, and edit or read an article with a workspace pushed as the thread's development
 * line. In both helpers each push is matched by a pop in a finally block. A read with no project
 * pushes a null line to see the main branch, which lets the tests tell workspace edits from
 * checked-in ones.
 */
package atg.epub.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;


import org.junit.BeforeClass;
import org.junit.Test;

/** A project's assets are edited, locked, checked in; the project ends. */
public class ProjectEditingTest {
  /**
   * Set once by start and read by every helper.
   */
  static Nucleus sNucleus;
  static VersionManager sVM;
  static MutableRepository sContent;

  @BeforeClass
  public static void start() {
    sNucleus = Nucleus.getGlobalNucleus();
    sNucleus.resolveName("/atg/epub/project/EPubServices");
    sNucleus.resolveName("/atg/epub/project/ProjectServices");
    sNucleus.resolveName("/atg/epub/project/ProcessServices");
    sNucleus.resolveName("/atg/epub/Configuration");
    sVM = (VersionManager)sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    sContent = (MutableRepository)sNucleus.resolveName("/atg/content/ContentRepository");
  }

  /**
   * Each call starts a new process, so each test gets fresh projects and workspaces.
   */
  static Process newProcess(String pName) throws Exception {
    return ProjectConstants.getPersistentHomes().getProcessHome().createProcess(pName, "/Common/commonWorkflow.wdl");
  }

  /**
   * Creates and stores an article with the given name; tests then add its URI to projects.
   */
  static RepositoryItem newArticle(String pName) throws Exception {
    MutableRepositoryItem item = sContent.createItem("article");
    item.setPropertyValue("name", pName);
    return sContent.addItem(item);
  }

  /**
   * Builds the URI string form that addAsset and discardAsset take.
   */
  static String uri(RepositoryItem pItem) {
    return VersionManagerURI.getURI(sVM.getName(), "ContentRepository", "article", pItem.getRepositoryId()).getURIString();
  }

  /** Sets the article's property in the project's workspace (the thread's current line meanwhile). */
  static void edit(Project pProject, RepositoryItem pItem, String pProperty, Object pValue) throws Exception {
    // The push comes before the update so the write lands in the project's workspace; the pop in
    // finally restores the previous line even if the update throws.
    WorkingContext.pushDevelopmentLine(sVM.getWorkspaceByName(pProject.getWorkspace()));
    try {
      MutableRepositoryItem item = sContent.getItemForUpdate(pItem.getRepositoryId(), "article");
      item.setPropertyValue(pProperty, pValue);
      sContent.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /** The article's name in the project's workspace (null project: on the main branch). */
  static Object name(Project pProject, RepositoryItem pItem) throws Exception {
    // Either branch pushes exactly one line, which the finally block pops.
    if (pProject == null)
      WorkingContext.pushNullDevelopmentLine();
    else
      WorkingContext.pushDevelopmentLine(sVM.getWorkspaceByName(pProject.getWorkspace()));
    try {
      RepositoryItem item = sContent.getItem(pItem.getRepositoryId(), "article");
      // A missing item gives null rather than an exception.
      return item == null ? null : item.getPropertyValue("name");
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  @Test
  public void addRevertDiscardAndCheckIn() throws Exception {
    Project project = newProcess("Edit articles").getProject();
    RepositoryItem a = newArticle("Old title"), b = newArticle("Second");
    project.addAsset(new String[] {uri(a), uri(b)});
    // assetInProject and revertAsset take a parsed VersionManagerURI, while addAsset takes the
    // string form.
    VersionManagerURI uriA = VersionManagerURI.getURI(uri(a), sVM);
    assertTrue(project.assetInProject(uriA));
    assertEquals(2, project.getAssets().size());

    // an edit, seen in the project's workspace only, then a revert to the version the project started from
    edit(project, a, "name", "New title");
    assertEquals("New title", name(project, a));
    assertEquals("Old title", name(null, a));
    // The asset goes back to its starting version yet stays in the project.
    project.revertAsset(uriA, null);
    assertEquals("Old title", name(project, a));
    assertTrue(project.assetInProject(uriA));

    // discarding takes the asset out of the project
    project.discardAsset(new String[] {uri(b)});
    assertFalse(project.assetInProject(VersionManagerURI.getURI(uri(b), sVM)));

    edit(project, a, "name", "Checked-in title");
    // Check-in makes the workspace's edit visible on the main branch.
    project.checkin("editor", "first edit");
    assertEquals("Checked-in title", name(null, a));
    assertTrue(project.isCheckedIn());
    assertNotNull(project.getCheckinDate());
    Workspace ws = sVM.getWorkspaceByName(project.getWorkspace());
    assertTrue(ws.isCheckedIn());
    // The head version on the main branch must be the one created in this project's workspace.
    AssetVersion head = sVM.getAssetVersion(uriA);
    assertEquals("the number of the working version checked out again after the revert", "3", head.getVersion().getVersionAsString());
    assertEquals(ws, head.getCreatedInWorkspace());
    // Check-in must record history.
    assertTrue(project.getHistory().size() > 0);
  }

  @Test
  public void checkinRefusesAnOutOfDateWorkspace() throws Exception {
    // Both projects edit the same article from the same starting version.
    RepositoryItem a = newArticle("Shared");
    Project first = newProcess("First").getProject();
    Project second = newProcess("Second").getProject();
    first.addAsset(new String[] {uri(a)});
    second.addAsset(new String[] {uri(a)});
    edit(first, a, "name", "by first");
    edit(second, a, "name", "by second");
    // This check-in moves the main branch past second's starting version, so second's check-in
    // must fail with a VersionConflictException naming its workspace.
    first.checkin("editor", "first wins");
    try {
      second.checkin("editor", "second is behind");
      fail("an out-of-date workspace was checked in");
    }
    catch (atg.workflow.process.action.VersionConflictException expected) {
      assertTrue(expected.getMessage().contains(second.getWorkspace()));
    }
    // The failed check-in leaves second open with its edit in its workspace, while the main branch
    // keeps first's value.
    assertFalse(second.isCheckedIn());
    assertEquals("by first", name(null, a));
    assertEquals("by second", name(second, a));
  }

  @Test
  public void assetLocksNameTheLockingProject() throws Exception {
    RepositoryItem a = newArticle("Locked");
    Project holder = newProcess("Holder").getProject();
    Project other = newProcess("Other").getProject();
    holder.addAsset(new String[] {uri(a)});
    other.addAsset(new String[] {uri(a)});
    // Holder locks the shared article, so other's attempt must fail with AssetLockException.
    holder.acquireAssetLocks();
    assertTrue(holder.isLocked());
    try {
      other.acquireAssetLocks();
      fail("locked assets were locked again");
    }
    catch (AssetLockException expected) {
      // The exception maps the locked asset's URI to the locking project's id, and its string form
      // ends with = 'displayName:id', e.g. = 'Holder:prj1'.
      assertEquals(holder.getId(), expected.getAssetsLockedByProjectMap().get(VersionManagerURI.getURI(uri(a), sVM)));
      assertTrue(expected.getAssetsLockedByProjectString().endsWith("= '" + holder.getDisplayName() + ":" + holder.getId() + "'"));
    }
    // Once Holder releases its locks, other can take them.
    holder.releaseAssetLocks();
    assertFalse(holder.isLocked());
    other.acquireAssetLocks();
    assertTrue(other.isLocked());
  }

  @Test
  public void deletingAnAssetAnotherProjectRefersToIsADependency() throws Exception {
    RepositoryItem target = newArticle("Referenced"), source = newArticle("Referencing");
    Project deleting = newProcess("Deleting").getProject();
    Project referencing = newProcess("Referencing").getProject();
    deleting.addAsset(new String[] {uri(target)});
    referencing.addAsset(new String[] {uri(source)});
    // The referenced article is marked deleted directly in the deleting project's working version.
    sVM.getWorkspaceByName(deleting.getWorkspace())
      .getWorkingVersion(VersionManagerURI.getURI(uri(target), sVM)).setDeleted(true);
    // The referencing project's article points at the deleted one through its related property.
    edit(referencing, source, "related", target);

    // Both projects are passed as the set to check; exactly one reference is expected, from
    // referencing to the deleted article's version.
    java.util.Collection refs = deleting.findCrossProjectDeleteDependencies(java.util.Arrays.asList(new Project[] {deleting, referencing}));
    assertEquals(1, refs.size());
    VirtualCrossProjectReference ref = (VirtualCrossProjectReference)refs.iterator().next();
    assertEquals(referencing.getId(), ref.getReferencingProject().getId());
    assertEquals(VersionManagerURI.getURI(uri(target), sVM), ref.getReferencedVersion().getAsset().getURI());
  }

  @Test
  public void completeAndAbandon() throws Exception {
    Process process = newProcess("Finish");
    Project project = process.getProject();
    // The project is checked in before complete, and the process is completed after its project.
    project.checkin("editor", "nothing");
    project.complete();
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertNotNull(project.getCompletionDate());
    process.complete();
    assertEquals(ProcessEnumStatus.getCompleted(), process.getStatus());

    Project abandoned = newProcess("Abandon").getProject();
    // Abandoning without a check-in also ends in the Completed status.
    abandoned.abandon();
    assertEquals(ProjectEnumStatus.getCompleted(), abandoned.getStatus());

    // deleting an open project reverts and removes its workspace
    Project dropped = newProcess("Drop").getProject();
    RepositoryItem a = newArticle("Draft");
    dropped.addAsset(new String[] {uri(a)});
    edit(dropped, a, "name", "Draft edited");
    String workspace = dropped.getWorkspace();
    dropped.delete("editor");
    // The main branch keeps the original name, since the edit existed only in the removed
    // workspace.
    assertEquals("Draft", name(null, a));
    assertNull(sVM.getWorkspaceByName(workspace));
  }
}
