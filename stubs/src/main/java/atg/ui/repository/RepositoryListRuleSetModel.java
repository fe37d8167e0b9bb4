// Stand-in for the host platform's RepositoryListRuleSetModel: the list model of a repository list.
// refresh asks the repository client for the items of the query's view that pass the query's rule set
// and the additional rule set, and keeps the page asked for.
package atg.ui.repository;

import atg.repository.RepositoryException;
import atg.targeting.rules.RuleSet;
import atg.ui.repository.model.MaxQueryCountException;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryItemNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractListModel;

public class RepositoryListRuleSetModel extends AbstractListModel {
  protected RepositoryClient mRepositoryClient;
  protected String mRepositoryName;
  private RuleSet mAdditionalRuleSet;
  private List mItems = new ArrayList();

  public RepositoryListRuleSetModel(RepositoryClient pClient, String pRepositoryName) {
    mRepositoryClient = pClient;
    mRepositoryName = pRepositoryName;
  }

  public void setAdditionalRuleSet(RuleSet pRuleSet) { mAdditionalRuleSet = pRuleSet; }
  public RuleSet getAdditionalRuleSet() { return mAdditionalRuleSet; }

  /** All items of the query that pass both rule sets. */
  List query(QueryDisplayComponent pQuery) throws RepositoryException, MaxQueryCountException {
    String view = pQuery.getViewName();
    List items = new ArrayList();
    RepositoryItemNode[] nodes = mRepositoryClient.listRepositoryItemsFromRuleSet(
      mAdditionalRuleSet == null ? null : mAdditionalRuleSet.toString(), mRepositoryName, view);
    if (nodes != null)
      items.addAll(Arrays.asList(nodes));
    if (pQuery.getRuleSet() != null) {
      RepositoryItemNode[] own = mRepositoryClient.listRepositoryItemsFromRuleSet(pQuery.getRuleSet(), mRepositoryName, view);
      items.retainAll(own == null ? new ArrayList() : Arrays.asList(own));
    }
    return items;
  }

  public int getTotalItemCount(QueryDisplayComponent pQuery) {
    try {
      return query(pQuery).size();
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /** Keeps the items from pPaging (start index) on, at most pBatchSize (-1 for all); the count kept. */
  public int refresh(QueryDisplayComponent pQuery, int pPaging, int pBatchSize)
    throws RepositoryException, MaxQueryCountException {
    List all = query(pQuery);
    int from = Math.min(Math.max(pPaging, 0), all.size());
    int to = (pBatchSize < 0) ? all.size() : Math.min(all.size(), from + pBatchSize);
    setItems(all.subList(from, to));
    return mItems.size();
  }

  public int refresh(QueryDisplayComponent pQuery) throws RepositoryException, MaxQueryCountException {
    return refresh(pQuery, 0, -1);
  }

  private void setItems(List pItems) {
    int old = mItems.size();
    mItems = new ArrayList(pItems);
    if (old > 0)
      fireIntervalRemoved(this, 0, old - 1);
    if (!mItems.isEmpty())
      fireIntervalAdded(this, 0, mItems.size() - 1);
  }

  public int getSize() { return mItems.size(); }
  public Object getElementAt(int pIndex) { return mItems.get(pIndex); }
}
