// Stand-in for the host platform's GSAItemDescriptor: an item type of the in-memory GSARepository.
package atg.adapter.gsa;

import atg.repository.ItemDescriptorImpl;

import java.util.List;

public class GSAItemDescriptor extends ItemDescriptorImpl {
  public GSAItemDescriptor(String pName, GSARepository pRepository) {
    super(pName, pRepository);
  }

  public GSARepository getGSARepository() { return (GSARepository)getRepository(); }

  public GSAItemDescriptor getSuperTypeDescriptor() { return (GSAItemDescriptor)getSuperType(); }

  /** The types directly or indirectly below this one. */
  public GSAItemDescriptor[] getSubTypeDescriptors() {
    List<ItemDescriptorImpl> all = getTypeAndSubTypes();
    GSAItemDescriptor[] subs = new GSAItemDescriptor[all.size() - 1];
    for (int i = 1; i < all.size(); i++)
      subs[i - 1] = (GSAItemDescriptor)all.get(i);
    return subs;
  }

  private String mSubTypeProperty;
  private String mVersionProperty;
  private boolean mDistributedJMSCacheMode;

  /** The type's table: named by the repository's tableNames and columnNames (the type's name and "id" by default). */
  public Table getPrimaryTable() {
    return new Table(this, getGSARepository().getTableName(getItemDescriptorName()),
                     new String[] { getGSARepository().getColumnName(getItemDescriptorName(), "id") });
  }
  public Table[] getTables() { return new Table[] { getPrimaryTable() }; }
  public String[] getIdSpaceNames() { return new String[] { getItemDescriptorName() }; }
  /** The property telling an item's sub-type, or null. */
  public atg.repository.RepositoryPropertyDescriptor getSubTypeProperty() {
    return mSubTypeProperty == null ? null : getRepositoryPropertyDescriptor(mSubTypeProperty);
  }
  public void setSubTypeProperty(String pName) { mSubTypeProperty = pName; }
  /** The property holding an item's version number, or null. */
  public atg.repository.RepositoryPropertyDescriptor getVersionProperty() {
    return mVersionProperty == null ? null : getRepositoryPropertyDescriptor(mVersionProperty);
  }
  public void setVersionProperty(String pName) { mVersionProperty = pName; }
  public boolean isDistributedJMSCacheMode() { return mDistributedJMSCacheMode; }
  public void setDistributedJMSCacheMode(boolean pMode) { mDistributedJMSCacheMode = pMode; }

  /** Items live in memory, so there is no cache to drop: the items read changed rows of their table back (readTables). */
  public void invalidateCaches() {
    getGSARepository().readTables(this);
  }

  public void invalidateCaches(boolean pDistributed) {
    invalidateCaches();
  }

  public void invalidateCachedItem(String pId) {
  }
}
