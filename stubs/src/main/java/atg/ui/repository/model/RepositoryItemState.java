// Stand-in for the host platform's RepositoryItemState: the property values of a repository item as
// sent to the client and back (item values as RepositoryItemNodes), with its editing flags and its item
// type's attributes (such as the editor class that the repository's settings name for the type).
package atg.ui.repository.model;

import atg.ui.common.EditingStatusFlaggedObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class RepositoryItemState implements ClientRepositoryItem, EditingStatusFlaggedObject, Serializable {
  private final String mRepositoryName;
  private final String mItemDescriptorName;
  private final String mRepositoryId;
  private final Map mValues = new LinkedHashMap();
  private final Map mItemTypeAttributes = new LinkedHashMap();
  private boolean mCheckedOut;
  private boolean mAdded;

  public RepositoryItemState(String pRepositoryName, String pItemDescriptorName, String pRepositoryId) {
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pRepositoryId;
  }

  public String getRepositoryName() { return mRepositoryName; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public String getRepositoryId() { return mRepositoryId; }

  public Object getPropertyValue(String pName) { return mValues.get(pName); }
  public void setPropertyValue(String pName, Object pValue) { mValues.put(pName, pValue); }
  /** Property name to value. */
  public Map getPropertyValues() { return mValues; }
  /** Attribute name to value, of the item's type. */
  public Map getItemTypeAttributes() { return mItemTypeAttributes; }

  public boolean isCheckedOut() { return mCheckedOut; }
  public void setCheckedOut(boolean pCheckedOut) { mCheckedOut = pCheckedOut; }
  public boolean isAdded() { return mAdded; }
  public void setAdded(boolean pAdded) { mAdded = pAdded; }
}
