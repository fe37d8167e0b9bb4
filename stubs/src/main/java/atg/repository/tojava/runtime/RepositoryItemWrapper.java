// Stand-in for the host platform's RepositoryItemWrapper: a generated bean that wraps a repository item.
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

public interface RepositoryItemWrapper {
  RepositoryItem _getRepositoryItem();
  Object getPropertyValue(String pPropertyName);
  void setPropertyValue(String pPropertyName, Object pValue);
}
