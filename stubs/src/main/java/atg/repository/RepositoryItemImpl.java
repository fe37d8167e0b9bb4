// Stand-in for the host platform's RepositoryItemImpl: an item of the in-memory repository, its properties kept in a map.
package atg.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryItemImpl implements MutableRepositoryItem, RepositoryChangedItem {
  private String mId;
  private final ItemDescriptorImpl mItemDescriptor;
  private final Map<String, Object> mValues = new HashMap<String, Object>();
  private final Map<String, Object> mOldValues = new HashMap<String, Object>();
  private volatile boolean mTransient = true;
  private volatile boolean mRemoved;

  public RepositoryItemImpl(String pId, ItemDescriptorImpl pItemDescriptor) {
    mId = pId;
    mItemDescriptor = pItemDescriptor;
  }

  public String getRepositoryId() { return mId; }
  /** The item is stored under a new id (its id property was set): the id property reads it from now on. */
  synchronized void setRepositoryId(String pId) {
    mId = pId;
    mValues.remove("id");
  }
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public ItemDescriptorImpl getItemDescriptorImpl() { return mItemDescriptor; }
  public Repository getRepository() { return mItemDescriptor.getRepository(); }
  public boolean isTransient() { return mTransient; }
  public void setTransient(boolean pTransient) { mTransient = pTransient; }
  public boolean isRemoved() { return mRemoved; }
  public void setRemoved(boolean pRemoved) { mRemoved = pRemoved; }

  public String getItemDisplayName() {
    Object name = mValues.get("displayName");
    if (name == null)
      name = mValues.get("name");
    return name == null ? mId : name.toString();
  }

  public Object getPropertyValue(String pName) {
    if ("id".equals(pName) && !mValues.containsKey("id"))
      return mId;
    RepositoryPropertyDescriptor desc = mItemDescriptor.getRepositoryPropertyDescriptor(pName);
    Object stored;
    synchronized (this) {
      stored = sWrittenValuesOnly.get() != null && mUnwritten.containsKey(pName) ? mUnwritten.get(pName)
        : readStoredValue(pName, desc);
    }
    return desc == null ? stored : desc.getPropertyValue(this, stored);
  }

  /**
   * Set while a query runs: as a SQL repository's queries see the stored rows, a query sees the values
   * last written, not the changes made since (in a transaction) to an item taken for update.
   */
  static final ThreadLocal<Object> sWrittenValuesOnly = new ThreadLocal<Object>();

  /** Property -> its value as last written, for the properties set since then within a transaction. */
  private final Map<String, Object> mUnwritten = new HashMap<String, Object>();

  /** A property set within a transaction stays unwritten until updateItem or the transaction's end. */
  private synchronized void recordUnwritten(String pName) {
    if (mTransient || mUnwritten.containsKey(pName) || !(getRepository() instanceof RepositoryImpl))
      return;
    javax.transaction.TransactionManager tm = ((RepositoryImpl)getRepository()).getTransactionManager();
    try {
      javax.transaction.Transaction tx = tm == null ? null : tm.getTransaction();
      if (tx == null || tx.getStatus() != javax.transaction.Status.STATUS_ACTIVE)
        return;
      if (mUnwritten.isEmpty())
        tx.registerSynchronization(new javax.transaction.Synchronization() {
            public void beforeCompletion() { }
            public void afterCompletion(int pStatus) { markWritten(); }
          });
      mUnwritten.put(pName, readStoredValue(pName, mItemDescriptor.getRepositoryPropertyDescriptor(pName)));
    }
    catch (Exception exc) {
      // no transaction to join: the change counts as written at once
    }
  }

  /** Names of the properties set within the transaction and not yet written. */
  public synchronized Set<String> getUnwrittenPropertyNames() {
    return new LinkedHashSet<String>(mUnwritten.keySet());
  }

  /** The item was written (updateItem) or its transaction ended: queries see its current values. */
  public synchronized void markWritten() {
    mUnwritten.clear();
  }

  public synchronized Object getOldPropertyValue(RepositoryPropertyDescriptor pProperty) {
    String name = pProperty.getName();
    return mOldValues.containsKey(name) ? mOldValues.get(name) : getPropertyValue(name);
  }

  public void setPropertyValue(String pName, Object pValue) {
    RepositoryPropertyDescriptor desc = mItemDescriptor.getRepositoryPropertyDescriptor(pName);
    synchronized (this) {
      mOldValues.put(pName, mValues.get(pName));
      recordUnwritten(pName);
    }
    if (desc == null)
      storePropertyValue(pName, pValue);
    else
      desc.setPropertyValue(this, pValue);
    if (!mTransient && desc != null)
      mItemDescriptor.firePropertiesChanged(PropertiesChangedEvent.UPDATE, this,
                                            java.util.Collections.singletonMap(desc, pValue));
  }

  /** The value as stored, no derivation; a collection property gets its live (empty) collection on first read. */
  public synchronized Object getStoredPropertyValue(String pName) {
    return readStoredValue(pName, mItemDescriptor.getRepositoryPropertyDescriptor(pName));
  }

  private synchronized Object readStoredValue(String pName, RepositoryPropertyDescriptor pDesc) {
    Object value = mValues.get(pName);
    if (value == null && !mValues.containsKey(pName) && pDesc != null) {
      Class type = pDesc.getPropertyType();
      if (type != null && !pDesc.isDerived()) {
        if (List.class.isAssignableFrom(type))
          value = new ArrayList();
        else if (Set.class.isAssignableFrom(type))
          value = new LinkedHashSet();
        else if (Map.class.isAssignableFrom(type))
          value = newMap(null);
        if (value != null)
          mValues.put(pName, value);
        else if (pDesc.getDefaultValue() != null)
          value = pDesc.getDefaultValue();
      }
    }
    return value;
  }

  /** Stores the value; a collection or map is copied into the item's own live collection. */
  public synchronized void storePropertyValue(String pName, Object pValue) {
    Object value = pValue;
    if (pValue instanceof List)
      value = new ArrayList((List)pValue);
    else if (pValue instanceof Set)
      value = new LinkedHashSet((Set)pValue);
    else if (pValue instanceof Collection)
      value = new ArrayList((Collection)pValue);
    else if (pValue instanceof Map && !(pValue instanceof java.util.Properties))
      value = newMap((Map)pValue);
    if (value == null) {
      RepositoryPropertyDescriptor desc = mItemDescriptor.getRepositoryPropertyDescriptor(pName);
      Class type = desc == null ? null : desc.getPropertyType();
      if (type != null && (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))) {
        mValues.remove(pName);
        return;
      }
    }
    mValues.put(pName, value);
  }

  /** A new live map for a map property (a copy of pValues when given); subclasses give their own map class. */
  protected Map newMap(Map pValues) {
    return pValues == null ? new HashMap() : new HashMap(pValues);
  }

  /** Names of the properties that hold a stored value. */
  public synchronized Set<String> getStoredPropertyNames() {
    return new LinkedHashSet<String>(mValues.keySet());
  }

  public boolean equals(Object pOther) {
    if (this == pOther)
      return true;
    if (!(pOther instanceof RepositoryItemImpl))
      return false;
    RepositoryItemImpl other = (RepositoryItemImpl)pOther;
    return mId.equals(other.mId) && getRepository() == other.getRepository()
      && mItemDescriptor.getTypeAndSubTypes().size() > 0 && rootOf(mItemDescriptor) == rootOf(other.mItemDescriptor);
  }

  private static ItemDescriptorImpl rootOf(ItemDescriptorImpl pDesc) {
    ItemDescriptorImpl desc = pDesc;
    while (desc.getSuperType() != null)
      desc = desc.getSuperType();
    return desc;
  }

  public int hashCode() {
    return mId.hashCode();
  }

  public String toString() {
    return mItemDescriptor.getItemDescriptorName() + ":" + mId;
  }
}
