// Stand-in for the host platform's CharSetTyper: the character set of a file, from a charset/encoding
// declaration in its content, else from its extension (extensionToCharSet), else the default.
package atg.service.charsettyper;

import atg.nucleus.GenericService;
import atg.vfs.VirtualFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharSetTyper extends GenericService {
  private static final Pattern DECLARATION =
    Pattern.compile("(?:charset|encoding)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

  private String mDefaultCharSet = "UTF-8";
  private Map<String, String> mExtensionToCharSet = new HashMap<String, String>();
  private final Map<String, String> mCache = new ConcurrentHashMap<String, String>();

  public void setDefaultCharSet(String pCharSet) { mDefaultCharSet = pCharSet; }
  public String getDefaultCharSet() { return mDefaultCharSet; }
  public void setExtensionToCharSet(Map<String, String> pMap) { mExtensionToCharSet = pMap; }
  public Map<String, String> getExtensionToCharSet() { return mExtensionToCharSet; }

  /** The file's character set, read from its content; remembered by path unless the file changes. */
  public String getCharSet(VirtualFile pFile, boolean pUseDefaultIfUnknown) throws IOException {
    String key = pFile.getAbsolutePath() + "@" + pFile.getLastModified();
    String charSet = mCache.get(key);
    if (charSet == null) {
      String content;
      InputStream in = pFile.getInputStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0 && out.size() < 65536)
          out.write(buf, 0, n);
        content = new String(out.toByteArray(), "ISO-8859-1");
      }
      finally {
        in.close();
      }
      charSet = getUncachedCharSet(pFile.getName(), content, pUseDefaultIfUnknown);
      if (charSet != null)
        mCache.put(key, charSet);
    }
    return charSet;
  }

  public String getUncachedCharSet(String pFileName, String pContent, boolean pUseDefaultIfUnknown) {
    if (pContent != null) {
      Matcher m = DECLARATION.matcher(pContent);
      if (m.find())
        return m.group(1);
    }
    if (pFileName != null && mExtensionToCharSet != null) {
      int dot = pFileName.lastIndexOf('.');
      if (dot >= 0) {
        String charSet = mExtensionToCharSet.get(pFileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (charSet != null)
          return charSet;
      }
    }
    return mDefaultCharSet;
  }
}
