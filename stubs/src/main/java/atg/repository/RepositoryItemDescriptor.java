// Stand-in for the host platform's RepositoryItemDescriptor: an item type of a repository.
package atg.repository;

import atg.beans.DynamicBeanInfo;

public interface RepositoryItemDescriptor extends DynamicBeanInfo {
  String getItemDescriptorName();
  Repository getRepository();
  RepositoryView getRepositoryView() throws RepositoryException;
}
