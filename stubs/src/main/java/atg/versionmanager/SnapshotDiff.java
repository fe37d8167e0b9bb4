// Stand-in for the host platform's SnapshotDiff: the asset versions added, changed and deleted
// between two snapshots.
package atg.versionmanager;

import java.util.Set;

public class SnapshotDiff {
  private final Set mAdded, mChanged, mDeleted;

  SnapshotDiff(Set pAdded, Set pChanged, Set pDeleted) {
    mAdded = pAdded;
    mChanged = pChanged;
    mDeleted = pDeleted;
  }

  public Set getAdded() { return mAdded; }

  public Set getChanged() { return mChanged; }

  public Set getDeleted() { return mDeleted; }
}
