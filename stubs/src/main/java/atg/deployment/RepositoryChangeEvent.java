// Stand-in for the host platform's RepositoryChangeEvent: a data item telling that a deployment changed one repository item.
package atg.deployment;

public class RepositoryChangeEvent implements java.io.Serializable {
  private String mSourceRepositoryPath;
  private String mAction;
  private String mItemDescriptorName;
  private String mItemId;

  public String getSourceRepositoryPath() { return mSourceRepositoryPath; }
  public void setSourceRepositoryPath(String pPath) { mSourceRepositoryPath = pPath; }
  public String getAction() { return mAction; }
  public void setAction(String pAction) { mAction = pAction; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }
  public String getItemId() { return mItemId; }
  public void setItemId(String pItemId) { mItemId = pItemId; }

  public String toString() {
    return "RepositoryChangeEvent[" + mSourceRepositoryPath + " " + mAction + " " + mItemDescriptorName + ":" + mItemId + "]";
  }
}
