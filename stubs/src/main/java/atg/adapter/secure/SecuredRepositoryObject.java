// Stand-in for the host platform's SecuredRepositoryObject: an object of a secured repository that wraps a plain item.
package atg.adapter.secure;

import atg.repository.RepositoryItem;

public interface SecuredRepositoryObject {
  RepositoryItem getRepositoryItem();
}
