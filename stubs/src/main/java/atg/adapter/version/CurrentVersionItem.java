// Stand-in for the host platform's CurrentVersionItem: a versioned repository's item as seen in the current workspace,
// wrapping the item that holds its values.
package atg.adapter.version;

import atg.repository.RepositoryItem;

public interface CurrentVersionItem extends RepositoryItem {
  RepositoryItem getWrappedItem();

  /** The item of the version before the current one (null when there is none). */
  RepositoryItem getOldItem();
}
