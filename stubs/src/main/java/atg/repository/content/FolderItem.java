// Stand-in for the host platform's FolderItem: an item of a content repository that is a folder.
package atg.repository.content;

import atg.repository.RepositoryItem;

public interface FolderItem extends RepositoryItem {
  /** The folder's path in its folder tree. */
  String getItemPath();

  /** The ids of the folders above it, the root first. */
  String[] getAncestorFolderIds();
}
