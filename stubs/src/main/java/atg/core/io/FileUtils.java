// Stand-in for the host platform's FileUtils: file and stream copying.
package atg.core.io;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
  /** Copies a file, creating the target's folders. */
  public static void copyFile(String pSource, String pTarget) throws IOException {
    File target = new File(pTarget);
    if (target.getParentFile() != null)
      target.getParentFile().mkdirs();
    Files.copy(new File(pSource).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies all characters of a reader to a writer, closing both when pClose is set. */
  public static void copyReaderToWriter(Reader pReader, Writer pWriter, boolean pClose) throws IOException {
    try {
      char[] buf = new char[8192];
      int n;
      while ((n = pReader.read(buf)) > 0)
        pWriter.write(buf, 0, n);
      pWriter.flush();
    }
    finally {
      if (pClose) {
        pReader.close();
        pWriter.close();
      }
    }
  }
}
