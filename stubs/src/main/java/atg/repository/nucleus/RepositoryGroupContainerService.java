// Stand-in for the host platform's RepositoryGroupContainerService: keeps the content groups
// (targeting group components) of each repository; updating or refreshing a group drops its live
// component so the registry builds it anew from its current settings.
package atg.repository.nucleus;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import java.util.LinkedHashMap;
import java.util.Map;

public class RepositoryGroupContainerService extends GenericService {
  /** Group component path to its repository's path. */
  private final Map<String, String> mGroups = new LinkedHashMap<String, String>();

  /** Registers (or updates) group pGroupName of repository pRepositoryPath at component path pGroupPath. */
  public synchronized void updateGroup(String pRepositoryPath, String pGroupName, String pGroupPath) {
    mGroups.put(pGroupPath, pRepositoryPath);
    drop(pGroupPath);
  }

  /** Rebuilds every group known. */
  public synchronized void refreshService() {
    for (String path : mGroups.keySet())
      drop(path);
  }

  public synchronized Map<String, String> getGroups() {
    return new LinkedHashMap<String, String>(mGroups);
  }

  private void drop(String pPath) {
    Nucleus nucleus = getNucleus();
    Object live = nucleus == null ? null : nucleus.resolveName(pPath, false);
    if (live != null)
      nucleus.removeLiveComponent(live);
  }
}
