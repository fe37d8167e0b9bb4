// Stand-in for the host platform's RepositoryRegistryService: the list of repositories (setting initialRepositories).
package atg.repository.nucleus;

import atg.repository.Repository;

public class RepositoryRegistryService extends RegistryService {
  private Repository[] mInitialRepositories = new Repository[0];

  public Repository[] getInitialRepositories() { return mInitialRepositories; }
  public void setInitialRepositories(Repository[] pRepositories) { mInitialRepositories = pRepositories; }
}
