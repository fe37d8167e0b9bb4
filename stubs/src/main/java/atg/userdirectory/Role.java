// Stand-in for the host platform's Role: a role and the principals assigned to it.
package atg.userdirectory;

import java.util.Collection;

public interface Role extends DirectoryPrincipal {
  Collection getAssignees();
}
