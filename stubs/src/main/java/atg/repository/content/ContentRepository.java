// Stand-in for the host platform's ContentRepository: a repository whose items are files and folders by path.
package atg.repository.content;

import atg.repository.Repository;

public interface ContentRepository extends Repository {
  /** The separator of the paths of its folders and files. */
  String getPathSeparator();

  /** Names of the repository's views. */
  String[] getViewNames();
}
