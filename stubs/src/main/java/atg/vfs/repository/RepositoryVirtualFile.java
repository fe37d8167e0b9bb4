// Stand-in for the host platform's RepositoryVirtualFile: a file or folder of a RepositoryVirtualFileSystem, backed by its item
// (a folder renamed or moved takes the items under it along).
package atg.vfs.repository;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileDescriptor;
import atg.vfs.VirtualPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepositoryVirtualFile extends VirtualFile {
  private final RepositoryVirtualFileSystem mFS;

  public RepositoryVirtualFile(RepositoryVirtualFileSystem pFS, VirtualPath pPath) {
    super(pFS, pPath);
    mFS = pFS;
  }

  /** The item of this file, or null when it does not exist. */
  private atg.nucleus.logging.ApplicationLogging mLogger;
  /** Where the file reports problems (the form or service working on it). */
  public void setLogger(atg.nucleus.logging.ApplicationLogging pLogger) { mLogger = pLogger; }
  public atg.nucleus.logging.ApplicationLogging getLogger() { return mLogger; }

  public RepositoryItem getRepositoryItem() {
    return mFS.findItem(getPath());
  }

  public String getPath() {
    return getVirtualPath().getPath("/");
  }

  public boolean exists() {
    return getVirtualPath().getNameCount() == 0 || getRepositoryItem() != null || isImpliedFolder();
  }

  /** A folder with no item of its own: some item's path lies below it. */
  boolean isImpliedFolder() {
    VirtualPath me = getVirtualPath();
    for (String type : mFS.allTypes()) {
      RepositoryItem[] items = mFS.query(type, null);
      for (int i = 0; items != null && i < items.length; i++) {
        Object path = items[i].getPropertyValue(mFS.getPathPropertyName());
        if (path == null) continue;
        VirtualPath vp = new VirtualPath(path.toString(), "/");
        if (vp.getNameCount() > me.getNameCount() && vp.startsWith(me))
          return true;
      }
    }
    return false;
  }

  public boolean isDirectory() {
    if (getVirtualPath().getNameCount() == 0)
      return true;
    RepositoryItem item = getRepositoryItem();
    if (item == null)
      return isImpliedFolder();
    try {
      return item.getItemDescriptor().getItemDescriptorName().equals(mFS.getFolderItemDescriptorName());
    }
    catch (RepositoryException exc) {
      return false;
    }
  }

  public VirtualFileDescriptor getFileDescriptor() {
    RepositoryItem item = getRepositoryItem();
    try {
      return item == null ? null : new VirtualFileDescriptor(item.getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException exc) {
      return null;
    }
  }

  public String[] list() {
    if (!isDirectory())
      return null;
    VirtualPath me = getVirtualPath();
    List<String> names = new ArrayList<String>();
    for (String type : mFS.allTypes()) {
      RepositoryItem[] items = mFS.query(type, null);
      for (int i = 0; items != null && i < items.length; i++) {
        Object path = items[i].getPropertyValue(mFS.getPathPropertyName());
        if (path == null) continue;
        VirtualPath vp = new VirtualPath(path.toString(), "/");
        // a deeper path names a child folder of this one
        if (vp.getNameCount() > me.getNameCount() && vp.startsWith(me)) {
          String child = vp.getNames()[me.getNameCount()];
          if (!names.contains(child))
            names.add(child);
        }
      }
    }
    return names.toArray(new String[names.size()]);
  }

  public InputStream getInputStream() throws IOException {
    RepositoryItem item = getRepositoryItem();
    if (item == null || isDirectory())
      throw new IOException("No file " + getPath() + " in " + mFS.getVFSName());
    return new ByteArrayInputStream(bytes(item.getPropertyValue(mFS.getContentPropertyName())));
  }

  static byte[] bytes(Object pContent) {
    if (pContent == null) return new byte[0];
    if (pContent instanceof byte[]) return (byte[]) pContent;
    if (pContent instanceof java.io.File) {
      try {
        return ((java.io.File) pContent).isFile() ? java.nio.file.Files.readAllBytes(((java.io.File) pContent).toPath())
          : new byte[0];
      }
      catch (IOException exc) {
        return new byte[0];
      }
    }
    return pContent.toString().getBytes(StandardCharsets.UTF_8);
  }

  /** Written into the item (created when missing) when the stream is closed. */
  public OutputStream getOutputStream() throws IOException {
    if (isDirectory())
      throw new IOException(getPath() + " is a folder");
    return new ByteArrayOutputStream() {
      private boolean mClosed;
      public void close() throws IOException {
        if (mClosed) return;
        mClosed = true;
        try {
          writeContent(toByteArray());
        }
        catch (RepositoryException exc) {
          throw new IOException(exc);
        }
      }
    };
  }

  void writeContent(byte[] pContent) throws RepositoryException {
    MutableRepository repository = mFS.mutableRepository();
    RepositoryItem item = getRepositoryItem();
    if (item == null) {
      MutableRepositoryItem created = repository.createItem(newFileType());
      created.setPropertyValue(mFS.getPathPropertyName(), getPath());
      setParentFolder(created, getVirtualPath());
      setContent(created, pContent);
      repository.addItem(created);
    }
    else {
      MutableRepositoryItem update = repository.getItemForUpdate(item.getRepositoryId(),
                                                                 item.getItemDescriptor().getItemDescriptorName());
      setContent(update, pContent);
      repository.updateItem(update);
    }
  }

  private void setContent(MutableRepositoryItem pItem, byte[] pContent) throws RepositoryException {
    Object value = pContent;
    // a content kept as a file (a file property) is handed over as a file holding the bytes
    atg.beans.DynamicPropertyDescriptor desc = pItem.getItemDescriptor().getPropertyDescriptor(mFS.getContentPropertyName());
    if (desc != null && desc.getPropertyType() == java.io.File.class) {
      try {
        java.io.File temp = java.io.File.createTempFile("vfs", ".tmp");
        temp.deleteOnExit();
        java.nio.file.Files.write(temp.toPath(), pContent);
        value = temp;
      }
      catch (IOException exc) {
        throw new RepositoryException(exc.toString());
      }
    }
    pItem.setPropertyValue(mFS.getContentPropertyName(), value);
    if (mFS.getLastModifiedPropertyName() != null)
      pItem.setPropertyValue(mFS.getLastModifiedPropertyName(), new Date());
  }

  /** Sets the item's parent folder property (where its type has one) to the folder item above the path, if any. */
  private void setParentFolder(MutableRepositoryItem pItem, VirtualPath pPath) throws RepositoryException {
    String name = mFS.getParentFolderPropertyName();
    if (name == null || pItem.getItemDescriptor().getPropertyDescriptor(name) == null || pPath.getNameCount() == 0)
      return;
    RepositoryItem[] folders = mFS.query(mFS.getFolderItemDescriptorName(), pPath.getParent().getPath("/"));
    pItem.setPropertyValue(name, folders != null && folders.length > 0 ? folders[0] : null);
  }

  private String newFileType() {
    String type = RepositoryVFSContext.getItemTypeContext();
    return type != null ? type : mFS.fileTypes()[0];
  }

  public boolean createNewFile() throws IOException {
    if (exists()) return false;
    try {
      writeContent(new byte[0]);
      return true;
    }
    catch (RepositoryException exc) {
      throw new IOException(exc);
    }
  }

  public boolean mkdir() {
    if (exists()) return false;
    try {
      MutableRepository repository = mFS.mutableRepository();
      MutableRepositoryItem folder = repository.createItem(mFS.getFolderItemDescriptorName());
      folder.setPropertyValue(mFS.getPathPropertyName(), getPath());
      setParentFolder(folder, getVirtualPath());
      repository.addItem(folder);
      return true;
    }
    catch (RepositoryException exc) {
      if (mFS.isLoggingError()) mFS.logError(exc);
      return false;
    }
  }

  public boolean delete() {
    RepositoryItem item = getRepositoryItem();
    if (item == null) return false;
    String[] children = list();
    if (children != null && children.length > 0) return false;
    try {
      mFS.mutableRepository().removeItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
      return true;
    }
    catch (RepositoryException exc) {
      if (mFS.isLoggingError()) mFS.logError(exc);
      return false;
    }
  }

  public boolean renameTo(VirtualFile pDest) {
    RepositoryItem item = getRepositoryItem();
    String from = getPath() + "/", to = pDest.getVirtualPath().getPath("/");
    if (item == null || !mFS.sameFiles(pDest.getFileSystem()) || pDest.exists() || to.startsWith(from)) return false;
    try {
      MutableRepository repository = mFS.mutableRepository();
      MutableRepositoryItem update = repository.getItemForUpdate(item.getRepositoryId(),
                                                                 item.getItemDescriptor().getItemDescriptorName());
      update.setPropertyValue(mFS.getPathPropertyName(), to);
      setParentFolder(update, pDest.getVirtualPath());
      repository.updateItem(update);
      // the items under a folder move with it (their parent folder items stay theirs)
      if (update.getItemDescriptor().getItemDescriptorName().equals(mFS.getFolderItemDescriptorName()))
        for (String type : mFS.allTypes())
          for (RepositoryItem child : mFS.query(type, null)) {
            Object path = child.getPropertyValue(mFS.getPathPropertyName());
            if (path == null || !path.toString().startsWith(from)) continue;
            MutableRepositoryItem moved = repository.getItemForUpdate(child.getRepositoryId(), type);
            moved.setPropertyValue(mFS.getPathPropertyName(), to + path.toString().substring(from.length() - 1));
            repository.updateItem(moved);
          }
      return true;
    }
    catch (RepositoryException exc) {
      if (mFS.isLoggingError()) mFS.logError(exc);
      return false;
    }
  }

  public long getLength() {
    RepositoryItem item = getRepositoryItem();
    return item == null || isDirectory() ? 0 : bytes(item.getPropertyValue(mFS.getContentPropertyName())).length;
  }

  public long getLastModified() {
    RepositoryItem item = getRepositoryItem();
    Object value = item == null || mFS.getLastModifiedPropertyName() == null ? null
      : item.getPropertyValue(mFS.getLastModifiedPropertyName());
    return value instanceof Date ? ((Date) value).getTime() : value instanceof Number ? ((Number) value).longValue() : 0;
  }
}
