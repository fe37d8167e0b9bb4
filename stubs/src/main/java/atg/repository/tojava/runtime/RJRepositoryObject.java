// Stand-in for the host platform's RJRepositoryObject: marks a generated bean backed by a repository item.
package atg.repository.tojava.runtime;

public interface RJRepositoryObject {
  boolean _isMutable();
}
