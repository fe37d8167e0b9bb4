// Stand-in for the host platform's LayerInfo: the name and display name of a versioning layer picked
// in the hub.
package atg.ui.common;

public class LayerInfo {
  private final String mName;
  private final String mDisplayName;

  public LayerInfo(String pName, String pDisplayName) {
    mName = pName;
    mDisplayName = pDisplayName;
  }

  public String getName() { return mName; }
  public String getDisplayName() { return mDisplayName; }
}
