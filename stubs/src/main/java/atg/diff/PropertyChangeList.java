// Stand-in for the host platform's PropertyChangeList: the properties that differ between two
// repository items, with their values; merged lists can be applied to an item.
package atg.diff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyChangeList extends Change implements MergedChange {
  private final Map mChanges = new LinkedHashMap();

  public void addPropertyChange(PropertyChange pChange) { mChanges.put(pChange.getPropertyName(), pChange); }

  public Collection getPropertyNames() { return new ArrayList(mChanges.keySet()); }

  public PropertyChange getPropertyChange(String pName) { return (PropertyChange)mChanges.get(pName); }

  public boolean isEmpty() { return mChanges.isEmpty(); }

  /** Fails when both lists change one property to different values. */
  public MergedChange mergeWith(Change pOther) throws MergeFailureException {
    PropertyChangeList other = (PropertyChangeList)pOther;
    PropertyChangeList merged = new PropertyChangeList();
    for (Iterator i = mChanges.values().iterator(); i.hasNext();)
      merged.addPropertyChange((PropertyChange)i.next());
    for (Iterator i = other.mChanges.values().iterator(); i.hasNext();) {
      PropertyChange c = (PropertyChange)i.next();
      PropertyChange mine = getPropertyChange(c.getPropertyName());
      if (mine != null && !(mine.getNewValue() == null ? c.getNewValue() == null : mine.getNewValue().equals(c.getNewValue())))
        throw new MergeFailureException("Property " + c.getPropertyName() + " was changed on both sides");
      merged.addPropertyChange(c);
    }
    return merged;
  }

  /** Sets the changed values on the (mutable) item and returns it. */
  public Object apply(Object pTarget, int pMode) throws MergeFailureException {
    if (!(pTarget instanceof atg.repository.MutableRepositoryItem))
      throw new MergeFailureException("Can't apply changes to " + pTarget);
    for (Iterator i = mChanges.values().iterator(); i.hasNext();) {
      PropertyChange c = (PropertyChange)i.next();
      ((atg.repository.MutableRepositoryItem)pTarget).setPropertyValue(c.getPropertyName(), c.getNewValue());
    }
    return pTarget;
  }

  public String toString() { return mChanges.values().toString(); }
}
