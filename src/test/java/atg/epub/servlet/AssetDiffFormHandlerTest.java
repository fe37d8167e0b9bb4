/*
 * Tests comparing an article's versions and merging conflicting edits of it.
 * articleWithTwoVersions builds a history: the new article is version 1, and a project renames it
 * and checks it in as version 2. concurrentRenames then has two projects rename it, with the other
 * project checking in first. That leaves the given project's working version out of date, which is
 * the conflict the merge handlers resolve. The form helper starts a request and sets URI,
 * workspace and versions, and the handlers are called with null request and response. tearDown
 * also resets the WorkingContext so no development line carries into the next test.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AssetDiffFormHandlerTest {
  private Nucleus mNucleus;
  private VersionManager mVM;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    WebTestSupport.login(mNucleus, "author");
    // Resolved once per test and used to look up a project's workspace and the checked-in version
    // of an asset.
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
  }

  @After
  public void tearDown() throws Exception {
    WebTestSupport.endRequest();
    WebTestSupport.logout();
    WorkingContext.reset();
  }

  /**
   * The versions are varargs, so a call with none hands the handler an empty array, as the
   * merge-current test does.
   */
  private AssetDiffFormHandler form(String pURI, String pWorkspace, String... pVersions) {
    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    AssetDiffFormHandler form = (AssetDiffFormHandler) request.resolveName("/atg/epub/servlet/AssetDiffFormHandler");
    form.setAssetURI(pURI);
    form.setWorkspaceName(pWorkspace);
    form.setVersions(pVersions);
    return form;
  }

  /** An article edited and checked in once: versions 1 and 2. */
  private String articleWithTwoVersions(String pFirst, String pSecond) throws Exception {
    String uri = WebTestSupport.newArticle(mNucleus, pFirst);
    Project edit = WebTestSupport.createProcess("Edit " + pFirst).getProject();
    edit.addAsset(new String[] { uri });
    WebTestSupport.rename(mNucleus, edit, uri, pSecond);
    edit.checkin("editor", "edited");
    // Clears the working context the rename and check-in ran in, so later steps start from none.
    WorkingContext.reset();
    return uri;
  }

  @Test
  public void comparesTwoVersionsOfAnAsset() throws Exception {
    String uri = articleWithTwoVersions("Old title", "New title");
    AssetDiffFormHandler form = form(uri, null, "1", "2");
    form.handleDiffVersions(null, null);
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    // Only the name differs between versions 1 and 2, so the diff lists just [name] and its new
    // value is the second title.
    assertEquals("[name]", form.getDiffProperties().toString());
    assertEquals("New title", form.getDiffChangeList().getPropertyChange("name").getNewValue());
    // The comparison also stores "diff" under assetView in the ATGSession map of the current
    // request.
    Map session = (Map) atg.servlet.ServletUtil.getCurrentRequest().resolveName("/atg/web/ATGSession");
    assertEquals("diff", session.get("assetView"));

    // One version is not a pair, so the comparison fails with the invalid-versions message.
    form = form(uri, null, "1");
    form.handleDiffVersions(null, null);
    assertEquals("The versions given for the comparison are not valid.",
                 ((Throwable) form.getFormExceptions().get(0)).getMessage());
  }

  /** Two projects rename the article (versions 1 and 2) in their workspaces (mine 3, theirs 4); theirs checks in first (version 4). */
  private WorkingVersion concurrentRenames(String pURI, Project pMine, String pTitle) throws Exception {
    Project theirs = WebTestSupport.createProcess("Theirs " + pTitle).getProject();
    pMine.addAsset(new String[] { pURI });
    theirs.addAsset(new String[] { pURI });
    WebTestSupport.rename(mNucleus, pMine, pURI, "My " + pTitle);
    WebTestSupport.rename(mNucleus, theirs, pURI, "Their " + pTitle);
    // Theirs checks in first and becomes version 4, so mine's working version (3) stays based on
    // version 2; the two asserts below confirm that conflict state before it is returned.
    theirs.checkin("editor", "theirs first");
    WorkingContext.reset();
    // The working version is found through the workspace named by the project, not through the
    // main branch.
    WorkingVersion working = mVM.getWorkspaceByName(pMine.getWorkspace()).getWorkingVersion(VersionManagerURI.getURI(pURI, mVM));
    assertFalse(working.isUpToDate());
    assertEquals("My " + pTitle, working.getRepositoryItem().getPropertyValue("name"));
    return working;
  }

  @Test
  public void keepsTheCurrentVersionOfAConflictingAsset() throws Exception {
    String uri = articleWithTwoVersions("Shared title", "Shared title 2");
    Project mine = WebTestSupport.createProcess("Mine conflicting").getProject();
    WorkingVersion working = concurrentRenames(uri, mine, "title");

    // No versions are needed to keep the current version: afterwards the working version is up to
    // date yet still holds "My title", and checking it in writes that name over theirs.
    AssetDiffFormHandler form = form(uri, mine.getWorkspace());
    form.handleMergeCurrentVersion(null, null);
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertTrue("now based on their version", working.isUpToDate());
    assertEquals("My title", working.getRepositoryItem().getPropertyValue("name"));
    mine.checkin("editor", "mine over theirs");
    assertEquals("My title", mVM.getAssetVersion(VersionManagerURI.getURI(uri, mVM)).getRepositoryItem().getPropertyValue("name"));
  }

  @Test
  public void takesTheLatestVersionOfAConflictingAsset() throws Exception {
    String uri = articleWithTwoVersions("Latest title", "Latest title 2");
    Project mine = WebTestSupport.createProcess("Mine taking theirs").getProject();
    WorkingVersion working = concurrentRenames(uri, mine, "heading");

    // the working version against their version 4, then every change of theirs taken
    AssetDiffFormHandler form = form(uri, mine.getWorkspace(), "", "4");
    form.setProjectId(mine.getId());
    form.handleDiffVersions(null, null);
    assertEquals("[name]", form.getDiffProperties().toString());
    // After the comparison found only name changed, the merge takes theirs for every changed
    // property, so the working version ends with "Their heading" and is based on version 4.
    form.handleMergeLatestVersion(null, null);
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertTrue("now based on their version", working.isUpToDate());
    assertEquals("Their heading", working.getRepositoryItem().getPropertyValue("name"));
  }

  @Test
  public void aMergeNeedsAComparisonFirst() throws Exception {
    String uri = articleWithTwoVersions("Lone title", "Lone title 2");
    AssetDiffFormHandler form = form(uri, null, "1", "2");
    // Two versions are set but no comparison ran, and the merge still fails with the two-versions
    // message, so handleDiffVersions must come before handleMergeConflicts.
    form.handleMergeConflicts(null, null);
    assertEquals("Exactly two versions are needed for a merge.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
  }
}
