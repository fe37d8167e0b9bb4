// Stand-in for the host platform's ItemDescriptorImpl: an item type of the in-memory repository (RepositoryImpl).
package atg.repository;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one item type of the in-memory repository: its own properties, its super-type and subtype
 * links, its type attributes and its change listeners. Property lookups and name lists walk up the
 * super-type chain on each call. Unlike the item descriptors of the platform's SQL repository,
 * nothing here maps to database tables.
 */
public class ItemDescriptorImpl implements RepositoryItemDescriptor {
  private final String mName;
  private final RepositoryImpl mRepository;
  private ItemDescriptorImpl mSuperType;
  private final List<ItemDescriptorImpl> mSubTypes = new ArrayList<ItemDescriptorImpl>();
  private final Map<String, RepositoryPropertyDescriptor> mProperties = new LinkedHashMap<String, RepositoryPropertyDescriptor>();

  public ItemDescriptorImpl(String pName, RepositoryImpl pRepository) {
    mName = pName;
    mRepository = pRepository;
  }

  private String mItemDisplayNameProperty = "displayName";

  public String getItemDescriptorName() { return mName; }
  public String getItemDisplayNameProperty() { return mItemDisplayNameProperty; }
  public void setItemDisplayNameProperty(String pName) { mItemDisplayNameProperty = pName; }
  public Repository getRepository() { return mRepository; }

  public RepositoryView getRepositoryView() throws RepositoryException {
    return mRepository.getView(mName);
  }

  public ItemDescriptorImpl getSuperType() { return mSuperType; }

  void setSuperType(ItemDescriptorImpl pSuperType) {
    mSuperType = pSuperType;
    pSuperType.mSubTypes.add(this);
  }

  /** This type and every type below it. */
  public List<ItemDescriptorImpl> getTypeAndSubTypes() {
    List<ItemDescriptorImpl> all = new ArrayList<ItemDescriptorImpl>();
    all.add(this);
    for (ItemDescriptorImpl sub : mSubTypes)
      all.addAll(sub.getTypeAndSubTypes());
    return all;
  }

  /** True when this type is pType or below it. */
  public boolean isTypeOf(String pType) {
    for (ItemDescriptorImpl desc = this; desc != null; desc = desc.mSuperType)
      if (desc.mName.equals(pType))
        return true;
    return false;
  }

  public void addPropertyDescriptor(RepositoryPropertyDescriptor pDesc) {
    pDesc.setItemDescriptor(this);
    mProperties.put(pDesc.getName(), pDesc);
  }

  /** Drops a property of this type (not one of a super-type). */
  void removePropertyDescriptor(String pName) {
    mProperties.remove(pName);
  }

  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pName) {
    for (ItemDescriptorImpl desc = this; desc != null; desc = desc.mSuperType) {
      RepositoryPropertyDescriptor prop = desc.mProperties.get(pName);
      if (prop != null)
        return prop;
    }
    return null;
  }

  private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();

  /** An attribute of the item type (setting itemTypeAttributes), kept by its bean descriptor. */
  public void setAttribute(String pName, Object pValue) { mAttributes.put(pName, pValue); }

  /** Its values are the type's attributes and those of the types above it. */
  public DynamicBeanDescriptor getBeanDescriptor() {
    DynamicBeanDescriptor bean = mSuperType == null ? new DynamicBeanDescriptor(mName) : mSuperType.getBeanDescriptor();
    bean.setName(mName);
    for (Map.Entry<String, Object> e : mAttributes.entrySet())
      bean.setValue(e.getKey(), e.getValue());
    return bean;
  }

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    List<RepositoryPropertyDescriptor> all = new ArrayList<RepositoryPropertyDescriptor>();
    for (String name : getPropertyNames())
      all.add(getRepositoryPropertyDescriptor(name));
    return all.toArray(new DynamicPropertyDescriptor[all.size()]);
  }

  public boolean hasProperty(String pName) {
    return getRepositoryPropertyDescriptor(pName) != null;
  }

  public String[] getPropertyNames() {
    Map<String, Boolean> names = new LinkedHashMap<String, Boolean>();
    List<ItemDescriptorImpl> chain = new ArrayList<ItemDescriptorImpl>();
    for (ItemDescriptorImpl desc = this; desc != null; desc = desc.mSuperType)
      chain.add(0, desc);
    for (ItemDescriptorImpl desc : chain)
      for (String name : desc.mProperties.keySet())
        names.put(name, Boolean.TRUE);
    return names.keySet().toArray(new String[names.size()]);
  }

  public DynamicPropertyDescriptor getPropertyDescriptor(String pName) {
    return getRepositoryPropertyDescriptor(pName);
  }

  public boolean isInstance(Object pObj) {
    // an item type of this repository is an instance when it is this type or one of its subtypes
    if (pObj instanceof ItemDescriptorImpl)
      return ((ItemDescriptorImpl)pObj).isTypeOf(mName) && ((ItemDescriptorImpl)pObj).getRepository() == mRepository;
    if (!(pObj instanceof RepositoryItem))
      return false;
    try {
      RepositoryItemDescriptor desc = ((RepositoryItem)pObj).getItemDescriptor();
      return desc instanceof ItemDescriptorImpl && ((ItemDescriptorImpl)desc).isTypeOf(mName)
        && desc.getRepository() == mRepository;
    }
    catch (RepositoryException exc) {
      return false;
    }
  }

  public boolean areInstances(DynamicBeanInfo pInfo) {
    return pInfo instanceof ItemDescriptorImpl && ((ItemDescriptorImpl)pInfo).isTypeOf(mName);
  }

  private final List<PropertiesChangedListener> mListeners = new java.util.concurrent.CopyOnWriteArrayList<PropertiesChangedListener>();

  public void addPropertiesChangedListener(PropertiesChangedListener pListener) { mListeners.add(pListener); }
  public void removePropertiesChangedListener(PropertiesChangedListener pListener) { mListeners.remove(pListener); }

  /** Tells the listeners of this type and of its supertypes about a change of the item. */
  public void firePropertiesChanged(int pType, RepositoryChangedItem pItem, Map pProperties) {
    for (ItemDescriptorImpl desc = this; desc != null; desc = desc.mSuperType) {
      if (desc.mListeners.isEmpty())
        continue;
      PropertiesChangedEvent event = new PropertiesChangedEvent(pType, pItem, pProperties, desc);
      for (PropertiesChangedListener listener : desc.mListeners)
        listener.propertiesChanged(event);
    }
  }

  /** Items live in memory only, so there is no cache to drop. */
  public void invalidateCaches() {
  }

  public String toString() {
    return "itemDescriptor " + mName + " of " + mRepository.getRepositoryName();
  }
}
