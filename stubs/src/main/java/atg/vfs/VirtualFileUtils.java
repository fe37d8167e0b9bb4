// Stand-in for the host platform's VirtualFileUtils: copies files and folder trees between virtual file systems.
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VirtualFileUtils {
  public static void copyFile(VirtualFile pSource, VirtualFile pDest) throws IOException {
    if (pSource.isDirectory()) pDest.mkdirs();
    else copyFile(pSource, pDest, null);
  }

  static boolean copyFile(VirtualFile pSource, VirtualFile pDest, FileCopyStatusListener pListener)
    throws IOException {
    if (pListener != null) pListener.copyingFile(pSource);
    VirtualFile parent = pDest.getParentFile();
    if (parent != null && !parent.exists()) parent.mkdirs();
    long total = pSource.getLength();
    long written = 0;
    byte[] buf = new byte[8192];
    InputStream in = pSource.getInputStream();
    try {
      OutputStream out = pDest.getOutputStream();
      try {
        int n;
        while ((n = in.read(buf)) > 0) {
          out.write(buf, 0, n);
          written += n;
          if (pListener != null && !pListener.transferred(written, total)) return false;
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
    return true;
  }

  /**
   * Copies the children of pSource that pFilter accepts into pDest, folders recursively.
   * With pDeleteExtra, files of pDest that pSource lacks are deleted.
   */
  public static void copyDirectory(VirtualFile pSource, VirtualFile pDest,
                                   FileCopyStatusListener pListener,
                                   VirtualFilenameFilter pFilter, boolean pDeleteExtra)
    throws IOException {
    if (!pDest.exists()) pDest.mkdirs();
    String[] names = pSource.list();
    if (names == null) return;
    for (String name : names) {
      if (pFilter != null && !pFilter.accept(pSource, name)) continue;
      VirtualFile src = pSource.getChild(name);
      VirtualFile dst = pDest.getChild(name);
      if (src.isDirectory())
        copyDirectory(src, dst, pListener, pFilter, pDeleteExtra);
      else if (!copyFile(src, dst, pListener))
        return;
    }
    if (pDeleteExtra) {
      String[] existing = pDest.list();
      if (existing != null)
        for (String name : existing)
          if (!pSource.getChild(name).exists()) pDest.getChild(name).delete();
    }
  }
}
