package atg.epub;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

/**
 * One server for the publishing services' tests of this JVM (PublishingConfiguration and the data
 * model keep JVM-wide statics): the deployment server tests' one, on a temporary copy of config/.
 */
public class PublishingTestNucleus {
  private static Nucleus sNucleus;
  private static int sRmiPort;

  public static synchronized Nucleus nucleus() throws Exception {
    if (sNucleus == null) {
      sNucleus = atg.deployment.server.DeploymentServerTestSupport.nucleus();
      sRmiPort = atg.deployment.server.DeploymentServerTestSupport.sRmiPort;
    }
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
}
