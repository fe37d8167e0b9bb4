// Stand-in for the host platform's CacheAdapter: loads the values a Cache misses.
package atg.service.cache;

public interface CacheAdapter {
  Object getCacheElement(Object pKey) throws Exception;

  Object[] getCacheElements(Object[] pKeys) throws Exception;

  int getCacheKeySize(Object pKey);

  int getCacheElementSize(Object pElement, Object pKey);

  void removeCacheElement(Object pElement, Object pKey);
}
