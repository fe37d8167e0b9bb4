// Stand-in for the host platform's GenericSecuredMutableVersionRepository: a secured repository in front of a versioned one.
package atg.adapter.secure;

import atg.adapter.version.VersionRepository;

public class GenericSecuredMutableVersionRepository extends GenericSecuredRepository {
  /** The versioned repository behind (the repository setting). */
  public VersionRepository getVersionRepository() {
    return getRepository() instanceof VersionRepository ? (VersionRepository)getRepository() : null;
  }
}
