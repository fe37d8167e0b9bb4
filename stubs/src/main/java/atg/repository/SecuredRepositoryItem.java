// Stand-in for the host platform's SecuredRepositoryItem: a repository item with an access control list.
package atg.repository;

import atg.security.SecurityConfiguration;

public interface SecuredRepositoryItem extends RepositoryItem {
  SecurityConfiguration getSecurityContext();
}
