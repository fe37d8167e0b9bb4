// Stand-in for the host platform's RepositoryVirtualFileSystem: a virtual file system whose files and
// folders are items of a content repository. An item's path, content (bytes or text) and last
// change time are its properties (pathPropertyName, contentPropertyName, lastModifiedPropertyName),
// and so is its folder's item (parentFolderPropertyName, where the item type has that property);
// folders are items of folderItemDescriptorName, files of the itemDescriptorNames (new files take
// the type of RepositoryVFSContext, else the first one).
package atg.vfs.repository;

import atg.repository.MutableRepository;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import java.util.ArrayList;
import java.util.List;

public class RepositoryVirtualFileSystem extends VirtualFileSystem {
  private ContentRepository mContentRepository;
  private String[] mItemDescriptorNames;
  private String mFolderItemDescriptorName = "folder";
  private String mPathPropertyName = "path";
  private String mContentPropertyName = "content";
  private String mLastModifiedPropertyName = "lastModified";
  private String mParentFolderPropertyName = "parentFolder";

  public ContentRepository getContentRepository() { return mContentRepository; }
  public void setContentRepository(ContentRepository pRepository) {
    mContentRepository = pRepository;
    synchronized (sFileSystems) {
      for (java.util.Iterator<java.lang.ref.WeakReference<RepositoryVirtualFileSystem>> i = sFileSystems.iterator(); i.hasNext();)
        if (i.next().get() == null) i.remove();
      sFileSystems.add(new java.lang.ref.WeakReference<RepositoryVirtualFileSystem>(this));
    }
  }

  /** The file systems made so far, to find the one holding a repository's file items. */
  private static final List<java.lang.ref.WeakReference<RepositoryVirtualFileSystem>> sFileSystems =
    new ArrayList<java.lang.ref.WeakReference<RepositoryVirtualFileSystem>>();

  /** The first file system made over the repository that holds items of the type, or null. */
  public static RepositoryVirtualFileSystem getFileSystem(atg.repository.Repository pRepository, String pItemType) {
    synchronized (sFileSystems) {
      for (java.lang.ref.WeakReference<RepositoryVirtualFileSystem> ref : sFileSystems) {
        RepositoryVirtualFileSystem fs = ref.get();
        if (fs != null && fs.keeps(pRepository, pItemType))
          return fs;
      }
    }
    return null;
  }

  /** Whether the file system's files or folders are the repository's items of the type. */
  public boolean keeps(atg.repository.Repository pRepository, String pItemType) {
    return mContentRepository == pRepository && allTypes().contains(pItemType);
  }

  /** Whether the file system shows the same files (same repository and path property). */
  boolean sameFiles(Object pOther) {
    return pOther == this || (pOther instanceof RepositoryVirtualFileSystem
      && ((RepositoryVirtualFileSystem) pOther).mContentRepository == mContentRepository
      && mPathPropertyName.equals(((RepositoryVirtualFileSystem) pOther).mPathPropertyName));
  }

  /** The file item types; null for every type of the repository but the folder type. */
  public String[] getItemDescriptorNames() { return mItemDescriptorNames; }
  public void setItemDescriptorNames(String[] pNames) {
    mItemDescriptorNames = pNames;
    setFileTypes(pNames);
  }

  public String getFolderItemDescriptorName() { return mFolderItemDescriptorName; }
  public void setFolderItemDescriptorName(String pName) { mFolderItemDescriptorName = pName; }
  public String getPathPropertyName() { return mPathPropertyName; }
  public void setPathPropertyName(String pName) { mPathPropertyName = pName; }
  public String getContentPropertyName() { return mContentPropertyName; }
  public void setContentPropertyName(String pName) { mContentPropertyName = pName; }
  public String getLastModifiedPropertyName() { return mLastModifiedPropertyName; }
  public void setLastModifiedPropertyName(String pName) { mLastModifiedPropertyName = pName; }
  /** The property of a file or folder item that holds its folder's item (set where the item type has it). */
  public String getParentFolderPropertyName() { return mParentFolderPropertyName; }
  public void setParentFolderPropertyName(String pName) { mParentFolderPropertyName = pName; }

  public VirtualFile getFile(VirtualPath pPath) {
    return new RepositoryVirtualFile(this, pPath);
  }

  /** The file item types, folders excluded. */
  String[] fileTypes() {
    if (mItemDescriptorNames != null)
      return mItemDescriptorNames;
    List<String> types = new ArrayList<String>();
    String[] all = mContentRepository.getItemDescriptorNames();
    for (int i = 0; all != null && i < all.length; i++)
      if (!all[i].equals(mFolderItemDescriptorName))
        types.add(all[i]);
    return types.toArray(new String[types.size()]);
  }

  /** Every type that holds files or folders. */
  List<String> allTypes() {
    List<String> types = new ArrayList<String>();
    for (String t : fileTypes()) types.add(t);
    if (mFolderItemDescriptorName != null && !types.contains(mFolderItemDescriptorName))
      types.add(mFolderItemDescriptorName);
    return types;
  }

  /** The item at the path, or null. */
  RepositoryItem findItem(String pPath) {
    for (String type : allTypes()) {
      RepositoryItem[] items = query(type, pPath);
      if (items != null && items.length > 0)
        return items[0];
    }
    return null;
  }

  /** Items of the type whose path is pPath, or every item of the type when pPath is null. */
  RepositoryItem[] query(String pType, String pPath) {
    try {
      RepositoryView view = mContentRepository.getView(pType);
      QueryBuilder qb = view.getQueryBuilder();
      if (pPath == null)
        return view.executeQuery(qb.createUnconstrainedQuery());
      return view.executeQuery(qb.createComparisonQuery(qb.createPropertyQueryExpression(mPathPropertyName),
                                                        qb.createConstantQueryExpression(pPath),
                                                        QueryBuilder.EQUALS));
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) logError(exc);
      return null;
    }
  }

  MutableRepository mutableRepository() throws RepositoryException {
    if (!(mContentRepository instanceof MutableRepository))
      throw new RepositoryException("Repository " + mContentRepository.getRepositoryName() + " is read-only");
    return (MutableRepository) mContentRepository;
  }

  public String toString() {
    return getVFSName();
  }
}
