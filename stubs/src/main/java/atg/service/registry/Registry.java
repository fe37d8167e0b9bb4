// Stand-in for the host platform's Registry: a tree of named items under directories, kept in memory
// (path "/a/b" is item or directory "b" in directory "/a"), with owners and access lists.
package atg.service.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Registry {
  private String mName;
  private String mPathPrefix = "";
  private boolean mVersioned;
  private boolean mSecured;
  private final Map mItems = new TreeMap();
  private final TreeSet mDirectories = new TreeSet();
  private final Map mOwners = new HashMap();
  private final Map mAcls = new HashMap();

  public Registry() {
    mDirectories.add("/");
  }

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }
  /** Prefix of the component paths of this registry's items. */
  public String getPathPrefix() { return mPathPrefix; }
  public void setPathPrefix(String pPrefix) { mPathPrefix = pPrefix; }
  public boolean isVersioned() { return mVersioned; }
  public void setVersioned(boolean pVersioned) { mVersioned = pVersioned; }
  public boolean isSecured() { return mSecured; }
  public void setSecured(boolean pSecured) { mSecured = pSecured; }

  static String parent(String pPath) {
    int i = pPath.lastIndexOf('/');
    return (i <= 0) ? "/" : pPath.substring(0, i);
  }

  public synchronized boolean isDirectory(String pPath) { return mDirectories.contains(pPath); }
  public synchronized boolean itemExists(String pPath) { return mItems.containsKey(pPath) || isDirectory(pPath); }

  /** Adds the directory and its parents; false if it was there. */
  public synchronized boolean addDirectory(String pPath) throws RegistryException {
    if (mItems.containsKey(pPath))
      throw new RegistryException(pPath + " is an item");
    if (mDirectories.contains(pPath))
      return false;
    if (!"/".equals(pPath))
      addDirectory(parent(pPath));
    mDirectories.add(pPath);
    return true;
  }

  public synchronized Object getItem(String pPath, Object pDefault, Translator pTranslator) throws RegistryException {
    if (!mItems.containsKey(pPath))
      return pDefault;
    Object stored = mItems.get(pPath);
    return (pTranslator == null) ? stored : pTranslator.fromStored(stored, pDefault);
  }

  /** Stores the item; true if it is new, false if it replaced one. */
  public synchronized boolean putItem(String pPath, Object pItem, Object pContext, Translator pTranslator)
    throws RegistryException {
    if (mDirectories.contains(pPath))
      throw new RegistryException(pPath + " is a directory");
    addDirectory(parent(pPath));
    Object stored = (pTranslator == null) ? pItem : pTranslator.toStored(pItem, pContext);
    return mItems.put(pPath, stored) == null;
  }

  public synchronized boolean removeItem(String pPath) {
    if (mItems.remove(pPath) != null)
      return true;
    if (!"/".equals(pPath) && mDirectories.contains(pPath) && listChildren(pPath).isEmpty())
      return mDirectories.remove(pPath);
    return false;
  }

  public synchronized boolean renameItem(String pPath, String pNewPath) throws RegistryException {
    if (!mItems.containsKey(pPath) || itemExists(pNewPath))
      return false;
    putItem(pNewPath, mItems.remove(pPath), null, null);
    return true;
  }

  public synchronized boolean copyItem(String pPath, String pCopyPath) throws RegistryException {
    if (!mItems.containsKey(pPath) || itemExists(pCopyPath))
      return false;
    putItem(pCopyPath, mItems.get(pPath), null, null);
    return true;
  }

  /** Paths of the directories and items directly in a directory, in order. */
  public synchronized List listChildren(String pDir) {
    List result = new ArrayList();
    String prefix = "/".equals(pDir) ? "/" : pDir + "/";
    for (Object o : mDirectories)
      if (isChild(prefix, (String)o)) result.add(o);
    for (Object o : mItems.keySet())
      if (isChild(prefix, (String)o)) result.add(o);
    return result;
  }

  private static boolean isChild(String pPrefix, String pPath) {
    return pPath.startsWith(pPrefix) && pPath.length() > pPrefix.length()
      && pPath.indexOf('/', pPrefix.length()) < 0;
  }

  public synchronized Object getOwner(String pPath) { return mOwners.get(pPath); }
  public synchronized void setOwner(String pPath, Object pOwner) { mOwners.put(pPath, pOwner); }
  public synchronized Object getACL(String pPath) { return mAcls.get(pPath); }
  public synchronized void setACL(String pPath, Object pAcl) { mAcls.put(pPath, pAcl); }
}
