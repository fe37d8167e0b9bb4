// Stand-in for the host platform's ClientRepositoryItem: what the client knows of a repository item
// (repository, item type, id), enough for the server to find it again.
package atg.ui.repository.model;

public interface ClientRepositoryItem {
  String getRepositoryName();
  String getItemDescriptorName();
  String getRepositoryId();
}
