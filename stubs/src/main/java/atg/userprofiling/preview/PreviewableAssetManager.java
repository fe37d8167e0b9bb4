// Stand-in for the host platform's PreviewableAssetManager: prepares a workspace's assets for preview.
package atg.userprofiling.preview;

import atg.versionmanager.Workspace;

public interface PreviewableAssetManager {
  void preview(Workspace pWorkspace);
}
