// Stand-in for the host platform's FileWorkerThread: applies the file operations of a
// FileDeploymentData by writing the source file system's files into the destination directory (the
// agent's directory on this machine) or deleting them there.
package atg.deployment.file;

import atg.deployment.Deployment;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentFailure;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.repository.RepositoryItem;
import atg.vfs.VirtualFile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class FileWorkerThread extends Thread {
  /** The destination a command is written to. */
  public static class SocketInfo {
    private final FileDeploymentDestination mDestination;
    private final File mDirectory;
    public SocketInfo(FileDeploymentDestination pDestination, File pDirectory) {
      mDestination = pDestination;
      mDirectory = pDirectory;
    }
    public FileDeploymentDestination getDestination() { return mDestination; }
    public File getDirectory() { return mDirectory; }
  }

  /** One file operation. */
  public static class FileCommand implements DeploymentCommand {
    private final int mOperation;
    private final String mPath;
    private final VirtualFile mSource;
    public FileCommand(int pOperation, String pPath, VirtualFile pSource) {
      mOperation = pOperation;
      mPath = pPath;
      mSource = pSource;
    }
    public int getOperation() { return mOperation; }
    public String getPath() { return mPath; }
    public VirtualFile getSource() { return mSource; }
  }

  private final String mPhase;
  private final Deployment mDeployment;
  private final RepositoryItem mThreadBatch;
  private FileDeploymentData mData;
  private Throwable mError;

  public FileWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup) {
    this(pPhase, pDeployment, null, pThreadGroup);
  }

  public FileWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch, ThreadGroup pThreadGroup) {
    super(pThreadGroup, "FileWorker-" + pDeployment.getDeploymentId() + "-" + pPhase);
    mPhase = pPhase;
    mDeployment = pDeployment;
    mThreadBatch = pThreadBatch;
  }

  public String getPhase() { return mPhase; }
  public Deployment getDeployment() { return mDeployment; }
  public DeploymentManager getDeploymentManager() { return mDeployment.getDeploymentManager(); }
  public RepositoryItem getThreadBatch() { return mThreadBatch; }
  public void setDeploymentData(FileDeploymentData pData) { mData = pData; }
  public FileDeploymentData getDeploymentData() { return mData; }
  public Throwable getError() { return mError; }

  public void run() {
    if (mData == null)
      return;
    if (mData.getDestinationFileSystemPath() == null) {
      mError = new DeploymentSourceException("No destination directory for " + mData.getDestination());
      mDeployment.addFailure(new DeploymentFailure(null, mError.getMessage(), null, DeploymentFailure.SEVERITY_ERROR));
      return;
    }
    SocketInfo connection = new SocketInfo(mData.getDestination(), new File(mData.getDestinationFileSystemPath()));
    List<Object[]> ops = mData.getOperations();
    for (Iterator<Object[]> i = ops.iterator(); i.hasNext() && !mDeployment.isCancelRequested();) {
      Object[] op = i.next();
      int code = ((Integer) op[0]).intValue();
      String key = "file:" + System.identityHashCode(mData) + ":" + code + ":" + op[1];
      if (mDeployment.isApplied(key))
        continue;
      String path = op[4] != null ? (String) op[4] : pathOf((String) op[1]);
      RepositoryItem marker = getDeploymentManager().createMarker(mDeployment, "fileMarker",
          code == DeploymentData.ADD ? "add" : code == DeploymentData.UPDATE ? "update" : "delete", null, null, path);
      try {
        VirtualFile source = code == DeploymentData.DELETE ? null : mData.getSourceFileSystem().getFile(path);
        runCommand(new FileCommand(code, path, source), marker, connection);
        mDeployment.applied(key, mData, op);
      }
      catch (Throwable t) {
        mError = t;
        mDeployment.addFailure(new DeploymentFailure(marker, t.getMessage() == null ? t.toString() : t.getMessage(),
                                                     t, DeploymentFailure.SEVERITY_ERROR));
        return;
      }
    }
  }

  /** The file path of a file URI: its part after the last ':' (the versionless path). */
  static String pathOf(String pURI) {
    String s = pURI;
    int q = s.indexOf('?');
    if (q >= 0) s = s.substring(0, q);
    int c = s.lastIndexOf(':');
    return c >= 0 ? s.substring(c + 1) : s;
  }

  /** Writes or deletes the command's file under the connection's directory. */
  public void runCommand(DeploymentCommand pCommand, RepositoryItem pMarker, SocketInfo pConnection)
    throws DeploymentSourceException
  {
    FileCommand command = (FileCommand) pCommand;
    boolean strict = mDeployment.getOptions().isOptionTrue(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS);
    File target = new File(pConnection.getDirectory(), command.getPath().replace('\\', '/'));
    if (command.getOperation() == DeploymentData.DELETE) {
      if (!target.exists()) {
        if (strict)
          throw new DeploymentSourceException("File " + target + " does not exist");
        return;
      }
      if (!target.delete())
        throw new DeploymentSourceException("Could not delete " + target);
      return;
    }
    if (strict && command.getOperation() == DeploymentData.ADD && target.exists())
      throw new DeploymentSourceException("File " + target + " already exists");
    VirtualFile source = command.getSource();
    if (source == null || !source.exists())
      throw new DeploymentSourceException("Source file " + command.getPath() + " not found");
    target.getParentFile().mkdirs();
    InputStream in = null;
    OutputStream out = null;
    try {
      in = source.getInputStream();
      out = new FileOutputStream(target);
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;)
        out.write(buf, 0, n);
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("Could not write " + target, exc);
    }
    finally {
      try { if (in != null) in.close(); } catch (IOException exc) { }
      try { if (out != null) out.close(); } catch (IOException exc) { }
    }
  }
}
