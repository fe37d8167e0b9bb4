// Stand-in for the host platform's FileChecksum: CRC-32 of a stream's bytes.
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class FileChecksum {
  public static long calculateChecksum(InputStream pIn, byte[] pBuffer) throws IOException {
    CRC32 crc = new CRC32();
    int n;
    while ((n = pIn.read(pBuffer)) > 0)
      crc.update(pBuffer, 0, n);
    return crc.getValue();
  }
}
