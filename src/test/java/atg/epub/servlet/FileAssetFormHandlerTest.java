/*
 * Tests the file asset form handlers (binary, generic, text, folder, segment) on the versioned
 * file system, each working in a project's workspace. The form helper mimics a page request. It
 * finishes the previous form, starts a request on the shared session carrying the project id, and
 * sets the project context. It then resolves the handler, runs beforeSet and keeps it in mOpen so
 * that finish can run afterSet later. read pushes a development line to fetch a file's bytes, so a
 * test can compare a project's workspace against the main branch. Tests create files, check them
 * in, then edit them from new projects.
 */
package atg.epub.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.droplet.DropletFormException;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.targeting.html.SimpleTargetingRule;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The file asset forms on the versioned file assets (/atg/epub/file/PublishingFiles), in a project's workspace. */
public class FileAssetFormHandlerTest {
  /**
   * Also the prefix of the encoded path and item type, as "path:type".
   */
  static final String VFS = "/atg/epub/file/PublishingFiles";
  private Nucleus mNucleus;
  private VirtualFileSystem mFiles;
  private VersionManager mVM;
  /**
   * The project forms and reads work in; tests replace it, and each later form and read follows
   * whichever project is set.
   */
  private Project mProject;
  /**
   * Null until the first form; from then on every request continues this session, so the editing
   * context carries over.
   */
  private HttpSession mSession;
  /**
   * The form whose beforeSet has run and whose afterSet is still due; null when none is open.
   */
  private BaseFileAssetFormHandler mOpen;

  @Before
  public void setUp() throws Exception {
    mNucleus = WebTestSupport.startNucleus();
    WebTestSupport.login(mNucleus, "author");
    mFiles = (VirtualFileSystem) mNucleus.resolveName(VFS);
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mProject = newProject();
    mSession = null;
  }

  private static Project newProject() throws Exception {
    // nanoTime keeps the display names of projects made in one run distinct.
    return WebTestSupport.createProcess("Files " + System.nanoTime()).getProject();
  }

  /** Ends the form of the current request as the host does: afterSet ends its transaction. */
  private void finish() throws Exception {
    // afterSet needs the request still current, so it runs before the request ends.
    if (mOpen != null)
      mOpen.afterSet(request(), response());
    // Cleared so a second finish, such as tearDown after a test's own calls, does not run afterSet
    // twice.
    mOpen = null;
    WebTestSupport.endRequest();
    // Resets the working context so the next request starts with no development line pushed.
    WorkingContext.reset();
  }

  @After
  public void tearDown() throws Exception {
    finish();
    WebTestSupport.logout();
  }

  /** The form of a new request of the session in the project, as the page starts it: with the item type it creates, or null to load the asset of the editing context. */
  @SuppressWarnings("unchecked")
  private <T extends BaseFileAssetFormHandler> T form(String pName, String pItemType) throws Exception {
    // Finishing first means at most one form is open at any time.
    finish();
    DynamoHttpServletRequest request = WebTestSupport.startRequest(mSession, "project", mProject.getId());
    mSession = request.getSession();
    ((VersioningLayerTools) mNucleus.resolveName("/atg/epub/servlet/VersioningLayerTools")).setProjectContext(request, request.getResponse());
    T form = (T) request.resolveName("/atg/epub/servlet/" + pName);
    form.beforeSet(request, request.getResponse());
    mOpen = form;
    form.setAssetInfoPath("/atg/epub/servlet/AssetInfo");
    if (pItemType != null)
      form.setEncodedPathAndItemType(VFS + ":" + pItemType);
    return form;
  }

  private static DynamoHttpServletRequest request() { return ServletUtil.getCurrentRequest(); }
  private static DynamoHttpServletResponse response() { return ServletUtil.getCurrentResponse(); }

  private static void noErrors(BaseFileAssetFormHandler pForm) {
    assertEquals(String.valueOf(pForm.getFormExceptions()), 0, pForm.getFormExceptions().size());
  }

  /** The content of the file, as the project's workspace sees it. */
  private byte[] read(String pPath) throws Exception {
    return read(pPath, mVM.getWorkspaceByName(mProject.getWorkspace()));
  }

  /** The content of the file, as the development line sees it (null: the main branch). */
  private byte[] read(String pPath, atg.versionmanager.DevelopmentLine pLine) throws Exception {
    // The line is pushed for the read only and popped in finally, even when the file is missing or
    // reading fails.
    WorkingContext.pushDevelopmentLine(pLine);
    try {
      VirtualFile file = mFiles.getFile(pPath);
      // Gives null rather than an empty array, so a test can tell a file that is gone from an
      // empty one.
      if (!file.exists())
        return null;
      InputStream in = file.getInputStream();
      try {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Copies one byte at a time until read gives -1.
        for (int b; (b = in.read()) != -1;)
          out.write(b);
        return out.toByteArray();
      }
      finally {
        in.close();
      }
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  private boolean inProject(String pURI) throws Exception {
    // The URI string is turned into a VersionManagerURI before asking the project whether the
    // asset is one of its own.
    return mProject.assetInProject(VersionManagerURI.getURI(pURI));
  }

  @Test
  public void createsABinaryFileInTheProjectAndDownloadsIt() throws Exception {
    String name = "logo-" + System.nanoTime() + ".png";
    BinaryFileAssetFormHandler form = form("BinaryFileAssetFormHandler", "fileAsset");
    // Two submissions: "create" makes a transient asset, and "update" with name, folder and upload
    // then stores it.
    form.setActionType("create");
    form.handleSubmitAction(request(), response());
    form.setFileName(name);
    form.setParentFolderPath("/images");
    form.setUploadedFile(new UploadedFile("logo.png", "image/png", new byte[] { 7, 8, 9 }));
    form.setActionType("update");
    form.handleSubmitAction(request(), response());
    noErrors(form);
    String uri = form.getAssetURI();
    // The URI points into the versioned file repository, under the fileAsset type.
    assertTrue(uri, uri.startsWith("vm:/" + mVM.getName() + "/rvfs/PublishingFileRepository/fileAsset/"));
    assertTrue("the new file is an asset of the project", inProject(uri));
    assertArrayEquals(new byte[] { 7, 8, 9 }, read("/images/" + name));

    // With no item type the form loads the editing context left in the session, which is the file
    // just created.
    GenericFileAssetFormHandler files = form("GenericFileAssetFormHandler", null);
    files.setContextOp(AssetInfo.CONTEXT_LOAD);
    files.setActionType("download");
    // Download returns false because the response is written, carrying an attachment header with
    // the file name and the three bytes as body.
    assertFalse(files.handleSubmitAction(request(), response()));
    assertEquals("attachment; filename=" + name, response().getHeader("Content-Disposition"));
    assertArrayEquals(new byte[] { 7, 8, 9 }, response().getBody());

    // a binary file needs an upload
    form = form("BinaryFileAssetFormHandler", "fileAsset");
    // Without an upload, the single exception names uploadedFile and the asset stays transient.
    form.handleCreateTransient(request(), response());
    form.setFileName("empty-" + System.nanoTime() + ".png");
    form.handleUpdate(request(), response());
    assertEquals(1, form.getFormExceptions().size());
    assertEquals("uploadedFile", ((DropletFormException) form.getFormExceptions().get(0)).getPropertyName());
    assertTrue(form.isTransient());
  }

  @Test
  public void editsACheckedInTextFileInAnotherProject() throws Exception {
    String folder = "/docs-" + System.nanoTime();
    FolderAssetFormHandler folders = form("FolderAssetFormHandler", "fileFolder");
    folders.handleCreateTransient(request(), response());
    // The substring drops the leading slash, so "/docs-N" is created as "docs-N" under "/".
    folders.setFileName(folder.substring(1));
    folders.setParentFolderPath("/");
    folders.handleUpdate(request(), response());
    noErrors(folders);
    assertTrue(inProject(folders.getAssetURI()));

    TextFileAssetFormHandler text = form("TextFileAssetFormHandler", "fileAsset");
    text.handleCreateTransient(request(), response());
    text.setFileName("notes.txt");
    text.setParentFolderPath(folder);
    ((TextFileAssetFormHandler.FileEditor) text.getAssetEditor()).setText("Opening at nine");
    text.handleUpdate(request(), response());
    noErrors(text);
    String uri = text.getAssetURI();
    assertEquals("Opening at nine", new String(read(folder + "/notes.txt"), StandardCharsets.UTF_8));
    // The check-in puts the file on the main branch, so the next project edits a checked-in asset.
    mProject.checkin("author", "notes");

    // another project edits the checked-in file: it is checked out into that project's workspace
    mProject = newProject();
    text = form("TextFileAssetFormHandler", null);
    // Resolved from the request of the text form, so the push sets the context that its
    // CONTEXT_LOAD then reads.
    ContextFormHandler context = (ContextFormHandler) request().resolveName("/atg/epub/servlet/ContextFormHandler");
    context.setContextOp(AssetInfo.CONTEXT_PUSH);
    context.setAssetURI(uri);
    context.setAsset(mFiles.getFile(folder + "/notes.txt"));
    context.setComponentPath(VFS);
    context.setItemType("fileAsset");
    context.handleContextAction(request(), response());
    text.setContextOp(AssetInfo.CONTEXT_LOAD);
    assertEquals("Opening at nine", ((TextFileAssetFormHandler.FileEditor) text.getAssetEditor()).getText());
    ((TextFileAssetFormHandler.FileEditor) text.getAssetEditor()).setText("Opening at ten");
    text.setFileName("hours.txt");
    // One update both renames the file and changes its text.
    text.handleUpdate(request(), response());
    noErrors(text);
    assertTrue("the edited file is an asset of the second project", inProject(uri));
    assertEquals("Opening at ten", new String(read(folder + "/hours.txt"), StandardCharsets.UTF_8));
    // The old path is gone in the second workspace while the main branch still holds it.
    assertNull(read(folder + "/notes.txt"));
    assertEquals("the main branch keeps the checked-in file", "Opening at nine",
                 new String(read(folder + "/notes.txt", null), StandardCharsets.UTF_8));

    // the folder's name is taken; the view changes
    folders = form("FolderAssetFormHandler", "fileFolder");
    folders.handleCreateTransient(request(), response());
    folders.setFileName(folder.substring(1));
    folders.setParentFolderPath("/");
    // The folder name is taken, so the update fails with the fileExists error code; the same form
    // then handles setView, returning true, and keeps view "1".
    folders.handleUpdate(request(), response());
    assertEquals("fileExists", ((DropletFormException) folders.getFormExceptions().get(0)).getErrorCode());
    folders.setView("1");
    folders.setActionType("setView");
    assertTrue(folders.handleSubmitAction(request(), response()));
    assertEquals("1", folders.getView());
  }

  @Test
  public void renamesATextFileWithoutOpeningItsEditor() throws Exception {
    String folder = "/memos-" + System.nanoTime();
    TextFileAssetFormHandler text = form("TextFileAssetFormHandler", "fileAsset");
    text.handleCreateTransient(request(), response());
    text.setFileName("memo.txt");
    text.setParentFolderPath(folder);
    ((TextFileAssetFormHandler.FileEditor) text.getAssetEditor()).setText("Closed on Monday");
    text.handleUpdate(request(), response());
    noErrors(text);
    String uri = text.getAssetURI();

    // a rename posts no text and no upload
    text = form("TextFileAssetFormHandler", null);
    ContextFormHandler context = (ContextFormHandler) request().resolveName("/atg/epub/servlet/ContextFormHandler");
    context.setContextOp(AssetInfo.CONTEXT_PUSH);
    context.setAssetURI(uri);
    context.setAsset(mFiles.getFile(folder + "/memo.txt"));
    context.setComponentPath(VFS);
    context.setItemType("fileAsset");
    context.handleContextAction(request(), response());
    text.setContextOp(AssetInfo.CONTEXT_LOAD);
    text.setFileName("notice.txt");
    text.handleUpdate(request(), response());
    noErrors(text);
    assertEquals("Closed on Monday", new String(read(folder + "/notice.txt"), StandardCharsets.UTF_8));
  }

  /** Two open projects editing one checked-in file each keep and read their own text. */
  @Test
  public void twoProjectsEditingOneFileEachReadTheirOwnText() throws Exception {
    String folder = "/pages-" + System.nanoTime();
    TextFileAssetFormHandler text = form("TextFileAssetFormHandler", "fileAsset");
    text.handleCreateTransient(request(), response());
    text.setFileName("news.txt");
    text.setParentFolderPath(folder);
    ((TextFileAssetFormHandler.FileEditor) text.getAssetEditor()).setText("Checked in");
    text.handleUpdate(request(), response());
    noErrors(text);
    String uri = text.getAssetURI();
    mProject.checkin("author", "news");

    // The first project is kept so the test can read its workspace again later.
    Project first = mProject = newProject();
    assertEquals("Checked in", edit(uri, folder + "/news.txt", "First project's text"));
    mProject = newProject();
    assertEquals("Checked in", edit(uri, folder + "/news.txt", "Second project's text"));
    // read follows mProject, so each project sees its own text and neither edit overwrote the
    // other.
    assertEquals("Second project's text", new String(read(folder + "/news.txt"), StandardCharsets.UTF_8));
    mProject = first;
    assertEquals("First project's text", new String(read(folder + "/news.txt"), StandardCharsets.UTF_8));
    mProject = newProject();   // saved as found: the checked-in text
    assertEquals("Checked in", edit(uri, folder + "/news.txt", null));
    assertEquals("Checked in", new String(read(folder + "/news.txt"), StandardCharsets.UTF_8));
  }

  /** Opens the file in the current project, as the page does, and saves the text (null: as found); gives the text it found. */
  private String edit(String pURI, String pPath, String pText) throws Exception {
    // Pushes the file as the editing context, loads it, notes the text found, replaces it if
    // asked, then updates under the same folder and name.
    TextFileAssetFormHandler text = form("TextFileAssetFormHandler", null);
    ContextFormHandler context = (ContextFormHandler) request().resolveName("/atg/epub/servlet/ContextFormHandler");
    context.setContextOp(AssetInfo.CONTEXT_PUSH);
    context.setAssetURI(pURI);
    context.setAsset(mFiles.getFile(pPath));
    context.setComponentPath(VFS);
    context.setItemType("fileAsset");
    context.handleContextAction(request(), response());
    text.setContextOp(AssetInfo.CONTEXT_LOAD);
    String found = ((TextFileAssetFormHandler.FileEditor) text.getAssetEditor()).getText();
    if (pText != null)
      ((TextFileAssetFormHandler.FileEditor) text.getAssetEditor()).setText(pText);
    // For "/pages-N/news.txt" the parent is "/pages-N" and the name "news.txt", split at the last
    // slash.
    text.setParentFolderPath(pPath.substring(0, pPath.lastIndexOf('/')));
    text.setFileName(pPath.substring(pPath.lastIndexOf('/') + 1));
    text.handleUpdate(request(), response());
    noErrors(text);
    return found;
  }

  @Test
  public void editsASegmentAsCharacteristics() throws Exception {
    String name = "Admins" + System.nanoTime();
    SegmentAssetFormHandler form = form("SegmentAssetFormHandler", "fileAsset");
    form.handleCreateTransient(request(), response());
    SegmentAssetFormHandler.SegmentEditor editor = (SegmentAssetFormHandler.SegmentEditor) form.getAssetEditor();
    editor.setFileName(name);
    editor.setDescription("The administrators");
    form.setActionType("addCharacteristic");
    // The submit action and the direct call each add a characteristic, leaving two rules; removing
    // index 1 keeps the rule at index 0.
    assertTrue(form.handleSubmitAction(request(), response()));
    assertTrue(form.handleAddCharacteristic(request(), response()));
    assertEquals(2, editor.getTargetingRules().size());
    form.setRemoveIndex(1);
    assertTrue(form.handleDeleteCharacteristic(request(), response()));
    SimpleTargetingRule rule = (SimpleTargetingRule) editor.getTargetingRules().get(0);
    rule.setProperty("login");
    rule.setValue("admin");
    form.setEditable(true);
    form.handleUpdate(request(), response());
    noErrors(form);
    assertTrue(inProject(form.getAssetURI()));

    Properties segment = new Properties();
    // The segment is stored as a properties file named after it under
    // /atg/registry/RepositoryGroups in the project's workspace.
    segment.load(new ByteArrayInputStream(read("/atg/registry/RepositoryGroups/" + name + ".properties")));
    assertEquals("atg.targeting.html.UserSegment", segment.getProperty("$class"));
    assertEquals("/atg/userprofiling/InternalProfileRepository", segment.getProperty("repository"));
    assertEquals("The administrators", segment.getProperty("$description"));
    // The rule login = admin matches one profile.
    assertEquals("one profile has the login admin", 1, form.getGroupCount());

    // Only one rule remains, so index 5 cannot be removed: the call returns false with the
    // message, and the form still holds its file.
    form.setRemoveIndex(5);
    assertFalse(form.handleDeleteCharacteristic(request(), response()));
    assertEquals("The characteristic could not be deleted.", ((Throwable) form.getFormExceptions().get(0)).getMessage());
    assertNotNull(form.getFile());
  }
}
