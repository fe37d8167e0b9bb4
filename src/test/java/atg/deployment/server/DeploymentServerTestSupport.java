package atg.deployment.server;

import atg.nucleus.Nucleus;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * One Nucleus for the deployment server tests of this JVM (the data model keeps JVM-wide statics),
 * started on a temporary copy of config/ whose deployment server keeps its files in a temporary
 * folder, with two test repositories (/test/Source, /test/Destination) added.
 */
public class DeploymentServerTestSupport {
  public static File sTempDir;
  /** The port of the test registry (RmiServer). */
  public static int sRmiPort;
  private static Nucleus sNucleus;

  public static synchronized Nucleus nucleus() throws IOException {
    if (sNucleus != null)
      return sNucleus;
    sTempDir = Files.createTempDirectory("deployment-server").toFile();
    File config = new File(sTempDir, "config");
    copy(new File("config"), config);
    File serverProps = new File(config, "atg/epub/DeploymentServer.properties");
    Properties props = new Properties();
    InputStream in = new FileInputStream(serverProps);
    try { props.load(in); } finally { in.close(); }
    props.setProperty("dataDirectory", new File(sTempDir, "data").getPath());
    OutputStream out = new FileOutputStream(serverProps);
    try { props.store(out, null); } finally { out.close(); }
    // an RMI registry of its own (free port), so that no other program's registry is used
    int port;
    java.net.ServerSocket socket = new java.net.ServerSocket(0);
    try { port = socket.getLocalPort(); } finally { socket.close(); }
    String rmi = new String(Files.readAllBytes(new File(config, "atg/dynamo/server/RmiServer.properties").toPath()), "ISO-8859-1");
    write(config, "/atg/dynamo/server/RmiServer", rmi.replaceAll("(?m)^port=.*$", "port=" + port));
    String topology = new String(Files.readAllBytes(new File(config, "atg/epub/deployment/topology.xml").toPath()), "UTF-8");
    File topologyFile = new File(config, "atg/epub/deployment/topology.xml");
    Files.write(topologyFile.toPath(), topology.replace("localhost:8860", "localhost:" + port).getBytes("UTF-8"));
    write(config, "/atg/epub/deployment/TopologyDefinitionFile", "$class=atg.xml.XMLFile\npath=" + topologyFile.getPath().replace('\\', '/') + "\n");
    sRmiPort = port;
    write(config, "/test/Source", "$class=atg.repository.RepositoryImpl\nitemTypes=product\npropertyTypes=product.title=string\n");
    write(config, "/test/Destination", "$class=atg.adapter.gsa.GSARepository\nitemTypes=product\npropertyTypes=product.title=string\n");
    Nucleus nucleus = new Nucleus(config);
    nucleus.resolveName("/atg/dynamo/server/RmiServer");
    nucleus.resolveName("/atg/epub/AgentTransport"); // the agent is up before the server looks for it
    nucleus.startInitialServices();
    sNucleus = nucleus;
    Runtime.getRuntime().addShutdownHook(new Thread() {
        public void run() { sNucleus.stopAll(); }
      });
    return nucleus;
  }

  /** The id of the article that the last checkedInProject edited. */
  public static String sLastArticleId;

  /**
   * A new project (with its process) whose workspace sets the name of the given articles of the
   * content repository (none: of a new article) to pTitle, checked in.
   */
  public static atg.epub.project.Project checkedInProject(String pTitle, String... pArticleIds) throws Exception {
    Nucleus nucleus = nucleus();
    atg.versionmanager.VersionManager vm =
      (atg.versionmanager.VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    atg.repository.MutableRepository content =
      (atg.repository.MutableRepository) nucleus.resolveName("/atg/content/ContentRepository");
    atg.epub.project.Project project = atg.epub.project.ProjectConstants.getPersistentHomes().getProcessHome()
      .createProcess(pTitle, "/Common/commonWorkflow.wdl").getProject();
    if (pArticleIds.length == 0) {
      atg.repository.MutableRepositoryItem item = content.createItem("article");
      item.setPropertyValue("name", "draft");
      pArticleIds = new String[] {content.addItem(item).getRepositoryId()};
    }
    for (String each : pArticleIds)
      project.addAsset(new String[] {
        atg.versionmanager.VersionManagerURI.getURI(vm.getName(), "ContentRepository", "article", each).getURIString()});
    atg.versionmanager.WorkingContext.pushDevelopmentLine(vm.getWorkspaceByName(project.getWorkspace()));
    try {   // the edit in the project's workspace
      for (String each : pArticleIds) {
        atg.repository.MutableRepositoryItem edit = content.getItemForUpdate(each, "article");
        edit.setPropertyValue("name", pTitle);
        content.updateItem(edit);
      }
    }
    finally {
      atg.versionmanager.WorkingContext.popDevelopmentLine();
    }
    project.checkin("editor", "ready");
    sLastArticleId = pArticleIds[pArticleIds.length - 1];
    return project;
  }

  /** The article of the target's content repository, waiting up to 20 s for it to arrive. */
  public static atg.repository.RepositoryItem awaitLive(String pId) throws Exception {
    atg.repository.Repository live = (atg.repository.Repository) nucleus().resolveName("/atg/content/LiveContentRepository");
    long deadline = System.currentTimeMillis() + 20000;
    atg.repository.RepositoryItem item;
    while ((item = live.getItem(pId, "article")) == null && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    return item;
  }

  /**
   * Waits up to 30 s until the deployment is gone, or (pUntilError) until it is in error and its
   * thread has ended, and gives it (null once gone).
   */
  public static Deployment await(String pId, boolean pUntilError) throws Exception {
    DeploymentServer server = (DeploymentServer) nucleus().resolveName("/atg/epub/DeploymentServer");
    long deadline = System.currentTimeMillis() + 30000;
    Deployment d;
    while ((d = server.getDeploymentByID(pId)) != null && System.currentTimeMillis() < deadline
           && !(pUntilError && d.getStatus().isStateError() && !d.isRunning()))
      Thread.sleep(100);
    return d;
  }

  static void write(File pConfig, String pPath, String pSettings) throws IOException {
    File file = new File(pConfig, pPath.substring(1) + ".properties");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), pSettings.getBytes("ISO-8859-1"));
  }

  static void copy(File pFrom, File pTo) throws IOException {
    if (pFrom.isDirectory()) {
      pTo.mkdirs();
      for (String name : pFrom.list())
        copy(new File(pFrom, name), new File(pTo, name));
    }
    else
      Files.copy(pFrom.toPath(), pTo.toPath());
  }
}
