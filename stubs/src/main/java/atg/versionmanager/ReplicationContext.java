// Stand-in for the host platform's ReplicationContext: what a replication copies — from one snapshot
// to another, into the destination repository of each versioned repository.
package atg.versionmanager;

import java.util.Collection;

import atg.adapter.version.RepositoryVersionContainer;
import atg.repository.Repository;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

public interface ReplicationContext {
  Repository getDestinationRepository(RepositoryVersionContainer pRepository);
  Snapshot getFromSnapshot();
  Snapshot getToSnapshot();
  TableNameTranslator getTableNameTranslator(RepositoryVersionContainer pRepository);
  VersionContainerIncludeChecker getVersionContainerIncludeChecker();
  Collection<Workspace> getWorkspaces();
  boolean isFull();
  boolean isReverse();
  boolean isLoggingDebug();
}
