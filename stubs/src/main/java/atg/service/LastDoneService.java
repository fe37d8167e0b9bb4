// Stand-in for the host platform's LastDoneService: remembers, per key, when something was last
// done, in a properties file when one is set (so it outlives a restart), else in memory.
package atg.service;

import atg.nucleus.GenericService;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class LastDoneService extends GenericService {
  private File mFile;
  private final Properties mTimes = new Properties();

  public File getFile() {
    return mFile;
  }

  public void setFile(File pFile) {
    mFile = pFile;
  }

  public void doStartService() {
    if (mFile != null && mFile.isFile()) {
      try {
        InputStream in = new FileInputStream(mFile);
        try {
          mTimes.load(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        if (isLoggingError()) logError(e);
      }
    }
  }

  public synchronized Long getLastDone(String pKey) {
    String value = mTimes.getProperty(pKey);
    return value == null ? null : Long.valueOf(value);
  }

  public synchronized void setLastDone(String pKey, long pTime) {
    mTimes.setProperty(pKey, Long.toString(pTime));
    if (mFile != null) {
      try {
        if (mFile.getParentFile() != null) mFile.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(mFile);
        try {
          mTimes.store(out, null);
        } finally {
          out.close();
        }
      } catch (IOException e) {
        if (isLoggingError()) logError(e);
      }
    }
  }
}
