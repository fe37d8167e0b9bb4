/*
 * Tests a Nucleus tool that lists file assets one page at a time and deletes chosen ones with all
 * their versions. checkedInFile creates a file asset and checks it in through its own project, so
 * the version manager holds it. The test pages through the assets, deletes one id, checks that the
 * other file survives and reads the tool's last message. It also probes the empty and unknown-type
 * cases and fetches the tool's page over HTTP.
 */
package atg.epub.file.migration;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServerTestSupport;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;

/** The tool pages through the file assets and deletes every version of the chosen ones. */
public class VersionedFileAssetsDeletionToolTest {
  Nucleus mNucleus;
  VersionManager mVM;
  MutableRepository mFiles;
  VersionedFileAssetsDeletionTool mTool;

  @Before
  public void start() throws Exception {
    mNucleus = DeploymentServerTestSupport.nucleus();
    mVM = (VersionManager) mNucleus.resolveName("/atg/epub/version/VersionManagerService");
    mFiles = (MutableRepository) mNucleus.resolveName("/atg/epub/file/PublishingFileRepository");
    mTool = (VersionedFileAssetsDeletionTool) mNucleus.resolveName("/atg/epub/file/migration/VersionedFileAssetsDeletionTool");
  }

  /**
   * The item is added with no workspace pushed, then attached to the project by its repository URI
   * before check-in; the test later expects the version manager to know it.
   */
  String checkedInFile(String pPath) throws Exception {
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("file " + pPath, "/Common/commonWorkflow.wdl");
    Project project = process.getProject();
    MutableRepositoryItem item = mFiles.createItem("fileAsset");
    item.setPropertyValue("path", pPath);
    item.setPropertyValue("name", pPath.substring(pPath.lastIndexOf('/') + 1));
    item.setPropertyValue("content", contentFile("text"));
    String id = mFiles.addItem(item).getRepositoryId();
    project.addAsset(new String[] {VersionManagerURI.getRVFSURI(mVM.getName(), "PublishingFileRepository", "fileAsset", id, null).getURIString()});
    project.checkin("editor", "file");
    return id;
  }

  static String get(Nucleus pNucleus, String pPathAndQuery) throws Exception {
    // Requests the component's Nucleus path on the local test HTTP port; the \A delimiter makes
    // Scanner return the whole body as one token.
    int port = atg.epub.PublishingTestNucleus.httpPort();
    InputStream in = new URL("http://localhost:" + port + "/nucleus" + pPathAndQuery).openStream();
    try {
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    finally {
      in.close();
    }
  }

  @Test
  public void filesArePagedAndDeletedWithAllTheirVersions() throws Exception {
    String keep = checkedInFile("/migrate/keep.txt");
    String drop = checkedInFile("/migrate/drop.txt");
    assertNotNull(mVM.getAsset(mFiles.getItem(drop, "fileAsset")));

    // Page 1 holds the two new files but never more than the page size; assets from other tests
    // may fill it too.
    int listed = mTool.retrieveFileAssets(1, null);
    assertTrue(listed >= 2);
    assertTrue(listed <= mTool.getPageSize());
    boolean found = false;
    for (RepositoryItem item : mTool.getFileAssets())
      found |= item.getRepositoryId().equals(drop);
    // When the page is full, drop may fall on a later page, so finding it is required only when
    // the page is partial.
    assertTrue("the page lacks the new file", found || listed == mTool.getPageSize());

    // The result counts deleted assets: drop is gone from the repository while keep is untouched.
    assertEquals(1, mTool.deleteFileAssets(new String[] {drop}));
    assertNull(mFiles.getItem(drop, "fileAsset"));
    assertNotNull(mFiles.getItem(keep, "fileAsset"));
    String last = mTool.getMessages().get(mTool.getMessages().size() - 1).getKey();
    assertEquals("DELETION_COMPLETED", last);

    // An empty id array deletes nothing and returns 0, and an unknown item type makes retrieve
    // return -1 instead of a count.
    assertEquals(0, mTool.deleteFileAssets(new String[0]));
    assertEquals(-1, mTool.retrieveFileAssets(1, "noSuchType"));

    String page = get(mNucleus, "/atg/epub/file/migration/VersionedFileAssetsDeletionTool");
    assertTrue(page, page.contains("Versioned file asset deletion"));
  }

  /** The content of a file asset is handed over as a file. */
  static File contentFile(String pText) throws Exception {
    // Each call writes new UTF-8 temp content that is removed when the JVM exits.
    File f = File.createTempFile("content", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
    return f;
  }
}
