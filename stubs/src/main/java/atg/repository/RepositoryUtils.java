// Stand-in for the host platform's RepositoryUtils: cloning items, removing references, item type helpers.
package atg.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryUtils {

  /**
   * Copies an item. pDeep also copies the items it refers to (of the same repository), each once. pPropExceptions
   * (property name to value) gives values to use instead; pExcludedProperties (item type to a Set of property names)
   * are not copied. The copy is added to pDestRepository under pId (or a new id); with no destination it stays a
   * transient item of the source repository.
   */
  public static MutableRepositoryItem cloneItem(RepositoryItem pItem, boolean pDeep, Map pPropExceptions,
                                               Map pExcludedProperties, MutableRepository pDestRepository, String pId)
    throws RepositoryException {
    return cloneItem(pItem, pDeep, pPropExceptions, pExcludedProperties, pDestRepository, pId,
                     new IdentityHashMap<RepositoryItem, MutableRepositoryItem>());
  }

  private static MutableRepositoryItem cloneItem(RepositoryItem pItem, boolean pDeep, Map pPropExceptions,
                                                 Map pExcludedProperties, MutableRepository pDestRepository, String pId,
                                                 Map<RepositoryItem, MutableRepositoryItem> pDone)
    throws RepositoryException {
    if (pItem == null)
      return null;
    MutableRepositoryItem done = pDone.get(pItem);
    if (done != null)
      return done;
    String type = pItem.getItemDescriptor().getItemDescriptorName();
    MutableRepository dest = pDestRepository != null ? pDestRepository : (MutableRepository)pItem.getRepository();
    MutableRepositoryItem copy = pId == null ? dest.createItem(type) : dest.createItem(pId, type);
    pDone.put(pItem, copy);
    Set excluded = pExcludedProperties == null ? null : (Set)pExcludedProperties.get(type);
    Collection<String> names = pItem instanceof RepositoryItemImpl ? ((RepositoryItemImpl)pItem).getStoredPropertyNames()
      : java.util.Arrays.asList(pItem.getItemDescriptor().getPropertyNames());
    for (String name : names) {
      if (excluded != null && excluded.contains(name))
        continue;
      if (pItem instanceof RepositoryItemImpl) {
        RepositoryPropertyDescriptor desc = ((RepositoryItemImpl)pItem).getItemDescriptorImpl().getRepositoryPropertyDescriptor(name);
        if (desc != null && (desc.isDerived() || !desc.isWritable()))
          continue;
      }
      Object value;
      if (pPropExceptions != null && pPropExceptions.containsKey(name))
        value = pPropExceptions.get(name);
      else {
        value = pItem instanceof RepositoryItemImpl ? ((RepositoryItemImpl)pItem).getStoredPropertyValue(name)
          : pItem.getPropertyValue(name);
        if (pDeep)
          value = cloneValue(pItem, value, pExcludedProperties, pDestRepository, pDone);
      }
      copy.setPropertyValue(name, value);
    }
    if (pDestRepository != null)
      pDestRepository.addItem(copy);
    return copy;
  }

  private static Object cloneValue(RepositoryItem pOwner, Object pValue, Map pExcluded, MutableRepository pDest,
                                   Map<RepositoryItem, MutableRepositoryItem> pDone) throws RepositoryException {
    if (pValue instanceof RepositoryItem && ((RepositoryItem)pValue).getRepository() == pOwner.getRepository())
      return cloneItem((RepositoryItem)pValue, true, null, pExcluded, pDest, null, pDone);
    if (pValue instanceof List) {
      List copy = new ArrayList();
      for (Object v : (List)pValue)
        copy.add(cloneValue(pOwner, v, pExcluded, pDest, pDone));
      return copy;
    }
    if (pValue instanceof Set) {
      Set copy = new LinkedHashSet();
      for (Object v : (Set)pValue)
        copy.add(cloneValue(pOwner, v, pExcluded, pDest, pDone));
      return copy;
    }
    if (pValue instanceof Map) {
      Map copy = new HashMap();
      for (Object e : ((Map)pValue).entrySet())
        copy.put(((Map.Entry)e).getKey(), cloneValue(pOwner, ((Map.Entry)e).getValue(), pExcluded, pDest, pDone));
      return copy;
    }
    return pValue;
  }

  /** Clears every reference to the item from the other items of its repository (single values and collections). */
  public static void removeReferencesToItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null || !(pItem.getRepository() instanceof RepositoryImpl))
      return;
    for (RepositoryItem other : ((RepositoryImpl)pItem.getRepository()).getAllItems()) {
      if (!(other instanceof RepositoryItemImpl) || other == pItem)
        continue;
      RepositoryItemImpl item = (RepositoryItemImpl)other;
      for (String name : item.getStoredPropertyNames()) {
        Object value = item.getStoredPropertyValue(name);
        if (pItem.equals(value))
          item.storePropertyValue(name, null);
        else if (value instanceof Collection)
          while (((Collection)value).remove(pItem)) { }
        else if (value instanceof Map)
          ((Map)value).values().removeIf(v -> pItem.equals(v));
      }
    }
  }

  /** True when pDesc is pOther's type or a type below it. */
  public static boolean isTypeOfItemDesc(RepositoryItemDescriptor pDesc, RepositoryItemDescriptor pOther) {
    if (pDesc == null || pOther == null)
      return false;
    if (pDesc instanceof ItemDescriptorImpl)
      return ((ItemDescriptorImpl)pDesc).isTypeOf(pOther.getItemDescriptorName())
        && pDesc.getRepository() == pOther.getRepository();
    return pDesc == pOther;
  }

  /** The item type's display name (its bean descriptor's), or its name. */
  public static String getItemDescriptorDisplayName(RepositoryItemDescriptor pDesc) {
    if (pDesc == null)
      return null;
    String name = pDesc.getBeanDescriptor() == null ? null : pDesc.getBeanDescriptor().getDisplayName();
    return name != null ? name : pDesc.getItemDescriptorName();
  }
}
