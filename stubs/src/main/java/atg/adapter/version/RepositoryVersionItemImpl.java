// Stand-in for the host platform's RepositoryVersionItemImpl: one version of a versioned item, over the GSA item that
// holds its values (its "version" property is the version number; its check-in date column the date of its version).
package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;

public class RepositoryVersionItemImpl extends GSAItem implements RepositoryVersionItem {
  public RepositoryVersionItemImpl(String pId, GSAItemDescriptor pDesc) {
    super(pId, pDesc);
  }

  /**
   * The versioned repository's check-in date column (checkinDateColumnName) reads as the check-in date of this version. An
   * item of the repository that a property holds reads as the thread's line holds it, not as the item object stored
   * (maybe another line's, or a checked-in workspace's); the stored one when the line has none, and while the
   * repository is locked (a working version is locked before the repository, never after).
   */
  public Object getPropertyValue(String pName) {
    if (getRepository() instanceof VersionRepository && pName.equals(((VersionRepository)getRepository()).getCheckinDateColumnName())
        && !getItemDescriptorImpl().hasProperty(pName))
      return ((VersionRepository)getRepository()).checkinDate(this);
    Object value = super.getPropertyValue(pName);
    GSAItem item = value instanceof RepositoryVersionItemImpl ? (GSAItem)value : null;
    if (item == null || item.getRepository() != getRepository() || Thread.holdsLock(getRepository()))
      return value;
    try {
      Object current = getRepository().getItem(item.getRepositoryId(), item.getItemDescriptorImpl().getItemDescriptorName());
      return current != null ? current : value;
    }
    catch (atg.repository.RepositoryException exc) {
      return value;
    }
  }

  public Object getVersion() {
    return getPropertyValue("version");
  }

  /** The GSA item holding this version's values: in memory, this item. */
  public GSAItem getVersionItem() {
    return this;
  }

  public atg.repository.RepositoryItem getWrappedItem() {
    return this;
  }

  /** In memory there is one item per asset; the prior version's values are the version manager's. */
  public atg.repository.RepositoryItem getOldItem() {
    return null;
  }

  public boolean isDeleted() {
    return isRemoved();
  }
}
