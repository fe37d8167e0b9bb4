// Stand-in for the host platform's ConfigurationEvent: the configuration of a component path was
// updated (type 0) or deleted (type 1).
package atg.nucleus;

import java.util.EventObject;

public class ConfigurationEvent extends EventObject {
  private final int mType;
  private final String mPath;

  public ConfigurationEvent(Object pSource, int pType, String pPath) {
    super(pSource);
    mType = pType;
    mPath = pPath;
  }

  public int getType() { return mType; }
  public String getPath() { return mPath; }
}
