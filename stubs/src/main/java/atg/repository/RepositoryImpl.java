// Stand-in for the host platform's repository base: the one in-memory MutableRepository that every repository component uses.
// Settings: itemTypes=type,subType:superType,...; propertyTypes=type.prop=kind,... (kind: string, int, long, double,
// boolean, timestamp, date, item, list, set, map, array, binary, file, optionally ":<itemType>" for the element/item type);
// propertyClasses=type.prop=<RepositoryPropertyDescriptor subclass>; propertyAttributes=type.prop.attr=value;
// itemTypeAttributes=type.attr=value (values of the type's bean descriptor, its subtypes inherit them);
// enumValues=type.prop=Tag:code/Tag2:code2 (an enumerated property stores the code; queries accept the tag);
// defaultValues=type.prop=value (set on each new item of the type or a subtype, converted to the property's type).
package atg.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.TransactionManager;

/**
 * Serves repository items from memory. descriptors() builds the item types once from the string
 * settings and keeps them until a setter clears them. Items sit in one map per root type, keyed by
 * id. Each create, add, update or remove works on those live objects under the repository's lock.
 * Unlike the platform's SQL repository, nothing is read from or written to a database.
 */
public class RepositoryImpl extends GenericService implements MutableRepository {
  private String mRepositoryName;
  private String[] mItemTypes = new String[0];
  private Map mPropertyTypes = new HashMap();
  private Map mPropertyClasses = new HashMap();
  private Map mPropertyAttributes = new HashMap();
  private Map mItemTypeAttributes = new HashMap();
  private Map mEnumValues = new HashMap();
  private Map mDefaultValues = new HashMap();
  private String mIdPrefix = "";
  /**
   * The transaction manager is only kept; no method of this class reads it. Changes therefore take
   * effect at once, whereas the platform's SQL repository joins its item changes to the current
   * transaction.
   */
  private TransactionManager mTransactionManager;

  private Map<String, ItemDescriptorImpl> mDescriptors;
  private final Map<String, RepositoryViewImpl> mViews = new HashMap<String, RepositoryViewImpl>();
  /** Items by root type, then by id (in the order they were added). */
  private final Map<ItemDescriptorImpl, Map<String, RepositoryItemImpl>> mItems =
    new HashMap<ItemDescriptorImpl, Map<String, RepositoryItemImpl>>();
  private final AtomicLong mNextId = new AtomicLong(1);

  //---------------- settings ----------------

  public String getRepositoryName() { return mRepositoryName != null ? mRepositoryName : getName(); }
  public void setRepositoryName(String pName) { mRepositoryName = pName; }
  public String[] getItemTypes() { return mItemTypes; }
  public synchronized void setItemTypes(String[] pTypes) { mItemTypes = pTypes; mDescriptors = null; }
  public Map getPropertyTypes() { return mPropertyTypes; }
  public synchronized void setPropertyTypes(Map pTypes) { mPropertyTypes = pTypes; mDescriptors = null; }
  public Map getPropertyClasses() { return mPropertyClasses; }
  public synchronized void setPropertyClasses(Map pClasses) { mPropertyClasses = pClasses; mDescriptors = null; }
  public Map getPropertyAttributes() { return mPropertyAttributes; }
  public synchronized void setPropertyAttributes(Map pAttributes) { mPropertyAttributes = pAttributes; mDescriptors = null; }
  public Map getItemTypeAttributes() { return mItemTypeAttributes; }
  public synchronized void setItemTypeAttributes(Map pAttributes) { mItemTypeAttributes = pAttributes; mDescriptors = null; }
  public Map getDefaultValues() { return mDefaultValues; }
  public void setDefaultValues(Map pValues) { mDefaultValues = pValues; }
  public Map getEnumValues() { return mEnumValues; }
  public synchronized void setEnumValues(Map pValues) { mEnumValues = pValues; mDescriptors = null; }
  public String getIdPrefix() { return mIdPrefix; }
  public void setIdPrefix(String pPrefix) { mIdPrefix = pPrefix == null ? "" : pPrefix; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTM) { mTransactionManager = pTM; }

  public String getDefaultViewName() {
    return mItemTypes.length == 0 ? null : mItemTypes[0].split(":")[0].trim();
  }

  public void doStartService() throws ServiceException {
    descriptors();
  }

  //---------------- item types ----------------

  /** Creates an item type; subclasses give their own descriptor class. */
  protected ItemDescriptorImpl createItemDescriptor(String pName) {
    return new ItemDescriptorImpl(pName, this);
  }

  /** Creates an item; subclasses give their own item class. */
  protected RepositoryItemImpl createItemObject(String pId, ItemDescriptorImpl pDesc) {
    return new RepositoryItemImpl(pId, pDesc);
  }

  /** Creates a property of an item type; subclasses give their own descriptor class. */
  protected RepositoryPropertyDescriptor createPropertyDescriptor() {
    return new RepositoryPropertyDescriptor();
  }

  /** Creates the query builder of a view; subclasses give their own builder class. */
  protected QueryBuilder createQueryBuilder(ItemDescriptorImpl pDesc) {
    return new InMemoryQueryBuilder();
  }

  /**
   * Item types and their properties come from the plain string settings described at the top of
   * the file. The platform's SQL repository reads them from XML definition files instead.
   */
  protected synchronized Map<String, ItemDescriptorImpl> descriptors() {
    if (mDescriptors != null)
      return mDescriptors;
    Map<String, ItemDescriptorImpl> descs = new LinkedHashMap<String, ItemDescriptorImpl>();
    Map<String, String> supers = new HashMap<String, String>();
    for (String entry : mItemTypes) {
      String[] parts = entry.split(":");
      String name = parts[0].trim();
      descs.put(name, createItemDescriptor(name));
      if (parts.length > 1)
        supers.put(name, parts[1].trim());
    }
    for (Map.Entry<String, String> entry : supers.entrySet()) {
      ItemDescriptorImpl sup = descs.get(entry.getValue());
      if (sup != null)
        descs.get(entry.getKey()).setSuperType(sup);
    }
    mDescriptors = descs;
    for (Object key : mPropertyClasses.keySet())
      addProperty(key.toString(), null);
    for (Object key : mPropertyTypes.keySet())
      addProperty(key.toString(), mPropertyTypes.get(key).toString());
    for (Object key : mEnumValues.keySet()) {
      addProperty(key.toString(), "enum");
      Map<String, Object> tags = new HashMap<String, Object>();
      for (String pair : mEnumValues.get(key).toString().split("/")) {
        int colon = pair.lastIndexOf(':');
        String code = pair.substring(colon + 1).trim();
        tags.put(pair.substring(0, colon).trim(), code.matches("-?[0-9]+") ? (Object)Integer.valueOf(code) : code);
      }
      RepositoryPropertyDescriptor prop = propertyOf(key.toString());
      if (prop != null) {
        prop.setValue("enumTags", tags);
        if (!tags.isEmpty() && tags.values().iterator().next() instanceof String)
          prop.setPropertyType(String.class);
      }
    }
    for (Object key : mPropertyAttributes.keySet()) {
      String k = key.toString();
      int dot2 = k.lastIndexOf('.');
      RepositoryPropertyDescriptor prop = propertyOf(k.substring(0, dot2));
      if (prop != null)
        prop.setValue(k.substring(dot2 + 1), mPropertyAttributes.get(key));
    }
    for (Object key : mItemTypeAttributes.keySet()) {
      String k = key.toString();
      ItemDescriptorImpl desc = descs.get(k.substring(0, k.indexOf('.')));
      if (desc != null)
        desc.setAttribute(k.substring(k.indexOf('.') + 1), mItemTypeAttributes.get(key));
    }
    return descs;
  }

  private RepositoryPropertyDescriptor propertyOf(String pTypeDotProp) {
    int dot = pTypeDotProp.indexOf('.');
    ItemDescriptorImpl desc = mDescriptors.get(pTypeDotProp.substring(0, dot));
    return desc == null ? null : desc.getRepositoryPropertyDescriptor(pTypeDotProp.substring(dot + 1));
  }

  private void addProperty(String pTypeDotProp, String pKind) {
    int dot = pTypeDotProp.indexOf('.');
    if (dot < 0)
      return;
    ItemDescriptorImpl desc = mDescriptors.get(pTypeDotProp.substring(0, dot));
    if (desc == null) {
      logError("propertyTypes: no item type " + pTypeDotProp.substring(0, dot));
      return;
    }
    String name = pTypeDotProp.substring(dot + 1);
    RepositoryPropertyDescriptor prop = desc.getRepositoryPropertyDescriptor(name);
    if (prop == null) {
      Object cls = mPropertyClasses.get(pTypeDotProp);
      try {
        prop = cls == null ? createPropertyDescriptor()
          : (RepositoryPropertyDescriptor)Class.forName(cls.toString().trim()).newInstance();
      }
      catch (Exception exc) {
        logError("Can't create property " + pTypeDotProp, exc);
        prop = createPropertyDescriptor();
      }
      prop.setName(name);
      prop.setDerived(cls != null);
      desc.addPropertyDescriptor(prop);
    }
    if (pKind == null)
      return;
    String[] kind = pKind.trim().split(":");
    Class type = typeOf(kind[0]);
    if (type != null)
      prop.setPropertyType(type);
    if (kind.length > 1) {
      ItemDescriptorImpl ref = mDescriptors.get(kind[1]);
      if (ref != null) {
        if (kind[0].equals("item"))
          prop.setPropertyItemDescriptor(ref);
        else
          prop.setComponentItemDescriptor(ref);
      }
      else {
        Class component = typeOf(kind[1]);
        if (component != null)
          prop.setComponentPropertyType(component);
      }
    }
  }

  private static Object convert(String pValue, Class pType) {
    if (pType == Boolean.class) return Boolean.valueOf(pValue);
    if (pType == Integer.class) return Integer.valueOf(pValue);
    if (pType == Long.class) return Long.valueOf(pValue);
    if (pType == Double.class) return Double.valueOf(pValue);
    return pValue;
  }

  private static Class typeOf(String pKind) {
    String k = pKind.trim();
    if (k.equals("string")) return String.class;
    if (k.equals("int")) return Integer.class;
    if (k.equals("long")) return Long.class;
    if (k.equals("double")) return Double.class;
    if (k.equals("boolean")) return Boolean.class;
    if (k.equals("timestamp")) return java.sql.Timestamp.class;
    if (k.equals("date")) return java.util.Date.class;
    if (k.equals("item")) return RepositoryItem.class;
    if (k.equals("list")) return List.class;
    if (k.equals("set")) return java.util.Set.class;
    if (k.equals("map")) return Map.class;
    if (k.equals("array")) return Object[].class;
    if (k.equals("binary")) return byte[].class;
    if (k.equals("file")) return java.io.File.class;
    if (k.equals("enum")) return Integer.class;
    return null;
  }

  /**
   * Dynamic item types (pTypes) or properties: reads the itemTypes and propertyTypes settings again (the component's
   * configuration), then pLoad adds the types (with their properties) or properties that they name and the repository
   * lacks; otherwise drops those that they no longer name (a type with its stored items). The rest stays as it is.
   */
  protected synchronized void updateItemTypes(boolean pTypes, boolean pLoad) {
    try {
      java.util.Properties settings = getNucleus() == null ? null : getNucleus().readProperties(getAbsoluteName());
      if (settings != null && settings.getProperty("itemTypes") != null)
        mItemTypes = settings.getProperty("itemTypes").split(",");
      if (settings != null && settings.getProperty("propertyTypes") != null) {
        mPropertyTypes = new HashMap();
        for (String entry : settings.getProperty("propertyTypes").split(","))
          if (entry.indexOf('=') > 0)
            mPropertyTypes.put(entry.substring(0, entry.indexOf('=')).trim(), entry.substring(entry.indexOf('=') + 1).trim());
      }
    }
    catch (java.io.IOException exc) {
      logError("Can't read the settings of " + getAbsoluteName() + " again", exc);
    }
    Map<String, ItemDescriptorImpl> descs = descriptors();
    java.util.Set<String> types = new java.util.HashSet<String>();
    for (String entry : mItemTypes)
      types.add(entry.split(":")[0].trim());
    if (pTypes && pLoad) {
      for (String entry : mItemTypes) {
        String[] parts = entry.split(":");
        String name = parts[0].trim();
        if (descs.containsKey(name))
          continue;
        descs.put(name, createItemDescriptor(name));
        if (parts.length > 1 && descs.get(parts[1].trim()) != null)
          descs.get(name).setSuperType(descs.get(parts[1].trim()));
        for (Object key : mPropertyTypes.keySet())
          if (key.toString().startsWith(name + "."))
            addProperty(key.toString(), mPropertyTypes.get(key).toString());
      }
    }
    else if (pTypes) {
      for (ItemDescriptorImpl desc : new ArrayList<ItemDescriptorImpl>(descs.values()))
        if (!types.contains(desc.getItemDescriptorName())) {
          for (RepositoryItem item : getItemsOfType(desc))
            store(desc).remove(item.getRepositoryId());
          descs.remove(desc.getItemDescriptorName());
          synchronized (mViews) { mViews.remove(desc.getItemDescriptorName()); }
        }
    }
    else if (pLoad) {
      for (Object key : mPropertyTypes.keySet())
        if (propertyOf(key.toString()) == null && descs.containsKey(key.toString().split("\\.")[0]))
          addProperty(key.toString(), mPropertyTypes.get(key).toString());
    }
    else {
      for (ItemDescriptorImpl desc : descs.values())
        for (String name : desc.getPropertyNames()) {
          String key = desc.getItemDescriptorName() + "." + name;
          if (!mPropertyTypes.containsKey(key) && !mPropertyClasses.containsKey(key) && !mEnumValues.containsKey(key))
            desc.removePropertyDescriptor(name); // its own properties only
        }
    }
  }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return descriptors().get(pName);
  }

  public String[] getItemDescriptorNames() {
    return descriptors().keySet().toArray(new String[0]);
  }

  public RepositoryView getView(String pName) throws RepositoryException {
    ItemDescriptorImpl desc = descriptors().get(pName);
    if (desc == null)
      throw new RepositoryException("No item type " + pName + " in " + getRepositoryName());
    synchronized (mViews) {
      RepositoryViewImpl view = mViews.get(pName);
      if (view == null) {
        view = new RepositoryViewImpl(desc);
        mViews.put(pName, view);
      }
      return view;
    }
  }

  public String[] getViewNames() {
    return getItemDescriptorNames();
  }

  //---------------- items ----------------

  private ItemDescriptorImpl descriptor(String pName) throws RepositoryException {
    ItemDescriptorImpl desc = pName == null ? null : descriptors().get(pName);
    if (desc == null)
      throw new RepositoryException("No item type " + pName + " in " + getRepositoryName());
    return desc;
  }

  private static ItemDescriptorImpl root(ItemDescriptorImpl pDesc) {
    ItemDescriptorImpl desc = pDesc;
    while (desc.getSuperType() != null)
      desc = desc.getSuperType();
    return desc;
  }

  /** The stored items by root type, then by id; a subclass may keep several such sets (one per data store). */
  protected Map<ItemDescriptorImpl, Map<String, RepositoryItemImpl>> itemSets() {
    return mItems;
  }

  private Map<String, RepositoryItemImpl> store(ItemDescriptorImpl pDesc) {
    ItemDescriptorImpl root = root(pDesc);
    Map<String, RepositoryItemImpl> items = itemSets().get(root);
    if (items == null) {
      items = new LinkedHashMap<String, RepositoryItemImpl>();
      itemSets().put(root, items);
    }
    return items;
  }

  /** The stored items of the type and its subtypes, in the order they were added. */
  public synchronized List<RepositoryItem> getItemsOfType(ItemDescriptorImpl pDesc) {
    List<RepositoryItem> result = new ArrayList<RepositoryItem>();
    for (RepositoryItemImpl item : store(pDesc).values())
      if (item.getItemDescriptorImpl().isTypeOf(pDesc.getItemDescriptorName()))
        result.add(item);
    return result;
  }

  /** A new id, unused in the repository. */
  public synchronized String generateId() {
    while (true) {
      String id = mIdPrefix + mNextId.getAndIncrement();
      boolean used = false;
      for (Map<String, RepositoryItemImpl> items : itemSets().values())
        used |= items.containsKey(id);
      if (!used)
        return id;
    }
  }

  public synchronized RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    if (pId == null)
      return null;
    ItemDescriptorImpl desc = descriptor(pDescriptorName);
    RepositoryItemImpl item = store(desc).get(pId);
    return item != null && item.getItemDescriptorImpl().isTypeOf(desc.getItemDescriptorName()) ? item : null;
  }

  public synchronized RepositoryItem getItem(String pId) throws RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException {
    if (pIds == null)
      return null;
    RepositoryItem[] items = new RepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++)
      items[i] = getItem(pIds[i], pDescriptorName);
    return items;
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return createItem(generateId(), pDescriptorName);
  }

  public synchronized MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    ItemDescriptorImpl desc = descriptor(pDescriptorName);
    String id = pId == null ? generateId() : pId;
    RepositoryItemImpl item = createItemObject(id, desc);
    for (Object key : mDefaultValues.keySet()) {
      String k = key.toString();
      int dot = k.indexOf('.');
      if (dot > 0 && desc.isTypeOf(k.substring(0, dot))) {
        String name = k.substring(dot + 1);
        RepositoryPropertyDescriptor prop = desc.getRepositoryPropertyDescriptor(name);
        item.storePropertyValue(name, convert(mDefaultValues.get(key).toString(), prop == null ? null : prop.getPropertyType()));
      }
    }
    return item;
  }

  public synchronized RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (!(pItem instanceof RepositoryItemImpl) || pItem.getRepository() != this)
      throw new RepositoryException("Not an item of " + getRepositoryName() + ": " + pItem);
    RepositoryItemImpl item = (RepositoryItemImpl)pItem;
    Map<String, RepositoryItemImpl> items = store(item.getItemDescriptorImpl());
    RepositoryItemImpl old = items.get(item.getRepositoryId());
    if (old != null && old != item)
      throw new DuplicateIdException("Item " + item.getRepositoryId() + " already exists in " + getRepositoryName());
    items.put(item.getRepositoryId(), item);
    boolean added = item.isTransient();
    item.setTransient(false);
    item.setRemoved(false);
    if (added)
      item.getItemDescriptorImpl().firePropertiesChanged(PropertiesChangedEvent.INSERT, item, null);
    return item;
  }

  /**
   * Returns the stored item itself, so a value set on it is seen at once by every reader, even
   * before updateItem. The platform instead keeps uncommitted item changes to the transaction that
   * made them.
   */
  public synchronized MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return (MutableRepositoryItem)getItem(pId, pDescriptorName);
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName) throws RepositoryException {
    if (pIds == null)
      return null;
    MutableRepositoryItem[] items = new MutableRepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++)
      items[i] = getItemForUpdate(pIds[i], pDescriptorName);
    return items;
  }

  /** Items are stored live: an update checks that the item is (still) in the repository and lets queries see its changes. */
  public synchronized void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (!(pItem instanceof RepositoryItemImpl))
      throw new RepositoryException("Not an item of " + getRepositoryName() + ": " + pItem);
    RepositoryItemImpl item = (RepositoryItemImpl)pItem;
    if (item.isRemoved())
      throw new RemovedItemException("Item " + item.getRepositoryId() + " was removed");
    if (item.isTransient())
      throw new RepositoryException("Item " + item.getRepositoryId() + " was never added");
    item.markWritten();
    Object id = item.getPropertyValue("id");
    if (id != null && !id.toString().equals(item.getRepositoryId())) { // its id property was set: from now on it is stored under that id
      Map<String, RepositoryItemImpl> items = store(item.getItemDescriptorImpl());
      if (items.containsKey(id.toString()))
        throw new DuplicateIdException("Item " + id + " already exists in " + getRepositoryName());
      items.remove(item.getRepositoryId());
      item.setRepositoryId(id.toString());
      items.put(item.getRepositoryId(), item);
    }
  }

  public synchronized void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    ItemDescriptorImpl desc = descriptor(pDescriptorName);
    RepositoryItemImpl item = store(desc).get(pId);
    if (item == null || !item.getItemDescriptorImpl().isTypeOf(desc.getItemDescriptorName()))
      throw new RepositoryException("No " + pDescriptorName + " item " + pId + " in " + getRepositoryName());
    store(desc).remove(pId);
    item.setRemoved(true);
    item.getItemDescriptorImpl().firePropertiesChanged(PropertiesChangedEvent.DELETE, item, null);
  }

  /** Every stored item, of every type (for tools and the version manager). */
  public synchronized Collection<RepositoryItem> getAllItems() {
    List<RepositoryItem> all = new ArrayList<RepositoryItem>();
    for (Map<String, RepositoryItemImpl> items : itemSets().values())
      all.addAll(items.values());
    return all;
  }
}
