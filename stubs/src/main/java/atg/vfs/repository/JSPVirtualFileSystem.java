// Stand-in for the host platform's JSPVirtualFileSystem: a repository file system holding the pages
// of a web application (its name and the folder of its pages within the file system).
package atg.vfs.repository;

public class JSPVirtualFileSystem extends ContentRepositoryVFSService {
  private String mWebAppName;
  private String mWebAppBaseDir = "/";

  public String getWebAppName() { return mWebAppName; }
  public void setWebAppName(String pName) { mWebAppName = pName; }

  public String getWebAppBaseDir() { return mWebAppBaseDir; }
  public void setWebAppBaseDir(String pDir) { mWebAppBaseDir = pDir; }
}
