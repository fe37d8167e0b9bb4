// Stand-in for the host platform's GSARepository (SQL repository): here the in-memory repository (RepositoryImpl) with the
// SQL-side settings the project reads (data source, database name) and no caches. The SQL names of item types and
// properties, for SQL pass-through queries: tableNames=type=table,...; columnNames=type.prop=column,... (type.id names
// the id column); unset names are the type's and the property's own (id column "id"). A map property kept in a table of
// its own: tableNames=type.prop=table, columnNames=type.prop=value column,type.prop.key=key column. With an H2DataSource
// as dataSource, the repository's tables are written there from its items (writeTables) and, when a type's caches are
// invalidated, read back into them (readTables), as the SQL repository reloads from its tables. With a switching data
// source (atg.service.jdbc.SwitchingDataSource) it keeps one set of items per data store and reads and writes those of
// the live one. Dynamic types and properties: halt/load drop or add what the settings, read again, no longer or newly name.
package atg.adapter.gsa;

import atg.repository.ItemDescriptorImpl;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemImpl;

import javax.sql.DataSource;

public class GSARepository extends RepositoryImpl {
  private DataSource mDataSource;
  private String mDatabaseName;

  public DataSource getDataSource() { return mDataSource; }
  public void setDataSource(DataSource pDataSource) {
    mDataSource = pDataSource;
    if (pDataSource instanceof atg.service.jdbc.H2DataSource)
      ((atg.service.jdbc.H2DataSource)pDataSource).addRepository(this);
  }
  public String getDatabaseName() { return mDatabaseName; }
  public void setDatabaseName(String pName) { mDatabaseName = pName; }

  private java.util.Map mTableNames = new java.util.HashMap();
  private java.util.Map mColumnNames = new java.util.HashMap();

  public void setTableNames(java.util.Map pNames) { mTableNames = pNames; }
  public void setColumnNames(java.util.Map pNames) { mColumnNames = pNames; }

  /** The table of an item type (the type's name unless set in tableNames). */
  String getTableName(String pType) {
    Object name = mTableNames.get(pType);
    return name != null ? name.toString().trim() : pType;
  }

  /** The column of a type's property, or of its id for "id" (the property's name, or "id", unless set in columnNames). */
  String getColumnName(String pType, String pProperty) {
    Object name = mColumnNames.get(pType + "." + pProperty);
    return name != null ? name.toString().trim() : pProperty;
  }

  /** The rows of a type's table: {id, the item (or a map of values by property), version columns by name}. */
  protected java.util.List<Object[]> tableRows(GSAItemDescriptor pType) throws atg.repository.RepositoryException {
    java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
    for (atg.repository.RepositoryItem item : getItemsOfType(pType))
      rows.add(new Object[] { item.getRepositoryId(), item, null });
    return rows;
  }

  /** Columns that a table holds besides the id and the properties (name -> SQL type): none here. */
  protected java.util.Map<String, String> versionColumns() {
    return java.util.Collections.emptyMap();
  }

  /** The map properties of a type kept in tables of their own: property -> {table, key column, value column}. */
  private java.util.Map<String, String[]> mapTables(String pType) {
    java.util.Map<String, String[]> maps = new java.util.HashMap<String, String[]>();
    for (Object key : mTableNames.keySet())
      if (key.toString().startsWith(pType + ".")) {
        String property = key.toString().substring(pType.length() + 1);
        maps.put(property, new String[] { getTableName(key.toString()), getColumnName(pType, property + ".key"),
                                          getColumnName(pType, property) });
      }
    return maps;
  }

  /** Writes the tables of all item types (and their map tables) from the items, on the connection. */
  public synchronized void writeTables(java.sql.Connection pConnection) throws java.sql.SQLException, atg.repository.RepositoryException {
    GSAQueryBuilder builder = new GSAQueryBuilder(this);
    java.util.Set<String> written = new java.util.HashSet<String>();
    for (String name : getItemDescriptorNames()) {
      GSAItemDescriptor desc = (GSAItemDescriptor)getItemDescriptor(name);
      if (written.add(desc.getPrimaryTable().getName().toUpperCase(java.util.Locale.ROOT)))
        builder.load(pConnection, desc.getPrimaryTable());
      for (java.util.Map.Entry<String, String[]> map : mapTables(name).entrySet())
        builder.loadMap(pConnection, desc, map.getKey(), map.getValue()[0], map.getValue()[1], map.getValue()[2]);
    }
  }

  /** Reads the type's changed rows back into its items, once its data source has the repository's tables (not versions' rows). */
  synchronized void readTables(GSAItemDescriptor pType) {
    if (!(mDataSource instanceof atg.service.jdbc.H2DataSource) || !((atg.service.jdbc.H2DataSource)mDataSource).isWritten()
        || !versionColumns().isEmpty())
      return;
    try {
      java.sql.Connection connection = java.sql.DriverManager.getConnection(((atg.service.jdbc.H2DataSource)mDataSource).getURL());
      try {
        new GSAQueryBuilder(this).read(connection, pType, mapTables(pType.getItemDescriptorName()));
      }
      finally {
        connection.close();
      }
    }
    catch (Exception exc) {
      if (isLoggingError())
        logError("Can't read the table of " + pType.getItemDescriptorName() + " back", exc);
    }
  }

  private boolean mDynamicTypesEnabled;
  private boolean mDynamicPropertiesEnabled;
  private GSARepository mDynamicTypeRepository;
  private Repository mExposedRepository;
  private boolean mSimulateTextSearchQueries;
  private int mSimulateTextSearchQueriesMatchingOperation = QueryBuilder.CONTAINS;
  private String mSQLMaxFunction = "MAX";
  private atg.service.idgen.IdGenerator mIdGenerator;

  public atg.service.idgen.IdGenerator getIdGenerator() { return mIdGenerator; }
  public void setIdGenerator(atg.service.idgen.IdGenerator pGenerator) { mIdGenerator = pGenerator; }

  private java.util.Map mVersionProperties = new java.util.HashMap();

  /**
   * Item type -> its version property (an int). As the SQL repository does for optimistic
   * locking, each update of such an item adds one to its version.
   */
  public java.util.Map getVersionProperties() { return mVersionProperties; }
  public void setVersionProperties(java.util.Map pProperties) { mVersionProperties = pProperties; }

  public synchronized void updateItem(atg.repository.MutableRepositoryItem pItem) throws atg.repository.RepositoryException {
    super.updateItem(pItem);
    RepositoryItemImpl item = (RepositoryItemImpl)pItem;
    for (ItemDescriptorImpl desc = item.getItemDescriptorImpl(); desc != null; desc = desc.getSuperType()) {
      Object property = mVersionProperties.get(desc.getItemDescriptorName());
      if (property != null) {
        Object version = item.getPropertyValue(property.toString().trim());
        item.storePropertyValue(property.toString().trim(),
          Integer.valueOf(version instanceof Number ? ((Number)version).intValue() + 1 : 1));
        return;
      }
    }
  }

  /** Items live in memory only, so there is no cache to drop. */
  public void invalidateCaches() {
  }

  public boolean getDynamicTypesEnabled() { return mDynamicTypesEnabled; }
  public void setDynamicTypesEnabled(boolean pEnabled) { mDynamicTypesEnabled = pEnabled; }
  public boolean getDynamicPropertiesEnabled() { return mDynamicPropertiesEnabled; }
  public void setDynamicPropertiesEnabled(boolean pEnabled) { mDynamicPropertiesEnabled = pEnabled; }
  public GSARepository getDynamicTypeRepository() { return mDynamicTypeRepository; }
  public void setDynamicTypeRepository(GSARepository pRepository) { mDynamicTypeRepository = pRepository; }

  /** Drops the item types that the repository's settings (read again from its configuration) no longer name, with their items. */
  public void haltDynamicTypes() {
    updateItemTypes(true, false);
  }

  /** Adds the item types that the repository's settings (read again) name and it lacks, with their properties. */
  public void loadDynamicTypes() {
    updateItemTypes(true, true);
  }

  /** Drops the properties that the repository's settings (read again) no longer name. */
  public void haltDynamicProperties() {
    updateItemTypes(false, false);
  }

  /** Adds the properties that the repository's settings (read again) name and its item types lack. */
  public void loadDynamicProperties() {
    updateItemTypes(false, true);
  }

  /**
   * The items of each data store of a switching data source, by data store, repository name and root item type: as tables
   * of one schema, shared by the repositories of that name whose data sources switch over those data stores.
   */
  private static final java.util.Map<String, java.util.Map<String, RepositoryItemImpl>> sDataStoreItems =
    new java.util.HashMap<String, java.util.Map<String, RepositoryItemImpl>>();

  /** With a switching data source (atg.deployment.agent.Switchable), the items of its live data store; else the repository's own. */
  protected java.util.Map<ItemDescriptorImpl, java.util.Map<String, RepositoryItemImpl>> itemSets() {
    if (!(mDataSource instanceof atg.deployment.agent.Switchable))
      return super.itemSets();
    String store = ((atg.deployment.agent.Switchable)mDataSource).getLiveDataStoreName();
    java.util.Map<ItemDescriptorImpl, java.util.Map<String, RepositoryItemImpl>> sets =
      new java.util.HashMap<ItemDescriptorImpl, java.util.Map<String, RepositoryItemImpl>>();
    synchronized (sDataStoreItems) {
      for (String name : getItemDescriptorNames()) {
        ItemDescriptorImpl desc = descriptors().get(name);
        if (desc.getSuperType() != null)
          continue;
        String key = store + "/" + getRepositoryName() + "/" + name;
        if (!sDataStoreItems.containsKey(key))
          sDataStoreItems.put(key, new java.util.LinkedHashMap<String, RepositoryItemImpl>());
        sets.put(desc, sDataStoreItems.get(key));
      }
    }
    return sets;
  }

  /** The repository callers are given (this one unless set). */
  public Repository getExposedRepository() { return mExposedRepository != null ? mExposedRepository : this; }
  public void setExposedRepository(Repository pRepository) { mExposedRepository = pRepository; }
  public boolean isSimulateTextSearchQueries() { return mSimulateTextSearchQueries; }
  public void setSimulateTextSearchQueries(boolean pSimulate) { mSimulateTextSearchQueries = pSimulate; }
  public int getSimulateTextSearchQueriesMatchingOperation() { return mSimulateTextSearchQueriesMatchingOperation; }
  public void setSimulateTextSearchQueriesMatchingOperation(int pOperation) { mSimulateTextSearchQueriesMatchingOperation = pOperation; }
  public String getSQLMaxFunction() { return mSQLMaxFunction; }
  public void setSQLMaxFunction(String pName) { mSQLMaxFunction = pName; }

  protected RepositoryPropertyDescriptor createPropertyDescriptor() {
    return new GSAPropertyDescriptor();
  }

  protected QueryBuilder createQueryBuilder(ItemDescriptorImpl pDesc) {
    return new GSAQueryBuilder(this);
  }

  protected ItemDescriptorImpl createItemDescriptor(String pName) {
    return new GSAItemDescriptor(pName, this);
  }

  protected RepositoryItemImpl createItemObject(String pId, ItemDescriptorImpl pDesc) {
    return new GSAItem(pId, (GSAItemDescriptor)pDesc);
  }
}
