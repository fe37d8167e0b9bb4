/*
 * Checks that a project's asset set fills when an article is added and its checked-in asset set
 * fills after check-in, comparing URIs through VersionManagerURI. The second test covers the asset
 * URI helpers, the parts and string form of NonVersionedURI, path joining and MIME lookup in
 * FileUtilities, and the per-session AssetInfo of FormHandlerUtils. tearDown ends the request and
 * resets the working context after every test so state on the thread does not carry over.
 */
package atg.epub.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.epub.project.Project;
import atg.epub.servlet.AssetInfo;
import atg.epub.servlet.WebTestSupport;
import atg.epub.util.FileUtilities;
import atg.epub.util.FormHandlerUtils;
import atg.epub.util.RepositoryUtils;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.UploadedFile;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;

import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class AssetPropertiesTest {

  @After
  public void tearDown() throws Exception {
    WebTestSupport.endRequest();
    WorkingContext.reset();
  }

  @Test
  public void aProjectListsItsAssetsAndItsCheckedInAssets() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    VersionManager vm = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    String uri = WebTestSupport.newArticle(nucleus, "Listed article");
    Project project = WebTestSupport.createProcess("Listing project").getProject();
    // A process created just now has no assets yet.
    assertTrue(project.getAssets().isEmpty());

    project.addAsset(new String[] { uri });
    // The working context is reset after addAsset and again after checkin, so each read of the
    // project starts from a reset context.
    WorkingContext.reset();
    Set assets = project.getAssets();
    assertEquals(1, assets.size());
    assertEquals(VersionManagerURI.getURI(uri, vm), ((WorkingVersion) assets.iterator().next()).getAsset().getURI());
    // An added but not checked-in asset is in getAssets only.
    assertTrue("not checked in yet", project.getCheckedInAssets().isEmpty());

    project.checkin("editor", "listed");
    WorkingContext.reset();
    Set checkedIn = project.getCheckedInAssets();
    assertEquals(1, checkedIn.size());
    assertEquals(VersionManagerURI.getURI(uri, vm), ((AssetVersion) checkedIn.iterator().next()).getAsset().getURI());
  }

  @Test
  public void assetHelpers() throws Exception {
    Nucleus nucleus = WebTestSupport.startNucleus();
    String uri = WebTestSupport.newArticle(nucleus, "Helped article");
    RepositoryItem item = RepositoryUtils.getAssetFromURI(uri).getHeadVersion().getRepositoryItem();
    // Going from the URI to the head version's repository item and back gives the same URI string.
    assertEquals(uri, RepositoryUtils.getURIFromAsset(item));

    NonVersionedURI nv = NonVersionedURI.getURI("ContentRepository", "article", "a12");
    assertTrue(nv.isValid());
    assertEquals("article", nv.getURIPart(NonVersionedURI.REPOSITORY_ITEM_NAME));
    assertEquals("a12", nv.getURIPart(NonVersionedURI.REPOSITORY_ITEM_ID));
    // The string form "//repository/itemType/id" parses to a URI equal to the one built from its
    // three parts.
    assertEquals(nv, NonVersionedURI.getURI("//ContentRepository/article/a12"));
    // Without the id part the URI parses but is not valid, while an empty string gives no URI at
    // all.
    assertFalse(NonVersionedURI.getURI("//ContentRepository/article").isValid());
    assertNull(NonVersionedURI.getURI(""));

    // A trailing slash on the folder makes no difference: both give one slash between folder and
    // file name.
    assertEquals("/docs/menu.txt", FileUtilities.constructPath("menu.txt", "/docs"));
    assertEquals("/docs/menu.txt", FileUtilities.constructPath("menu.txt", "/docs/"));
    assertEquals("application/octet-stream", FileUtilities.getMimeType(new UploadedFile("x.bin", null, new byte[] { 1 })));

    DynamoHttpServletRequest request = WebTestSupport.startRequest(null);
    AssetInfo info = FormHandlerUtils.getAssetInfo(request);
    // A second request started with the first request's session gets the same AssetInfo, so it is
    // kept per session rather than per request.
    assertSame(info, FormHandlerUtils.getAssetInfo(WebTestSupport.startRequest(request.getSession())));
  }
}
