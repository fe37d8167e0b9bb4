// Stand-in for the host platform's GenericSecuredMutableRepositoryItem: a secured repository's writable item in front of
// the plain item.
package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public interface GenericSecuredMutableRepositoryItem extends MutableRepositoryItem, GenericSecuredRepositoryItem {
  RepositoryItemDescriptor getOriginalItemDescriptor();
}
