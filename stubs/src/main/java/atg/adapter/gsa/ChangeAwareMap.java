// Stand-in for the host platform's ChangeAwareMap: a map property value that records that it was changed.
package atg.adapter.gsa;

import java.util.HashMap;
import java.util.Map;

public class ChangeAwareMap extends HashMap {
  private boolean mChanged;

  public ChangeAwareMap() {
  }

  public ChangeAwareMap(Map pMap) {
    super(pMap);
  }

  public Object put(Object pKey, Object pValue) { mChanged = true; return super.put(pKey, pValue); }
  public Object remove(Object pKey) { mChanged = true; return super.remove(pKey); }
  public void putAll(Map pMap) { mChanged = true; super.putAll(pMap); }
  public void clear() { mChanged = true; super.clear(); }
  public boolean isChanged() { return mChanged; }
  public void setChanged(boolean pChanged) { mChanged = pChanged; }
}
