// Stand-in for the host platform's CurrentVersionContentItem: a versioned content item as seen in the current workspace;
// its version id ends with ":<version>".
package atg.adapter.version;

public interface CurrentVersionContentItem extends CurrentVersionItem, atg.repository.content.ContentRepositoryItem {
  String getVersionId();
}
