// Stand-in for the host platform's VersionListener: receives the version manager's events.
package atg.versionmanager.event;

import java.util.EventListener;

public interface VersionListener extends EventListener {
  void managedItemChanged(VersionEvent pEvent);
}
