// Stand-in for the host platform's FileWorkerThread: applies the file operations of a
// FileDeploymentData by writing each file, with its path and content as the operation's development
// line holds it (a delete: as its reverse line held it), into the agent's file system that the
// destination path names (the agent runs in this JVM: the component of that path), or deleting it there;
// a full deployment's delete phase removes there the files (and folders left empty) that the data doesn't write.
package atg.deployment.file;

import atg.adapter.version.VersionRepository;
import atg.deployment.Deployment;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentFailure;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.repository.RepositoryVirtualFileSystem;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class FileWorkerThread extends Thread {
  /** The destination a command is written to: the agent's file system. */
  public static class SocketInfo {
    private final FileDeploymentDestination mDestination;
    private final VirtualFileSystem mFileSystem;
    public SocketInfo(FileDeploymentDestination pDestination, VirtualFileSystem pFileSystem) {
      mDestination = pDestination;
      mFileSystem = pFileSystem;
    }
    public FileDeploymentDestination getDestination() { return mDestination; }
    public VirtualFileSystem getFileSystem() { return mFileSystem; }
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
    Object destination = mData.getDestinationFileSystemPath() == null ? null
      : atg.nucleus.Nucleus.getGlobalNucleus().resolveName(mData.getDestinationFileSystemPath());
    if (!(destination instanceof VirtualFileSystem)) {
      mError = new DeploymentSourceException("No destination file system " + mData.getDestinationFileSystemPath() + " for " + mData.getDestination());
      mDeployment.addFailure(new DeploymentFailure(null, mError.getMessage(), null, DeploymentFailure.SEVERITY_ERROR));
      return;
    }
    SocketInfo connection = new SocketInfo(mData.getDestination(), (VirtualFileSystem) destination);
    boolean prune = RepositoryWorkerThread.PHASE_DELETE.equals(mPhase);   // a full deployment's: the files its data doesn't write are removed
    java.util.Set<VirtualFile> written = new java.util.HashSet<VirtualFile>();
    List<Object[]> ops = mData.getOperations();
    for (Iterator<Object[]> i = ops.iterator(); i.hasNext() && !mDeployment.isCancelRequested();) {
      Object[] op = i.next();
      int code = ((Integer) op[0]).intValue();
      String key = "file:" + System.identityHashCode(mData) + ":" + code + ":" + op[1];
      if (mDeployment.isApplied(key) && !prune)
        continue;
      RepositoryItem marker = null;
      try {
        VirtualFile source = sourceFile((String) op[1], (String) (code == DeploymentData.DELETE ? op[3] : op[2]));
        String path = source != null ? source.getPath() : op[4] != null ? (String) op[4] : pathOf((String) op[1]);
        if (prune) {
          if (code != DeploymentData.DELETE)
            written.add(connection.getFileSystem().getFile(path.replace('\\', '/')));
          continue;
        }
        if (source == null && code != DeploymentData.DELETE)   // not versioned: the file as it is now
          source = mData.getSourceFileSystem().getFile(path);
        marker = getDeploymentManager().createMarker(mDeployment, "fileMarker",
          code == DeploymentData.ADD ? "add" : code == DeploymentData.UPDATE ? "update" : "delete", null, null, path);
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
    if (prune && !mDeployment.isCancelRequested() && (mError = removeUnwritten(connection.getFileSystem().getFile("/"), written)) != null)
      mDeployment.addFailure(new DeploymentFailure(null, mError.getMessage(), mError, DeploymentFailure.SEVERITY_ERROR));
  }

  /** Removes the files below the folder that aren't written, and the folders left empty; the error of one that can't be, or null. */
  private DeploymentSourceException removeUnwritten(VirtualFile pFolder, java.util.Set<VirtualFile> pWritten) {
    String[] names = pFolder.list();
    DeploymentSourceException error = null;
    for (int i = 0; names != null && i < names.length && error == null; i++) {
      VirtualFile f = pFolder.getChild(names[i]);
      if (f.isDirectory())
        error = removeUnwritten(f, pWritten);
      if (error == null && !pWritten.contains(f) && (!f.isDirectory() || f.list().length == 0) && !f.delete())
        error = new DeploymentSourceException("Could not delete " + f);
    }
    return error;
  }

  /**
   * The file of the URI as the development line (by id) holds it, as RepositoryWorkerThread reads an
   * item: the version the line holds; null when the line holds none or the file isn't versioned.
   */
  VirtualFile sourceFile(String pURI, String pLineID) throws VersionException {
    VirtualFileSystem fs = mData.getSourceFileSystem();
    Repository r = fs instanceof RepositoryVirtualFileSystem ? (Repository) ((RepositoryVirtualFileSystem) fs).getContentRepository() : null;
    VersionManager vm = r instanceof VersionRepository ? ((VersionRepository) r).getVersionManager() : null;
    if (vm == null || pLineID == null)
      return null;
    DevelopmentLine line = RepositoryWorkerThread.lineOf(vm, pLineID);
    Asset asset = vm.getAssetIfKnown(VersionManagerURI.getURI(pURI));
    AssetVersion version = line == null || asset == null ? null : asset.getVersion(line);
    return version == null ? null : version.getVirtualFile();
  }

  /** The file path of a file URI: its part after the last ':' (the versionless path). */
  static String pathOf(String pURI) {
    String s = pURI;
    int q = s.indexOf('?');
    if (q >= 0) s = s.substring(0, q);
    int c = s.lastIndexOf(':');
    return c >= 0 ? s.substring(c + 1) : s;
  }

  /** Writes or deletes the command's file in the connection's file system. */
  public void runCommand(DeploymentCommand pCommand, RepositoryItem pMarker, SocketInfo pConnection)
    throws DeploymentSourceException
  {
    FileCommand command = (FileCommand) pCommand;
    boolean strict = mDeployment.getOptions().isOptionTrue(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS);
    VirtualFile target = pConnection.getFileSystem().getFile(command.getPath().replace('\\', '/'));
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
    if (source.isDirectory()) {   // a changed folder: made there; its files have operations of their own
      if (!target.isDirectory() && !target.mkdirs())
        throw new DeploymentSourceException("Could not make " + target);
      return;
    }
    try {
      VirtualFileUtils.copyFile(source, target);
    }
    catch (IOException exc) {
      throw new DeploymentSourceException("Could not write " + target, exc);
    }
  }
}
