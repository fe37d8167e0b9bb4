// Stand-in for the host platform's RepositoryVersionContainer: marks a repository (or repository
// file system) whose items the version manager versions.
package atg.adapter.version;

import java.util.List;

public interface RepositoryVersionContainer extends atg.repository.Repository {
  /** Names of the item types that deployments copy. */
  List getDeployableTypeNames();

  /** Names of the item types that are versioned. */
  List getVersionTypeNames();
}
