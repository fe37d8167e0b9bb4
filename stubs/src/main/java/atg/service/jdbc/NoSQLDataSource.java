// Stand-in for the host platform's JDBC data source of the SQL repositories: the repositories here
// are in memory and there is no SQL database, so each connection request fails with an SQLException
// that says so (code that runs its own SQL reports that error).
package atg.service.jdbc;

import atg.nucleus.GenericService;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.sql.DataSource;

public class NoSQLDataSource extends GenericService implements DataSource {
  private PrintWriter mLogWriter;
  private int mLoginTimeout;

  public Connection getConnection() throws SQLException {
    throw new SQLException("No SQL database: the repositories of this server are kept in memory (" + getAbsoluteName() + ")");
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
