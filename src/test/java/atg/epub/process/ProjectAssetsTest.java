/*
 * All tests share the global Nucleus; start resolves the publishing service components once and
 * keeps the version manager and content repository. The helpers create articles as URIs, open
 * projects on the common workflow, and rename an article inside a project's workspace. The tests
 * then build scenarios from these pieces: a conflict between two projects, preview setup, and a
 * two-version change history. Each test creates its own articles and projects so they do not
 * collide.
 */
package atg.epub.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.diff.PropertyChangeList;
import atg.epub.diff.Diff;
import atg.epub.preview.PreviewProjectContext;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.userprofiling.preview.PreviewableAssetManager;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The helpers other parts call (project asset listing, project preview, version differences). */
public class ProjectAssetsTest {
  static Nucleus sNucleus;
  static VersionManager sVM;
  static MutableRepository sContent;

  @BeforeClass
  public static void start() {
    sNucleus = Nucleus.getGlobalNucleus();
    // These components are resolved only so they exist before any test runs; the return values are
    // not used.
    sNucleus.resolveName("/atg/epub/project/EPubServices");
    sNucleus.resolveName("/atg/epub/project/ProjectServices");
    sNucleus.resolveName("/atg/epub/project/ProcessServices");
    sNucleus.resolveName("/atg/epub/Configuration");
    sVM = (VersionManager)sNucleus.resolveName("/atg/epub/version/VersionManagerService");
    sContent = (MutableRepository)sNucleus.resolveName("/atg/content/ContentRepository");
  }

  static String newArticle(String pName) throws Exception {
    MutableRepositoryItem item = sContent.createItem("article");
    item.setPropertyValue("name", pName);
    RepositoryItem added = sContent.addItem(item);
    // The URI combines the version manager's name, the repository name, the item type and the new
    // repository id.
    return VersionManagerURI.getURI(sVM.getName(), "ContentRepository", "article", added.getRepositoryId()).getURIString();
  }

  /** Renames the article in the project's workspace. */
  static void rename(Project pProject, String pURI, String pName) throws Exception {
    // The URI is parsed back to a repository id before the workspace is pushed.
    String id = VersionManagerURI.getURI(pURI, sVM).getRepositoryID();
    // Pushing the project's workspace makes the update below a change in that project; popping it
    // in finally keeps a failed update from leaving the thread there.
    WorkingContext.pushDevelopmentLine(sVM.getWorkspaceByName(pProject.getWorkspace()));
    try {
      MutableRepositoryItem item = sContent.getItemForUpdate(id, "article");
      item.setPropertyValue("name", pName);
      sContent.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  static Project newProject(String pName) throws Exception {
    ProcessHome processes = ProjectConstants.getPersistentHomes().getProcessHome();
    return processes.createProcess(pName, "/Common/commonWorkflow.wdl").getProject();
  }

  @Test
  public void listsAssetsConflictingFirst() throws Exception {
    String calm = newArticle("Calm"), contested = newArticle("Contested");
    Project mine = newProject("Mine"), theirs = newProject("Theirs");
    // Mine holds both articles and Theirs holds only the contested one; each renames it in its own
    // workspace.
    mine.addAsset(new String[] {calm, contested});
    theirs.addAsset(new String[] {contested});
    rename(mine, contested, "Contested, mine");
    rename(theirs, contested, "Contested, theirs");
    // Theirs checks in first, so Mine's version of the contested article is no longer up to date.
    theirs.checkin("editor", "theirs first");

    ProjectAssets lister = (ProjectAssets)sNucleus.resolveName("/atg/epub/process/ProjectAssets");
    // With these flags, Mine's listing has both assets and puts the out-of-date contested one
    // first.
    List assets = new ArrayList(lister.getProjectAssets(mine.getId(), true, false, true));
    assertEquals(2, assets.size());
    assertFalse(((WorkingVersion)assets.get(0)).isUpToDate());
    assertEquals(VersionManagerURI.getURI(contested, sVM), ((WorkingVersion)assets.get(0)).getAsset().getURI());
    // With these other flags, Theirs' listing holds its single asset.
    assertEquals(1, lister.getProjectAssets(theirs.getId(), true, true, false).size());
  }

  @Test
  public void previewRunsInTheProjectWorkspaceOnce() throws Exception {
    Project project = newProject("Preview");
    final List<Object> seen = new ArrayList<Object>();
    PreviewProjectContext context = new PreviewProjectContext();
    context.setVersionManager(sVM);
    // The manager records the workspace it is given and the thread's current development line
    // during the call.
    context.setPreviewableAssetManager(new PreviewableAssetManager() {
      public void preview(Workspace pWorkspace) {
        seen.add(pWorkspace);
        seen.add(WorkingContext.getCurrentDevelopmentLine());
      }
    });
    context.setProject(project);
    // The project is set twice, but only two entries are expected, so preview runs once rather
    // than twice.
    context.setProject(project);
    Workspace ws = sVM.getWorkspaceByName(project.getWorkspace());
    assertEquals(2, seen.size());
    assertSame(ws, seen.get(0));
    assertSame(ws, seen.get(1));
    assertSame(project, context.getProject());
  }

  @Test
  public void differencesBetweenVersions() throws Exception {
    String uri = newArticle("First words");
    Project project = newProject("Diff");
    project.addAsset(new String[] {uri});
    rename(project, uri, "Second words");
    project.checkin("editor", "reworded");
    // Versions 1 and 2 are the added article and the check-in; only name changed between them.
    PropertyChangeList changes = Diff.getDifferences(uri, null, "1", "2");
    assertNotNull(changes);
    assertEquals("[name]", changes.getPropertyNames().toString());
    assertEquals("Second words", changes.getPropertyChange("name").getNewValue());
    // Comparing a version with itself gives an empty list.
    assertTrue(Diff.getDifferences(uri, null, "2", "2").isEmpty());
  }
}
