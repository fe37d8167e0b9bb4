// Stand-in for the host platform's RepositoryItemSetExpression: a set of repository items (of a
// repository and item types) picked for a rule.
package atg.ui.expreditor.targeting;

import atg.ui.expreditor.MutableTerminalExpression;
import atg.ui.repository.model.RepositoryItemNode;

public class RepositoryItemSetExpression extends MutableTerminalExpression {
  private String mItemRepository;
  private String[] mItemTypes;
  private boolean mAllowMultipleIds;
  private RepositoryItemNode[] mRepositoryItemNodes = new RepositoryItemNode[0];

  public String getItemRepository() { return mItemRepository; }
  public void setItemRepository(String pRep) { mItemRepository = pRep; }
  public String[] getItemTypes() { return mItemTypes; }
  public void setItemTypes(String[] pTypes) { mItemTypes = pTypes; }
  public boolean getAllowMultipleIds() { return mAllowMultipleIds; }
  public void setAllowMultipleIds(boolean pAllow) { mAllowMultipleIds = pAllow; }
  public RepositoryItemNode[] getRepositoryItemNodes() { return mRepositoryItemNodes; }
  public void setRepositoryItemNodes(RepositoryItemNode[] pNodes) {
    mRepositoryItemNodes = (pNodes == null) ? new RepositoryItemNode[0] : pNodes;
  }

  public String getDescription() {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < mRepositoryItemNodes.length; i++)
      buf.append(i == 0 ? "" : ", ").append(mRepositoryItemNodes[i].getName());
    return buf.toString();
  }
}
