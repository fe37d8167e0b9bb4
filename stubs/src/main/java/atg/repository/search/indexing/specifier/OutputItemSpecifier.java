// Stand-in for the host platform's OutputItemSpecifier: which repository an index reads.
package atg.repository.search.indexing.specifier;

public class OutputItemSpecifier {
  private String mRepositoryPath;

  public String getRepositoryPath() { return mRepositoryPath; }
  public void setRepositoryPath(String pPath) { mRepositoryPath = pPath; }
}
