/*
 * Tests the publishing RMI service by pointing it at this server's own RMI registry, so each
 * remote request is answered by components in the same nucleus. Setup resolves the service and
 * gives it one host with one matching port, and teardown clears both lists. The tests cover
 * switching a repository's data source on the peer, reloading dynamic metadata on the peer, and
 * refusing host and port lists of different lengths.
 */
package atg.epub.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.adapter.gsa.GSARepository;
import atg.epub.PublishingTestNucleus;
import atg.nucleus.Nucleus;
import atg.service.jdbc.SwitchingDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Remote publishing requests, answered by the peer's RMI service (here this server's own). */
public class PublishingRMIServiceTest {
  private Nucleus mNucleus;
  private PublishingRMIService mService;

  /**
   * Writes a properties file for the component path under the nucleus config directory. The
   * leading slash is dropped with substring(1), so "/test/remote/DynamicRepository" becomes
   * "test/remote/DynamicRepository.properties" relative to that directory. Missing parent
   * directories are created first, and ISO-8859-1 is the encoding Java properties files are read
   * in.
   */
  private void write(String pPath, String pSettings) throws Exception {
    File file = new File(mNucleus.getConfigDirectory(), pPath.substring(1) + ".properties");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), pSettings.getBytes("ISO-8859-1"));
  }

  @Before
  public void setUp() throws Exception {
    mNucleus = PublishingTestNucleus.nucleus();
    mService = (PublishingRMIService)mNucleus.resolveName("/atg/epub/remote/PublishingRMIService");
    // the peer is this server, reached over its RMI registry
    mService.setRemoteHosts(new String[] { "localhost" });
    // One port for the one host. The pairing check in hostsAndPortsMustPair depends on both arrays
    // having this length.
    mService.setRemoteRMIPorts(new int[] { PublishingTestNucleus.rmiPort() });
  }

  @After
  public void tearDown() {
    // Resets both lists so the settings made in setUp do not outlast the test.
    mService.setRemoteHosts(null);
    mService.setRemoteRMIPorts(null);
  }

  @Test
  public void peerSwitchesTheDataSourceThatIsLiveOnTheTarget() throws Exception {
    // the switching data source of the Catalog target's repository
    SwitchingDataSource dataSource = (SwitchingDataSource)mNucleus.resolveName("/atg/dynamo/service/jdbc/SwitchingDataSource");
    // Both names are read before the switch, because the request names the store that is expected
    // to be live now.
    String live = dataSource.getLiveDataStoreName();
    String offline = dataSource.getStagingDataStoreName();
    assertEquals(0, mService.requestSwitchRemoteDataSources(live, Arrays.asList("/atg/content/CatalogContentRepository")));
    // After a successful request (return 0) the staging store has become live.
    assertEquals(offline, dataSource.getLiveDataStoreName());

    // a data source already on the other store is left alone
    mService.requestSwitchRemoteDataSources(live, Arrays.asList("/atg/content/CatalogContentRepository"));
    assertEquals(offline, dataSource.getLiveDataStoreName());

    // a failure on the peer comes back to the requester
    dataSource.setInitialDataStore("no such store");
    try {
      mService.requestSwitchRemoteDataSources(offline, Arrays.asList("/atg/content/CatalogContentRepository"));
      fail("the peer's failure was lost");
    }
    catch (PublishingRemoteException exc) {
      assertTrue(exc.getMessage(), exc.getMessage().matches("Switching the data sources failed on the remote server rmi://\\S+:"
                                                            + PublishingTestNucleus.rmiPort() + "/atg/epub/remote/PublishingRMIService\\."));
    }
    finally {
      dataSource.setInitialDataStore(offline);
    }
  }

  @Test
  public void peerReloadsTheEnabledDynamicMetadata() throws Exception {
    // The first settings have only the article type, with dynamic types on and dynamic properties
    // off.
    write("/test/remote/DynamicRepository", "$class=atg.adapter.gsa.GSARepository\nrepositoryName=Dynamic\n"
          + "itemTypes=article\npropertyTypes=article.name=string\ndynamicTypesEnabled=true\ndynamicPropertiesEnabled=false\n");
    GSARepository repository = (GSARepository)mNucleus.resolveName("/test/remote/DynamicRepository");
    // Before the reload the repository has no video type.
    assertNull(repository.getItemDescriptor("video"));
    // a new item type and a new property in the repository's settings
    write("/test/remote/DynamicRepository", "$class=atg.adapter.gsa.GSARepository\nrepositoryName=Dynamic\n"
          + "itemTypes=article,video\npropertyTypes=article.name=string,article.summary=string,video.title=string\n"
          + "dynamicTypesEnabled=true\ndynamicPropertiesEnabled=false\n");
    // Both flags are true, which asks for types and properties to be reloaded; the call must
    // return 0.
    assertEquals(0, mService.requestReloadDynamicTypesAndProperties(Arrays.asList("/test/remote/DynamicRepository"),
                                                                     true, true));
    // The new type is loaded with its property because dynamic types are enabled.
    assertNotNull(repository.getItemDescriptor("video").getPropertyDescriptor("title"));
    // dynamic properties are not enabled in that repository
    assertNull(repository.getItemDescriptor("article").getPropertyDescriptor("summary"));
  }

  @Test
  public void hostsAndPortsMustPair() throws Exception {
    // Two ports against the single host from setUp make the counts differ, 1 against 2.
    mService.setRemoteRMIPorts(new int[] { 1, 2 });
    try {
      mService.requestSwitchRemoteDataSources("catalogStoreA", Arrays.asList("/atg/content/CatalogContentRepository"));
      fail("unpaired hosts and ports accepted");
    }
    catch (PublishingRemoteException exc) {
      assertEquals("The remote hosts and remote RMI ports settings must list the same number of entries.",
                   exc.getMessage());
    }
  }
}
