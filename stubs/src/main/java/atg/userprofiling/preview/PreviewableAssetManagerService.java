// Stand-in for the host platform's previewable asset manager component: makes a workspace's assets previewable.
// Here it records, by workspace name, the URIs of the assets the workspace holds working versions of when it
// is previewed (previews).
package atg.userprofiling.preview;

import atg.nucleus.GenericService;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewableAssetManagerService extends GenericService implements PreviewableAssetManager {
  private final Map<String, List<String>> mPreviews = new ConcurrentHashMap<String, List<String>>();

  public void preview(Workspace pWorkspace) {
    List<String> assets = new ArrayList<String>();
    for (Iterator i = pWorkspace.getWorkingVersions().iterator(); i.hasNext();) {
      try {
        assets.add(((WorkingVersion) i.next()).getAsset().getURI().getURIString());
      }
      catch (atg.versionmanager.exceptions.VersionException exc) {
        if (isLoggingError()) logError(exc);
      }
    }
    mPreviews.put(pWorkspace.getName(), assets);
    if (isLoggingInfo())
      logInfo("Previewing workspace " + pWorkspace.getName() + ": " + assets);
  }

  /** The asset URIs of each previewed workspace, by workspace name. */
  public Map<String, List<String>> getPreviews() {
    return mPreviews;
  }
}
