/*
 * Each test sets up two version stores under a temp directory and two Nucleus instances. Each
 * instance is started from its own rewritten copy of config, and its synchronization server points
 * at the other one's RMI and file ports. start records the global Nucleus field, builds B and then
 * A, and keeps A's synchronization server. Tests write files straight into one store, call a
 * server method, then read the other store. Pushes are checked by polling; synchronous fetches are
 * checked at once. stop halts both instances, puts the recorded global back and deletes the temp
 * tree.
 */
package atg.epub.file.synchronization;

import static org.junit.Assert.*;

import atg.deployment.file.FileDeploymentServer;
import atg.nucleus.Nucleus;
import atg.vfs.FileChecksum;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two servers in one JVM, each a Nucleus on its own copy of config/ with its own version store,
 * RMI registry and file deployment port: server A pushes its version store changes to B, and asks
 * B over RMI for a file it lacks.
 */
public class FileSynchronizationServerTest {
  /**
   * Besides being Nucleus paths, these strings without their leading slash are the relative
   * properties paths inside a config copy, which startServer relies on when it writes or reads
   * them.
   */
  static final String SERVER = "/atg/epub/file/synchronization/FileSynchronizationServer";
  static final String DEPLOY_SERVER = "/atg/epub/file/synchronization/FileSynchronizationDeployServer";

  Path mTemp;
  Nucleus mA, mB;
  /**
   * Roots of the two version stores; tests edit these directories directly and then tell a server
   * what changed.
   */
  File mStoreA, mStoreB;
  FileSynchronizationServer mServerA;

  /** The registry that was global before (other tests share one): each new Nucleus makes itself global. */
  Object mGlobal;

  /**
   * The private static field is reached by reflection so its value can be read before the servers
   * start and restored after they stop; a missing field fails with NoSuchFieldException.
   */
  static java.lang.reflect.Field globalField() throws Exception {
    java.lang.reflect.Field f = Nucleus.class.getDeclaredField("sGlobalNucleus");
    f.setAccessible(true);
    return f;
  }

  @Before
  public void start() throws Exception {
    // Read before either Nucleus is built, so stop can put back the registry that other tests
    // share.
    mGlobal = globalField().get(null);
    mTemp = Files.createTempDirectory("filesync");
    // Each freePort binds port 0 and closes it again, so the four ports are free at this moment
    // but not reserved until the servers bind them.
    int rmiA = freePort(), rmiB = freePort(), fileA = freePort(), fileB = freePort();
    mStoreA = new File(mTemp.toFile(), "storeA");
    mStoreB = new File(mTemp.toFile(), "storeB");
    mStoreA.mkdirs();
    mStoreB.mkdirs();
    // B first, so that A's peer is up when A starts
    mB = startServer("B", mStoreB, rmiB, fileB, rmiA, fileA);
    mA = startServer("A", mStoreA, rmiA, fileA, rmiB, fileB);
    // Only A's synchronization server is kept; the test that needs B's resolves it from mB.
    mServerA = (FileSynchronizationServer) mA.resolveName(SERVER);
  }

  Nucleus startServer(String pName, File pStore, int pRmiPort, int pFilePort, int pPeerRmi, int pPeerFile)
    throws IOException {
    // Each server gets its own copy, configA or configB, so the rewrites below never touch the
    // shared config directory.
    Path config = mTemp.resolve("config" + pName);
    copy(new File("config").toPath(), config);
    // write replaces the whole file, so this component keeps only these lines and nothing from the
    // copied original.
    write(config, "atg/dynamo/server/RmiServer", "$class=atg.server.rmi.RmiServer\nhostName=localhost\nport=" + pRmiPort);
    // Backslashes are turned into forward slashes because a backslash is an escape in properties
    // syntax and a Windows path would lose its separators.
    write(config, "atg/epub/file/VersionStoreFileSystem", "$class=atg.vfs.file.LocalFileSystem\nroot=" + pStore.getAbsolutePath().replace('\\', '/'));
    write(config, DEPLOY_SERVER.substring(1), "$class=atg.deployment.file.FileDeploymentServer\nport=" + pFilePort
          + "\nfileSystem=/atg/epub/file/VersionStoreFileSystem\nconfiguration=/atg/epub/file/synchronization/DeploymentConfiguration");
    // Unlike the files above, this one is edited in place: each multiline regex swaps a whole
    // existing line, and a key that is absent from the copy is not added. For A, remotePorts
    // becomes B's file port and remoteRMIPorts becomes B's RMI port.
    String server = new String(Files.readAllBytes(config.resolve(SERVER.substring(1) + ".properties")), StandardCharsets.UTF_8)
      .replaceAll("(?m)^remoteHosts=.*$", "remoteHosts=localhost")
      .replaceAll("(?m)^remotePorts=.*$", "remotePorts=" + pPeerFile)
      .replaceAll("(?m)^remoteRMIPorts=.*$", "remoteRMIPorts=" + pPeerRmi)
      .replaceAll("(?m)^syncListSleepInterval=.*$", "syncListSleepInterval=200");
    write(config, SERVER.substring(1), server);
    Nucleus nucleus = new Nucleus(config.toFile());
    // The RMI server and deploy server are resolved before the synchronization server, so both
    // exist when it starts and the isRunning check holds.
    nucleus.resolveName("/atg/dynamo/server/RmiServer");
    nucleus.resolveName(DEPLOY_SERVER);
    assertTrue(((FileSynchronizationServer) nucleus.resolveName(SERVER)).isRunning());
    return nucleus;
  }

  @After
  public void stop() throws Exception {
    // The null checks let cleanup run even when start failed before both instances existed.
    if (mA != null) mA.stopAll();
    if (mB != null) mB.stopAll();
    globalField().set(null, mGlobal);
    try (Stream<Path> paths = Files.walk(mTemp)) {
      paths.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }
  }

  @Test
  public void addUpdateRenameAndDeleteArePushedToThePeer() throws Exception {
    writeFile(mStoreA, "docs/a.txt", "first");
    mServerA.addFile("docs/a.txt");
    // waitForContent returns the expected text only on a match; otherwise it returns what B holds,
    // or null, so a failure shows the actual content.
    assertEquals("first", waitForContent(new File(mStoreB, "docs/a.txt"), "first"));

    writeFile(mStoreA, "docs/a.txt", "second version");
    mServerA.updateFile("docs/a.txt");
    assertEquals("second version", waitForContent(new File(mStoreB, "docs/a.txt"), "second version"));

    // The file is renamed on disk before the server is told, matching the order used for add,
    // update and delete.
    assertTrue(new File(mStoreA, "docs/a.txt").renameTo(new File(mStoreA, "docs/b.txt")));
    mServerA.renameFile("docs/a.txt", "docs/b.txt");
    assertEquals("second version", waitForContent(new File(mStoreB, "docs/b.txt"), "second version"));
    waitForAbsence(new File(mStoreB, "docs/a.txt"));

    new File(mStoreA, "docs/b.txt").delete();
    mServerA.deleteFile("docs/b.txt");
    waitForAbsence(new File(mStoreB, "docs/b.txt"));
  }

  @Test
  public void requestFileSynchronizationFetchesTheFileFromThePeer() throws Exception {
    writeFile(mStoreB, "pages/index.jsp", "<html>peer copy</html>");
    long checksum = checksum("<html>peer copy</html>");
    // The checksum is computed exactly as B's file content would hash. The result is read without
    // polling because the fetch completes inside this call.
    mServerA.requestFileSynchronization("pages/index.jsp", Long.valueOf(checksum));
    assertEquals("<html>peer copy</html>", read(new File(mStoreA, "pages/index.jsp")));
    // with no stored checksum, the peer's copy is taken
    writeFile(mStoreB, "pages/new.jsp", "<html>new page</html>");
    mServerA.requestFileSynchronization("pages/new.jsp", null);
    assertEquals("<html>new page</html>", read(new File(mStoreA, "pages/new.jsp")));
  }

  @Test
  public void requestFileSynchronizationFailsWhenNoPeerAnswers() throws Exception {
    writeFile(mStoreB, "pages/index.jsp", "<html>peer copy</html>");
    // The peer RMI port list is replaced by one unbound port, so the request must throw
    // IOException and leave nothing in A's store.
    mServerA.setRemoteRMIPorts(new int[] {freePort()});   // nothing listens there
    try {
      mServerA.requestFileSynchronization("pages/index.jsp", Long.valueOf(checksum("<html>peer copy</html>")));
      fail("no peer answered, yet the synchronization did not fail");
    }
    catch (IOException exc) {
      assertFalse(new File(mStoreA, "pages/index.jsp").exists());
    }
  }

  @Test
  public void synchronizeFileRefusesAStaleCopyAndMissingFiles() throws Exception {
    FileSynchronizationServer serverB = (FileSynchronizationServer) mB.resolveName(SERVER);
    int portA = ((FileDeploymentServer) mA.resolveName(DEPLOY_SERVER)).getPort();
    writeFile(mStoreB, "x.txt", "changed since");
    // B offers its x.txt to A's file deployment port. A checksum that differs from B's current
    // content, or a missing file, returns 0 and writes nothing; a matching checksum returns 1 and
    // copies the file.
    assertEquals(0, serverB.synchronizeFile("localhost", portA, "x.txt", checksum("what A stored")));
    assertEquals(0, serverB.synchronizeFile("localhost", portA, "missing.txt", 1L));
    assertFalse(new File(mStoreA, "x.txt").exists());
    assertEquals(1, serverB.synchronizeFile("localhost", portA, "x.txt", checksum("changed since")));
    assertEquals("changed since", read(new File(mStoreA, "x.txt")));
  }

  @Test(expected = java.io.FileNotFoundException.class)
  public void addingAMissingFileFails() throws Exception {
    mServerA.addFile("nothing/here.txt");
  }

  //-------------------------------------

  static long checksum(String pContent) throws IOException {
    // The content is hashed as UTF-8 bytes with a 64-byte buffer, the same encoding writeFile
    // uses, so the sums match the files the tests write.
    return FileChecksum.calculateChecksum(new ByteArrayInputStream(pContent.getBytes(StandardCharsets.UTF_8)), new byte[64]);
  }

  static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  static void copy(Path pFrom, Path pTo) throws IOException {
    try (Stream<Path> paths = Files.walk(pFrom)) {
      // The method reference is cast to Iterable so the stream can drive a for-each loop and let
      // IOException escape without wrapping. Files.walk visits a directory before its entries, so
      // createDirectories runs before any copy into it.
      for (Path p : (Iterable<Path>) paths::iterator) {
        Path target = pTo.resolve(pFrom.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(target);
        else
          Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void write(Path pConfig, String pComponent, String pText) throws IOException {
    Path file = pConfig.resolve(pComponent + ".properties");
    Files.createDirectories(file.getParent());
    Files.write(file, pText.getBytes(StandardCharsets.UTF_8));
  }

  static void writeFile(File pRoot, String pPath, String pText) throws IOException {
    File file = new File(pRoot, pPath);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), pText.getBytes(StandardCharsets.UTF_8));
  }

  static String read(File pFile) throws IOException {
    return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
  }

  static String waitForContent(File pFile, String pExpected) throws Exception {
    // Polls every 50 ms for up to 10 seconds.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      if (pFile.isFile() && read(pFile).equals(pExpected))
        return pExpected;
      Thread.sleep(50);
    }
    return pFile.isFile() ? read(pFile) : null;
  }

  static void waitForAbsence(File pFile) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    // Returns as soon as the file is gone; after the deadline the assertion reports the path.
    while (pFile.exists() && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertFalse(pFile + " still exists", pFile.exists());
  }
}
