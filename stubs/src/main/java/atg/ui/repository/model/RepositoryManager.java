// Stand-in for the host platform's repository manager of the repository agent: the repositories the
// agent serves, found by repository name (repositories=component paths).
package atg.ui.repository.model;

import atg.repository.Repository;

public class RepositoryManager {
  private Repository[] mRepositories = new Repository[0];

  public Repository[] getRepositories() { return mRepositories; }
  public void setRepositories(Repository[] pRepositories) { mRepositories = pRepositories; }

  /** The repository of that name, or null. */
  public Repository getRepository(String pName) {
    for (int i = 0; mRepositories != null && i < mRepositories.length; i++)
      if (mRepositories[i].getRepositoryName().equals(pName))
        return mRepositories[i];
    return null;
  }
}
