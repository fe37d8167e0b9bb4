// Stand-in for the host platform's MutableRepository: creates, adds, updates and removes items.
package atg.repository;

public interface MutableRepository extends Repository {
  MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;
  MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException;
  RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;
  MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;
  MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName) throws RepositoryException;
  void updateItem(MutableRepositoryItem pItem) throws RepositoryException;
  void removeItem(String pId, String pDescriptorName) throws RepositoryException;
}
