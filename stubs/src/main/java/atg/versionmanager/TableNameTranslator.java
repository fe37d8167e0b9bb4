// Stand-in for the host platform's TableNameTranslator: maps a source table name to the
// destination's.
package atg.versionmanager;

public interface TableNameTranslator {
  String translateTableName(String pSourceTableName);
}
