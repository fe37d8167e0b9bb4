package atg.epub.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.adapter.gsa.GSARepository;
import atg.deployment.agent.Switchable;
import atg.epub.PublishingTestNucleus;
import atg.nucleus.Nucleus;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 5: remote publishing requests, answered by the peer's RMI service (here this server's own). */
public class PublishingRMIServiceTest {
  static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

  /** A data source with two data stores that swaps them on request. */
  public static class SwitchingDataSource implements DataSource, Switchable {
    private String mLive = "storeA";
    private String mStaging = "storeB";
    private boolean mFail;

    public void setFail(boolean pFail) { mFail = pFail; }
    public String getLiveDataStoreName() { return mLive; }
    public String getStagingDataStoreName() { return mStaging; }
    public String[] getDataStoreNames() { return new String[] { "storeA", "storeB" }; }
    public void prepareSwitch() throws Exception {
      if (mFail)
        throw new IllegalStateException("staging store is not ready");
      sCalls.add("prepare " + mStaging);
    }
    public void performSwitch() {
      String live = mLive;
      mLive = mStaging;
      mStaging = live;
      sCalls.add("switch to " + mLive);
    }
    public Connection getConnection() { throw new UnsupportedOperationException(); }
    public Connection getConnection(String pUser, String pPassword) { throw new UnsupportedOperationException(); }
    public PrintWriter getLogWriter() { return null; }
    public void setLogWriter(PrintWriter pWriter) { }
    public void setLoginTimeout(int pSeconds) { }
    public int getLoginTimeout() { return 0; }
    public Logger getParentLogger() { return Logger.getGlobal(); }
    public <T> T unwrap(Class<T> pType) { return pType.cast(this); }
    public boolean isWrapperFor(Class<?> pType) { return pType.isInstance(this); }
  }

  /** A repository with dynamic types and properties, noting when they are reloaded. */
  public static class DynamicRepository extends GSARepository {
    public void haltDynamicTypes() { sCalls.add("halt types " + getRepositoryName()); }
    public void loadDynamicTypes() { sCalls.add("load types " + getRepositoryName()); }
    public void haltDynamicProperties() { sCalls.add("halt properties " + getRepositoryName()); }
    public void loadDynamicProperties() { sCalls.add("load properties " + getRepositoryName()); }
  }

  private Nucleus mNucleus;
  private PublishingRMIService mService;

  private void write(String pPath, String pSettings) throws Exception {
    File file = new File(mNucleus.getConfigDirectory(), pPath.substring(1) + ".properties");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), pSettings.getBytes("ISO-8859-1"));
  }

  @Before
  public void setUp() throws Exception {
    mNucleus = PublishingTestNucleus.nucleus();
    write("/test/remote/SwitchingDataSource", "$class=" + SwitchingDataSource.class.getName() + "\n");
    write("/test/remote/SwitchedRepository", "$class=atg.adapter.gsa.GSARepository\nrepositoryName=Switched\n"
          + "itemTypes=article\npropertyTypes=article.name=string\ndataSource=/test/remote/SwitchingDataSource\n");
    write("/test/remote/DynamicRepository", "$class=" + DynamicRepository.class.getName() + "\nrepositoryName=Dynamic\n"
          + "itemTypes=article\npropertyTypes=article.name=string\ndynamicTypesEnabled=true\ndynamicPropertiesEnabled=false\n");
    mService = (PublishingRMIService)mNucleus.resolveName("/atg/epub/remote/PublishingRMIService");
    // the peer is this server, reached over its RMI registry
    mService.setRemoteHosts(new String[] { "localhost" });
    mService.setRemoteRMIPorts(new int[] { PublishingTestNucleus.rmiPort() });
    sCalls.clear();
  }

  @After
  public void tearDown() {
    mService.setRemoteHosts(null);
    mService.setRemoteRMIPorts(null);
  }

  @Test
  public void peerSwitchesTheDataSourceThatIsLiveOnTheTarget() throws Exception {
    SwitchingDataSource dataSource = (SwitchingDataSource)mNucleus.resolveName("/test/remote/SwitchingDataSource");
    assertEquals(0, mService.requestSwitchRemoteDataSources("storeA", Arrays.asList("/test/remote/SwitchedRepository")));
    assertEquals(Arrays.asList("prepare storeB", "switch to storeB"), sCalls);
    assertEquals("storeB", dataSource.getLiveDataStoreName());

    // a data source already on the other store is left alone
    mService.requestSwitchRemoteDataSources("storeA", Arrays.asList("/test/remote/SwitchedRepository"));
    assertEquals(2, sCalls.size());

    // a failure on the peer comes back to the requester
    dataSource.setFail(true);
    try {
      mService.requestSwitchRemoteDataSources("storeB", Arrays.asList("/test/remote/SwitchedRepository"));
      fail("the peer's failure was lost");
    }
    catch (PublishingRemoteException exc) {
      assertTrue(exc.getMessage().startsWith("Switching the data sources failed"));
    }
    finally {
      dataSource.setFail(false);
    }
  }

  @Test
  public void peerReloadsTheEnabledDynamicMetadata() throws Exception {
    assertEquals(0, mService.requestReloadDynamicTypesAndProperties(Arrays.asList("/test/remote/DynamicRepository"),
                                                                     true, true));
    // dynamic properties are not enabled in that repository
    assertEquals(Arrays.asList("halt types Dynamic", "load types Dynamic"), sCalls);
    sCalls.clear();
    mService.requestReloadDynamicTypesAndProperties(Arrays.asList("/test/remote/DynamicRepository"), false, false);
    assertTrue(sCalls.isEmpty());
  }

  @Test
  public void hostsAndPortsMustPair() throws Exception {
    mService.setRemoteRMIPorts(new int[] { 1, 2 });
    try {
      mService.requestSwitchRemoteDataSources("storeA", Arrays.asList("/test/remote/SwitchedRepository"));
      fail("unpaired hosts and ports accepted");
    }
    catch (PublishingRemoteException exc) {
      assertEquals("The remote hosts and remote RMI ports settings must list the same number of entries.",
                   exc.getMessage());
    }
    // without peers nothing is asked
    mService.setRemoteHosts(null);
    assertEquals(0, mService.requestReloadDynamicTypesAndProperties(Arrays.asList("/test/remote/DynamicRepository"),
                                                                     true, true));
    assertTrue(sCalls.isEmpty());
  }
}
