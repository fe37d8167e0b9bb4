// Stand-in for the host platform's switching data source: a data source over two data stores (names
// from config/: dataStoreNames, initialDataStore) of which one is live (current) and the other
// offline (staging); prepareSwitch and performSwitch make the offline store the live one. A
// GSARepository whose dataSource is one keeps one set of items per data store and reads and writes
// those of the live store. There is no SQL database behind the data stores: connection requests fail
// with an SQLException that says so.
package atg.service.jdbc;

import atg.deployment.agent.Switchable;
import atg.nucleus.GenericService;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.logging.Logger;
import javax.sql.DataSource;

public class SwitchingDataSource extends GenericService implements DataSource, Switchable {
  private String[] mDataStoreNames = { "dataStoreA", "dataStoreB" };
  /** The live data store's name (the first data store unless set). */
  private String mLive;
  private boolean mPrepared;
  private PrintWriter mLogWriter;
  private int mLoginTimeout;

  public String[] getDataStoreNames() { return mDataStoreNames; }
  public synchronized void setDataStoreNames(String[] pNames) { mDataStoreNames = pNames; }

  /** The data store that is live at start. */
  public synchronized void setInitialDataStore(String pName) { mLive = pName; }

  /** The index of the live data store in dataStoreNames. */
  private synchronized int live() {
    int index = mLive == null ? 0 : Arrays.asList(mDataStoreNames).indexOf(mLive);
    if (index < 0)
      throw new IllegalStateException(getAbsoluteName() + ": no data store " + mLive + " in " + Arrays.asList(mDataStoreNames));
    return index;
  }

  public synchronized String getLiveDataStoreName() { return mDataStoreNames[live()]; }
  public synchronized String getStagingDataStoreName() { return mDataStoreNames[1 - live()]; }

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

  public Connection getConnection() throws SQLException {
    throw new SQLException("No SQL database behind data store " + getLiveDataStoreName() + " (" + getAbsoluteName() + ")");
  }

  public Connection getConnection(String pUser, String pPassword) throws SQLException {
    return getConnection();
  }

  public PrintWriter getLogWriter() { return mLogWriter; }
  public void setLogWriter(PrintWriter pOut) { mLogWriter = pOut; }
  public void setLoginTimeout(int pSeconds) { mLoginTimeout = pSeconds; }
  public int getLoginTimeout() { return mLoginTimeout; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

  public <T> T unwrap(Class<T> pClass) throws SQLException {
    if (pClass.isInstance(this)) return pClass.cast(this);
    throw new SQLException("Not a wrapper of " + pClass);
  }

  public boolean isWrapperFor(Class<?> pClass) {
    return pClass.isInstance(this);
  }
}
