// Stand-in for the host platform's VersionedTask: a task that works on versioned assets.
package atg.ui.hub.task;

public interface VersionedTask extends Task {
  boolean isVersioned();
}
