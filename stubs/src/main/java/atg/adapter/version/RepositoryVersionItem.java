// Stand-in for the host platform's RepositoryVersionItem: one version of a versioned item.
package atg.adapter.version;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public interface RepositoryVersionItem extends RepositoryItem {
  Object getVersion() throws RepositoryException;
}
