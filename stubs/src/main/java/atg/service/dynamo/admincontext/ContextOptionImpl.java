// Stand-in for the host platform's ContextOptionImpl: a context option with an id and display name.
package atg.service.dynamo.admincontext;

public class ContextOptionImpl implements ContextOption {
  private final String mId;
  private final String mDisplayName;

  public ContextOptionImpl(String pId, String pDisplayName) {
    mId = pId;
    mDisplayName = pDisplayName;
  }

  public String getId() { return mId; }
  public String getDisplayName() { return mDisplayName; }
  public String toString() { return mId + "=" + mDisplayName; }
}
