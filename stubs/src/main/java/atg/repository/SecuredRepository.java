// Stand-in for the host platform's SecuredRepository: a repository whose items are guarded by access control lists.
package atg.repository;

import atg.security.SecurityConfiguration;

public interface SecuredRepository extends Repository {
  SecurityConfiguration getSecurityConfiguration();
}
