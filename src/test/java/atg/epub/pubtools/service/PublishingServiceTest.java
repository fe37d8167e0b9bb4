/*
 * Drives the publishing service end to end, inside a simulated request of the "publishing" user.
 * It covers project creation and context switching, completion of concurrent projects that edit
 * one article, asset version diffs, merges and conflict resolution, asset lookup, and quick
 * deployment. setUp installs a thread user, a current request and a profile before fetching the
 * service, and tearDown clears all three, so each test runs as that user and leaves no thread
 * state behind. The helpers edit and mainValue push a development line (a project's workspace, or
 * none for the main branch) around each repository access. They pop it in finally, so the
 * working-context stack stays balanced even when the access throws.
 */
package atg.epub.pubtools.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.diff.versioned.MultiRepositoryChangeFinder;
import atg.epub.pubtools.exceptions.WhackException;
import atg.epub.PublishingTestNucleus;
import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;
import atg.epub.pubtools.beans.PubProject;
import atg.epub.pubtools.beans.Task;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.userprofiling.Profile;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;

import atg.epub.pubtools.beans.AssetVersionDiffContainer;
import atg.epub.pubtools.beans.AssetVersionHistoryBean;
import atg.epub.pubtools.beans.ConflictResolutionContainer;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The publishing API, used in a request of the logged-in publishing user. */
public class PublishingServiceTest {
  /**
   * Workflow definition that every project in these tests is created with.
   */
  static final String COMMON = "/Common/commonWorkflow.wdl";
  private Nucleus mNucleus;
  private PublishingService mService;

  @Before
  public void setUp() throws Exception {
    mNucleus = PublishingTestNucleus.nucleus();
    RepositoryItem profile = PublishingTestNucleus.user("publishing");
    UserDirectoryUserAuthority authority =
      (UserDirectoryUserAuthority)mNucleus.resolveName("/atg/dynamo/security/UserDirectoryUserAuthority");
    User user = new User();
    // The persona named after the publishing login ties the thread's security user to the same
    // account as the profile item fetched above.
    user.addPersona(authority.getPersona("Profile$login$publishing"));
    ThreadSecurityManager.setThreadUser(user);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(request);
    ServletUtil.setCurrentUserProfile(profile);
    ((Profile)request.resolveName("/atg/userprofiling/Profile")).setDataSource(profile);
    // Fetched only after the user, request and profile are in place.
    mService = PublishingServiceFactory.getPublishingService();
    // Makes sure the production deployment target exists; the returned target is not needed here.
    PublishingTestNucleus.productionTarget();
  }

  @After
  public void tearDown() {
    // Clearing these keeps a later test on the same thread from running as this user or inside
    // this request.
    ServletUtil.setCurrentRequest(null);
    ServletUtil.setCurrentUserProfile(null);
    ThreadSecurityManager.setThreadUser(null);
  }

  @Test
  public void projectIsCreatedWorkedOnInContextAndRemoved() throws Exception {
    assertSame(mNucleus.resolveName("/atg/pubtools/service/PublishingService"), mService);
    // Created with priority 3 and both trailing flags true; the assertions below expect it to
    // become the current project.
    String id = mService.createAndInitializeProject(COMMON, "API project", "made through the API", 3, true, true);
    assertEquals(id, mService.getCurrentProjectId());
    PubProject project = mService.getCurrentProject();
    assertEquals("API project", project.getProject().getDisplayName());
    assertEquals("made through the API", project.getProject().getDescription());
    assertTrue(mService.isProjectEditable(id));
    Collection tasks = mService.getWorkflowUtils().getActiveProjectTasks(id);
    // Only the author task is active on a fresh project of this workflow, and it offers two
    // outcomes.
    assertEquals(1, tasks.size());
    Task author = (Task)tasks.iterator().next();
    assertEquals("author", author.getName());
    assertTrue(author.getIsActive());
    assertEquals(id, author.getProjectId());
    assertEquals(2, author.getOutcomes().size());
    // The priority given at creation is read back both from the workflow utilities and from the
    // project bean.
    assertEquals(3, mService.getWorkflowUtils().getProjectPriority(id));
    assertEquals(3, project.getPriority());
    // the first task was claimed by the creator
    assertTrue(mService.getWorkflowUtils().doesCurrentUserOwnProject(id));
    assertTrue(project.getIsCurrentUserOwner());
    assertEquals(1, project.getActiveTasks().size());

    // the context can be left and taken up again
    mService.suspendContext();
    // Suspending and then restoring the context brings back the same current project.
    mService.restoreContext();
    assertEquals(id, mService.getCurrentProjectId());
    // Switching to main leaves no current project, and setProjectContext makes the project current
    // again.
    mService.setProjectContextToMain();
    assertNull(mService.getCurrentProject());
    mService.setProjectContext(id);
    assertEquals(id, mService.getProject(id).getId());

    // Removing the current project clears the current id and deletes the project itself.
    mService.removeProject(id);
    assertNull(mService.getCurrentProjectId());
    assertNull(ProjectUtils.getProject(id));
  }

  /**
   * Adds an article with the given name and returns the stored item; tests then add it to projects
   * by its URI.
   */
  private RepositoryItem newArticle(String pName) throws Exception {
    MutableRepository content = (MutableRepository)mNucleus.resolveName("/atg/content/ContentRepository");
    MutableRepositoryItem item = content.createItem("article");
    item.setPropertyValue("name", pName);
    return content.addItem(item);
  }

  /** Edits the article in the project's workspace, as a request of the project does. */
  private void edit(String pProjectId, RepositoryItem pArticle, String pProperty, String pValue) throws Exception {
    MutableRepository content = (MutableRepository)mNucleus.resolveName("/atg/content/ContentRepository");
    // The workspace must be pushed before getItemForUpdate, so the update is recorded in the
    // project's workspace and not on the main branch.
    WorkingContext.pushDevelopmentLine(mService.getVersionUtils().getWorkspace(pProjectId));
    try {
      MutableRepositoryItem item = content.getItemForUpdate(pArticle.getRepositoryId(), "article");
      item.setPropertyValue(pProperty, pValue);
      content.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  private Object mainValue(RepositoryItem pArticle, String pProperty) throws Exception {
    MutableRepository content = (MutableRepository)mNucleus.resolveName("/atg/content/ContentRepository");
    WorkingContext.pushNullDevelopmentLine();   // outside any workspace: the main branch
    try {
      RepositoryItem item = content.getItem(pArticle.getRepositoryId(), "article");
      // A missing item yields null, which lets a test check that an article is not yet on the main
      // branch.
      return item == null ? null : item.getPropertyValue(pProperty);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  private String uri(RepositoryItem pArticle) {
    VersionManager vm = (VersionManager)mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    // Builds the version manager URI from the manager's name, the repository name, the item type
    // and the id, which is the form addAsset takes.
    return VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", pArticle.getRepositoryId()).getURIString();
  }

  @Test
  public void completingProjectsMergesTheirAssetsOrReportsOverwrittenChanges() throws Exception {
    RepositoryItem article = newArticle("Base");
    // Priority -1 and both flags false: these projects are not made current in the way the first
    // test's project is.
    String first = mService.createAndInitializeProject(COMMON, "First", "", -1, false, false);
    String second = mService.createAndInitializeProject(COMMON, "Second", "", -1, false, false);
    String third = mService.createAndInitializeProject(COMMON, "Third", "", -1, false, false);
    // All three projects hold the same article, so their edits compete on one asset.
    for (String id : new String[] { first, second, third })
      ProjectUtils.getProject(id).addAsset(new String[] { uri(article) });

    // each project edits the article in its own workspace; the main branch keeps the base
    edit(first, article, "name", "First title");
    edit(second, article, "text", "Second text");
    edit(third, article, "name", "Third title");
    // Workspace edits stay out of the main branch until a project is checked in.
    assertEquals("Base", mainValue(article, "name"));

    // completing fires the author's outcome: check in (and deploy)
    mService.completeProject(first, new MultiRepositoryChangeFinder());
    assertTrue(ProjectUtils.getProject(first).isCheckedIn());
    assertEquals("First title", mainValue(article, "name"));

    // the second project is behind: its other edit merges with the first's
    VersionUtils versionUtils = mService.getVersionUtils();
    // The second project's working version predates the first's check-in, so it is reported as in
    // conflict.
    assertTrue(versionUtils.isProjectInConflict(second));
    mService.completeProject(second, new MultiRepositoryChangeFinder());
    assertTrue(ProjectUtils.getProject(second).isCheckedIn());
    // The merge keeps the first project's name and adds the second's text, since they changed
    // different properties.
    assertEquals("First title", mainValue(article, "name"));
    assertEquals("Second text", mainValue(article, "text"));

    // the third's edit of the name can't merge: its version wins, and the changes it overwrote are reported
    try {
      mService.completeProject(third, new MultiRepositoryChangeFinder());
      fail("overwritten changes went unreported");
    }
    catch (WhackException exc) {
      assertEquals("publishing", exc.getWhackedUser());
      // A sorted set makes the expected string "[name, text]" independent of the order in which
      // the differences are reported.
      java.util.Set<String> overwritten = new java.util.TreeSet<String>();
      for (AssetVersionDiffContainer.Difference d : exc.getDifferences().getDifferences())
        overwritten.add(d.getPropertyName());
      assertEquals("[name, text]", overwritten.toString());
    }
    // Even though the exception was thrown, the third project is checked in. Its version replaces
    // the article whole, so the text it never set is null on main.
    assertTrue(ProjectUtils.getProject(third).isCheckedIn());
    assertEquals("Third title", mainValue(article, "name"));
    assertNull(mainValue(article, "text"));
  }

  @Test
  public void assetVersionsAreDiffedMergedResolvedAndDiscarded() throws Exception {
    // Provides the diff, conflict preview, resolution and discard operations used below.
    CompoundVersionManager versions = (CompoundVersionManager)mNucleus.resolveName("/atg/pubtools/service/CompoundVersionManager");
    VersionUtils versionUtils = mService.getVersionUtils();
    // a new article, added in a project: its check-in makes version 1
    String importer = mService.createAndInitializeProject(COMMON, "Importer", "", -1, false, false);
    // Deriving the article id from the new project's id gives a fresh article on each run.
    String id = "history-" + importer;
    VersionManager vm = (VersionManager)mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    // The asset is registered in the workspace under its URI before the item is created there.
    versionUtils.getWorkspace(importer).addAsset(VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", id));
    MutableRepository content = (MutableRepository)mNucleus.resolveName("/atg/content/ContentRepository");
    RepositoryItem article;
    // The item is created with an explicit id inside the importer's workspace, so it exists only
    // there until check-in.
    WorkingContext.pushDevelopmentLine(versionUtils.getWorkspace(importer));
    try {
      MutableRepositoryItem item = content.createItem(id, "article");
      item.setPropertyValue("name", "Original");
      article = content.addItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    assertTrue(versionUtils.isAssetNewInProject(importer, "ContentRepository", "article", id));
    assertNull("not on the main branch before check-in", mainValue(article, "name"));
    // The check-in creates version 1 on the main branch, with "imported" as its note.
    ProjectUtils.getProject(importer).checkin("publishing", "imported");

    String mine = mService.createAndInitializeProject(COMMON, "Mine", "", -1, false, false);
    String theirs = mService.createAndInitializeProject(COMMON, "Theirs", "", -1, false, false);
    ProjectUtils.getProject(mine).addAsset(new String[] { uri(article) });
    ProjectUtils.getProject(theirs).addAsset(new String[] { uri(article) });
    assertTrue(versionUtils.isAssetIncludedInProject(mine, "ContentRepository", "article", id));
    // Included in mine, but not new there, because it already exists on the main branch.
    assertFalse(versionUtils.isAssetNewInProject(mine, "ContentRepository", "article", id));
    edit(theirs, article, "name", "Edited");
    ProjectUtils.getProject(theirs).checkin("publishing", "theirs first");
    // theirs checked in version 3: mine's working version took 2
    AssetVersionDiffContainer diffs = versions.diffAssetVersions(id, "article", "ContentRepository", "1", "3",
                                                                 new MultiRepositoryChangeFinder(), null);
    // Between versions 1 and 3, only the name differs: "Original" in 1 and "Edited" in 3.
    assertEquals(1, diffs.getDifferences().size());
    assertEquals("Original", diffs.getDifferences().get(0).getFromValue());
    assertEquals("Edited", diffs.getDifferences().get(0).getToValue());

    // in the project's workspace, as in a request of the project
    WorkingContext.pushDevelopmentLine(versionUtils.getWorkspace(mine));
    try {
      List history = (List)versionUtils.getAssetHistory(versionUtils.getAssetVersion(article), mService.getProject(mine));
      // The three entries are the creation (version 1), theirs' update (version 3) and mine's
      // working version, in that order.
      assertEquals(3, history.size());
      AssetVersionHistoryBean created = (AssetVersionHistoryBean)history.get(0);
      assertEquals("create", created.getAction());
      assertEquals("imported", created.getNote());
      assertEquals("publishing", created.getActorName());
      assertEquals("update", ((AssetVersionHistoryBean)history.get(1)).getAction());
      assertEquals(VersionUtils.WORKING_VERSION, ((AssetVersionHistoryBean)history.get(2)).getNote());

      // theirs was checked in first: mine is behind; the merge preview finds the name changed
      assertTrue(versionUtils.isProjectInConflict(mine));
      ConflictResolutionContainer preview =
        versions.getAssetConflictResolutions(id, "article", "ContentRepository", mine, new MultiRepositoryChangeFinder());
      // Mergeable, neither side deleted, and name is the only changed property.
      assertTrue(preview.getIsMergable());
      assertFalse(preview.getIsYoursDeleted() || preview.getIsTheirsDeleted());
      assertEquals(Arrays.asList("name"), preview.getResolutions().get(0).getChangedProperties());

      // resolved in favour of theirs, then discarded from the project
      versions.resolveAssetConflict(id, "article", "ContentRepository", mine, VersionUtils.RESOLUTION_METHOD_THEIRS,
                                    new MultiRepositoryChangeFinder());
      // Resolving with the "theirs" method clears the conflict, and discarding then removes the
      // article from the project.
      assertFalse(versionUtils.isProjectInConflict(mine));
      versions.discardAsset(id, "article", "ContentRepository", mine);
      assertFalse(versionUtils.isAssetIncludedInProject(mine, "ContentRepository", "article", id));
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  @Test
  public void assetsAreFoundPastDeletedOnesAndUnknownProjectsHoldNone() throws Exception {
    VersionUtils versionUtils = mService.getVersionUtils();
    // Two articles in one project; the first is marked deleted in its working version, so
    // getRepItem has to pass over it to return the kept one.
    RepositoryItem gone = newArticle("Gone");
    RepositoryItem kept = newArticle("Kept");
    String id = mService.createAndInitializeProject(COMMON, "Lookup", "", -1, false, false);
    ProjectUtils.getProject(id).addAsset(new String[] { uri(gone), uri(kept) });
    // the asset deleted in the project comes first
    versionUtils.getWorkingVersion(gone.getRepositoryId(), "article", "ContentRepository", id).setDeleted(true);
    RepositoryItem found = versionUtils.getRepItem(kept.getRepositoryId(), "article", id);
    assertNotNull(found);
    assertEquals(kept.getRepositoryId(), found.getRepositoryId());

    // a project id that names no project
    assertNull(versionUtils.getAssetsInProject("no-such-project"));
    assertNull(versionUtils.getDeletedAssetsInProject("no-such-project"));
    assertFalse(versionUtils.isAssetIncludedInProject("no-such-project", "ContentRepository", "article", kept.getRepositoryId()));
    assertFalse(versionUtils.isProjectInConflict("no-such-project"));
  }

  private static boolean deployedTo(atg.deployment.server.Target pTarget, String pProjectId) throws Exception {
    // The loop also guards a null array, which counts as not deployed.
    Project[] deployed = pTarget.getDeployedActiveProjects(0, -1);
    for (int i = 0; deployed != null && i < deployed.length; i++)
      if (deployed[i].getId().equals(pProjectId))
        return true;
    return false;
  }

  @Test
  public void quickDeployDeploysTheApprovedProjectsOfAWorkflow() throws Exception {
    atg.deployment.server.Target production = PublishingTestNucleus.productionTarget();
    DeploymentUtils deploymentUtils = mService.getDeploymentUtils();
    // Accessibility is checked by target display name; an unknown name is not accessible.
    assertTrue(deploymentUtils.isTargetAccessible("Production"));
    assertFalse(deploymentUtils.isTargetAccessible("Nowhere"));
    String id = mService.createAndInitializeProject(COMMON, "Quick", "", -1, false, false);
    // Approval for production makes the project a candidate for a quick deploy of its workflow.
    ProjectUtils.getProject(id).approveDeployment(production);

    // projects of other workflows are left
    deploymentUtils.quickDeploy("/Content Administration/import.wdl");
    // The negative case only waits a fixed 300 ms before checking that nothing was deployed.
    Thread.sleep(300);
    assertFalse(deployedTo(production, id));

    deploymentUtils.quickDeploy(COMMON);
    // Polls up to 100 times at 100 ms, about 10 seconds, instead of checking just once.
    for (int i = 0; i < 100 && !deployedTo(production, id); i++)
      Thread.sleep(100);
    assertTrue(deployedTo(production, id));
    // the user the deployment ran for is the request's
    assertEquals(mService.getUserUtils().getCurrentUserId(), PublishingTestNucleus.user("publishing").getRepositoryId());
  }
}
