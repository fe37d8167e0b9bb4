// Stand-in for the host platform's ContentRepositoryFolder: a folder of a content repository with the ids of
// the content items and folders it holds.
package atg.repository.content;

import atg.repository.RepositoryException;

public interface ContentRepositoryFolder extends FolderItem {
  String[] getChildContentIds() throws RepositoryException;
  String[] getChildFolderIds() throws RepositoryException;
}
