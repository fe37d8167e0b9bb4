// Stand-in for the host platform's VersionContainerIncludeChecker: decides which versioned
// containers (repositories, file systems) a listing of asset versions includes.
package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.versionmanager.exceptions.VersionException;

public interface VersionContainerIncludeChecker {
  boolean shouldInclude(RepositoryVersionContainer pContainer) throws VersionException;
}
