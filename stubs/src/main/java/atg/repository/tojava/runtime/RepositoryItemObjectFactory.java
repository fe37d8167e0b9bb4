// Stand-in for the host platform's RepositoryItemObjectFactory: wraps a repository item into its generated bean class.
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

public interface RepositoryItemObjectFactory {
  Object wrap(RepositoryItem pItem, boolean pNewlyCreated);
}
