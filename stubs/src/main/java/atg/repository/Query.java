// Stand-in for the host platform's Query: a condition on repository items, evaluated in memory here.
package atg.repository;

public interface Query {
  /** True when the item meets this condition. */
  boolean matches(RepositoryItem pItem) throws RepositoryException;
}
