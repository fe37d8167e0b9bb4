// Stand-in for the host platform's RepositoryLinkNode: an item reached through an item-valued
// property (the property and the repository of the item holding it).
package atg.ui.repository.model;

import atg.repository.RepositoryItem;

public class RepositoryLinkNode extends RepositoryItemNode {
  private final String mPropertyName;
  private final String mParentRepositoryName;

  public RepositoryLinkNode(RepositoryItem pItem, String pPropertyName, String pParentRepositoryName) {
    super(pItem);
    mPropertyName = pPropertyName;
    mParentRepositoryName = pParentRepositoryName;
  }

  public String getPropertyName() { return mPropertyName; }
  public String getParentRepositoryName() { return mParentRepositoryName; }
}
