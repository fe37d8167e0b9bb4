// Stand-in for the host platform's DeploymentProtocolImpl: the file deployment protocol over data
// streams. The sender writes a header (protocol name, deployment id), then commands (operation,
// file system component, path and, for adds and updates, last-modified time, checksum, compression
// code, size and the bytes), then a close; FileDeploymentServer answers the header and each command
// with a level (0 for done) and, for a failure, a key and a message.
package atg.deployment.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeploymentProtocolImpl implements DeploymentProtocol {
  public static final String PROTOCOL_NAME = "FileDeploymentProtocol/1";
  public static final int OP_COMMAND = 1;
  public static final int OP_CLOSE = 2;

  public void sendHeaders(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException {
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeUTF(PROTOCOL_NAME);
    writeString(out, pActor.getDeploymentId(), pActor);
    out.flush();
    FileDeploymentError error = readReply(new DataInputStream(pIn));
    if (error != null)
      pActor.registerDeploymentHeaderError(error);
  }

  public void sendCommand(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor, DeploymentCommand pCommand)
    throws IOException {
    FileDeploymentCommand command = (FileDeploymentCommand) pCommand;
    int op = command.getOperationCode();
    String path, component = command.getComponentPath();
    long lastModified = 0, checksum = 0, size = 0;
    int compression = 0;
    InputStream data = null;
    try {
      path = command.getFilePath();
      if (op != FileDeploymentCommand.DELETE) {
        lastModified = command.getLastModified();
        checksum = command.getChecksum();
        compression = command.getCompressionCode();
        size = command.getFileSize();
        if (pActor.getMaximumFileSize() > 0 && size > pActor.getMaximumFileSize()) {
          pActor.registerCommandMessage(pCommand, new FileDeploymentError(
            "fileTooLarge", path + ": " + size + " bytes is more than the maximum " + pActor.getMaximumFileSize(),
            FileDeploymentError.LEVEL_ERROR));
          return;
        }
        data = command.getInputStream();
      }
    }
    catch (DeploymentSourceException exc) {
      pActor.registerCommandMessage(pCommand, new FileDeploymentError(exc.getKey(), exc.getMessage(), exc.getErrorLevel()));
      return;
    }
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeInt(OP_COMMAND);
    out.writeInt(op);
    writeString(out, component, pActor);
    writeString(out, path, pActor);
    if (op != FileDeploymentCommand.DELETE) {
      out.writeLong(lastModified);
      out.writeLong(checksum);
      out.writeInt(compression);
      out.writeLong(size);
      byte[] buf = pActor.getBuffer(size);
      long left = size;
      try {
        while (left > 0) {
          int n = data.read(buf, 0, (int) Math.min(buf.length, left));
          if (n < 0)
            throw new EOFException(path + ": " + left + " bytes short of the announced size " + size);
          out.write(buf, 0, n);
          left -= n;
        }
      }
      finally {
        data.close();
      }
    }
    out.flush();
    FileDeploymentError error = readReply(new DataInputStream(pIn));
    if (error == null)
      pActor.registerCommandSuccess(pCommand);
    else
      pActor.registerCommandMessage(pCommand, error);
  }

  public void sendClose(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException {
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeInt(OP_CLOSE);
    out.flush();
  }

  static void writeString(DataOutputStream pOut, String pValue, DeploymentSenderActor pActor) throws IOException {
    if (pValue != null && pActor != null && pActor.getMaximumStringLength() > 0
        && pValue.length() > pActor.getMaximumStringLength())
      throw new IOException("String longer than " + pActor.getMaximumStringLength() + ": " + pValue);
    pOut.writeBoolean(pValue != null);
    if (pValue != null)
      pOut.writeUTF(pValue);
  }

  static String readString(DataInputStream pIn) throws IOException {
    return pIn.readBoolean() ? pIn.readUTF() : null;
  }

  /** The peer's answer: null for done, else its failure. */
  static FileDeploymentError readReply(DataInputStream pIn) throws IOException {
    int level = pIn.readInt();
    if (level == 0)
      return null;
    return new FileDeploymentError(readString(pIn), readString(pIn), level);
  }

  static void writeReply(DataOutputStream pOut, FileDeploymentError pError) throws IOException {
    if (pError == null) {
      pOut.writeInt(0);
    }
    else {
      pOut.writeInt(pError.getErrorLevel());
      writeString(pOut, pError.getKey(), null);
      writeString(pOut, pError.getErrorMessage(), null);
    }
    pOut.flush();
  }
}
