package atg.ui.pws.model;

import atg.nucleus.Nucleus;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * One server per test JVM for the desktop client's tests: Nucleus started on a copy of config/ whose
 * RMI registry listens on a free port.
 */
public class ClientServerFixture {
  private static Nucleus sNucleus;
  private static int sPort;

  /** The started server (created on first use). */
  public static synchronized Nucleus nucleus() throws Exception {
    if (sNucleus == null) {
      File config = Files.createTempDirectory("ui-config").toFile();
      Path source = Paths.get("config");
      try (Stream<Path> paths = Files.walk(source)) {
        for (Path p : (Iterable<Path>)paths::iterator) {
          Path target = config.toPath().resolve(source.relativize(p).toString());
          if (Files.isDirectory(p))
            Files.createDirectories(target);
          else
            Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      try (ServerSocket s = new ServerSocket(0)) {
        sPort = s.getLocalPort();
      }
      Path rmi = config.toPath().resolve("atg/dynamo/server/RmiServer.properties");
      String settings = new String(Files.readAllBytes(rmi), "ISO-8859-1").replaceAll("(?m)^port=.*$", "port=" + sPort);
      Files.write(rmi, settings.getBytes("ISO-8859-1"));
      sNucleus = new Nucleus(config);
      sNucleus.startInitialServices();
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
