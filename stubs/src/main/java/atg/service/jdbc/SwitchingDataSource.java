// Stand-in for the host platform's switching data source: a data source over two data stores (names
// from config/: dataStoreNames, initialDataStore) of which one is live (current) and the other
// offline (staging); prepareSwitch and performSwitch make the offline store the live one. A
// GSARepository whose dataSource is one keeps one set of items per data store and reads and writes
// those of the live store. Its connections are those of an H2DataSource: SQL sees the tables of the live
// store's items.
package atg.service.jdbc;

import atg.deployment.agent.Switchable;
import java.util.Arrays;

public class SwitchingDataSource extends H2DataSource implements Switchable {
  private volatile String[] mDataStoreNames = { "dataStoreA", "dataStoreB" };
  /** The live data store's name (the first data store unless set); read without the monitor, so that a repository
   * reading its items (holding its own monitor) never waits for this data source while it writes that repository's tables. */
  private volatile String mLive;
  private boolean mPrepared;

  public String[] getDataStoreNames() { return mDataStoreNames; }
  public synchronized void setDataStoreNames(String[] pNames) { mDataStoreNames = pNames; }

  /** The data store that is live at start. */
  public synchronized void setInitialDataStore(String pName) { mLive = pName; }

  /** The index of the live data store in dataStoreNames. */
  private int live() {
    int index = mLive == null ? 0 : Arrays.asList(mDataStoreNames).indexOf(mLive);
    if (index < 0)
      throw new IllegalStateException(getAbsoluteName() + ": no data store " + mLive + " in " + Arrays.asList(mDataStoreNames));
    return index;
  }

  public String getLiveDataStoreName() { return mDataStoreNames[live()]; }
  public String getStagingDataStoreName() { return mDataStoreNames[1 - live()]; }

  public synchronized void prepareSwitch() throws Exception {
    mPrepared = true;
    if (isLoggingDebug())
      logDebug("prepared the switch to " + getStagingDataStoreName());
  }

  public synchronized void performSwitch() throws Exception {
    if (!mPrepared)
      throw new IllegalStateException(getAbsoluteName() + ": the switch was not prepared");
    mPrepared = false;
    mLive = getStagingDataStoreName();
    if (isLoggingInfo())
      logInfo("live data store is now " + getLiveDataStoreName());
  }
}
