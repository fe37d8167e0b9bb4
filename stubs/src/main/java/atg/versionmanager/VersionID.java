// Stand-in for the host platform's VersionID: an asset's versionless URI plus a version number.
package atg.versionmanager;

import java.io.Serializable;

public class VersionID implements Serializable {
  private String mAssetURI;
  private String mVersion;

  public VersionID(String pAssetURI, String pVersion) {
    mAssetURI = pAssetURI;
    mVersion = pVersion;
  }

  public String getAssetURI() { return mAssetURI; }

  public String getVersionAsString() { return mVersion; }

  public int getVersionAsInt() { return Integer.parseInt(mVersion); }

  public String toString() { return mVersion; }
}
