// Stand-in for the host platform's PropertyChange: one property's value before and after.
package atg.diff;

public class PropertyChange {
  private final String mPropertyName;
  private final Object mOldValue, mNewValue;

  public PropertyChange(String pPropertyName, Object pOldValue, Object pNewValue) {
    mPropertyName = pPropertyName;
    mOldValue = pOldValue;
    mNewValue = pNewValue;
  }

  public String getPropertyName() { return mPropertyName; }

  public Object getOldValue() { return mOldValue; }

  public Object getNewValue() { return mNewValue; }

  /** The change of value. */
  public Change getValueChange() { return new ValueChange(mOldValue, mNewValue); }

  /** Sets the new value on the item. */
  public void apply(atg.repository.MutableRepositoryItem pItem) {
    pItem.setPropertyValue(mPropertyName, mNewValue);
  }

  public String toString() { return mPropertyName + ": " + mOldValue + " -> " + mNewValue; }
}
