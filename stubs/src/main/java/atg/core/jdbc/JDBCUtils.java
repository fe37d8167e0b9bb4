// Stand-in for the host platform's JDBCUtils: tells the database vendor from a database product name.
package atg.core.jdbc;

public class JDBCUtils {
  private static boolean has(String pName, String pPart) {
    return pName != null && pName.toLowerCase().indexOf(pPart) >= 0;
  }
  public static boolean isMssql(String pDatabaseName) { return has(pDatabaseName, "microsoft") || has(pDatabaseName, "sql server"); }
  public static boolean isOracle(String pDatabaseName) { return has(pDatabaseName, "oracle"); }
  public static boolean isMySQL(String pDatabaseName) { return has(pDatabaseName, "mysql"); }
  public static boolean isSybase(String pDatabaseName) { return has(pDatabaseName, "sybase") || has(pDatabaseName, "adaptive server"); }
  public static boolean isSolid(String pDatabaseName) { return has(pDatabaseName, "solid"); }
}
