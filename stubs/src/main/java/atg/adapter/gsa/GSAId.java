// Stand-in for the host platform's GSAId: the id of a GSA item (its id values and item type); its text is the repository id.
package atg.adapter.gsa;

public class GSAId {
  private final Object[] mValues;
  private final GSAItemDescriptor mItemDescriptor;

  public GSAId(GSAItemDescriptor pItemDescriptor, Object[] pValues) {
    mItemDescriptor = pItemDescriptor;
    mValues = pValues;
  }

  public Object[] getValues() { return mValues; }
  public GSAItemDescriptor getGSAItemDescriptor() { return mItemDescriptor; }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mValues.length; i++)
      sb.append(i > 0 ? ":" : "").append(mValues[i]);
    return sb.toString();
  }

  public boolean equals(Object pOther) {
    return pOther instanceof GSAId && toString().equals(pOther.toString())
      && ((GSAId)pOther).mItemDescriptor == mItemDescriptor;
  }

  public int hashCode() { return toString().hashCode(); }
}
