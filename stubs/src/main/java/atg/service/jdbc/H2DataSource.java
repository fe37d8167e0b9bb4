// Stand-in for the host platform's JDBC data source of the SQL repositories: an in-memory H2 database (one per
// component) holding the tables of the repositories that name it as their dataSource. Each connection it hands out
// first writes those tables afresh from the repositories' items (GSARepository.writeTables), so SQL written by the
// project sees the items; rows that SQL changes reach the items when the project invalidates a type's caches
// (GSAItemDescriptor.invalidateCaches). UNIQUE for DISTINCT ("select unique", "count(unique ...)") is passed
// to H2 as DISTINCT.
package atg.service.jdbc;

import atg.adapter.gsa.GSARepository;
import atg.nucleus.GenericService;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import javax.sql.DataSource;

public class H2DataSource extends GenericService implements DataSource {
  private static final AtomicInteger sCount = new AtomicInteger();
  private final String mURL = "jdbc:h2:mem:datasource" + sCount.incrementAndGet() + ";DB_CLOSE_DELAY=-1";
  private final List<GSARepository> mRepositories = new CopyOnWriteArrayList<GSARepository>();
  private volatile boolean mWritten;
  private PrintWriter mLogWriter;
  private int mLoginTimeout;

  /** The database's JDBC URL. */
  public String getURL() { return mURL; }

  /** A repository whose tables this database holds. */
  public void addRepository(GSARepository pRepository) {
    if (!mRepositories.contains(pRepository))
      mRepositories.add(pRepository);
  }

  /** Whether the repositories' tables were written (by a connection handed out). */
  public boolean isWritten() { return mWritten; }

  public synchronized Connection getConnection() throws SQLException {
    Connection connection = DriverManager.getConnection(mURL);
    try {
      for (GSARepository repository : mRepositories)
        repository.writeTables(connection);
    }
    catch (atg.repository.RepositoryException exc) {
      connection.close();
      throw new SQLException("Can't write the tables of the repositories", exc);
    }
    mWritten = true;
    return (Connection)translating(connection, Connection.class);
  }

  public Connection getConnection(String pUser, String pPassword) throws SQLException {
    return getConnection();
  }

  /** The connection or statement, passing SQL text through unique(): statements it creates do the same. */
  private static Object translating(final Object pTarget, Class pInterface) {
    return Proxy.newProxyInstance(H2DataSource.class.getClassLoader(), new Class[] { pInterface }, new InvocationHandler() {
      public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
        if (pArgs != null && pArgs.length > 0 && pArgs[0] instanceof String && !pMethod.getName().startsWith("set")
            && !pMethod.getName().startsWith("get"))
          pArgs[0] = unique((String)pArgs[0]);
        try {
          Object result = pMethod.invoke(pTarget, pArgs);
          return pMethod.getName().equals("createStatement") ? translating(result, Statement.class) : result;
        }
        catch (InvocationTargetException exc) {
          throw exc.getCause();
        }
      }
    });
  }

  /** The dialect's UNIQUE as DISTINCT. */
  static String unique(String pSql) {
    return pSql.replaceAll("(?i)\\b(select\\s+|count\\s*\\(\\s*)unique\\b", "$1DISTINCT");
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
