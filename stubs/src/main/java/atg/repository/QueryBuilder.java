// Stand-in for the host platform's QueryBuilder: builds the queries of a view.
package atg.repository;

public interface QueryBuilder {
  int LESS_THAN = 0;
  int GREATER_THAN = 1;
  int LESS_THAN_OR_EQUALS = 2;
  int GREATER_THAN_OR_EQUALS = 7;   // the value the project's code passes for "at or after"
  int EQUALS = 4;
  int NOT_EQUALS = 5;

  int CONTAINS = 0;
  int STARTS_WITH = 1;
  int ENDS_WITH = 2;

  QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException;
  QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName) throws RepositoryException;
  QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException;
  Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperator) throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperator) throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperator, boolean pIgnoreCase) throws RepositoryException;
  Query createAndQuery(Query[] pQueries) throws RepositoryException;
  Query createOrQuery(Query[] pQueries) throws RepositoryException;
  Query createNotQuery(Query pQuery) throws RepositoryException;
  Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) throws RepositoryException;
  Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) throws RepositoryException;
  Query createIncludesItemQuery(QueryExpression pCollection, Query pItemQuery) throws RepositoryException;
  Query createIsNullQuery(QueryExpression pProperty) throws RepositoryException;
  Query createIdMatchingQuery(String[] pIds) throws RepositoryException;
  Query createUnconstrainedQuery() throws RepositoryException;
}
