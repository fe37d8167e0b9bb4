// Stand-in for the host platform's GSAItem: an item of the in-memory GSARepository.
package atg.adapter.gsa;

import atg.repository.RepositoryItemImpl;

public class GSAItem extends RepositoryItemImpl {
  public GSAItem(String pId, GSAItemDescriptor pDesc) {
    super(pId, pDesc);
  }

  /** Map properties of GSA items record their changes. */
  protected java.util.Map newMap(java.util.Map pValues) {
    return pValues == null ? new ChangeAwareMap() : new ChangeAwareMap(pValues);
  }

  public GSAId getRawRepositoryId() {
    return new GSAId((GSAItemDescriptor)getItemDescriptorImpl(), new Object[] { getRepositoryId() });
  }

  /** The item's path: its "path" property, or its id. */
  public String getItemPath() {
    Object path = getPropertyValue("path");
    return path != null ? path.toString() : getRepositoryId();
  }
}
