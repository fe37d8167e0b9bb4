// Stand-in for the host platform's ContentPropertyItemDescriptor: an item type of a content repository, whose
// items live in folders (folder id, content name and content path properties).
package atg.repository.content;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

public interface ContentPropertyItemDescriptor extends RepositoryItemDescriptor {
  RepositoryPropertyDescriptor getFolderIdProperty();
  RepositoryPropertyDescriptor getContentNameProperty();
  RepositoryPropertyDescriptor getContentPathProperty();
  boolean isIdEqualsPath();
}
