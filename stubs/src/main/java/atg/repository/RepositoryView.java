// Stand-in for the host platform's RepositoryView: runs queries over the items of one item type.
package atg.repository;

public interface RepositoryView {
  String getViewName();
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  QueryBuilder getQueryBuilder();
  RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStartIndex) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSortDirectives) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException;
  int executeCountQuery(Query pQuery) throws RepositoryException;
}
