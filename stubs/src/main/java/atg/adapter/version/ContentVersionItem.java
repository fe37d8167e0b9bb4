// Stand-in for the host platform's versioned content items (files and folders of a versioned
// content repository): a versioned item with a path ("path" property, else its parentFolder's path
// and its name) and content ("content" property: a File, bytes or text).
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.RepositoryItem;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ContentVersionItem extends RepositoryVersionItemImpl
  implements CurrentVersionContentItem, RepositoryWorkingVersionItem {

  public ContentVersionItem(String pId, GSAItemDescriptor pDesc) {
    super(pId, pDesc);
  }

  public String getItemPath() {
    if (getItemDescriptorImpl().hasProperty("path") && getPropertyValue("path") != null)
      return getPropertyValue("path").toString();
    Object parent = getItemDescriptorImpl().hasProperty("parentFolder") ? getPropertyValue("parentFolder") : null;
    Object name = getItemDescriptorImpl().hasProperty("name") ? getPropertyValue("name") : null;
    String above = parent instanceof ContentVersionItem ? ((ContentVersionItem) parent).getItemPath() : "";
    String own = name == null ? getRepositoryId() : name.toString();
    return above.endsWith("/") ? above + own : above + "/" + own;
  }

  /** The content: of a File its bytes, of bytes or text themselves. */
  public InputStream getContentByKey(Object pKey) throws IOException {
    Object content = getItemDescriptorImpl().hasProperty("content") ? getPropertyValue("content") : null;
    if (content instanceof File)
      return new FileInputStream((File) content);
    if (content instanceof byte[])
      return new ByteArrayInputStream((byte[]) content);
    return new ByteArrayInputStream(content == null ? new byte[0] : content.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** The item's id and its version number ("id:version"). */
  public String getVersionId() {
    Object version = getVersion();
    return getRepositoryId() + ":" + (version == null ? "1" : version.toString());
  }

  public RepositoryItem getWrappedItem() {
    return this;
  }

  /** In memory there is one item per asset; the prior version's values are the version manager's. */
  public RepositoryItem getOldItem() {
    return null;
  }

  public boolean isDeleted() {
    return isRemoved();
  }
}
