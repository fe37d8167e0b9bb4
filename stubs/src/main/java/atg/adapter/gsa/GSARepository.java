// Stand-in for the host platform's GSARepository (SQL repository): here the in-memory repository (RepositoryImpl) with the
// SQL-side settings the project reads (data source, database name) and no caches. The SQL names of item types and
// properties, for SQL pass-through queries: tableNames=type=table,...; columnNames=type.prop=column,... (type.id names
// the id column); unset names are the type's and the property's own (id column "id").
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
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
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

  /** Item types come from the settings only, so there are no dynamic types to stop or reload. */
  public void haltDynamicTypes() {
  }

  public void loadDynamicTypes() {
  }

  public void haltDynamicProperties() {
  }

  public void loadDynamicProperties() {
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
