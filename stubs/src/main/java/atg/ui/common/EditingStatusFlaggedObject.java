// Stand-in for the host platform's EditingStatusFlaggedObject: a client-side object that carries the
// checked-out and added flags of the asset it shows.
package atg.ui.common;

public interface EditingStatusFlaggedObject {
  void setCheckedOut(boolean pCheckedOut);
  boolean isCheckedOut();
  void setAdded(boolean pAdded);
  boolean isAdded();
}
