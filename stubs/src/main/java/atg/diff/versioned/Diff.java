// Stand-in for the host platform's versioned Diff: the property differences between two repository items.
package atg.diff.versioned;

import atg.diff.PropertyChangeList;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryException;

public class Diff {
  public static PropertyChangeList getDifferences(RepositoryItem pFrom, RepositoryItem pTo) throws RepositoryException {
    return getDifferences(new MultiRepositoryChangeFinder(), pFrom, pTo);
  }

  public static PropertyChangeList getDifferences(atg.diff.ChangeFinder pFinder, RepositoryItem pFrom, RepositoryItem pTo)
    throws RepositoryException {
    return (PropertyChangeList)pFinder.difference(pFrom, pTo);
  }
}
