package atg.epub;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * One server for the publishing services' tests of this JVM (PublishingConfiguration and the data
 * model keep JVM-wide statics): the running Nucleus another test started, else one started on a
 * temporary copy of config/ whose RMI registry listens on a free port and whose deployment server
 * keeps its files in a temporary folder.
 */
public class PublishingTestNucleus {
  private static Nucleus sNucleus;
  private static int sRmiPort;

  public static synchronized Nucleus nucleus() throws Exception {
    if (sNucleus != null)
      return sNucleus;
    File temp = Files.createTempDirectory("pub-test").toFile();
    File config = new File(temp, "config");
    copy(new File("config"), config);
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    set(config, "/atg/dynamo/server/RmiServer", "port", String.valueOf(port));
    set(config, "/atg/epub/DeploymentServer", "dataDirectory", new File(temp, "data").getPath());
    String topology = new String(Files.readAllBytes(new File(config, "atg/epub/deployment/topology.xml").toPath()), "UTF-8");
    Files.write(new File(temp, "topology.xml").toPath(),
                topology.replace("localhost:8860", "localhost:" + port).getBytes("UTF-8"));
    set(config, "/atg/epub/deployment/TopologyDefinitionFile", "path", new File(temp, "topology.xml").getPath());
    // the data model binds JVM-wide statics to the first registry: a registry another test made
    // is used as it is, else the global one is made on the temporary copy
    if (System.getProperty("atg.config.path") == null)
      System.setProperty("atg.config.path", config.getPath());
    sNucleus = Nucleus.getGlobalNucleus();
    if (!sNucleus.isRunning())
      sNucleus.startInitialServices();
    sRmiPort = ((atg.server.rmi.RmiServer)sNucleus.resolveName("/atg/dynamo/server/RmiServer")).getPort();
    // the deployment agent stand-in, on this machine
    sNucleus.resolveName("/atg/epub/AgentTransport");
    return sNucleus;
  }

  private static int sHttpPort = -1;

  /** The port of the admin pages, served from first use on a free port. */
  public static synchronized int httpPort() throws Exception {
    if (sHttpPort < 0) {
      nucleus().startHttpServer(0);
      sHttpPort = nucleus().getHttpPort();
    }
    return sHttpPort;
  }

  private static boolean sTopologyInitialized;

  /** The Production target, once the topology has been initialized through DeploymentUtils. */
  public static synchronized atg.deployment.server.Target productionTarget() throws Exception {
    Nucleus nucleus = nucleus();
    atg.deployment.server.DeploymentServer server =
      (atg.deployment.server.DeploymentServer)nucleus.resolveName("/atg/epub/DeploymentServer");
    if (!sTopologyInitialized) {
      atg.epub.pubtools.service.DeploymentUtils utils =
        (atg.epub.pubtools.service.DeploymentUtils)nucleus.resolveName("/atg/pubtools/service/DeploymentUtils");
      utils.initializeTopology();
      sTopologyInitialized = true;
    }
    atg.deployment.server.Target target = server.getTargetByName("Production");
    for (int i = 0; i < 100 && !target.isInitialized(); i++) {
      Thread.sleep(100);
      target = server.getTargetByName("Production");
    }
    return target;
  }

  public static synchronized int rmiPort() throws Exception {
    nucleus();
    return sRmiPort;
  }

  /** The internal user with this login, added to the profile repository when missing. */
  public static synchronized RepositoryItem user(String pLogin) throws Exception {
    MutableRepository profiles = (MutableRepository)nucleus().resolveName("/atg/userprofiling/InternalProfileRepository");
    RepositoryItem[] existing = profiles.getView("user").executeQuery(
      profiles.getView("user").getQueryBuilder().createComparisonQuery(
        profiles.getView("user").getQueryBuilder().createPropertyQueryExpression("login"),
        profiles.getView("user").getQueryBuilder().createConstantQueryExpression(pLogin),
        atg.repository.QueryBuilder.EQUALS));
    if (existing != null && existing.length > 0)
      return existing[0];
    MutableRepositoryItem user = profiles.createItem("user");
    user.setPropertyValue("login", pLogin);
    profiles.addItem(user);
    return user;
  }

  static void set(File pConfig, String pPath, String pName, String pValue) throws IOException {
    File file = new File(pConfig, pPath.substring(1) + ".properties");
    Properties props = new Properties();
    try (java.io.InputStream in = new java.io.FileInputStream(file)) {
      props.load(in);
    }
    props.setProperty(pName, pValue);
    try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
      props.store(out, null);
    }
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
