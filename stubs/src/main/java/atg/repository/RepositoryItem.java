// Stand-in for the host platform's RepositoryItem: an item of a repository, its id and property values.
package atg.repository;

public interface RepositoryItem {
  String getRepositoryId();
  Object getPropertyValue(String pPropertyName);
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  Repository getRepository();
  boolean isTransient();
  String getItemDisplayName();
}
