// Stand-in for the host platform's GSA query builder: in-memory queries, and SQL pass-through queries run by H2: the
// items of the item types whose tables the SQL names are loaded into a fresh in-memory H2 database (tables and columns
// named as the repository's settings say; item references as the item's id, booleans as 1/0, timestamps as TIMESTAMP),
// and the query gives the items whose ids the first column names, in the order of the rows.
package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.repository.InMemoryQueryBuilder;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class GSAQueryBuilder extends InMemoryQueryBuilder implements Builder {
  private final GSARepository mRepository;

  public GSAQueryBuilder(GSARepository pRepository) {
    mRepository = pRepository;
  }

  public Query createSqlPassthroughQuery(String pSql, Object[] pParams) throws RepositoryException {
    return new SqlPassthroughQuery(pSql, pParams);
  }

  /** A SQL pass-through query: views run it through results(); matches() tells whether an item is among them. */
  public class SqlPassthroughQuery implements Query {
    private final String mSql;
    private final Object[] mParams;

    SqlPassthroughQuery(String pSql, Object[] pParams) {
      mSql = pSql;
      mParams = pParams;
    }

    public boolean matches(RepositoryItem pItem) throws RepositoryException {
      return results((ItemDescriptorImpl)pItem.getItemDescriptor()).contains(pItem);
    }

    /** The items of the type whose ids the first column of the rows names, in the rows' order. */
    public List<RepositoryItem> results(ItemDescriptorImpl pType) throws RepositoryException {
      List<RepositoryItem> items = new ArrayList<RepositoryItem>();
      try {
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
        try {
          Set<String> loaded = new HashSet<String>();
          for (String name : mRepository.getItemDescriptorNames()) {
            Table table = ((GSAItemDescriptor)mRepository.getItemDescriptor(name)).getPrimaryTable();
            if (Pattern.compile("(?i)\\b" + Pattern.quote(table.getName()) + "\\b").matcher(mSql).find()
                && loaded.add(table.getName().toUpperCase(Locale.ROOT)))
              load(connection, table);
          }
          PreparedStatement query = connection.prepareStatement(mSql);
          for (int i = 0; mParams != null && i < mParams.length; i++)
            query.setObject(i + 1, mParams[i]);
          ResultSet rows = query.executeQuery();
          while (rows.next()) {
            RepositoryItem item = mRepository.getItem(rows.getString(1), pType.getItemDescriptorName());
            if (item != null && !items.contains(item))
              items.add(item);
          }
        }
        finally {
          connection.close();
        }
      }
      catch (SQLException exc) {
        throw new RepositoryException("SQL pass-through query failed: " + mSql, exc);
      }
      return items;
    }
  }

  /** Creates the table and inserts the items of its type (and subtypes). */
  private void load(Connection pConnection, Table pTable) throws SQLException, RepositoryException {
    List<GSAPropertyDescriptor> props = new ArrayList<GSAPropertyDescriptor>();
    Set<String> columns = new HashSet<String>();
    String id = pTable.getIdColumnNames()[0];
    columns.add(id.toUpperCase(Locale.ROOT));
    StringBuilder create = new StringBuilder("CREATE TABLE " + quote(pTable.getName()) + " (" + quote(id) + " VARCHAR");
    StringBuilder insert = new StringBuilder("INSERT INTO " + quote(pTable.getName()) + " VALUES (?");
    for (GSAPropertyDescriptor prop : pTable.getPropertyDescriptors()) {
      String type = sqlType(prop.getPropertyType());
      String column = prop.getColumnNames()[0];
      if (type == null || prop.isDerived() || !columns.add(column.toUpperCase(Locale.ROOT)))
        continue;
      props.add(prop);
      create.append(", ").append(quote(column)).append(' ').append(type);
      insert.append(", ?");
    }
    Statement statement = pConnection.createStatement();
    statement.execute(create.append(')').toString());
    statement.close();
    PreparedStatement rows = pConnection.prepareStatement(insert.append(')').toString());
    for (RepositoryItem item : mRepository.getItemsOfType(pTable.getItemDescriptor())) {
      rows.setString(1, item.getRepositoryId());
      for (int i = 0; i < props.size(); i++)
        rows.setObject(i + 2, sqlValue(item.getPropertyValue(props.get(i).getName())));
      rows.executeUpdate();
    }
    rows.close();
  }

  /** An unquoted name in SQL stands for its upper case. */
  private static String quote(String pName) {
    return '"' + pName.toUpperCase(Locale.ROOT) + '"';
  }

  /** The column type of a property type, or null for one kept outside the table (collections, maps, files). */
  private static String sqlType(Class pType) {
    if (pType == null) return null;
    if (java.util.Date.class.isAssignableFrom(pType)) return "TIMESTAMP";
    if (pType == Boolean.class || pType == Integer.class) return "INTEGER";
    if (pType == Long.class) return "BIGINT";
    if (pType == Double.class) return "DOUBLE PRECISION";
    if (pType == String.class || RepositoryItem.class.isAssignableFrom(pType)) return "VARCHAR";
    return null;
  }

  private static Object sqlValue(Object pValue) {
    if (pValue instanceof Boolean) return ((Boolean)pValue).booleanValue() ? 1 : 0;
    if (pValue instanceof RepositoryItem) return ((RepositoryItem)pValue).getRepositoryId();
    if (pValue instanceof java.util.Date && !(pValue instanceof Timestamp)) return new Timestamp(((java.util.Date)pValue).getTime());
    return pValue;
  }
}
