/*
 * Records property differences in the order they are added. Each Difference reads both property
 * values when it is created, so it keeps the values read then rather than the items themselves.
 * getDifferences hands out a read-only view of the list, and toString joins the entries with
 * commas.
 */
package atg.epub.pubtools.beans;

import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the property differences between versions of assets: for each difference the property
 * name and its value in the "from" and the "to" item.
 */
public class AssetVersionDiffContainer {
  private final List<Difference> mDifferences = new ArrayList<Difference>();

  public void addDifference(RepositoryItem pFrom, RepositoryItem pTo, String pPropertyName) {
    mDifferences.add(new Difference(pFrom, pTo, pPropertyName));
  }

  /**
   * The view shows later additions but can't be changed by callers; only addDifference adds
   * entries.
   */
  public List<Difference> getDifferences() {
    return Collections.unmodifiableList(mDifferences);
  }

  public String toString() {
    StringBuilder text = new StringBuilder("AssetVersionDiffContainer[");
    for (int i = 0; i < mDifferences.size(); i++) {
      if (i > 0)
        text.append(", ");
      text.append(mDifferences.get(i));
    }
    return text.append(']').toString();
  }

  /** One changed property of an item between two of its versions. */
  public static class Difference {
    private final String mItemId;
    private final String mPropertyName;
    private final Object mFromValue;
    private final Object mToValue;

    Difference(RepositoryItem pFrom, RepositoryItem pTo, String pPropertyName) {
      // The id comes from the from item, or from the to item when from is null. With both items
      // null, the id and both values are null.
      RepositoryItem item = pFrom != null ? pFrom : pTo;
      mItemId = item == null ? null : item.getRepositoryId();
      mPropertyName = pPropertyName;
      // A missing side gives a null value. Example: from null and to with title "A" record the to
      // item's id, from value null and to value "A", printed as id.title: null -> A.
      mFromValue = pFrom == null ? null : pFrom.getPropertyValue(pPropertyName);
      mToValue = pTo == null ? null : pTo.getPropertyValue(pPropertyName);
    }

    public String getItemId() { return mItemId; }
    public String getPropertyName() { return mPropertyName; }
    public Object getFromValue() { return mFromValue; }
    public Object getToValue() { return mToValue; }

    public String toString() {
      return mItemId + "." + mPropertyName + ": " + mFromValue + " -> " + mToValue;
    }
  }
}
