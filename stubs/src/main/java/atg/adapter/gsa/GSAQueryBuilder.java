// Stand-in for the host platform's GSA query builder: in-memory queries, and SQL pass-through queries run by H2: the
// items of the item types whose tables the SQL names are loaded into a fresh in-memory H2 database (tables and columns
// named as the repository's settings say; item references as the item's id, booleans as 1/0, timestamps as TIMESTAMP),
// and the query gives the items whose ids the first column names, in the order of the rows. The same loading (and
// reading rows back into the items) serves the repository's tables in its data source (GSARepository.writeTables).
package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.repository.InMemoryQueryBuilder;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

  /**
   * Creates the table (anew) and inserts a row for each item of its type (and subtypes), or for each version that the
   * repository gives (tableRows: id, values, version columns).
   */
  void load(Connection pConnection, Table pTable) throws SQLException, RepositoryException {
    List<GSAPropertyDescriptor> props = new ArrayList<GSAPropertyDescriptor>();
    Set<String> columns = new HashSet<String>();
    String id = pTable.getIdColumnNames()[0];
    columns.add(id.toUpperCase(Locale.ROOT));
    StringBuilder create = new StringBuilder("CREATE TABLE " + quote(pTable.getName()) + " (" + quote(id) + " VARCHAR");
    StringBuilder insert = new StringBuilder("INSERT INTO " + quote(pTable.getName()) + " VALUES (?");
    Map<String, String> versionColumns = mRepository.versionColumns();
    for (Map.Entry<String, String> column : versionColumns.entrySet()) {
      columns.add(column.getKey().toUpperCase(Locale.ROOT));
      create.append(", ").append(quote(column.getKey())).append(' ').append(column.getValue());
      insert.append(", ?");
    }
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
    statement.execute("DROP TABLE IF EXISTS " + quote(pTable.getName()));
    statement.execute(create.append(')').toString());
    statement.close();
    PreparedStatement rows = pConnection.prepareStatement(insert.append(')').toString());
    for (Object[] row : mRepository.tableRows(pTable.getItemDescriptor())) {
      rows.setString(1, (String)row[0]);
      int i = 2;
      for (String column : versionColumns.keySet())
        rows.setObject(i++, sqlValue(((Map)row[2]).get(column)));
      for (GSAPropertyDescriptor prop : props)
        rows.setObject(i++, sqlValue(row[1] instanceof RepositoryItem ? ((RepositoryItem)row[1]).getPropertyValue(prop.getName())
                                     : row[1] == null ? null : ((Map)row[1]).get(prop.getName())));
      rows.executeUpdate();
    }
    rows.close();
    statement = pConnection.createStatement();
    copy(statement, pTable.getName());
    statement.close();
  }

  /** Creates (anew) the table of a map property: the item's id, the key and the value (typed as the map's values). */
  void loadMap(Connection pConnection, GSAItemDescriptor pType, String pProperty, String pTable, String pKey, String pValue)
    throws SQLException, RepositoryException {
    String type = sqlType(pType.getRepositoryPropertyDescriptor(pProperty).getComponentPropertyType());
    Statement statement = pConnection.createStatement();
    statement.execute("DROP TABLE IF EXISTS " + quote(pTable));
    statement.execute("CREATE TABLE " + quote(pTable) + " (" + quote(pType.getPrimaryTable().getIdColumnNames()[0]) + " VARCHAR, "
                      + quote(pKey) + " VARCHAR, " + quote(pValue) + " " + (type != null ? type : "VARCHAR") + ")");
    statement.close();
    PreparedStatement rows = pConnection.prepareStatement("INSERT INTO " + quote(pTable) + " VALUES (?, ?, ?)");
    for (RepositoryItem item : mRepository.getItemsOfType(pType)) {
      Map map = (Map)item.getPropertyValue(pProperty);
      for (Object entry : map == null ? new HashSet() : map.entrySet()) {
        rows.setString(1, item.getRepositoryId());
        rows.setObject(2, sqlValue(((Map.Entry)entry).getKey()));
        rows.setObject(3, sqlValue(((Map.Entry)entry).getValue()));
        rows.executeUpdate();
      }
    }
    rows.close();
    statement = pConnection.createStatement();
    copy(statement, pTable);
    statement.close();
  }

  /**
   * Reads the rows of a type's table that changed since they were written (or last read) back into its items, and
   * the map tables named in pMaps (property -> {table, key column, value column}) for the items whose rows changed,
   * as the SQL repository reloads its items from its tables.
   */
  void read(Connection pConnection, GSAItemDescriptor pType, Map<String, String[]> pMaps) throws SQLException, RepositoryException {
    Table table = pType.getPrimaryTable();
    Statement statement = pConnection.createStatement();
    ResultSet rows = statement.executeQuery("SELECT * FROM " + quote(table.getName()) + " EXCEPT SELECT * FROM " + written(table.getName()));
    while (rows.next()) {
      RepositoryItemImpl item = (RepositoryItemImpl)mRepository.getItem(rows.getString(table.getIdColumnNames()[0]), pType.getItemDescriptorName());
      for (GSAPropertyDescriptor prop : item == null ? new GSAPropertyDescriptor[0] : table.getPropertyDescriptors()) {
        if (sqlType(prop.getPropertyType()) == null || prop.isDerived())
          continue;
        Object value = rows.getObject(prop.getColumnNames()[0]);
        if (equal(sqlValue(item.getPropertyValue(prop.getName())), value))
          continue;
        if (value != null && prop.getPropertyType() == Boolean.class)
          value = Boolean.valueOf(((Number)value).intValue() != 0);
        else if (value != null && RepositoryItem.class.isAssignableFrom(prop.getPropertyType()))
          value = prop.getPropertyItemDescriptor() == null ? null
            : mRepository.getItem(value.toString(), prop.getPropertyItemDescriptor().getItemDescriptorName());
        item.storePropertyValue(prop.getName(), value);
      }
    }
    copy(statement, table.getName());
    for (Map.Entry<String, String[]> map : pMaps.entrySet()) {
      String name = quote(map.getValue()[0]), id = quote(table.getIdColumnNames()[0]);
      Set<String> changed = new HashSet<String>();
      rows = statement.executeQuery("SELECT " + id + " FROM (SELECT * FROM " + name + " EXCEPT SELECT * FROM " + written(map.getValue()[0])
                                    + ") UNION SELECT " + id + " FROM (SELECT * FROM " + written(map.getValue()[0]) + " EXCEPT SELECT * FROM " + name + ")");
      while (rows.next())
        changed.add(rows.getString(1));
      Map<String, Map> values = new HashMap<String, Map>();
      for (String item : changed)
        values.put(item, new HashMap());
      rows = statement.executeQuery("SELECT " + id + ", " + quote(map.getValue()[1]) + ", " + quote(map.getValue()[2]) + " FROM " + name);
      while (rows.next())
        if (changed.contains(rows.getString(1)))
          values.get(rows.getString(1)).put(rows.getObject(2), rows.getObject(3));
      for (Map.Entry<String, Map> value : values.entrySet()) {
        RepositoryItemImpl item = (RepositoryItemImpl)mRepository.getItem(value.getKey(), pType.getItemDescriptorName());
        if (item != null)
          item.storePropertyValue(map.getKey(), value.getValue());
      }
      copy(statement, map.getValue()[0]);
    }
    statement.close();
  }

  /** The copy of a table as it was written (or last read). */
  private static String written(String pTable) {
    return quote(pTable + "$written");
  }

  /** Keeps a copy of the table as it is now, to tell later which rows SQL changed. */
  private static void copy(Statement pStatement, String pTable) throws SQLException {
    pStatement.execute("DROP TABLE IF EXISTS " + written(pTable));
    pStatement.execute("CREATE TABLE " + written(pTable) + " AS SELECT * FROM " + quote(pTable));
  }

  private static boolean equal(Object pOne, Object pOther) {
    return pOne == null ? pOther == null : pOne.equals(pOther);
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
