/*
 * Exercises ProjectFormHandler's asset actions against a running Nucleus as the logged-in author:
 * adding and discarding assets, reverting an asset to version 1, resolving out-of-date assets
 * inline or as a background task, and the form exceptions for missing input. Each check gets a
 * form from form(), which starts a new request and sets the project id. It then drives the form
 * through run(), which sets the action and calls beforeSet, the handler and afterSet in that
 * order, as a page submit would. WorkingContext is reset after each submit and in tearDown, so no
 * working context carries over into the next lookup or test.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProjectFormHandlerTest {
  private Nucleus mNucleus;
  /**
   * The version manager that workspace() and working() use to find a project's workspace and its
   * working versions.
   */
  private VersionManager mVM;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    WebTestSupport.login(mNucleus, "author");
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
  }

  @After
  public void tearDown() throws Exception {
    WebTestSupport.endRequest();
    WebTestSupport.logout();
    WorkingContext.reset();
  }

  private String newArticle(String pName) throws Exception {
    return WebTestSupport.newArticle(mNucleus, pName);
  }

  private void rename(Project pProject, String pURI, String pName) throws Exception {
    WebTestSupport.rename(mNucleus, pProject, pURI, pName);
  }

  private Workspace workspace(Project pProject) throws Exception {
    return mVM.getWorkspaceByName(pProject.getWorkspace());
  }

  /**
   * Null when the project's workspace holds no working version of the asset, which is how the
   * tests tell whether an asset is in the project.
   */
  private WorkingVersion working(Project pProject, String pURI) throws Exception {
    return workspace(pProject).getWorkingVersion(VersionManagerURI.getURI(pURI, mVM));
  }

  /**
   * Starts a new request before resolving the form, so each form works against its own current
   * request. A null project leaves the project id unset, which the missing-project checks rely on.
   */
  private ProjectFormHandler form(Project pProject) {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    ProjectFormHandler form = (ProjectFormHandler) request.resolveName("/atg/epub/servlet/ProjectFormHandler");
    if (pProject != null)
      form.setProjectId(pProject.getId());
    return form;
  }

  /**
   * The action is set first because handlePerformAssetAction picks its work from it. The request
   * comes from ServletUtil, so form() must have started one.
   */
  private void run(ProjectFormHandler pForm, int pAction) throws Exception {
    DynamoHttpServletRequest request = atg.servlet.ServletUtil.getCurrentRequest();
    pForm.setAssetAction(pAction);
    pForm.beforeSet(request, request.getResponse());
    pForm.handlePerformAssetAction(request, request.getResponse());
    pForm.afterSet(request, request.getResponse());
    WorkingContext.reset();
  }

  @Test
  public void addsAndDiscardsAssets() throws Exception {
    String first = newArticle("Menu"), second = newArticle("Prices");
    Project project = WebTestSupport.createProcess("Menu project").getProject();

    ProjectFormHandler form = form(project);
    form.setAssets(new String[] { first, second });
    // Calls handleAddAssets directly instead of going through run(), bracketed by beforeSet and
    // afterSet the same way.
    form.beforeSet(atg.servlet.ServletUtil.getCurrentRequest(), atg.servlet.ServletUtil.getCurrentResponse());
    form.handleAddAssets(atg.servlet.ServletUtil.getCurrentRequest(), atg.servlet.ServletUtil.getCurrentResponse());
    form.afterSet(atg.servlet.ServletUtil.getCurrentRequest(), atg.servlet.ServletUtil.getCurrentResponse());
    WorkingContext.reset();
    // The exception list is the assertion message, so a failure shows what the form reported.
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    // Two URIs were set, so the message counts 2.
    assertEquals("2 asset(s) were added to the project.", form.getSuccessMessage());
    assertNotNull(working(project, first));
    assertNotNull(working(project, second));

    form = form(project);
    form.setAsset(first);
    // Discarding only the first asset must leave the second one's working version in place.
    run(form, ProjectFormHandler.DISCARD_ASSET_ACTION);
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertNull(working(project, first));
    assertNotNull(working(project, second));
  }

  @Test
  public void revertsAnAssetToAnEarlierVersion() throws Exception {
    // The article starts as "First words"; the Earlier edit project renames it and checks it in,
    // so the head moves past the version the revert asks for.
    String uri = newArticle("First words");
    Project earlier = WebTestSupport.createProcess("Earlier edit").getProject();
    earlier.addAsset(new String[] { uri });
    rename(earlier, uri, "Second words");
    earlier.checkin("editor", "reworded");
    WorkingContext.reset();

    // This project adds the asset after that check-in, so its working version is based on the
    // renamed head, and reverting to "1" must bring back "First words".
    Project project = WebTestSupport.createProcess("Revert project").getProject();
    project.addAsset(new String[] { uri });
    WorkingContext.reset();
    ProjectFormHandler form = form(project);
    form.setAsset(uri);
    form.setVersion("1");
    run(form, ProjectFormHandler.REVERT_ASSET_ACTION);
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertEquals("First words", working(project, uri).getRepositoryItem().getPropertyValue("name"));
  }

  @Test
  public void resolvesNonConflictingAssetsInlineOrInTheBackground() throws Exception {
    // Both projects add the same article. Checking in Theirs' rename leaves Mine's working version
    // behind, which the out-of-date count of 1 confirms.
    String uri = newArticle("Opening hours");
    Project mine = WebTestSupport.createProcess("Mine").getProject();
    Project theirs = WebTestSupport.createProcess("Theirs").getProject();
    mine.addAsset(new String[] { uri });
    theirs.addAsset(new String[] { uri });
    rename(theirs, uri, "Opening hours (summer)");
    theirs.checkin("editor", "summer hours");
    WorkingContext.reset();
    assertEquals(1, workspace(mine).getCountOfOutOfDateVersions());

    PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
    // Keeps the shared configuration value so the finally block can restore it for later tests.
    int skipCount = config.getAutoConflictResolutionSkipCount();
    // With the skip count lowered to 1, resolving Mine's single out-of-date asset is handed to the
    // backgrounding service, as the message and the task lookup confirm.
    config.setAutoConflictResolutionSkipCount(1);
    try {
      ProjectFormHandler form = form(mine);
      run(form, ProjectFormHandler.RESOLVE_NON_CONFLICTING);
      assertEquals("The assets are being resolved in the background.", form.getConfirmationMessage());
      // Task names are built from the project id and a task type; type 1 is the one passed to
      // setTaskType below.
      String taskName = ProjectFormHandler.getTaskName(mine.getId(), 1);
      assertNotNull(config.getBackgroundingService().getTaskByName(taskName));

      form = form(mine);
      form.setTaskType(1);
      // Cancelling by task type must remove the named task from the backgrounding service.
      run(form, ProjectFormHandler.CANCEL_BACKGROUND_TASK);
      assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
      assertNull(config.getBackgroundingService().getTaskByName(taskName));
    }
    finally {
      config.setAutoConflictResolutionSkipCount(skipCount);
    }

    // With the skip count restored, the same action resolves inline: the message reports 1 asset,
    // and no versions remain out of date.
    ProjectFormHandler form = form(mine);
    run(form, ProjectFormHandler.RESOLVE_NON_CONFLICTING);
    assertEquals("1 asset(s) were brought up to date.", form.getConfirmationMessage());
    assertEquals(0, workspace(mine).getCountOfOutOfDateVersions());
  }

  @Test
  public void assetActionsNeedAssetsAProjectAndAKnownAction() throws Exception {
    // With no project id, the add is reported as a form exception, which the test reads from the
    // form.
    ProjectFormHandler form = form(null);
    form.setAsset(newArticle("Orphan"));
    run(form, ProjectFormHandler.ADD_ASSET_ACTION);
    assertEquals("No project was given to add the assets to.", ((Throwable) form.getFormExceptions().get(0)).getMessage());

    // A project but no assets gives the choose-assets message instead.
    form = form(WebTestSupport.createProcess("Actionless").getProject());
    run(form, ProjectFormHandler.ADD_ASSET_ACTION);
    assertEquals("Choose the assets to add to the project.", ((Throwable) form.getFormExceptions().get(0)).getMessage());

    form = form(null);
    // 42 matches none of the action constants, so the handler reports an unknown action.
    run(form, 42);
    assertTrue(((Throwable) form.getFormExceptions().get(0)).getMessage().startsWith("Unknown asset action"));
  }
}
