// Stand-in for the host platform's RJSupport: the runtime of the generated repository beans and homes
// (finding repositories, creating, finding, wrapping, writing and removing items, RQL finders, value conversions).
package atg.repository.tojava.runtime;

import atg.datamodel.DataModelException;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public class RJSupport {

  //---------------- lookups ----------------

  public static Repository findRepository(String pPath) throws DataModelException {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object repository = nucleus == null ? null : nucleus.resolveName(pPath);
    if (!(repository instanceof Repository))
      throw new DataModelException("No repository at " + pPath);
    return (Repository)repository;
  }

  public static RepositoryItemDescriptor findItemDescriptor(String pPath, Repository pRepository, String pName)
    throws DataModelException {
    try {
      RepositoryItemDescriptor desc = pRepository.getItemDescriptor(pName);
      if (desc == null)
        throw new DataModelException("No item type " + pName + " in " + pPath);
      return desc;
    }
    catch (RepositoryException exc) {
      throw new DataModelException("No item type " + pName + " in " + pPath, exc);
    }
  }

  public static RqlStatement parseRqlStatement(String pRql, String pName, String pDescriptorName, String pPath)
    throws DataModelException {
    try {
      return RqlStatement.parseRqlStatement(pRql);
    }
    catch (RepositoryException exc) {
      throw new DataModelException("Bad query " + pName + " of " + pDescriptorName + " in " + pPath, exc);
    }
  }

  /** The component named by a "dynamo:/path" (or plain path) input of a generated method. */
  public static Object resolveImplicitInput(String pName, Class pClass, boolean pRequired, String pParameter,
                                            String pMethod, String pBeanClass) {
    String path = pName.startsWith("dynamo:") ? pName.substring("dynamo:".length()) : pName;
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object value = nucleus == null ? null : nucleus.resolveName(path);
    if (value != null && pClass != null && !pClass.isInstance(value))
      throw new EJBException(pBeanClass + "." + pMethod + ": " + path + " is not a " + pClass.getName());
    if (value == null && pRequired)
      throw new EJBException(pBeanClass + "." + pMethod + ": no component " + path + " for " + pParameter);
    return value;
  }

  //---------------- homes ----------------

  public static Object createNewRepository(Repository pRepository, String pPath, String pDescriptorName,
                                           RepositoryItemObjectFactory pFactory) throws CreateException {
    return createNewRepository(pRepository, pPath, pDescriptorName, null, pFactory);
  }

  /** A new (transient) item wrapped as a newly created bean; it is added to the repository by writeInstance. */
  public static Object createNewRepository(Repository pRepository, String pPath, String pDescriptorName, String pId,
                                           RepositoryItemObjectFactory pFactory) throws CreateException {
    if (!(pRepository instanceof MutableRepository))
      throw new CreateException(pPath + " is not a mutable repository");
    try {
      MutableRepository repository = (MutableRepository)pRepository;
      MutableRepositoryItem item = pId == null ? repository.createItem(pDescriptorName)
        : repository.createItem(pId, pDescriptorName);
      return pFactory.wrap(item, true);
    }
    catch (RepositoryException exc) {
      CreateException ce = new CreateException("Can't create " + pDescriptorName + " in " + pPath + ": " + exc.getMessage());
      ce.initCause(exc);
      throw ce;
    }
  }

  public static Object findByRepositoryId(String pId, Repository pRepository, String pDescriptorName,
                                          RepositoryItemObjectFactory pFactory) throws FinderException {
    RepositoryItem item;
    try {
      item = pRepository.getItem(pId, pDescriptorName);
    }
    catch (RepositoryException exc) {
      throw new EJBException(exc);
    }
    if (item == null)
      throw new ObjectNotFoundException("No " + pDescriptorName + " with id " + pId);
    return pFactory.wrap(item, false);
  }

  private static RepositoryView view(RepositoryItemDescriptor pDesc) {
    try {
      return pDesc.getRepositoryView();
    }
    catch (RepositoryException exc) {
      throw new EJBException(exc);
    }
  }

  /** The matches, wrapped; an empty collection when there are none. */
  public static Collection executeRqlStatement(RqlStatement pStatement, Object[] pArgs, RepositoryItemDescriptor pDesc,
                                               RepositoryItemObjectFactory pFactory) {
    if (pStatement == null || pDesc == null)
      throw new EJBException("The home's statements are not set up (no home instance built yet)");
    try {
      RepositoryItem[] items = pStatement.executeQuery(view(pDesc), pArgs);
      List result = new ArrayList();
      if (items != null)
        for (RepositoryItem item : items)
          result.add(pFactory.wrap(item, false));
      return result;
    }
    catch (RepositoryException exc) {
      throw new EJBException(exc);
    }
  }

  /** The first match, wrapped; ObjectNotFoundException when nothing matches. */
  public static Object executeRqlStatementForOne(RqlStatement pStatement, Object[] pArgs, RepositoryItemDescriptor pDesc,
                                                 RepositoryItemObjectFactory pFactory) throws FinderException {
    Collection result = executeRqlStatement(pStatement, pArgs, pDesc, pFactory);
    if (result.isEmpty())
      throw new ObjectNotFoundException("No " + pDesc.getItemDescriptorName() + " matches " + withValues(pStatement, pArgs));
    return result.iterator().next();
  }

  /** The statement's text with its parameters (?n) replaced by their values. */
  static String withValues(RqlStatement pStatement, Object[] pArgs) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\?(\\d+)").matcher(String.valueOf(pStatement));
    StringBuffer text = new StringBuffer();
    while (m.find()) {
      int n = Integer.parseInt(m.group(1));
      m.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(
        pArgs != null && n < pArgs.length ? String.valueOf(pArgs[n]) : m.group()));
    }
    m.appendTail(text);
    return text.toString();
  }

  public static int executeRqlCountStatement(RqlStatement pStatement, Object[] pArgs, RepositoryItemDescriptor pDesc) {
    if (pStatement == null || pDesc == null)
      throw new EJBException("The home's statements are not set up (no home instance built yet)");
    try {
      return pStatement.executeCountQuery(view(pDesc), pArgs);
    }
    catch (RepositoryException exc) {
      throw new EJBException(exc);
    }
  }

  /** Removes the item given by id or as an item. */
  public static void removeInstance(Repository pRepository, Object pKeyOrItem, String pDescriptorName, String pBeanClass) {
    String id = pKeyOrItem instanceof RepositoryItem ? ((RepositoryItem)pKeyOrItem).getRepositoryId()
      : pKeyOrItem instanceof RepositoryItemWrapper ? ((RepositoryItemWrapper)pKeyOrItem)._getRepositoryItem().getRepositoryId()
      : pKeyOrItem == null ? null : pKeyOrItem.toString();
    if (id == null)
      throw new EJBException(pBeanClass + ": nothing to remove");
    try {
      ((MutableRepository)pRepository).removeItem(id, pDescriptorName);
    }
    catch (RepositoryException exc) {
      throw new EJBException(exc);
    }
  }

  public static Collection getEmptyCollection() {
    return Collections.EMPTY_LIST;
  }

  public static Object cantCallGetPrimaryKeyOnBean() {
    throw new EJBException("A plain bean has no primary key");
  }

  //---------------- instances ----------------

  /** The item to write to: the given mutable one, a transient new one, or the repository's item for update. */
  public static MutableRepositoryItem prepareInstanceForWrite(Repository pRepository, RepositoryItem pItem,
                                                              MutableRepositoryItem pMutableItem, String pBeanClass) {
    if (pMutableItem != null)
      return pMutableItem;
    if (pItem instanceof MutableRepositoryItem && pItem.isTransient())
      return (MutableRepositoryItem)pItem;
    try {
      MutableRepositoryItem item = ((MutableRepository)pRepository).getItemForUpdate(pItem.getRepositoryId(),
          pItem.getItemDescriptor().getItemDescriptorName());
      if (item == null)
        throw new EJBException(new atg.repository.RemovedItemException(pBeanClass + " " + pItem.getRepositoryId() + " no longer exists"));
      return item;
    }
    catch (RepositoryException exc) {
      throw new EJBException(exc);
    }
  }

  /** Adds a newly created item, or updates an existing one. */
  public static void writeInstance(Repository pRepository, MutableRepositoryItem pItem, boolean pNewlyCreated,
                                   String pBeanClass) {
    if (pItem == null)
      return;
    try {
      if (isRemoved(pItem)) {
        // an update goes by the item's id: its unwritten changes reach the item now stored under that id, if any
        MutableRepositoryItem stored = ((MutableRepository)pRepository).getItemForUpdate(pItem.getRepositoryId(),
            pItem.getItemDescriptor().getItemDescriptorName());
        if (stored == null)
          return;
        for (String name : ((RepositoryItemImpl)pItem).getUnwrittenPropertyNames())
          stored.setPropertyValue(name, pItem.getPropertyValue(name));
        pItem = stored;
      }
      if (pNewlyCreated || pItem.isTransient())
        ((MutableRepository)pRepository).addItem(pItem);
      else
        ((MutableRepository)pRepository).updateItem(pItem);
    }
    catch (RepositoryException exc) {
      throw new EJBException(exc);
    }
  }

  public static boolean isRemoved(RepositoryItem pItem) {
    if (pItem instanceof RepositoryItemImpl)
      return ((RepositoryItemImpl)pItem).isRemoved();
    return false;
  }

  public static boolean isSameInstance(RepositoryItem pA, RepositoryItem pB) {
    if (pA == pB)
      return true;
    if (pA == null || pB == null)
      return false;
    return pA.getRepository() == pB.getRepository() && pA.getRepositoryId().equals(pB.getRepositoryId());
  }

  //---------------- properties ----------------

  public static Object getPropertyValue(RepositoryItem pItem, String pName) {
    if (pItem == null)
      throw new EJBException("No item to read " + pName + " from");
    return pItem.getPropertyValue(pName);
  }

  public static void setPropertyValue(MutableRepositoryItem pItem, Object pValue, String pName, String pBeanClass) {
    if (pItem == null)
      throw new EJBException((pBeanClass == null ? "" : pBeanClass + ": ") + "not writable, can't set " + pName);
    pItem.setPropertyValue(pName, pValue);
  }

  static RepositoryItem unwrap(Object pValue) {
    if (pValue == null)
      return null;
    if (pValue instanceof RepositoryItemWrapper)
      return ((RepositoryItemWrapper)pValue)._getRepositoryItem();
    if (pValue instanceof RepositoryItem)
      return (RepositoryItem)pValue;
    throw new EJBException("Not a repository bean: " + pValue);
  }

  public static Object getRepositoryItemPropertyValue(RepositoryItem pItem, String pName, RepositoryItemObjectFactory pFactory) {
    Object value = getPropertyValue(pItem, pName);
    return value == null ? null : pFactory.wrap((RepositoryItem)value, false);
  }

  public static void setRepositoryItemPropertyValue(MutableRepositoryItem pItem, Object pValue, String pName, String pBeanClass) {
    setPropertyValue(pItem, unwrap(pValue), pName, pBeanClass);
  }

  /** The item's live list of items, seen as beans: reads wrap, writes store the beans' items. */
  public static List getRepositoryItemListPropertyValue(RepositoryItem pItem, String pName,
                                                        final RepositoryItemObjectFactory pFactory, Class pClass) {
    Object value = getPropertyValue(pItem, pName);
    if (value == null)
      return null;
    final List items = (List)value;
    return new AbstractList() {
        public Object get(int pIndex) { return wrapOne(items.get(pIndex), pFactory); }
        public int size() { return items.size(); }
        public Object set(int pIndex, Object pBean) { return wrapOne(items.set(pIndex, unwrap(pBean)), pFactory); }
        public void add(int pIndex, Object pBean) { items.add(pIndex, unwrap(pBean)); }
        public Object remove(int pIndex) { return wrapOne(items.remove(pIndex), pFactory); }
      };
  }

  public static void setRepositoryItemListPropertyValue(MutableRepositoryItem pItem, List pValue, String pName,
                                                        String pBeanClass, Class pClass) {
    List items = null;
    if (pValue != null) {
      items = new ArrayList();
      for (Object bean : pValue)
        items.add(unwrap(bean));
    }
    setPropertyValue(pItem, items, pName, pBeanClass);
  }

  /** The item's live set of items, seen as beans. */
  public static Set getRepositoryItemSetPropertyValue(RepositoryItem pItem, String pName,
                                                      final RepositoryItemObjectFactory pFactory, Class pClass) {
    Object value = getPropertyValue(pItem, pName);
    if (value == null)
      return null;
    final Collection items = (Collection)value;
    return new AbstractSet() {
        public int size() { return items.size(); }
        public boolean add(Object pBean) { return items.add(unwrap(pBean)); }
        public boolean contains(Object pBean) {
          return pBean instanceof RepositoryItemWrapper || pBean instanceof RepositoryItem ? items.contains(unwrap(pBean)) : false;
        }
        public boolean remove(Object pBean) {
          return pBean instanceof RepositoryItemWrapper || pBean instanceof RepositoryItem ? items.remove(unwrap(pBean)) : false;
        }
        public Iterator iterator() {
          final Iterator it = items.iterator();
          return new Iterator() {
              public boolean hasNext() { return it.hasNext(); }
              public Object next() { return wrapOne(it.next(), pFactory); }
              public void remove() { it.remove(); }
            };
        }
      };
  }

  public static void setRepositoryItemSetPropertyValue(MutableRepositoryItem pItem, Set pValue, String pName,
                                                       String pBeanClass, Class pClass) {
    Set items = null;
    if (pValue != null) {
      items = new LinkedHashSet();
      for (Object bean : pValue)
        items.add(unwrap(bean));
    }
    setPropertyValue(pItem, items, pName, pBeanClass);
  }

  /** The item's live map of items, seen as beans. */
  public static Map getRepositoryItemMapPropertyValue(RepositoryItem pItem, String pName,
                                                      final RepositoryItemObjectFactory pFactory, Class pClass) {
    Object value = getPropertyValue(pItem, pName);
    if (value == null)
      return null;
    final Map items = (Map)value;
    return new AbstractMap() {
        public Object get(Object pKey) { return wrapOne(items.get(pKey), pFactory); }
        public Object put(Object pKey, Object pBean) { return wrapOne(items.put(pKey, unwrap(pBean)), pFactory); }
        public Object remove(Object pKey) { return wrapOne(items.remove(pKey), pFactory); }
        public boolean containsKey(Object pKey) { return items.containsKey(pKey); }
        public int size() { return items.size(); }
        public Set entrySet() {
          Map wrapped = new HashMap();
          for (Object e : items.entrySet())
            wrapped.put(((Map.Entry)e).getKey(), wrapOne(((Map.Entry)e).getValue(), pFactory));
          return Collections.unmodifiableMap(wrapped).entrySet();
        }
      };
  }

  public static void setRepositoryItemMapPropertyValue(MutableRepositoryItem pItem, Map pValue, String pName,
                                                       String pBeanClass, Class pClass) {
    Map items = null;
    if (pValue != null) {
      items = new HashMap();
      for (Object e : pValue.entrySet())
        items.put(((Map.Entry)e).getKey(), unwrap(((Map.Entry)e).getValue()));
    }
    setPropertyValue(pItem, items, pName, pBeanClass);
  }

  private static Object wrapOne(Object pItem, RepositoryItemObjectFactory pFactory) {
    return pItem == null ? null : pFactory.wrap((RepositoryItem)pItem, false);
  }

  //---------------- enumerations and conversions ----------------

  /** The enumeration instance for a stored value (or its tag); null for null. */
  public static Object getEnumerationByValue(Object pValue, Map pInstanceByValue, String pEnumClass, String pProperty,
                                             String pBeanClass) {
    if (pValue == null)
      return null;
    if (pInstanceByValue == null)
      throw new EJBException(pEnumClass + " is not initialized");
    Object instance = pInstanceByValue.get(pValue);
    if (instance == null && !(pValue instanceof Integer)) {
      try {
        instance = pInstanceByValue.get(Integer.valueOf(pValue.toString().trim()));
      }
      catch (NumberFormatException exc) {
        for (Object each : pInstanceByValue.values())
          if (each.toString().equals(pValue.toString()))
            instance = each;
      }
    }
    if (instance == null)
      throw new EJBException(pBeanClass + "." + pProperty + ": " + pValue + " is no value of " + pEnumClass);
    return instance;
  }

  /** The enumeration instance for a tag (used when an instance is deserialized). */
  public static Object resolveEnumerationValue(String pTag, Map pInstanceByTag, String pEnumClass, String pProperty,
                                               String pBeanClass) {
    Object instance = pInstanceByTag == null ? null : pInstanceByTag.get(pTag);
    if (instance == null)
      throw new EJBException(pBeanClass + "." + pProperty + ": " + pTag + " is no tag of " + pEnumClass);
    return instance;
  }

  /** An unset boolean reads as false. */
  public static boolean toBoolean(String pBeanClass, String pProperty, Object pValue) {
    if (pValue == null)
      return false;
    if (pValue instanceof Boolean)
      return ((Boolean)pValue).booleanValue();
    return Boolean.valueOf(pValue.toString().trim()).booleanValue();
  }

  /** An unset number reads as 0. */
  public static int toInteger(String pBeanClass, String pProperty, Object pValue) {
    if (pValue == null)
      return 0;
    if (pValue instanceof Number)
      return ((Number)pValue).intValue();
    try {
      return Integer.parseInt(pValue.toString().trim());
    }
    catch (NumberFormatException exc) {
      throw new EJBException(pBeanClass + "." + pProperty + ": not a number: " + pValue);
    }
  }

  public static long toLong(String pBeanClass, String pProperty, Object pValue) {
    if (pValue == null)
      return 0L;
    if (pValue instanceof Number)
      return ((Number)pValue).longValue();
    try {
      return Long.parseLong(pValue.toString().trim());
    }
    catch (NumberFormatException exc) {
      throw new EJBException(pBeanClass + "." + pProperty + ": not a number: " + pValue);
    }
  }

  public static Object toObject(boolean pValue) { return Boolean.valueOf(pValue); }
  public static Object toObject(int pValue) { return Integer.valueOf(pValue); }
  public static Object toObject(long pValue) { return Long.valueOf(pValue); }
  public static Object toObject(double pValue) { return Double.valueOf(pValue); }
  public static Object toObject(float pValue) { return Float.valueOf(pValue); }
  public static Object toObject(Object pValue) { return pValue; }
}
