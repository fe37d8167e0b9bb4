package atg.ui.pws.model;

import atg.nucleus.Nucleus;


/**
 * One server per test JVM for the desktop client's tests: the deployment server tests' one, on a copy
 * of config/ whose RMI registry listens on a free port.
 */
public class ClientServerFixture {
  private static Nucleus sNucleus;
  private static int sPort;

  /** The started server (created on first use). */
  public static synchronized Nucleus nucleus() throws Exception {
    if (sNucleus == null) {
      sNucleus = atg.deployment.server.DeploymentServerTestSupport.nucleus();
      sPort = atg.deployment.server.DeploymentServerTestSupport.sRmiPort;
    }
    return sNucleus;
  }

  /** The editable project of that name, from the agent's list. */
  public static atg.ui.repository.model.RepositoryItemNode project(PWSAgent pAgent, String pName) throws Exception {
    atg.ui.repository.model.RepositoryItemNode[] projects = pAgent.getProjects(0, -1);
    for (int i = 0; projects != null && i < projects.length; i++)
      if (projects[i].getName().equals(pName))
        return projects[i];
    throw new AssertionError("no project " + pName + " in " + java.util.Arrays.toString(projects));
  }

  /** The port of the server's RMI registry. */
  public static synchronized int port() throws Exception {
    nucleus();
    return sPort;
  }
}
