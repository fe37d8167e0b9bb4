// Stand-in for the host platform's ContentRepositoryItem: an item of a content repository: its path and content.
package atg.repository.content;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.io.IOException;
import java.io.InputStream;

public interface ContentRepositoryItem extends RepositoryItem {
  /** The item's path in its folder tree, "/" separated. */
  String getItemPath();

  /** The item's content (pKey null: the default content). */
  InputStream getContentByKey(Object pKey) throws RepositoryException, IOException;
}
