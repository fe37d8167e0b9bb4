// Stand-in for the host platform's GenericSecuredRepositoryItemDescriptor: a secured repository's item type in front of
// the plain repository's type.
package atg.adapter.secure;

import atg.repository.RepositoryItemDescriptor;

public interface GenericSecuredRepositoryItemDescriptor extends RepositoryItemDescriptor {
  RepositoryItemDescriptor getRawItemDescriptor();
  String getItemDisplayNameProperty();
}
