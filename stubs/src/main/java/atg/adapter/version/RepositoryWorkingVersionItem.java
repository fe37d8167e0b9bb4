// Stand-in for the host platform's RepositoryWorkingVersionItem: a versioned item as checked out in a workspace.
package atg.adapter.version;

import atg.repository.RepositoryChangedItem;

public interface RepositoryWorkingVersionItem extends RepositoryChangedItem {
  boolean isDeleted();
}
