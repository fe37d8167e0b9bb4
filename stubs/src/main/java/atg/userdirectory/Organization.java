// Stand-in for the host platform's Organization: an organization and its users.
package atg.userdirectory;

import java.util.Collection;

public interface Organization extends DirectoryPrincipal {
  Collection getChildUsers();
}
