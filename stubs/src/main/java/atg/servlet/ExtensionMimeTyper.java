// Stand-in for the host platform's MIME typer component: the MIME type of a file name from its extension,
// by the configured extension map and else by the JDK's file name map.
package atg.servlet;

import atg.nucleus.GenericService;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExtensionMimeTyper extends GenericService implements MimeTyper {
  private Map<String, String> mExtensionToMimeType = new HashMap<String, String>();

  /** Extension (without the dot) to MIME type, e.g. jsp=dynamo-internal/html. */
  public void setExtensionToMimeType(Map<String, String> pMap) { mExtensionToMimeType = pMap; }
  public Map<String, String> getExtensionToMimeType() { return mExtensionToMimeType; }

  public String getMimeType(String pFileName) {
    if (pFileName == null)
      return null;
    int dot = pFileName.lastIndexOf('.');
    if (dot >= 0 && mExtensionToMimeType != null) {
      String type = mExtensionToMimeType.get(pFileName.substring(dot + 1).toLowerCase(Locale.ROOT));
      if (type != null)
        return type;
    }
    return URLConnection.guessContentTypeFromName(pFileName);
  }
}
