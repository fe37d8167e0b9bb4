// Stand-in for the host platform's versioned content items (files of a versioned content
// repository; folders are ContentVersionFolder): a versioned item with a path ("path" property, else its parentFolder's path
// and its name) and content ("content" property: a File, bytes or text). Its version id names the
// version of the content it holds (a workspace's item: its working version; an earlier version's copy: that
// version; else the asset's head).
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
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
    return itemPath(this);
  }

  /** A file's or folder's path: its "path" property, else its parentFolder's path and its name. */
  static String itemPath(RepositoryVersionItemImpl pItem) {
    if (pItem.getItemDescriptorImpl().hasProperty("path") && pItem.getPropertyValue("path") != null)
      return pItem.getPropertyValue("path").toString();
    Object parent = pItem.getItemDescriptorImpl().hasProperty("parentFolder") ? pItem.getPropertyValue("parentFolder") : null;
    Object name = pItem.getItemDescriptorImpl().hasProperty("name") ? pItem.getPropertyValue("name") : null;
    String above = parent instanceof atg.repository.content.FolderItem ? ((atg.repository.content.FolderItem) parent).getItemPath() : "";
    String own = name == null ? pItem.getRepositoryId() : name.toString();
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
    Integer other = sVersionRead.get();
    if (other != null)
      return getRepositoryId() + ":" + other;
    Object version = getVersion();
    if (version != null)
      return getRepositoryId() + ":" + version;
    int number = contentVersion();
    if (number > 1)
      carryContentOver(number);
    return getRepositoryId() + ":" + number;
  }

  // A content kept in a file (a file property) is stored under the item's id and version number, so that a
  // workspace's item and the main branch's item hold their own content.
  private atg.versionmanager.AssetVersion mWorkingVersion;
  private static final ThreadLocal<Integer> sVersionRead = new ThreadLocal<Integer>();

  /** Marks the item as the workspace's item of the working version, or as a version's copy (else it is the main branch's item). */
  public void setWorkingVersion(atg.versionmanager.AssetVersion pVersion) {
    mWorkingVersion = pVersion;
  }

  /** A workspace's item: its working version's number; the main branch's: its asset's head version's (1 before any). */
  private int contentVersion() {
    atg.versionmanager.AssetVersion version = contentAssetVersion();
    return version == null ? 1 : version.getVersionNumber();
  }

  /** A workspace's item: its working version; the main branch's: its asset's head version (null before any). */
  private atg.versionmanager.AssetVersion contentAssetVersion() {
    if (mWorkingVersion != null)
      return mWorkingVersion;
    atg.repository.Repository repository = getRepository();
    atg.versionmanager.VersionManager vm =
      repository instanceof VersionRepository ? ((VersionRepository) repository).getVersionManager() : null;
    if (vm == null)
      return null;
    atg.versionmanager.Asset asset = vm.getAssetIfKnown(atg.versionmanager.VersionManagerURI.getRVFSURI(
      vm.getName(), repository.getRepositoryName(), getItemDescriptorImpl().getItemDescriptorName(), getRepositoryId(), null));
    return asset == null ? null : asset.getHeadVersion();
  }

  /**
   * Until a version's content is written, its file starts as a copy of the content of the version it came from (a
   * file left from an earlier run is not this version's: the items are in memory, their ids start again).
   */
  private void carryContentOver(int pVersion) {
    File target = contentFile(pVersion);
    if (target == null || target.lastModified() >= java.lang.management.ManagementFactory.getRuntimeMXBean().getStartTime())
      return;
    for (atg.versionmanager.AssetVersion v = contentAssetVersion().getParentVersion(); v != null; v = v.getParentVersion()) {
      File source = contentFile(v.getVersionNumber());
      if (source != null && source.isFile()) {
        try {
          target.getParentFile().mkdirs();
          java.nio.file.Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException exc) {
          // left missing: the content reads as empty
        }
        return;
      }
    }
  }

  /** The file holding the content of the given version of this item, or null when its content isn't a file. */
  private File contentFile(int pVersion) {
    if (!getItemDescriptorImpl().hasProperty("content"))
      return null;
    sVersionRead.set(pVersion);
    try {
      Object content = getPropertyValue("content");
      return content instanceof File ? (File) content : null;
    }
    finally {
      sVersionRead.remove();
    }
  }
}
