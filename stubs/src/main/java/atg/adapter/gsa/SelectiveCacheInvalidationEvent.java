// Stand-in for the host platform's SelectiveCacheInvalidationEvent: one repository's cache entries to drop after a deployment (item descriptor -> ids), or a full invalidation.
package atg.adapter.gsa;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class SelectiveCacheInvalidationEvent implements Serializable {
  private final String mRepositoryPath;
  private Map mItemDescriptorToIdsMap;
  private boolean mFullInvalidation;
  private String[] mFullInvalidationItemDescriptors;

  /** @param pItemDescriptorToIdsMap item descriptor name to a Collection of repository ids */
  public SelectiveCacheInvalidationEvent(String pRepositoryPath, Map pItemDescriptorToIdsMap) {
    mRepositoryPath = pRepositoryPath;
    mItemDescriptorToIdsMap = pItemDescriptorToIdsMap;
  }

  public String getRepositoryPath() { return mRepositoryPath; }

  public Map getItemDescriptorToIdsMap() { return mItemDescriptorToIdsMap; }

  public void setItemDescriptorToIdsMap(Map pMap) { mItemDescriptorToIdsMap = pMap; }

  public boolean isFullInvalidation() { return mFullInvalidation; }

  public void setFullInvalidation(boolean pFull) { mFullInvalidation = pFull; }

  public String[] getFullInvalidationItemDescriptors() { return mFullInvalidationItemDescriptors; }

  public void setFullInvalidationItemDescriptors(String[] pNames) { mFullInvalidationItemDescriptors = pNames; }

  /** The number of ids to invalidate, over all item descriptors. */
  public int getTotalInvalidationCount() {
    int count = 0;
    if (mItemDescriptorToIdsMap != null) {
      for (Iterator it = mItemDescriptorToIdsMap.values().iterator(); it.hasNext();) {
        Object ids = it.next();
        if (ids instanceof Collection) count += ((Collection) ids).size();
        else if (ids instanceof Object[]) count += ((Object[]) ids).length;
        else if (ids != null) count++;
      }
    }
    return count;
  }

  /** Merges another event of the same repository into this one: ids are joined, a full invalidation wins. */
  public void update(SelectiveCacheInvalidationEvent pOther) {
    if (pOther == null) return;
    if (pOther.mFullInvalidation) mFullInvalidation = true;
    if (pOther.mFullInvalidationItemDescriptors != null) mFullInvalidationItemDescriptors = pOther.mFullInvalidationItemDescriptors;
    if (mFullInvalidation) {
      mItemDescriptorToIdsMap = null;
      return;
    }
    if (pOther.mItemDescriptorToIdsMap == null) return;
    Map merged = mItemDescriptorToIdsMap == null ? new HashMap() : new HashMap(mItemDescriptorToIdsMap);
    for (Iterator it = pOther.mItemDescriptorToIdsMap.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      Collection ids = new HashSet();
      Object mine = merged.get(e.getKey());
      if (mine instanceof Collection) ids.addAll((Collection) mine);
      if (e.getValue() instanceof Collection) ids.addAll((Collection) e.getValue());
      merged.put(e.getKey(), ids);
    }
    mItemDescriptorToIdsMap = merged;
  }

  public static String dumpEvents(SelectiveCacheInvalidationEvent[] pEvents) {
    if (pEvents == null) return "null";
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < pEvents.length; i++) buf.append(pEvents[i]).append('\n');
    return buf.toString();
  }

  public String toString() {
    return "SelectiveCacheInvalidationEvent(" + mRepositoryPath + (mFullInvalidation ? ", full" : "")
      + ", " + mItemDescriptorToIdsMap + ")";
  }
}
