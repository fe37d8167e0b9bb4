/*
 * Checks RepositoryAssetFormHandler and FileRepositoryAssetFormHandler as they edit content
 * repository items inside one project's workspace. The tests cover create, update and delete, a
 * missing required value, carrying a transient item across requests, and storing an uploaded file
 * within a size limit. form() starts each request with the project id and sets the project context
 * through VersioningLayerTools. It then runs beforeSet before pointing the form at AssetInfo and
 * its item type, so the handler calls below run in the project's workspace. The first request's
 * session is kept and passed to later requests, which lets the transient item reach the next form.
 * end() closes each form with afterSet.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.droplet.DropletException;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.versionmanager.WorkingContext;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RepositoryAssetFormHandlerTest {
  private Nucleus mNucleus;
  private Repository mContent;
  /**
   * The project every request works in, created anew in setUp for each test.
   */
  private Project mProject;
  /**
   * Null until the first form() call; from then on, each request is started with the session of
   * the one before.
   */
  private HttpSession mSession;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    WebTestSupport.login(mNucleus, "author");
    mContent = (Repository) mNucleus.resolveName("/atg/content/ContentRepository");
    mProject = WebTestSupport.createProcess("Asset editing").getProject();
    mSession = null;
  }

  @After
  public void tearDown() throws Exception {
    WebTestSupport.endRequest();
    WebTestSupport.logout();
    WorkingContext.reset();
  }

  /** A request in the project's workspace; the form as the page starts it (assetInfoPath set after beforeSet). */
  @SuppressWarnings("unchecked")
  private <T extends RepositoryAssetFormHandler> T form(String pPath) throws Exception {
    // Passes the project id under the name "project".
    DynamoHttpServletRequest request = WebTestSupport.startRequest(mSession, "project", mProject.getId());
    mSession = request.getSession();
    ((VersioningLayerTools) mNucleus.resolveName("/atg/epub/servlet/VersioningLayerTools")).setProjectContext(request, request.getResponse());
    T form = (T) request.resolveName(pPath);
    form.beforeSet(request, request.getResponse());
    form.setAssetInfoPath("/atg/epub/servlet/AssetInfo");
    // Joins the repository path and the form's item descriptor name with a colon, e.g.
    // "/atg/content/ContentRepository:article" for an article form.
    form.setEncodedPathAndItemType("/atg/content/ContentRepository:" + form.getItemDescriptorName());
    return form;
  }

  /** The article on the main branch (outside any workspace), or null. */
  private RepositoryItem onMain(String pId) throws Exception {
    // The pop in finally restores the development line even when getItem throws.
    WorkingContext.pushNullDevelopmentLine();
    try {
      return mContent.getItem(pId, "article");
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  private boolean inProject(String pId) throws Exception {
    atg.versionmanager.VersionManager vm =
      (atg.versionmanager.VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    // Builds the asset's URI from the manager's name, the repository, the article descriptor and
    // the id, then asks the project whether it holds that asset.
    return mProject.assetInProject(atg.versionmanager.VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", pId));
  }

  private void end(RepositoryAssetFormHandler pForm) throws Exception {
    pForm.afterSet(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
  }

  @Test
  public void createsUpdatesAndDeletesAnAssetInTheProject() throws Exception {
    RepositoryAssetFormHandler form = form("/atg/epub/servlet/RepositoryAssetFormHandler");
    // createTransient gives an item with no repository id yet; handleUpdate stores it and assigns
    // one.
    form.handleCreateTransient(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertTrue(form.isTransient());
    form.setValueProperty("name", "Fresh article");
    form.setValueProperty("text", "Hello");
    form.handleUpdate(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    // The id exists only after the update has stored the transient item.
    String id = form.getRepositoryId();
    assertNotNull(id);
    // This read runs in the current request's project context, so it sees the workspace copy.
    assertEquals("Fresh article", mContent.getItem(id, "article").getPropertyValue("name"));
    // created in the project's workspace: a new asset of the project, not on the main branch before check-in
    assertTrue(inProject(id));
    assertNull(onMain(id));
    end(form);

    form = form("/atg/epub/servlet/RepositoryAssetFormHandler");
    form.setRepositoryId(id);
    form.setValueProperty("name", "Renamed article");
    form.handleUpdate(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertEquals("Renamed article", mContent.getItem(id, "article").getPropertyValue("name"));
    // The rename stays in the workspace as well, so the main branch still has no such article.
    assertNull(onMain(id));
    end(form);

    form = form("/atg/epub/servlet/RepositoryAssetFormHandler");
    form.setRepositoryId(id);
    form.handleDelete(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    // After the delete, the item is gone from the workspace and the project no longer lists it.
    assertNull(mContent.getItem(id, "article"));
    assertFalse(inProject(id));
    end(form);
  }

  @Test
  public void aMissingRequiredValueIsAFormException() throws Exception {
    RepositoryAssetFormHandler form = form("/atg/epub/servlet/RepositoryAssetFormHandler");
    form.handleCreateTransient(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    form.setValueProperty("text", "No name");
    form.handleUpdate(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    // Only name is missing, so there is exactly one exception, and it names that property.
    assertEquals(1, form.getFormExceptions().size());
    assertEquals("name", ((atg.droplet.DropletFormException) form.getFormExceptions().get(0)).getPropertyName());
    // A failed update leaves the item transient, so the value can be corrected and submitted
    // again.
    assertTrue(form.isTransient());
    end(form);
  }

  @Test
  public void theContextChangeKeepsTheTransientAssetForTheNextRequest() throws Exception {
    RepositoryAssetFormHandler form = form("/atg/epub/servlet/RepositoryAssetFormHandler");
    form.handleCreateTransient(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    Object transientItem = form.getItem();
    // Set straight on the form's attribute map; the next form must report it through
    // isUseAssetUri.
    form.getAttributes().put("useAssetUri", "true");
    end(form);

    form = form("/atg/epub/servlet/RepositoryAssetFormHandler");
    // With CONTEXT_LOAD, handleContextChange must bring back the transient item and the attributes
    // from the earlier request in the same session.
    form.setContextOp(AssetInfo.CONTEXT_LOAD);
    form.handleContextChange(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertTrue(form.isTransient());
    // Equality, not just transience: it must be the item created in the first request.
    assertEquals(transientItem, form.getItem());
    assertTrue("the form's attributes were lost", form.isUseAssetUri());
    end(form);
  }

  @Test
  public void storesAnUploadedFileWithinTheSizeLimit() throws Exception {
    FileRepositoryAssetFormHandler form = form("/atg/epub/servlet/FileRepositoryAssetFormHandler");
    form.handleCreateTransient(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    form.setValueProperty("name", "Logo");
    // The uploaded name is a Windows path, and only its last part, logo.png, is stored as the
    // filename.
    form.setUploadedFile(new UploadedFile("C:\\images\\logo.png", "image/png", new byte[] { 1, 2, 3 }));
    form.handleUpdate(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    RepositoryItem media = mContent.getItem(form.getRepositoryId(), "media");
    assertEquals("logo.png", media.getPropertyValue("filename"));
    assertEquals("image/png", media.getPropertyValue("mimeType"));
    // The stored size is the byte count of the upload, here 3.
    assertEquals(3, media.getPropertyValue("size"));
    assertEquals(3, ((byte[]) media.getPropertyValue("data")).length);
    end(form);

    form = form("/atg/epub/servlet/FileRepositoryAssetFormHandler");
    form.handleCreateTransient(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    form.setValueProperty("name", "Poster");
    // 2 * 1024 * 1024 bytes is 2 MB of zeros, which the form must reject as over its size limit.
    form.setUploadedFile(new UploadedFile("poster.png", "image/png", new byte[2 * 1024 * 1024]));
    form.handleUpdate(ServletUtil.getCurrentRequest(), ServletUtil.getCurrentResponse());
    // The rejection arrives as a DropletException carrying an error code, so the code is checked
    // instead of a message text.
    assertEquals("FILE_TOO_BIG", ((DropletException) form.getFormExceptions().get(0)).getErrorCode());
    end(form);
  }
}
