// Stand-in for the host platform's WorkspaceRepositoryImpl: the workspace class the version manager
// creates, with the batched check-in variant.
package atg.versionmanager.impl;

import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

public class WorkspaceRepositoryImpl extends Workspace {
  public WorkspaceRepositoryImpl(VersionManager pVersionManager, String pID, String pName) {
    super(pVersionManager, pID, pName);
  }

  /** Checks in all working versions; the asset count only sizes the work. */
  public void checkInAll(String pUser, String pComment, int pAssetCount) throws VersionException {
    checkInAll(pUser, pComment);
  }
}
