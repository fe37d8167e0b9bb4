/*
 * Checks that the configuration registered at /atg/epub/Configuration by the shared test server is
 * the global one, and that building another instance neither replaces it nor shares its settings.
 * It also checks that getters for the deployment server, version manager and workflow services
 * resolve the same components as the global registry. The second test sets different current
 * requests through ServletUtil. It checks that resolveName gives a request-scoped component per
 * request and the same global components in every request and with no request.
 */
package atg.epub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import org.junit.Test;

/** The global publishing configuration and how it resolves names. */
public class PublishingConfigurationTest {
  @Test
  public void firstInstanceIsTheGlobalOneAndSettingsReachIt() throws Exception {
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
    assertSame(nucleus.resolveName("/atg/epub/Configuration"), config);
    // A second instance made after the global one exists leaves getPublishingConfiguration
    // returning the first.
    PublishingConfiguration later = new PublishingConfiguration();
    assertSame(config, PublishingConfiguration.getPublishingConfiguration());

    // allowApplets is now written through its setter
    later.setAllowApplets(false);
    assertFalse(later.getAllowApplets());
    // Setting allowApplets to false on the later instance leaves the global one at true, so the
    // two hold separate values.
    assertTrue(config.getAllowApplets());

    // lazily resolved by name against the global registry
    assertSame(nucleus.resolveName("/atg/epub/DeploymentServer"), config.getDeploymentServer());
    assertSame(nucleus.resolveName("/atg/epub/version/VersionManagerService"), config.getVersionManager());
    assertNotNull(config.getWorkflowManager());
    assertNotNull(config.getWorkflowView());
    // The process names returned must include the two workflow definitions kept in config/.
    assertTrue(java.util.Arrays.asList(config.getWorkflowProcessManager().getAllProcessNames(2))
               .containsAll(java.util.Arrays.asList("/Common/commonWorkflow.wdl", "/Content Administration/import.wdl")));
  }

  @Test
  public void namesResolveInTheCurrentRequestElseGlobally() throws Exception {
    Nucleus nucleus = PublishingTestNucleus.nucleus();
    PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
    String scoped = "/atg/epub/servlet/ProjectContext";
    DynamoHttpServletRequest first = new DynamoHttpServletRequest();
    DynamoHttpServletRequest second = new DynamoHttpServletRequest();
    try {
      ServletUtil.setCurrentRequest(first);
      // Within one request, repeated resolution of the request-scoped ProjectContext gives the
      // same object.
      Object inFirst = config.resolveName(scoped);
      assertNotNull(inFirst);
      assertSame(inFirst, config.resolveName(scoped));
      ServletUtil.setCurrentRequest(second);
      // A different current request gets its own ProjectContext instance.
      assertNotSame(inFirst, config.resolveName(scoped));
      // global components are the same in every request
      assertSame(nucleus.resolveName("/atg/epub/DeploymentServer"), config.resolveName("/atg/epub/DeploymentServer"));
    }
    finally {
      // Clearing the current request keeps later tests from resolving names inside this test's
      // request.
      ServletUtil.setCurrentRequest(null);
    }
    // With no current request, global names still resolve to the registry's own components.
    assertSame(nucleus.resolveName("/atg/dynamo/service/Scheduler"), config.resolveName("/atg/dynamo/service/Scheduler"));
  }
}
