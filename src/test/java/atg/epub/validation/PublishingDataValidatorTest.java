package atg.epub.validation;

import static org.junit.Assert.*;

import atg.deployment.server.DeploymentServerTestSupport;
import atg.nucleus.Nucleus;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class PublishingDataValidatorTest {
  @Test
  public void explore() throws Exception {
    Nucleus nucleus = DeploymentServerTestSupport.nucleus();
    PublishingDataValidator v = (PublishingDataValidator) nucleus.resolveName("/atg/epub/validation/PublishingDataValidator");
    File dir = Files.createTempDirectory("validation").toFile();
    v.setLogFilePath(dir);
    v.validatePublishingData();
    File report = new File(dir, v.getLogFileName());
    long deadline = System.currentTimeMillis() + 20000;
    while (!report.isFile() && System.currentTimeMillis() < deadline) Thread.sleep(100);
    Thread.sleep(300);
    System.out.println("REPORT " + new String(Files.readAllBytes(report.toPath()), "UTF-8"));
    System.out.println("OUTPUT " + v.getOutput());
  }
}
