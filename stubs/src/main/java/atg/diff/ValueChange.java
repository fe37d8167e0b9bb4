// Stand-in for the host platform's value change: a value replaced by another.
package atg.diff;

public class ValueChange extends Change {
  private final Object mOldValue, mNewValue;

  public ValueChange(Object pOldValue, Object pNewValue) {
    mOldValue = pOldValue;
    mNewValue = pNewValue;
  }

  public Object getOldValue() { return mOldValue; }

  public Object getNewValue() { return mNewValue; }

  /** Two replacements merge only when they give the same value. */
  public MergedChange mergeWith(Change pOther) throws MergeFailureException {
    throw new MergeFailureException("A single value change can't be merged");
  }

  public String toString() { return mOldValue + " -> " + mNewValue; }
}
