// Stand-in for the host platform's StandardAccessRights: the standard rights and a map of them by name.
package atg.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StandardAccessRights {
  public static final AccessRight READ = new AccessRight("read");
  public static final AccessRight WRITE = new AccessRight("write");
  public static final AccessRight LIST = new AccessRight("list");
  public static final AccessRight CREATE = new AccessRight("create");
  public static final AccessRight DELETE = new AccessRight("delete");
  public static final AccessRight DESTROY = new AccessRight("destroy");
  public static final AccessRight EXECUTE = new AccessRight("execute");

  /** Rights by name. */
  public static final Map MAP;
  static {
    Map m = new HashMap();
    AccessRight[] all = {READ, WRITE, LIST, CREATE, DELETE, DESTROY, EXECUTE};
    for (int i = 0; i < all.length; i++)
      m.put(all[i].getName(), all[i]);
    MAP = Collections.unmodifiableMap(m);
  }
}
