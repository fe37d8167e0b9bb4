package atg.epub.validation;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServerTestSupport;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.versionmanager.VersionManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** Job 2: a validation run checks the publishing data and writes its XML report. */
public class PublishingDataValidatorTest {
  @Test
  public void aValidationRunReportsTheInconsistentData() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    PublishingDataValidator validator = (PublishingDataValidator) nucleus.resolveName("/atg/epub/validation/PublishingDataValidator");
    VersionManager vm = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");

    // a project naming a workspace that does not exist, and a workspace item without parent
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    Project broken = home.create();
    broken.setDisplayName("broken project");
    broken.setWorkspace("no-such-workspace");
    broken.writeInstance();
    MutableRepository lines = vm.getRepository();
    MutableRepositoryItem orphan = lines.createItem("orphan-ws", "workspace");
    orphan.setPropertyValue("name", "orphan");
    orphan.setPropertyValue("checkedIn", Boolean.FALSE);
    lines.addItem(orphan);

    File dir = Files.createTempDirectory("validation").toFile();
    validator.setLogFilePath(dir);
    File report = new File(dir, validator.getLogFileName());
    try {
      validator.validatePublishingData();
      long deadline = System.currentTimeMillis() + 20000;
      while (!report.isFile() && System.currentTimeMillis() < deadline)
        Thread.sleep(50);
      Thread.sleep(200);
      assertTrue("no report was written", report.isFile());
      String xml = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
      assertTrue(xml, xml.startsWith("<publishing-data-validator>"));
      assertTrue(xml, xml.contains("Workspace no-such-workspace of project broken project"));
      assertTrue(xml, xml.contains("Workspace orphan(id: orphan-ws) has no parent branch."));
      assertTrue(xml, xml.contains("<service-name>Project validator</service-name>"));
      // the output names each validator run
      assertTrue(validator.getOutput().toString(), validator.getOutput().toString().contains("Running Branch validator"));

      // the admin page shows the results
      String page = get(nucleus, "/atg/epub/validation/PublishingDataValidator");
      assertTrue(page, page.contains("Validation results"));
    }
    finally {
      lines.removeItem("orphan-ws", "workspace");
      broken.remove();
    }
  }

  static String get(Nucleus pNucleus, String pPathAndQuery) throws Exception {
    int port = atg.epub.PublishingTestNucleus.httpPort();
    java.io.InputStream in = new java.net.URL("http://localhost:" + port + "/nucleus" + pPathAndQuery).openStream();
    try {
      return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    finally {
      in.close();
    }
  }
}
