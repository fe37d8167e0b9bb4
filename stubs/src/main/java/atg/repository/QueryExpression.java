// Stand-in for the host platform's QueryExpression: a property path or a constant inside a query.
package atg.repository;

public interface QueryExpression {
  /** The expression's value for the item (a property path's value, or the constant). */
  Object evaluate(RepositoryItem pItem) throws RepositoryException;
}
