package atg.epub.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.droplet.DropletFormException;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.vfs.file.LocalFileSystem;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileAssetFormHandlerTest {
  static final String VFS = "/atg/epub/file/WebAssetFileSystem";
  private Nucleus mNucleus;
  private File mRoot;
  private HttpSession mSession;
  private BaseFileAssetFormHandler mOpen;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    WebTestSupport.login(mNucleus, "author");
    mRoot = ((LocalFileSystem) mNucleus.resolveName(VFS)).getRoot();
    mRoot.mkdirs();
    mSession = null;
  }

  /** Ends the form of the current request as the host does: afterSet ends its transaction. */
  private void finish() throws Exception {
    if (mOpen != null)
      mOpen.afterSet(request(), response());
    mOpen = null;
  }

  @After
  public void tearDown() throws Exception {
    finish();
    WebTestSupport.endRequest();
    WebTestSupport.logout();
  }

  /** The form of a new request of the session, as the page starts it (assetInfoPath, then componentPath:itemType). */
  @SuppressWarnings("unchecked")
  private <T extends BaseFileAssetFormHandler> T form(String pName, String pItemType) throws Exception {
    finish();
    DynamoHttpServletRequest request = WebTestSupport.startRequest(mSession);
    mSession = request.getSession();
    T form = (T) request.resolveName("/atg/epub/servlet/" + pName);
    form.beforeSet(request, request.getResponse());
    mOpen = form;
    form.setAssetInfoPath("/atg/epub/servlet/AssetInfo");
    form.setEncodedPathAndItemType(VFS + ":" + pItemType);
    return form;
  }

  private static DynamoHttpServletRequest request() { return ServletUtil.getCurrentRequest(); }
  private static DynamoHttpServletResponse response() { return ServletUtil.getCurrentResponse(); }

  @Test
  public void createsABinaryFileFromAnUploadAndDownloadsIt() throws Exception {
    String name = "logo-" + System.nanoTime() + ".png";
    BinaryFileAssetFormHandler form = form("BinaryFileAssetFormHandler", "binaryFileAsset");
    form.setActionType("create");
    form.handleSubmitAction(request(), response());
    form.setFileName(name);
    form.setParentFolderPath("/");
    form.setUploadedFile(new UploadedFile("logo.png", "image/png", new byte[] { 7, 8, 9 }));
    form.setActionType("update");
    form.handleSubmitAction(request(), response());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());
    assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(new File(mRoot, name).toPath()));

    form.setActionType("download");
    form.handleSubmitAction(request(), response());
    assertEquals("attachment; filename=" + name, response().getHeader("Content-Disposition"));
    assertArrayEquals(new byte[] { 7, 8, 9 }, response().getBody());
  }

  @Test
  public void aBinaryFileNeedsAnUpload() throws Exception {
    BinaryFileAssetFormHandler form = form("BinaryFileAssetFormHandler", "binaryFileAsset");
    form.handleCreateTransient(request(), response());
    form.setFileName("empty-" + System.nanoTime() + ".png");
    form.handleUpdate(request(), response());
    assertEquals(1, form.getFormExceptions().size());
    assertEquals("uploadedFile", ((DropletFormException) form.getFormExceptions().get(0)).getPropertyName());
    assertTrue(form.isTransient());
  }

  @Test
  public void createsTextFilesAndFolders() throws Exception {
    String folder = "docs-" + System.nanoTime();
    FolderAssetFormHandler folders = form("FolderAssetFormHandler", "fileFolder");
    folders.handleCreateTransient(request(), response());
    folders.setFileName(folder);
    folders.setParentFolderPath("/");
    folders.handleUpdate(request(), response());
    assertEquals(String.valueOf(folders.getFormExceptions()), 0, folders.getFormExceptions().size());
    assertTrue(new File(mRoot, folder).isDirectory());

    TextFileAssetFormHandler text = form("TextFileAssetFormHandler", "textFileAsset");
    text.handleCreateTransient(request(), response());
    text.setFileName("notes.txt");
    text.setParentFolderPath("/" + folder);
    text.setUploadedFile(new UploadedFile("notes.txt", "text/plain", "Opening at nine".getBytes("UTF-8")));
    text.handleUpdate(request(), response());
    assertEquals(String.valueOf(text.getFormExceptions()), 0, text.getFormExceptions().size());
    assertEquals("Opening at nine", new String(Files.readAllBytes(new File(mRoot, folder + "/notes.txt").toPath()), "UTF-8"));

    // the name is taken now
    folders = form("FolderAssetFormHandler", "fileFolder");
    folders.handleCreateTransient(request(), response());
    folders.setFileName(folder);
    folders.setParentFolderPath("/");
    folders.handleUpdate(request(), response());
    assertEquals("fileExists", ((DropletFormException) folders.getFormExceptions().get(0)).getErrorCode());
    assertTrue(folders.handleChangeView(request(), response()));
    assertFalse(folders.getFormExceptions().isEmpty());
  }

  @Test
  public void editsASegmentAsCharacteristics() throws Exception {
    new File(mRoot, "atg/registry/RepositoryGroups").mkdirs();
    String name = "Admins" + System.nanoTime();
    SegmentAssetFormHandler form = form("SegmentAssetFormHandler", "segment");
    form.handleCreateTransient(request(), response());
    SegmentAssetFormHandler.SegmentEditor editor = (SegmentAssetFormHandler.SegmentEditor) form.getAssetEditor();
    editor.setFileName(name);
    editor.setDescription("The administrators");
    assertTrue(form.handleAddCharacteristic(request(), response()));
    assertTrue(form.handleAddCharacteristic(request(), response()));
    assertEquals(2, editor.getTargetingRules().size());
    form.setRemoveIndex(1);
    assertTrue(form.handleDeleteCharacteristic(request(), response()));
    atg.targeting.html.SimpleTargetingRule rule = (atg.targeting.html.SimpleTargetingRule) editor.getTargetingRules().get(0);
    rule.setProperty("login");
    rule.setValue("admin");
    form.setEditable(true);
    form.handleUpdate(request(), response());
    assertEquals(String.valueOf(form.getFormExceptions()), 0, form.getFormExceptions().size());

    java.util.Properties segment = new java.util.Properties();
    java.io.InputStream in = new java.io.FileInputStream(new File(mRoot, "atg/registry/RepositoryGroups/" + name + ".properties"));
    try { segment.load(in); } finally { in.close(); }
    assertEquals("atg.targeting.html.UserSegment", segment.getProperty("$class"));
    assertEquals("/atg/userprofiling/InternalProfileRepository", segment.getProperty("repository"));
    assertEquals("The administrators", segment.getProperty("$description"));
    assertEquals("one profile has the login admin", 1, form.getGroupCount());

    form.setRemoveIndex(5);
    assertFalse(form.handleDeleteCharacteristic(request(), response()));
    assertEquals("The characteristic could not be deleted.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
  }
}
