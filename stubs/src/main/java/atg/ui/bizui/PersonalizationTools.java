// Stand-in for the host platform's PersonalizationTools: the repository list preferences of the
// client (list items in batches, batch size; data/Repository.properties).
package atg.ui.bizui;

import atg.ui.common.Preferences;

import java.util.Properties;

/**
 * One lazily made shared instance reads data/Repository.properties, defaulting to batched listing
 * with batch size 10.
 */
public class PersonalizationTools {
  private static RepositoryPreferences sRepositoryPreferences;

  public static synchronized RepositoryPreferences getRepositoryPreferences() {
    if (sRepositoryPreferences == null)
      sRepositoryPreferences = new RepositoryPreferences();
    return sRepositoryPreferences;
  }

  public static class RepositoryPreferences extends Preferences {
    public RepositoryPreferences() { super("data/Repository.properties"); }

    public Properties getDefaults() {
      Properties p = new Properties();
      p.setProperty("listItemsInBatches", "true");
      p.setProperty("batchSize", "10");
      return p;
    }

    public boolean getListItemsInBatches() {
      return Boolean.valueOf(getProperty("listItemsInBatches")).booleanValue();
    }
    public void setListItemsInBatches(boolean pBatches) {
      putProperty("listItemsInBatches", String.valueOf(pBatches));
    }
    public int getBatchSize() {
      return Integer.parseInt(getProperty("batchSize").trim());
    }
    public void setBatchSize(int pSize) {
      putProperty("batchSize", String.valueOf(pSize));
    }
  }
}
