// Stand-in for the host platform's FileDeploymentCommand: one file operation (add 100, update 200,
// delete 300) that the file deployment protocol sends, with the file's data.
package atg.deployment.file;

import java.io.InputStream;

public interface FileDeploymentCommand extends DeploymentCommand {
  int ADD = 100;
  int UPDATE = 200;
  int DELETE = 300;

  int getOperationCode();

  /** The path of the file within its file system. */
  String getFilePath() throws DeploymentSourceException;

  /** The component path of the file system on the receiving server, or null for its default. */
  String getComponentPath();

  long getLastModified() throws DeploymentSourceException;

  /** Checksum (FileChecksum) of the uncompressed bytes. */
  long getChecksum() throws DeploymentSourceException;

  /** Number of bytes getInputStream gives. */
  long getFileSize() throws DeploymentSourceException;

  /** 0 for none, else a key of the configuration's compression handler map. */
  int getCompressionCode() throws DeploymentSourceException;

  InputStream getUncompressedInputStream() throws DeploymentSourceException;

  /** The bytes to send (compressed when the compression code says so). */
  InputStream getInputStream() throws DeploymentSourceException;
}
