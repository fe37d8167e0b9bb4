// Stand-in for the host platform's VersionEvent: tells listeners that an asset version was created
// (0) or removed (1) in a development line, or checked in to the main branch (2).
package atg.versionmanager.event;

import java.util.EventObject;

import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;

public class VersionEvent extends EventObject {
  public static final int CREATE = 0;
  public static final int REMOVE = 1;
  public static final int CHECKIN = 2;

  private final int mEventType;
  private final AssetVersion mAsset;
  private final DevelopmentLine mDevelopmentLine;
  private final Workspace mCheckinWorkspace;

  public VersionEvent(VersionManager pSource, int pEventType, AssetVersion pAsset, DevelopmentLine pLine,
                      Workspace pCheckinWorkspace) {
    super(pSource);
    mEventType = pEventType;
    mAsset = pAsset;
    mDevelopmentLine = pLine;
    mCheckinWorkspace = pCheckinWorkspace;
  }

  public VersionManager getVersionManager() { return (VersionManager)getSource(); }

  public int getEventType() { return mEventType; }

  public AssetVersion getAsset() throws atg.versionmanager.exceptions.VersionException { return mAsset; }

  public DevelopmentLine getDevelopmentLine() throws atg.versionmanager.exceptions.VersionException { return mDevelopmentLine; }

  public Workspace getCheckinWorkspace() { return mCheckinWorkspace; }

  public boolean wasCheckin() { return mCheckinWorkspace != null; }
}
