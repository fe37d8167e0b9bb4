// Stand-in for the host platform's JarUtils: copies a file (or folder) on disk.
package atg.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class JarUtils {
  /**
   * Copies pSource to pDest; true when done.
   * @param pOverwrite replace an existing destination
   * @param pVerbose unused here (no console output)
   * @param pPreserveTime keep the source's modification time
   */
  public static boolean copy(File pSource, File pDest, boolean pOverwrite, boolean pVerbose, boolean pPreserveTime)
    throws IOException {
    if (pSource == null || !pSource.exists()) return false;
    if (pDest.exists() && !pOverwrite) return false;
    if (pSource.isDirectory()) {
      if (!pDest.exists() && !pDest.mkdirs()) return false;
      File[] children = pSource.listFiles();
      boolean ok = true;
      if (children != null)
        for (File c : children) ok &= copy(c, new File(pDest, c.getName()), pOverwrite, pVerbose, pPreserveTime);
      return ok;
    }
    File parent = pDest.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.exists()) parent.mkdirs();
    if (pPreserveTime)
      Files.copy(pSource.toPath(), pDest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    else
      Files.copy(pSource.toPath(), pDest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return true;
  }
}
