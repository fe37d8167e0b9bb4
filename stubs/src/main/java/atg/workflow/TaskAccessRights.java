// Stand-in for the host platform's TaskAccessRights: the rights a task's ACL grants.
package atg.workflow;

import atg.security.AccessRight;
import atg.security.StandardAccessRights;

public class TaskAccessRights {
  /** To fire the task's outcomes. */
  public static final AccessRight EXECUTE = StandardAccessRights.EXECUTE;
  /** To change the task's owner or priority. */
  public static final AccessRight WRITE = StandardAccessRights.WRITE;
}
