// Stand-in for the host platform's HyperlinkedTask: a task that can open assets of some class (a file
// path String or a RepositoryItemNode).
package atg.ui.hub.task;

public interface HyperlinkedTask extends Task {
  /** The class of the asset object this task takes. */
  Class getAssetClass();
  /** Priority (lower wins) if this task can open the asset, else null. */
  Integer canOpenAsset(Object pAsset);
  boolean openAsset(Object pAsset);
}
