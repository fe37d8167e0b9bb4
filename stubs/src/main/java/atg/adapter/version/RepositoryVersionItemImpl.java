// Stand-in for the host platform's RepositoryVersionItemImpl: one version of a versioned item, over the GSA item that
// holds its values (its "version" property is the version number).
package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;

public class RepositoryVersionItemImpl extends GSAItem implements RepositoryVersionItem {
  public RepositoryVersionItemImpl(String pId, GSAItemDescriptor pDesc) {
    super(pId, pDesc);
  }

  public Object getVersion() {
    return getPropertyValue("version");
  }

  /** The GSA item holding this version's values: in memory, this item. */
  public GSAItem getVersionItem() {
    return this;
  }
}
