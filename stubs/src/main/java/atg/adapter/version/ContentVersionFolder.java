// Stand-in for the host platform's versioned folder items (folders of a versioned content repository): a versioned
// item that is a folder and not a content item (it has no content): its path is its "path" property, else its
// parentFolder's path and its name.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.content.FolderItem;
import java.util.LinkedList;

public class ContentVersionFolder extends RepositoryVersionItemImpl
  implements CurrentVersionItem, FolderItem, RepositoryWorkingVersionItem {

  public ContentVersionFolder(String pId, GSAItemDescriptor pDesc) {
    super(pId, pDesc);
  }

  public String getItemPath() {
    return ContentVersionItem.itemPath(this);
  }

  /** The ids of the folders above it (parentFolder), the root first. */
  public String[] getAncestorFolderIds() {
    LinkedList<String> ids = new LinkedList<String>();
    for (ContentVersionFolder f = parent(); f != null; f = f.parent())
      ids.addFirst(f.getRepositoryId());
    return ids.toArray(new String[ids.size()]);
  }

  private ContentVersionFolder parent() {
    Object parent = getItemDescriptorImpl().hasProperty("parentFolder") ? getPropertyValue("parentFolder") : null;
    return parent instanceof ContentVersionFolder ? (ContentVersionFolder) parent : null;
  }
}
