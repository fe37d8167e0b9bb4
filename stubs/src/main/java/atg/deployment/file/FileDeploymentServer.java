// Stand-in for the host platform's FileDeploymentServer: the receiving end of the file deployment
// protocol. It listens on its port (on this machine) and writes each received file into its
// fileSystem setting, or, without one, into the virtual file system the command names (a component
// of this server's registry), or deletes it there.
package atg.deployment.file;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

public class FileDeploymentServer extends GenericService implements Runnable {
  private int mPort = DeploymentConfiguration.DEFAULT_PORT;
  private DeploymentConfiguration mConfiguration = new DeploymentConfiguration();
  private VirtualFileSystem mFileSystem;
  private ServerSocket mServerSocket;
  private Thread mThread;

  /** The port it listens on; 0 picks a free one, which this then returns once started. */
  public int getPort() { return mPort; }
  public void setPort(int pPort) { mPort = pPort; }

  public DeploymentConfiguration getConfiguration() { return mConfiguration; }
  public void setConfiguration(DeploymentConfiguration pConfiguration) { mConfiguration = pConfiguration; }

  public VirtualFileSystem getFileSystem() { return mFileSystem; }
  public void setFileSystem(VirtualFileSystem pFileSystem) { mFileSystem = pFileSystem; }

  public void doStartService() throws ServiceException {
    try {
      // The socket is bound to the loopback address only, so only senders on this same machine can
      // connect; the platform's FileDeploymentServer takes deployments from servers on other
      // hosts.
      mServerSocket = new ServerSocket(mPort, 50, InetAddress.getLoopbackAddress());
      mPort = mServerSocket.getLocalPort();
    }
    catch (IOException exc) {
      throw new ServiceException(exc);
    }
    mThread = new Thread(this, "FileDeploymentServer-" + mPort);
    mThread.setDaemon(true);
    mThread.start();
  }

  public void doStopService() throws ServiceException {
    try {
      if (mServerSocket != null)
        mServerSocket.close();
    }
    catch (IOException exc) {
      // closed already
    }
  }

  public void run() {
    while (!mServerSocket.isClosed()) {
      final Socket socket;
      try {
        socket = mServerSocket.accept();
      }
      catch (IOException exc) {
        return;
      }
      Thread handler = new Thread("FileDeploymentConnection-" + socket.getPort()) {
        public void run() {
          try {
            serve(socket.getInputStream(), socket.getOutputStream());
          }
          catch (IOException exc) {
            if (isLoggingError()) logError(exc);
          }
          finally {
            try { socket.close(); } catch (IOException exc) { }
          }
        }
      };
      handler.setDaemon(true);
      handler.start();
    }
  }

  /** One connection: the header, then commands until a close. */
  void serve(InputStream pIn, OutputStream pOut) throws IOException {
    DataInputStream in = new DataInputStream(pIn);
    DataOutputStream out = new DataOutputStream(pOut);
    String protocol = in.readUTF();
    String deploymentId = DeploymentProtocolImpl.readString(in);
    if (!DeploymentProtocolImpl.PROTOCOL_NAME.equals(protocol)) {
      DeploymentProtocolImpl.writeReply(out, new FileDeploymentError("badProtocol", "Unknown protocol " + protocol,
                                                                     FileDeploymentError.LEVEL_FATAL));
      return;
    }
    DeploymentProtocolImpl.writeReply(out, null);
    if (isLoggingDebug()) logDebug("Receiving files of " + deploymentId);
    while (true) {
      int op = in.readInt();
      if (op == DeploymentProtocolImpl.OP_CLOSE)
        return;
      if (op != DeploymentProtocolImpl.OP_COMMAND)
        throw new IOException("Unknown protocol operation " + op);
      DeploymentProtocolImpl.writeReply(out, receiveCommand(in));
    }
  }

  /** Carries out one command; null when done, else the failure. The command's bytes are always read. */
  FileDeploymentError receiveCommand(DataInputStream pIn) throws IOException {
    int opcode = pIn.readInt();
    String component = DeploymentProtocolImpl.readString(pIn);
    String path = DeploymentProtocolImpl.readString(pIn);
    VirtualFileSystem vfs = mFileSystem;
    if (vfs == null && component != null && getNucleus() != null && resolveName(component) instanceof VirtualFileSystem)
      vfs = (VirtualFileSystem) resolveName(component);
    if (opcode == FileDeploymentCommand.DELETE) {
      if (vfs == null)
        return noFileSystem(component);
      VirtualFile file = vfs.getFile(path);
      if (file.exists() && !file.delete())
        return new FileDeploymentError("deleteFailed", "Could not delete " + path, FileDeploymentError.LEVEL_ERROR);
      return null;
    }
    pIn.readLong(); // last modified
    long checksum = pIn.readLong();
    int compression = pIn.readInt();
    long size = pIn.readLong();
    InputStream data = new BoundedInputStream(pIn, size);
    try {
      if (vfs == null)
        return noFileSystem(component);
      if (opcode != FileDeploymentCommand.ADD && opcode != FileDeploymentCommand.UPDATE)
        return new FileDeploymentError("badOperation", "Unknown file operation " + opcode, FileDeploymentError.LEVEL_ERROR);
      InputStream content = data;
      if (compression != 0) {
        CompressionHandler handler = mConfiguration.getCompressionHandlerMap() == null ? null
          : (CompressionHandler) mConfiguration.getCompressionHandlerMap().get(String.valueOf(compression));
        if (handler == null)
          return new FileDeploymentError("badCompression", "Unknown compression code " + compression,
                                         FileDeploymentError.LEVEL_ERROR);
        content = handler.decompressInputStream(data);
      }
      VirtualFile file = vfs.getFile(path);
      VirtualFile parent = file.getParentFile();
      if (parent != null && !parent.exists())
        parent.mkdirs();
      CRC32 crc = new CRC32();
      OutputStream out = file.getOutputStream();
      try {
        byte[] buf = new byte[mConfiguration.getBufferSize()];
        for (int n; (n = content.read(buf)) > 0;) {
          out.write(buf, 0, n);
          crc.update(buf, 0, n);
        }
      }
      finally {
        out.close();
      }
      if (crc.getValue() != checksum)
        return new FileDeploymentError("checksumMismatch", path + ": checksum " + crc.getValue() + " received, "
                                       + checksum + " sent", FileDeploymentError.LEVEL_ERROR);
      return null;
    }
    finally {
      while (data.read() >= 0) {
        // skip what is left of the command's bytes
      }
    }
  }

  private FileDeploymentError noFileSystem(String pComponent) {
    return new FileDeploymentError("noFileSystem", "No file system " + (pComponent == null ? "" : pComponent)
                                   + " on this server", FileDeploymentError.LEVEL_ERROR);
  }

  /** The next pLength bytes of a stream. */
  static class BoundedInputStream extends FilterInputStream {
    private long mLeft;

    BoundedInputStream(InputStream pIn, long pLength) {
      super(pIn);
      mLeft = pLength;
    }

    public int read() throws IOException {
      if (mLeft <= 0) return -1;
      int b = in.read();
      if (b >= 0) mLeft--;
      return b;
    }

    public int read(byte[] pBuf, int pOff, int pLen) throws IOException {
      if (mLeft <= 0) return -1;
      int n = in.read(pBuf, pOff, (int) Math.min(pLen, mLeft));
      if (n > 0) mLeft -= n;
      return n;
    }

    public void close() {
      // the connection stays open
    }
  }
}
