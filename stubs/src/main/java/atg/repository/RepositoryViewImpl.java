// Stand-in for the host platform's view of an item type: runs queries over the in-memory repository's items of one type (and its subtypes);
// SQL pass-through queries give their own rows.
package atg.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform's SQL repository, which runs a query as SQL in its database, every
 * executeQuery and executeCountQuery here, except for a SQL pass-through query, gathers all items
 * of the type held in memory and tests each one with the query's own matches method. It then sorts
 * that full list and cuts the requested index range from it.
 */
public class RepositoryViewImpl implements RepositoryView {
  private final ItemDescriptorImpl mItemDescriptor;
  private final QueryBuilder mQueryBuilder;

  public RepositoryViewImpl(ItemDescriptorImpl pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
    mQueryBuilder = ((RepositoryImpl)pItemDescriptor.getRepository()).createQueryBuilder(pItemDescriptor);
  }

  public String getViewName() { return mItemDescriptor.getItemDescriptorName(); }
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public QueryBuilder getQueryBuilder() { return mQueryBuilder; }

  /** Every match, sorted; no match gives an empty list. Items are matched on their written values. */
  public List<RepositoryItem> findMatches(Query pQuery, SortDirectives pSort) throws RepositoryException {
    List<RepositoryItem> matches = new ArrayList<RepositoryItem>();
    Object outer = RepositoryItemImpl.sWrittenValuesOnly.get();
    RepositoryItemImpl.sWrittenValuesOnly.set(Boolean.TRUE);
    try {
      if (pQuery instanceof atg.adapter.gsa.GSAQueryBuilder.SqlPassthroughQuery) // in the SQL's order
        matches.addAll(((atg.adapter.gsa.GSAQueryBuilder.SqlPassthroughQuery)pQuery).results(mItemDescriptor));
      else
        for (RepositoryItem item : ((RepositoryImpl)mItemDescriptor.getRepository()).getItemsOfType(mItemDescriptor))
          if (pQuery == null || pQuery.matches(item))
            matches.add(item);
      InMemoryQueryBuilder.sort(matches, pSort);
    }
    finally {
      RepositoryItemImpl.sWrittenValuesOnly.set(outer);
    }
    return matches;
  }

  /** The matches from pStart to pEnd (exclusive, -1 for all), or null when there are none. */
  RepositoryItem[] slice(List<RepositoryItem> pMatches, int pStart, int pEnd) {
    int start = Math.max(0, pStart);
    int end = pEnd < 0 ? pMatches.size() : Math.min(pEnd, pMatches.size());
    if (start >= end)
      return null;
    List<RepositoryItem> part = pMatches.subList(start, end);
    return part.toArray(new RepositoryItem[part.size()]);
  }

  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
    return slice(findMatches(pQuery, null), 0, -1);
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartIndex) throws RepositoryException {
    return slice(findMatches(pQuery, null), pStartIndex, -1);
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex) throws RepositoryException {
    return slice(findMatches(pQuery, null), pStartIndex, pEndIndex);
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSortDirectives)
    throws RepositoryException {
    return slice(findMatches(pQuery, pSortDirectives), pStartIndex, pEndIndex);
  }

  public RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives) throws RepositoryException {
    return slice(findMatches(pQuery, pSortDirectives), 0, -1);
  }

  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException {
    if (pOptions == null)
      return executeQuery(pQuery);
    return slice(findMatches(pQuery, pOptions.getSortDirectives()), pOptions.getStartIndex(), pOptions.getEndIndex());
  }

  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return findMatches(pQuery, null).size();
  }
}
