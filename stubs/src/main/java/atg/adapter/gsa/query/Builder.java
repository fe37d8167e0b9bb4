// Stand-in for the host platform's GSA query builder: the view's query builder plus SQL passthrough queries.
package atg.adapter.gsa.query;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;

public interface Builder extends QueryBuilder {
  Query createSqlPassthroughQuery(String pSql, Object[] pParams) throws RepositoryException;
}
