// Stand-in for the host platform's CompressionHandler: compresses a file's bytes for sending and
// expands them on receipt, for one compression code of the file deployment protocol.
package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;

public interface CompressionHandler {
  InputStream compressInputStream(InputStream pIn) throws IOException;

  InputStream decompressInputStream(InputStream pIn) throws IOException;
}
