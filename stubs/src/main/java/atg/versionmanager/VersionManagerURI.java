// Stand-in for the host platform's VersionManagerURI: names an asset (repository item, repository
// file or file), a development line or a snapshot as "vm:/<vm>/<kind>/<part>/<part>/<part>[;<version>]".
package atg.versionmanager;

import java.io.Serializable;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.vfs.VirtualFileSystem;
import atg.versionmanager.exceptions.VersionException;

public class VersionManagerURI implements Serializable, Comparable {
  /** A development line (branch or workspace). */
  public static final int DEVELOPMENT_LINE = -1;
  /** A snapshot. */
  public static final int SNAPSHOT = -2;
  /** A repository item. */
  public static final int REPOSITORY_ITEM = -3;
  /** A file kept as a repository item. */
  public static final int REPOSITORY_FILE = -4;
  /** A file of a versioned file system. */
  public static final int FILE = -5;

  private static final String[] KINDS = {"", "line", "snapshot", "repository", "rvfs", "vfs"};

  private int mType;
  private String[] mParts;   // [0] version manager name, then the kind's parts
  private String mVersion;   // null: versionless
  private String mURIString;

  private VersionManagerURI(int pType, String[] pParts, String pVersion) {
    mType = pType;
    mParts = pParts;
    mVersion = pVersion;
    StringBuilder sb = new StringBuilder("vm:");
    sb.append('/').append(pParts[0]).append('/').append(KINDS[-pType]);
    for (int i = 1; i < pParts.length; i++)
      sb.append('/').append(pParts[i] == null ? "" : pParts[i]);
    if (pVersion != null)
      sb.append(';').append(pVersion);
    mURIString = sb.toString();
  }

  /** The URI of a repository item. */
  public static VersionManagerURI getURI(String pVersionManagerName, String pRepositoryName,
                                         String pItemDescriptorName, String pRepositoryId) {
    return new VersionManagerURI(REPOSITORY_ITEM, new String[] {pVersionManagerName, pRepositoryName,
      pItemDescriptorName, pRepositoryId}, null);
  }

  /** The URI of a repository item at a version. */
  public static VersionManagerURI getURI(String pVersionManagerName, String pRepositoryName,
                                         String pItemDescriptorName, String pRepositoryId, Object pVersion) {
    return new VersionManagerURI(REPOSITORY_ITEM, new String[] {pVersionManagerName, pRepositoryName,
      pItemDescriptorName, pRepositoryId}, pVersion == null ? null : pVersion.toString());
  }

  /** The URI of a file kept as a repository item. */
  public static VersionManagerURI getRVFSURI(String pVersionManagerName, String pRepositoryName,
                                             String pItemDescriptorName, String pRepositoryId, String pVersion) {
    return new VersionManagerURI(REPOSITORY_FILE, new String[] {pVersionManagerName, pRepositoryName,
      pItemDescriptorName, pRepositoryId}, pVersion);
  }

  /** The URI of a file of a versioned file system. */
  public static VersionManagerURI getVFSURI(String pVersionManagerName, String pVFSName, String pPath,
                                            String pVersion) {
    String path = pPath == null ? "" : (pPath.startsWith("/") ? pPath.substring(1) : pPath);
    return new VersionManagerURI(FILE, new String[] {pVersionManagerName, pVFSName, path}, pVersion);
  }

  /** The URI of a development line or snapshot. */
  static VersionManagerURI getLineURI(String pVersionManagerName, boolean pSnapshot, String pId) {
    return new VersionManagerURI(pSnapshot ? SNAPSHOT : DEVELOPMENT_LINE,
                                 new String[] {pVersionManagerName, pId}, null);
  }

  /** Parses a URI string. */
  public static VersionManagerURI getURI(String pURIString) throws VersionException {
    if (pURIString == null || !pURIString.startsWith("vm:/"))
      throw new VersionException("Not a version manager URI: " + pURIString);
    String s = pURIString.substring(4);
    String version = null;
    int semi = s.lastIndexOf(';');
    if (semi >= 0) {
      version = s.substring(semi + 1);
      s = s.substring(0, semi);
    }
    String[] parts = s.split("/", -1);
    if (parts.length < 3)
      throw new VersionException("Not a version manager URI: " + pURIString);
    int type = 0;
    for (int i = 1; i < KINDS.length; i++)
      if (KINDS[i].equals(parts[1]))
        type = -i;
    if (type == 0)
      throw new VersionException("Unknown kind of version manager URI: " + pURIString);
    String[] rest;
    if (type == FILE) {
      StringBuilder path = new StringBuilder();
      for (int i = 3; i < parts.length; i++)
        path.append(i > 3 ? "/" : "").append(parts[i]);
      rest = new String[] {parts[0], parts[2], path.toString()};
    }
    else {
      rest = new String[parts.length - 1];
      rest[0] = parts[0];
      for (int i = 2; i < parts.length; i++)
        rest[i - 1] = parts[i];
    }
    return new VersionManagerURI(type, rest, version);
  }

  /** Parses a URI string for the given version manager (its name replaces the one written); null when malformed. */
  public static VersionManagerURI getURI(String pURIString, VersionManager pVersionManager) {
    try {
      VersionManagerURI u = getURI(pURIString);
      if (pVersionManager != null && pVersionManager.getName() != null && !pVersionManager.getName().equals(u.mParts[0])) {
        String[] parts = u.mParts.clone();
        parts[0] = pVersionManager.getName();
        u = new VersionManagerURI(u.mType, parts, u.mVersion);
      }
      return u;
    }
    catch (VersionException exc) {
      return null;
    }
  }

  public int getType() { return mType; }

  public String getURIString() { return mURIString; }

  public String toString() { return mURIString; }

  /** Part 0 is the version manager's name; then repository, item type and id (or file system and path). */
  public String getURIPart(int pIndex) {
    return pIndex < mParts.length ? mParts[pIndex] : null;
  }

  public String getNameURIPart() { return mParts[0]; }

  /** The repository id of a repository item or repository file. */
  public String getRepositoryID() {
    return (mType == REPOSITORY_ITEM || mType == REPOSITORY_FILE) ? mParts[3] : null;
  }

  public String getRepositoryName() {
    return (mType == REPOSITORY_ITEM || mType == REPOSITORY_FILE) ? mParts[1] : null;
  }

  public String getItemDescriptorName() {
    return (mType == REPOSITORY_ITEM || mType == REPOSITORY_FILE) ? mParts[2] : null;
  }

  public String getVFSName() { return mType == FILE ? mParts[1] : null; }

  public String getPath() { return mType == FILE ? "/" + mParts[2] : null; }

  /** The id of a development line or snapshot URI. */
  public String getLineID() { return (mType == DEVELOPMENT_LINE || mType == SNAPSHOT) ? mParts[1] : null; }

  public String getVersion() { return mVersion; }

  public VersionID getVersionID() {
    return new VersionID(getVersionlessURI().getURIString(), mVersion);
  }

  public VersionManagerURI getVersionlessURI() {
    return mVersion == null ? this : new VersionManagerURI(mType, mParts, null);
  }

  public VersionManagerURI getVersionedURI(String pVersion) {
    return new VersionManagerURI(mType, mParts, pVersion);
  }

  public Repository getRepository(VersionManager pVersionManager) {
    return pVersionManager.getVersionedRepository(getRepositoryName());
  }

  public RepositoryItemDescriptor getRepositoryItemDescriptor(VersionManager pVersionManager) throws RepositoryException {
    Repository r = getRepository(pVersionManager);
    return r == null ? null : r.getItemDescriptor(getItemDescriptorName());
  }

  /** The versioned file system of a file: named, or (a file kept as a repository item) the one keeping its item. */
  public VirtualFileSystem getVirtualFileSystem(VersionManager pVersionManager) {
    if (mType == REPOSITORY_FILE)
      return pVersionManager.getVersionedVirtualFileSystem(getRepository(pVersionManager), getItemDescriptorName());
    return pVersionManager.getVersionedVirtualFileSystem(getVFSName());
  }

  /** Whether this file URI names a folder of its file system (a file kept as an item: an item of its folder type). */
  public boolean isFileFolder(VersionManager pVersionManager) throws VersionException {
    VirtualFileSystem vfs = getVirtualFileSystem(pVersionManager);
    if (vfs == null)
      throw new VersionException("No versioned file system for " + this);
    if (mType == REPOSITORY_FILE)
      return getItemDescriptorName().equals(((atg.vfs.repository.RepositoryVirtualFileSystem)vfs).getFolderItemDescriptorName());
    return vfs.getFile(getPath()).isDirectory();
  }

  /** The same item named through its repository's root item type (one type per item here). */
  public void replaceItemDescriptorWithRoot(VersionManager pVersionManager) {
  }

  public void setFullURI(int pType, String pURIString) throws VersionException {
    VersionManagerURI u = getURI(pURIString);
    mType = u.mType;
    mParts = u.mParts;
    mVersion = u.mVersion;
    mURIString = u.mURIString;
  }

  public boolean equals(Object pOther) {
    return pOther instanceof VersionManagerURI && ((VersionManagerURI)pOther).mURIString.equals(mURIString);
  }

  public int hashCode() { return mURIString.hashCode(); }

  public int compareTo(Object pOther) {
    return mURIString.compareTo(((VersionManagerURI)pOther).mURIString);
  }
}
