// Stand-in for the host platform's version adapter VersionUtils: unwrapping beans, secured descriptors and current
// version items, and whether an item type is deployed.
package atg.adapter.version;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RepositoryItemWrapper;


public class VersionUtils {
  /** The repository item behind a generated bean (or the item itself). */
  public static RepositoryItem getRepositoryItemFromBean(Object pBean) {
    if (pBean instanceof RepositoryItemWrapper)
      return ((RepositoryItemWrapper)pBean)._getRepositoryItem();
    if (pBean instanceof RepositoryItem)
      return (RepositoryItem)pBean;
    return null;
  }

  /** The item type behind a secured item type (or the type itself). */
  public static RepositoryItemDescriptor unwrapSecuredItemDescriptor(RepositoryItemDescriptor pDesc) {
    RepositoryItemDescriptor desc = pDesc;
    while (desc instanceof atg.adapter.secure.GenericSecuredRepositoryItemDescriptor)
      desc = ((atg.adapter.secure.GenericSecuredRepositoryItemDescriptor)desc).getRawItemDescriptor();
    return desc;
  }

  /** The repository item behind a current-version item (or the item itself). */
  public static RepositoryItem unwrapCurrentVersionItem(RepositoryItem pItem) {
    RepositoryItem item = pItem;
    if (item instanceof atg.adapter.secure.SecuredRepositoryObject)
      item = ((atg.adapter.secure.SecuredRepositoryObject)item).getRepositoryItem();
    if (item instanceof CurrentVersionItem)
      item = ((CurrentVersionItem)item).getWrappedItem();
    return item;
  }

  /** True for an item type of a versioned repository that deployments copy. */
  public static boolean itemDeployable(RepositoryItemDescriptor pDesc) {
    RepositoryItemDescriptor desc = unwrapSecuredItemDescriptor(pDesc);
    if (desc == null || !(desc.getRepository() instanceof VersionRepository))
      return false;
    return ((VersionRepository)desc.getRepository()).getDeployableTypeNames()
      .contains(desc.getItemDescriptorName());
  }
}
