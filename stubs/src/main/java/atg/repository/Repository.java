// Stand-in for the host platform's Repository: item types, items by id and views for queries.
package atg.repository;

public interface Repository {
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;
  RepositoryItem getItem(String pId) throws RepositoryException;
  RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException;
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;
  String[] getItemDescriptorNames();
  RepositoryView getView(String pDescriptorName) throws RepositoryException;
  String getRepositoryName();
  String getDefaultViewName();
}
