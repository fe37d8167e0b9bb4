// Stand-in for the host platform's ComponentManager: the configuration state (property settings) of
// components by path, read from the configuration folder (<path>.properties).
package atg.ui.component.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ComponentManager {
  private File mConfigurationDirectory = new File("config");

  public void setConfigurationDirectory(File pDir) { mConfigurationDirectory = pDir; }
  public File getConfigurationDirectory() { return mConfigurationDirectory; }

  /** The settings of the component at the path, or null if it has none. */
  public Object getConfigurationState(String pPath) {
    File file = new File(mConfigurationDirectory, pPath + ".properties");
    if (!file.isFile())
      return null;
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.load(in);
    } catch (IOException e) {
      return null;
    }
    return p;
  }
}
