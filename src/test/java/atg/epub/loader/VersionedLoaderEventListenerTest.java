/*
 * Drives the loader listener's jobStarted/jobCompleted pair on the shared publishing test Nucleus.
 * jobStarted must leave a workspace as the thread's current development line, and the test creates
 * an article through the content repository inside that line. jobCompleted then finishes the job.
 * Tests switch the listener's createProjects, disallowWorkspaceImportAfterTargetCreation and
 * workspaceName settings and restore them in finally blocks, because the same listener component
 * serves every test.
 */
package atg.epub.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.epub.PublishingTestNucleus;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.loader.JobEvent;
import atg.repository.loader.LoaderEventException;
import atg.security.ThreadSecurityManager;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Loader jobs run in a workspace or an import project and are checked in by the listener's rules. */
public class VersionedLoaderEventListenerTest {
  private Nucleus mNucleus;
  private VersionedLoaderEventListener mListener;
  private VersionManager mVersionManager;
  private MutableRepository mContent;

  @Before
  public void setUp() throws Exception {
    mNucleus = PublishingTestNucleus.nucleus();
    PublishingTestNucleus.user("publishing");
    mListener = (VersionedLoaderEventListener)mNucleus.resolveName("/atg/epub/loader/VersionedLoaderEventListener");
    mVersionManager = (VersionManager)mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mContent = (MutableRepository)mNucleus.resolveName("/atg/content/ContentRepository");
  }

  /** What the loader does in the job's workspace (the thread's current line): a new article, an asset of the workspace. */
  private void importArticle(Workspace pWorkspace, String pName) throws Exception {
    MutableRepositoryItem item = mContent.createItem("article");
    item.setPropertyValue("name", pName);
    mContent.addItem(item);
    // A working version for the new item's URI shows that the item was created inside the job's
    // workspace.
    assertNotNull(pWorkspace.getWorkingVersion(VersionManagerURI.getURI(mVersionManager.getName(), "ContentRepository",
                                                                        "article", item.getRepositoryId())));
  }

  @Test
  public void workspaceImportIsCheckedInWhenTheJobCompletes() throws Exception {
    // Workspace import: no project, no target check, and no fixed workspace name.
    mListener.setCreateProjects(false);
    mListener.setDisallowWorkspaceImportAfterTargetCreation(false);
    mListener.setWorkspaceName(null);
    // The same event object is passed to jobStarted and to jobCompleted.
    JobEvent event = new JobEvent(this, "load-1");
    // Captured so the test can check that jobCompleted restores it.
    atg.security.User before = ThreadSecurityManager.currentUser();
    mListener.jobStarted(event);
    Workspace workspace = (Workspace)WorkingContext.getCurrentDevelopmentLine();
    assertNotNull(workspace);
    assertNotNull(ThreadSecurityManager.currentUser());
    importArticle(workspace, "Loaded article");
    // Exactly one working version, the article just imported.
    assertEquals(1, workspace.getWorkingVersions().size());

    mListener.jobCompleted(event);
    assertTrue(mVersionManager.getWorkspaceByName(workspace.getName()).isCheckedIn());
    // the thread's user before the job is back
    assertSame(before, ThreadSecurityManager.currentUser());
    // After completion the thread's current line is either not a workspace or not this job's
    // workspace.
    assertTrue(!(WorkingContext.getCurrentDevelopmentLine() instanceof Workspace)
               || WorkingContext.getCurrentDevelopmentLine() != workspace);

    // a named workspace that is checked in already can't take another import
    mListener.setWorkspaceName(workspace.getName());
    try {
      mListener.jobStarted(new JobEvent(this, "load-2"));
      fail("a checked-in workspace was used for an import");
    }
    catch (IllegalStateException exc) {
      assertEquals("The workspace " + workspace.getName() + " is already checked in and can not be used for an import.",
                   exc.getMessage());
    }
    finally {
      mListener.setWorkspaceName(null);
      mListener.setCreateProjects(true);
      // Clears the thread user so later tests do not inherit one from this job.
      ThreadSecurityManager.setThreadUser(null);
    }
  }

  @Test
  public void projectImportRunsInTheImportProjectAndIsNotCheckedIn() throws Exception {
    // as configured: each job gets an import project
    assertTrue(mListener.isCreateProjects());
    try {
      JobEvent event = new JobEvent(this, "load-3");
      mListener.jobStarted(event);
      Workspace workspace = (Workspace)WorkingContext.getCurrentDevelopmentLine();
      // Names of import-project workspaces start with "epub-".
      assertTrue(workspace.getName().startsWith("epub-"));
      importArticle(workspace, "Project article");
      mListener.jobCompleted(event);
      // the import project goes on through its workflow: the listener leaves it checked out
      assertFalse(mVersionManager.getWorkspaceByName(workspace.getName()).isCheckedIn());
      // The article stays as the single working version of the unchecked-in workspace.
      assertEquals(1, mVersionManager.getWorkspaceByName(workspace.getName()).getWorkingVersions().size());
    }
    finally {
      mListener.setCreateProjects(true);
    }
  }

  @Test
  public void workspaceImportsAreRefusedOnceATargetIsInitialized() throws Exception {
    // Precondition: the production target must already be initialized for the refusal to apply.
    assertTrue(PublishingTestNucleus.productionTarget().isInitialized());
    mListener.setCreateProjects(false);
    mListener.setDisallowWorkspaceImportAfterTargetCreation(true);
    atg.security.User before = ThreadSecurityManager.currentUser();
    try {
      mListener.jobStarted(new JobEvent(this, "load-4"));
      fail("workspace import accepted");
    }
    catch (LoaderEventException exc) {
      assertEquals("A deployment target is initialized: imports must create a project, not use a workspace.",
                   exc.getMessage());
      // the refused start puts the thread's user back
      assertSame(before, ThreadSecurityManager.currentUser());
    }
    finally {
      mListener.setCreateProjects(true);
      ThreadSecurityManager.setThreadUser(null);
    }
  }

  @Test
  public void typeMapperHasNoMappings() throws Exception {
    // The mapper returns null both for a type name and for a File.
    PublishingTypeMapper mapper = (PublishingTypeMapper)mNucleus.resolveName("/atg/epub/loader/PublishingTypeMapper");
    assertNull(mapper.getMapping("article"));
    assertNull(mapper.getMapping(new File("article.xml")));
  }
}
