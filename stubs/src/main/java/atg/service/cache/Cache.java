// Stand-in for the host platform's Cache: an in-memory map with a maximum size (least recently
// used entries dropped first), loading missing values through its CacheAdapter when it has one.
package atg.service.cache;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cache extends GenericService {
  private int mMaximumCacheEntries = 500;
  private CacheAdapter mCacheAdapter;
  private final LinkedHashMap<Object, Object> mEntries = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
    protected boolean removeEldestEntry(Map.Entry<Object, Object> pEldest) {
      boolean drop = mMaximumCacheEntries >= 0 && size() > mMaximumCacheEntries;
      if (drop && mCacheAdapter != null)
        mCacheAdapter.removeCacheElement(pEldest.getValue(), pEldest.getKey());
      return drop;
    }
  };

  public int getMaximumCacheEntries() {
    return mMaximumCacheEntries;
  }

  public void setMaximumCacheEntries(int pMax) {
    mMaximumCacheEntries = pMax;
  }

  public CacheAdapter getCacheAdapter() {
    return mCacheAdapter;
  }

  public void setCacheAdapter(CacheAdapter pAdapter) {
    mCacheAdapter = pAdapter;
  }

  /** The cached value; on a miss the adapter's value (cached), or null without an adapter. */
  public synchronized Object get(Object pKey) throws Exception {
    Object value = mEntries.get(pKey);
    if (value == null && mCacheAdapter != null) {
      value = mCacheAdapter.getCacheElement(pKey);
      if (value != null) mEntries.put(pKey, value);
    }
    return value;
  }

  public synchronized void put(Object pKey, Object pValue) {
    mEntries.put(pKey, pValue);
  }

  public synchronized void flush() {
    mEntries.clear();
  }

  /** The keys from the least to the most recently used one, or the other way with pNewestFirst. */
  public synchronized Iterator getValidKeysOrdered(boolean pNewestFirst) {
    List<Object> keys = new ArrayList<Object>(mEntries.keySet());
    if (pNewestFirst) Collections.reverse(keys);
    return keys.iterator();
  }
}
