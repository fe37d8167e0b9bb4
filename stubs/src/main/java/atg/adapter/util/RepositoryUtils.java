// Stand-in for the host platform's repository helpers: the items of a repository that refer to an item.
package atg.adapter.util;

import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RepositoryUtils {
  /** The other items of the item's repository with a property (single value, collection or map) holding it. */
  public static List getItemsWithReference(RepositoryItem pItem) throws RepositoryException {
    List<RepositoryItem> list = new ArrayList<RepositoryItem>();
    if (pItem == null || !(pItem.getRepository() instanceof RepositoryImpl))
      return list;
    for (RepositoryItem other : ((RepositoryImpl) pItem.getRepository()).getAllItems()) {
      if (!(other instanceof RepositoryItemImpl) || other == pItem)
        continue;
      RepositoryItemImpl item = (RepositoryItemImpl) other;
      for (String name : item.getStoredPropertyNames()) {
        Object value = item.getStoredPropertyValue(name);
        if (pItem.equals(value) || (value instanceof Collection && ((Collection<?>) value).contains(pItem))
            || (value instanceof Map && ((Map<?, ?>) value).containsValue(pItem))) {
          list.add(other);
          break;
        }
      }
    }
    return list;
  }
}
