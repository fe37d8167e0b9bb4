// Stand-in for the host platform's Preferences: settings kept in a properties file under the client's
// home folder (system property "devapp.home", default the working folder), with defaults.
package atg.ui.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Preferences {
  private final File mFile;
  private final Properties mProperties = new Properties();

  public Preferences(String pFileName) {
    mFile = new File(System.getProperty("devapp.home", "."), pFileName);
    if (mFile.isFile()) {
      try (InputStream in = new FileInputStream(mFile)) {
        mProperties.load(in);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public File getFile() { return mFile; }

  /** Defaults for keys not set; none here. */
  public Properties getDefaults() { return new Properties(); }

  public String getProperty(String pKey) {
    String value = mProperties.getProperty(pKey);
    return (value != null) ? value : getDefaults().getProperty(pKey);
  }

  public void putProperty(String pKey, String pValue) {
    if (pValue == null)
      mProperties.remove(pKey);
    else
      mProperties.setProperty(pKey, pValue);
  }

  /** Writes the settings to the file. */
  public void save() {
    try {
      if (mFile.getParentFile() != null)
        mFile.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(mFile)) {
        mProperties.store(out, null);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
