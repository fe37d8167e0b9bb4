/*
 * Follows a new file asset from the repository to a peer server. Its content file is put into the
 * version store under a generated path, and after the transaction ends the synchronization server
 * sends it to a receiving server that writes into a temp folder. The test points the receiver and
 * the version store file system at real folders and restarts the synchronization server aimed at
 * the local receiver. It then adds the item in a transaction and polls the peer folder for up to
 * ten seconds.
 */
package atg.epub.file;

import static org.junit.Assert.*;

import atg.deployment.file.FileDeploymentServer;
import atg.deployment.server.DeploymentServerTestSupport;
import atg.dtm.TransactionDemarcation;
import atg.epub.file.synchronization.FileSynchronizationServer;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.vfs.file.LocalFileSystem;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.transaction.TransactionManager;
import org.junit.Test;

/**
 * A file asset's content is kept in the version store (VersionFilePropertyDescriptor); the
 * FileChangeListener reports the new file once the transaction commits, and the file synchronization
 * server pushes it to the peer (here a receiving server of the same registry writing to a folder).
 */
public class FileChangeListenerTest {
  @Test
  public void aNewFileAssetIsPushedToThePeerAfterCommit() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    // the start created the listener, and with it the synchronization server
    FileChangeListener listener = (FileChangeListener) nucleus.resolveName("/atg/epub/file/FileChangeListener", false);
    assertNotNull("the start did not start the file change listener", listener);
    MutableRepository files = (MutableRepository) nucleus.resolveName("/atg/epub/file/PublishingFileRepository");
    // The content property's descriptor is cast through Object to VersionFilePropertyDescriptor;
    // its path prefix is the store folder used below.
    VersionFilePropertyDescriptor content = (VersionFilePropertyDescriptor) (Object)
      files.getItemDescriptor("fileAsset").getPropertyDescriptor("content");
    File store = new File(content.getPathPrefix());

    // the peer: a receiving server writing to its own folder
    File peer = Files.createTempDirectory("peer").toFile();
    FileDeploymentServer receiver = (FileDeploymentServer) nucleus.resolveName("/atg/epub/file/synchronization/FileSynchronizationDeployServer");
    receiver.setFileSystem(new LocalFileSystem(peer));
    ((LocalFileSystem) nucleus.resolveName("/atg/epub/file/VersionStoreFileSystem")).setRoot(store);
    FileSynchronizationServer sync = (FileSynchronizationServer) nucleus.resolveName("/atg/epub/file/synchronization/FileSynchronizationServer");
    // Stopped before its targets change and started again after; each of the three arrays holds
    // one entry for the single local peer.
    sync.stopService();
    sync.setRemoteHosts(new String[] {"localhost"});
    sync.setRemotePorts(new int[] {receiver.getPort()});
    sync.setRemoteRMIPorts(new int[] {8860});
    // Set to 100 so the push comes well inside the ten-second wait below.
    sync.setSyncListSleepInterval(100);
    sync.startService();
    assertTrue(listener.isRunning());

    File source = File.createTempFile("page", ".html");
    Files.write(source.toPath(), "<p>synchronized</p>".getBytes(StandardCharsets.UTF_8));
    TransactionManager tm = (TransactionManager) nucleus.resolveName("/atg/dynamo/transaction/TransactionManager");
    TransactionDemarcation td = new TransactionDemarcation();
    String id;
    // td.end in finally ends the transaction, and only from that point can the listener report the
    // new file.
    td.begin(tm, TransactionDemarcation.REQUIRED);
    try {
      MutableRepositoryItem item = files.createItem("fileAsset");
      item.setPropertyValue("path", "/sync/page.html");
      item.setPropertyValue("name", "page.html");
      item.setPropertyValue("filename", "page.html");
      item.setPropertyValue("content", source);
      id = files.addItem(item).getRepositoryId();
    }
    finally {
      td.end();
    }
    RepositoryItem item = files.getItem(id, "fileAsset");
    File stored = (File) item.getPropertyValue("content");
    assertTrue("the content was not put in the version store: " + stored, stored.isFile());
    // substring(1) drops the leading slash of the generated path so it resolves under both the
    // store folder and the peer folder.
    String relative = FileAssetUtils.generateFileAssetFilePath(item).substring(1);
    assertEquals(new File(store, relative).getCanonicalPath(), stored.getCanonicalPath());
    assertNotNull("no checksum was kept", item.getPropertyValue("checksum"));

    File pushed = new File(peer, relative);
    // The push is asynchronous, so the loop checks every 50 ms for at most 10000 ms before the
    // assertion decides.
    long deadline = System.currentTimeMillis() + 10000;
    while (!pushed.isFile() && System.currentTimeMillis() < deadline)
      Thread.sleep(50);
    assertTrue("the new file did not reach the peer", pushed.isFile());
    assertEquals("<p>synchronized</p>", new String(Files.readAllBytes(pushed.toPath()), StandardCharsets.UTF_8));

    // FilePathPropertyDescriptor and FileAssetUtils give the paths
    assertEquals("/sync/page.html", item.getPropertyValue("itemPath")); // FilePathPropertyDescriptor
    // The generated path starts with the repository's name, the first folder under both the store
    // and the peer.
    assertTrue(relative, relative.startsWith("PublishingFileRepository"));
    sync.stopService();
  }
}
