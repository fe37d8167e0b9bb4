// Stand-in for the host platform's RepositoryItemNode: a repository item as sent to the client (its
// repository, type, id and display name) with its editing flags. Two nodes of the same item are equal.
package atg.ui.repository.model;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.ui.common.EditingStatusFlaggedObject;

import java.io.Serializable;

public class RepositoryItemNode implements ClientRepositoryItem, EditingStatusFlaggedObject, Serializable {
  private final String mRepositoryName;
  private final String mItemDescriptorName;
  private final String mRepositoryId;
  private final String mName;
  private boolean mCheckedOut;
  private boolean mAdded;

  public RepositoryItemNode(String pRepositoryName, String pItemDescriptorName, String pRepositoryId, String pName) {
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pRepositoryId;
    mName = pName;
  }

  public RepositoryItemNode(RepositoryItem pItem) {
    this(pItem.getRepository().getRepositoryName(), descriptorName(pItem), pItem.getRepositoryId(),
         pItem.getItemDisplayName());
  }

  static String descriptorName(RepositoryItem pItem) {
    try {
      return pItem.getItemDescriptor().getItemDescriptorName();
    } catch (RepositoryException e) {
      return null;
    }
  }

  public String getRepositoryName() { return mRepositoryName; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public String getRepositoryId() { return mRepositoryId; }
  /** The item's display name (its id if it has none). */
  public String getName() { return (mName != null) ? mName : mRepositoryId; }

  public boolean isCheckedOut() { return mCheckedOut; }
  public void setCheckedOut(boolean pCheckedOut) { mCheckedOut = pCheckedOut; }
  public boolean isAdded() { return mAdded; }
  public void setAdded(boolean pAdded) { mAdded = pAdded; }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof RepositoryItemNode))
      return false;
    RepositoryItemNode o = (RepositoryItemNode)pOther;
    return eq(mRepositoryName, o.mRepositoryName) && eq(mRepositoryId, o.mRepositoryId);
  }

  private static boolean eq(Object a, Object b) { return (a == null) ? b == null : a.equals(b); }

  public int hashCode() {
    return (mRepositoryId == null ? 0 : mRepositoryId.hashCode()) * 31
      + (mRepositoryName == null ? 0 : mRepositoryName.hashCode());
  }

  public String toString() { return getName(); }
}
