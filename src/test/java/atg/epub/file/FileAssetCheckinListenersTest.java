/*
 * Exercises, against the shared test Nucleus, the listeners that react to checked-in file assets.
 * One rebuilds a component whose configuration file is checked in, two mirror checked-in files
 * into a local folder or a web app, and one serves a project's own version of a preview page.
 * checkIn creates a project on the common workflow, lets edit add or change a file asset inside
 * that project's workspace, then checks the project in; projectWithFolder makes a folder in a new
 * workspace without checking in. Every workspace write is bracketed by pushing and popping the
 * workspace as the development line. The mirror tests swap a listener's VFS for a temp folder
 * between stopService and startService.
 */
package atg.epub.file;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServerTestSupport;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

/** Listeners that act when file assets are checked in (mirrors, component restarts). */
public class FileAssetCheckinListenersTest {
  /**
   * Resolved again before each test from the shared Nucleus; mFiles is the file asset repository
   * that edit and checkIn write to.
   */
  Nucleus mNucleus;
  VersionManager mVM;
  MutableRepository mFiles;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mFiles = (MutableRepository) mNucleus.resolveName("/atg/epub/file/PublishingFileRepository");
  }

  /** Checks in a project whose workspace adds (or changes) the file at pPath. */
  String checkIn(String pPath, String pContent, String pExistingId) throws Exception {
    // Each call makes its own process, so every check-in is a separate project named after the
    // path.
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("file " + pPath, "/Common/commonWorkflow.wdl");
    Project project = process.getProject();
    String id = edit(project, pPath, pContent, pExistingId);
    // The check-in is what the listeners react to; the returned id lets a later call edit the same
    // asset again.
    project.checkin("editor", "file");
    return id;
  }

  /** Adds (or changes) the file at pPath in the project's workspace; its id. */
  String edit(Project project, String pPath, String pContent, String pExistingId) throws Exception {
    String id = pExistingId;
    // An existing asset is added to the project by its repository URI before its content is
    // changed in the workspace; a new one is not added this way.
    if (id != null)
      project.addAsset(new String[] {VersionManagerURI.getRVFSURI(mVM.getName(), "PublishingFileRepository", "fileAsset", id, null).getURIString()});
    // in the project's workspace: a new file becomes its asset
    atg.versionmanager.WorkingContext.pushDevelopmentLine(mVM.getWorkspaceByName(project.getWorkspace()));
    try {
      // A new item first gets placeholder draft content and is then updated like an existing one,
      // so both cases end in the same getItemForUpdate and updateItem.
      if (id == null) {
        MutableRepositoryItem item = mFiles.createItem("fileAsset");
        item.setPropertyValue("path", pPath);
        // The name is the text after the last slash, e.g. /docs/first.html gives first.html; a
        // path with no slash gives lastIndexOf -1 and thus the whole path.
        item.setPropertyValue("name", pPath.substring(pPath.lastIndexOf('/') + 1));
        item.setPropertyValue("content", contentFile("draft"));
        id = mFiles.addItem(item).getRepositoryId();
      }
      MutableRepositoryItem edit = mFiles.getItemForUpdate(id, "fileAsset");
      edit.setPropertyValue("content", contentFile(pContent));
      mFiles.updateItem(edit);
    }
    finally {
      // Popped in finally so a failing repository call does not leave this workspace as the
      // thread's development line for later calls.
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
    return id;
  }

  /** A new project whose workspace makes the folder pFolder, as FolderAssetFormHandler makes it. */
  Project projectWithFolder(String pName, String pFolder) throws Exception {
    Project project = ProjectConstants.getPersistentHomes().getProcessHome().createProcess(pName, "/Common/commonWorkflow.wdl").getProject();
    atg.versionmanager.WorkingContext.pushDevelopmentLine(mVM.getWorkspaceByName(project.getWorkspace()));
    try {
      // mkdirs returns false when nothing was created, so the assertion requires the folder to be
      // new in this workspace.
      assertTrue(((VirtualFileSystem) mNucleus.resolveName("/atg/epub/file/PublishingFiles")).getFile(pFolder).mkdirs());
    }
    finally {
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
    return project;
  }

  @Test
  public void aCheckedInConfigurationFileRebuildsItsComponent() throws Exception {
    assertTrue(((RestartableComponentCheckinListener) mNucleus.resolveName("/atg/epub/file/RestartableComponentCheckinListener")).isRunning());
    // The properties file is written into the Nucleus config directory before the first resolve,
    // so the component starts with maxSize 5; the check-in then carries maxSize 7.
    File config = new File(mNucleus.getConfigDirectory(), "atg/test/Restartable.properties");
    config.getParentFile().mkdirs();
    Files.write(config.toPath(), "$class=atg.service.datacollection.MemoryCollector\nmaxSize=5\n".getBytes("ISO-8859-1"));
    Object before = mNucleus.resolveName("/atg/test/Restartable");
    assertNotNull(before);
    checkIn("/atg/test/Restartable.properties", "$class=atg.service.datacollection.MemoryCollector\nmaxSize=7\n", null);
    Object after = mNucleus.resolveName("/atg/test/Restartable");
    // A different instance that has the new maxSize shows the component was built again from the
    // checked-in file.
    assertNotSame("the component was not rebuilt after its configuration was checked in", before, after);
    assertEquals("the checked-in configuration did not apply", 7, ((atg.service.datacollection.MemoryCollector) after).getMaxSize());

    // the repository groups are rebuilt when the refresher starts
    atg.repository.nucleus.RepositoryGroupContainerService groups =
      (atg.repository.nucleus.RepositoryGroupContainerService) mNucleus.resolveName("/atg/registry/RepositoryGroups");
    // After the group update, resolving the name twice must give two distinct instances while the
    // refresher is running.
    groups.updateGroup("/atg/epub/file/PublishingFileRepository", "Restartable", "/atg/test/Restartable");
    Object group = mNucleus.resolveName("/atg/test/Restartable");
    assertTrue(((RepositoryGroupRefresherService) mNucleus.resolveName("/atg/epub/file/RepositoryGroupRefresherService")).isRunning());
    assertNotSame(group, mNucleus.resolveName("/atg/test/Restartable"));
  }

  @Test
  public void theMirrorWritesCheckedInFilesAndSyncsAtStart() throws Exception {
    File mirror = Files.createTempDirectory("mirror").toFile();
    // The false argument asks Nucleus not to create the component, so the listener must already
    // exist from the start.
    FullMirroringCheckinListener listener = (FullMirroringCheckinListener) mNucleus.resolveName("/atg/epub/file/FullMirroringCheckinListener", false);
    assertTrue("the start did not start the mirror", listener != null && listener.isRunning());
    // The id is kept so first.html can be edited as the same asset further down.
    String id = checkIn("/docs/first.html", "<p>first</p>", null); // before the mirror starts
    listener.stopService();
    listener.setVFS(new LocalFileSystem(mirror));
    listener.setFullSyncOnStartup(true);
    listener.startService(); // full sync: copies what the source holds
    // first.html was checked in before the mirror pointed at this folder, so only the full sync at
    // start could have put it there.
    assertEquals("<p>first</p>", read(new File(mirror, "docs/first.html")));

    checkIn("/docs/second.html", "<p>second</p>", null);
    assertEquals("<p>second</p>", read(new File(mirror, "docs/second.html")));
    // Passing id edits the existing asset, so the mirror overwrites first.html instead of gaining
    // a second file.
    checkIn("/docs/first.html", "<p>first, again</p>", id);
    assertEquals("<p>first, again</p>", read(new File(mirror, "docs/first.html")));

    // checked in while the mirror is down: the since-last sync at its next start copies it
    listener.stopService();
    checkIn("/docs/while-down.html", "<p>missed</p>", null);
    // With full sync off, the start copies only what was checked in since the listener last ran,
    // which here is while-down.html.
    listener.setFullSyncOnStartup(false);
    listener.startService();
    assertEquals("<p>missed</p>", read(new File(mirror, "docs/while-down.html")));

    // a file outside the source root is not mirrored (the filter now applies to check-ins)
    listener.setSourceRootPath("/docs");
    try {
      checkIn("/other/third.html", "<p>third</p>", null);
      assertFalse(new File(mirror, "other/third.html").exists());
      assertFalse(new File(mirror, "third.html").exists());
    }
    finally {
      // Restored in finally because the listener is a shared Nucleus component that other tests
      // use with the default root.
      listener.setSourceRootPath("/");
      listener.stopService();
    }
  }

  @Test
  public void aCheckedInFolderIsAFolderInTheMirrorWithItsPage() throws Exception {
    File mirror = Files.createTempDirectory("mirror").toFile();
    FullMirroringCheckinListener listener = (FullMirroringCheckinListener) mNucleus.resolveName("/atg/epub/file/FullMirroringCheckinListener");
    // The listener is restarted so it writes into this test's fresh folder.
    listener.stopService();
    listener.setVFS(new LocalFileSystem(mirror));
    listener.startService();
    Project project = projectWithFolder("folder", "/news");
    edit(project, "/news/today.jsp", "<p>today</p>", null);
    // The folder and its page go in with one check-in; the folder must arrive as a directory
    // holding the page, not as a plain file.
    project.checkin("editor", "folder");
    assertTrue("the folder was mirrored as a file", new File(mirror, "news").isDirectory());
    assertEquals("<p>today</p>", read(new File(mirror, "news/today.jsp")));
    listener.stopService();
  }

  @Test
  public void theWebAppMirrorCopiesThePagesIntoItsWebApp() throws Exception {
    WebAppMirroringCheckinListener listener = (WebAppMirroringCheckinListener) mNucleus.resolveName("/atg/epub/file/WebAppMirroringCheckinListener", false);
    assertTrue("the start did not start the web app mirror", listener != null && listener.isRunning());
    assertEquals("preview", listener.getTargetWebAppName()); // from the JSP file system
    assertEquals("/preview", listener.getTargetContextRoot()); // from the registered web app
    listener.stopService();
    checkIn("/preview/index.jsp", "<p>home</p>", null); // while the mirror is down
    File webApp = Files.createTempDirectory("preview").toFile();
    listener.setVFS(new LocalFileSystem(webApp));
    listener.startService();
    // the pages below the JSP file system's base folder map to the web app's root
    assertEquals("the full sync at start did not copy the pages", "<p>home</p>", read(new File(webApp, "index.jsp")));

    checkIn("/preview/about/us.jsp", "<p>us</p>", null);
    // Subfolders keep their layout below the web app root: /preview/about/us.jsp lands at
    // about/us.jsp.
    assertEquals("<p>us</p>", read(new File(webApp, "about/us.jsp")));
    listener.stopService();
  }

  @Test
  public void aPageOfThePreviewWebAppIsShownInTheProjectsVersion() throws Exception {
    String id = checkIn("/preview/shown.jsp", "<p>checked in</p>", null);
    Project project = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("preview", "/Common/commonWorkflow.wdl").getProject();
    // The page is changed in a second project's workspace, which is not checked in.
    edit(project, "/preview/shown.jsp", "<p>in the project</p>", id);
    // The project query parameter selects that project's version, while the plain URL serves the
    // checked-in one; the helper's result is the status code, a space, then the body.
    assertEquals("200 <p>in the project</p>", atg.epub.servlet.WebTestSupport.get("/preview/shown.jsp?project=" + project.getId(), null));
    assertEquals("200 <p>checked in</p>", atg.epub.servlet.WebTestSupport.get("/preview/shown.jsp", null));
  }

  @Test
  public void aPageInAFolderTheProjectMadeIsShownInTheProjectsVersion() throws Exception {
    Project project = projectWithFolder("fresh", "/preview/fresh");
    edit(project, "/preview/fresh/f.jsp", "<p>fresh</p>", null);
    // The folder exists only in this project's workspace, yet the page below it is still served
    // for that project.
    assertEquals("200 <p>fresh</p>", atg.epub.servlet.WebTestSupport.get("/preview/fresh/f.jsp?project=" + project.getId(), null));
  }

  @Test
  public void aConfiguredSourceBaseDirIsNotReplacedByTheFileSystems() throws Exception {
    // Built directly rather than resolved: setting the source VFS after the base dir must keep
    // /site rather than replace it with a value from the file system.
    WebAppMirroringCheckinListener listener = new WebAppMirroringCheckinListener();
    listener.setSourceWebAppBaseDir("/site");
    listener.setSourceVFS((VirtualFileSystem) mNucleus.resolveName("/atg/epub/file/PreviewPages"));
    assertEquals("/site", listener.getSourceWebAppBaseDir());
  }

  /**
   * Returns null for a missing path or a directory, so the comparing assertion fails on null
   * instead of throwing.
   */
  static String read(File pFile) throws Exception {
    return pFile.isFile() ? new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8) : null;
  }

  /** The content of a file asset is handed over as a file. */
  static File contentFile(String pText) throws Exception {
    // Each call writes a new temp file that is removed when the JVM exits.
    File f = File.createTempFile("content", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
    return f;
  }
}
