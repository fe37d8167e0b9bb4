// Stand-in for the host platform's GenericSecuredRepositoryItem: a secured repository's item in front of the plain item.
package atg.adapter.secure;

import atg.repository.RepositoryItem;

public interface GenericSecuredRepositoryItem extends RepositoryItem, SecuredRepositoryObject {
}
