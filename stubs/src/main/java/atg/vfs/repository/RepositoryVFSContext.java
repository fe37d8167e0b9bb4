// Stand-in for the host platform's RepositoryVFSContext: the item type (per thread) that a
// repository file system gives the files it creates next.
package atg.vfs.repository;

public class RepositoryVFSContext {
  private static final ThreadLocal<String> sItemType = new ThreadLocal<String>();

  public static void setItemTypeContext(String pItemType) {
    sItemType.set(pItemType);
  }

  public static String getItemTypeContext() {
    return sItemType.get();
  }
}
