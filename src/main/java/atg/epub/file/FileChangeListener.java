package atg.epub.file;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.adapter.version.VersionBatchEvent;
import atg.adapter.version.VersionBatchEventListener;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.JarUtils;
import atg.core.util.ResourceUtils;
import atg.dtm.TransactionUtil;
import atg.epub.file.synchronization.FileSynchronizationServer;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.FileChecksum;
import atg.vfs.VirtualFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * This is a listener that keeps the file assets of a versioned repository in sync with the files
 * on the versioned file system. It listens to property changes of the fileFolder and fileAsset
 * item descriptors, to version events of the version manager and to version batch events
 * (merges, purges and branch deletions), and reports the resulting file operations to the file
 * synchronization server.
 * <p>
 * Within a transaction, the file operations are queued and applied when the transaction
 * completes. Without a transaction, they are applied immediately.
 */
public class FileChangeListener extends GenericService
  implements PropertiesChangedListener,
             VersionListener,
             VersionBatchEventListener
{

  //-------------------------------------
  // constants
  //-------------------------------------

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/FileChangeListener.java#4 $$Change: 1179550 $";

  static final String RESOURCE_NAME = "atg.epub.file.FileResources";
  /**
   * The bundle is loaded once per class with the licensed default locale and supplies every error
   * text below.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME,LangLicense.getLicensedDefault());

  // Map of synchronization interfaces to store file operations for transactional handling of files
  static Map sSynchronizationMap = Collections.synchronizedMap(new HashMap());

  // Cached item descriptor for quicker comparison operations in each item descriptor event
  private GSAItemDescriptor mFileAssetItemDescriptor = null;

  // The path prefix of the content property of the file asset item descriptor
  // This field is not read from the configuration, it is set when the service starts
  private String mFilePathPrefix = null;

  // flag to indicate that files should be removed when all versions of a file asset are removed
  protected boolean mRemoveFilesOnPurge = true;

  // flag to indicate that files should be removed when a branch is removed from the system
  protected boolean mRemoveFilesOnBranchDeletion = true;

  // Property Declarations



  /**
   * The reference to the repository where repository entries are converted to and from file system
   * entries.
   */
  private VersionRepository mFileRepository = null;
  /**
   * The reference to the repository where repository entries are converted to and from file system
   * entries.
   */
  public VersionRepository getFileRepository() { return mFileRepository; }
  /**
   * The reference to the repository where repository entries are converted to and from file system
   * entries.
   */
  public void setFileRepository(VersionRepository pFileRepository) { mFileRepository = pFileRepository;}

  /**
   * The file synchronization server that is notified of file changes.
   */
  private FileSynchronizationServer mSyncServer = null;
  /**
   * The file synchronization server that is notified of file changes.
   */
  public FileSynchronizationServer getFileSynchronizationServer() { return mSyncServer; }
  /**
   * The file synchronization server that is notified of file changes.
   */
  public void setFileSynchronizationServer(FileSynchronizationServer pSyncServer) { mSyncServer = pSyncServer;}

  /**
   * The transaction manager.
   */
  private TransactionManager mTransactionManager = null;
  /**
   * A getter for the transaction manager.
   */
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  /**
   * A setter for the transaction manager.
   */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /**
   * The buffer size.
   */
  private int mBufferSize = 100000;
  /**
   * The buffer size.
   */
  public int getBufferSize() { return mBufferSize; }
  /**
   * The buffer size.
   */
  public void setBufferSize(int pBufferSize) { mBufferSize = pBufferSize; }

  /**
   * This flag, when set to true, enables the checksum verification when a merge occurs. The
   * checksums of the source file and the target file are calculated and compared after the copy.
   */
  private boolean mChecksumForMergeEnabled = false;
  /**
   * This flag, when set to true, enables the checksum verification when a merge occurs. The
   * checksums of the source file and the target file are calculated and compared after the copy.
   */
  public boolean isChecksumForMergeEnabled() { return mChecksumForMergeEnabled; }
  /**
   * This flag, when set to true, enables the checksum verification when a merge occurs. The
   * checksums of the source file and the target file are calculated and compared after the copy.
   */
  public void setChecksumForMergeEnabled(boolean pChecksumForMergeEnabled) { mChecksumForMergeEnabled = pChecksumForMergeEnabled; }



  // When false, the listeners are turned off until this component is enabled
  private boolean mEnabled = true;

  // Static Operations
  static final int NOOP = 0; // no operation
  /**
   * These codes are what FileOperationSynchronization keeps per path. A new operation is folded
   * with the earlier code for the same path into one of them.
   */
  static final int ADD = 1; // file add
  static final int DELETE = 2; // file delete
  static final int UPDATE = 3; // file update (always post delete)
  /**
   * HARD_DELETE marks a path added and then deleted in the same transaction. afterCompletion
   * removes it even on rollback, because the file exists only because of the transaction.
   */
  static final int HARD_DELETE = 4; // file add followed by delete


  /**
   * If this component is disabled, then clearly the listeners do not work.
   */
  public boolean isEnabled() { return mEnabled; }
  /**
   * Enabling and disabling this component is supported. Disabling stops the listeners and
   * enabling starts them again.
   */
  public void setEnabled(boolean pEnabled)
  {
    try {
      // Stopping runs while mEnabled is still true.
      if (mEnabled && !pEnabled) {
        doStopService();
      }
      // The flag must be set before doStartService, which returns at once while the component is
      // disabled.
      if (!mEnabled && pEnabled) {
        mEnabled = pEnabled;
        doStartService();
      }
    }
    catch (ServiceException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
    // The flag takes the requested value even when starting or stopping threw.
    mEnabled = pEnabled;
  }

  /**
   * This method is designed to react to changes in the database to make sure the changes
   * are properly reflected out on the file system. Only events of file asset items are handled:
   * <ul>
   * <li>Creation: The new file is reported to the file synchronization server.</li>
   * <li>Deletion: This event represents a removed file asset repository item. The file
   * associated with the asset is removed as well.</li>
   * <li>Update: If the <code>filename</code> property has changed, the file is renamed on the
   * file system. If any of
   * <ul>
   * <li>lastModified</li>
   * <li>size</li>
   * <li>content</li>
   * </ul>
   * have changed, then the file is reported as updated to the file synchronization server. An
   * update without changed properties is a revert, and the file of the prior version is deleted.</li>
   * </ul>
   *
   * @param pEvent The event information.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    RepositoryChangedItem rci = pEvent.getItem();
    Repository rep = rci.getRepository();
    try {
      // The fileAsset descriptor is looked up once, from the repository of the first event, and
      // reused for all later events.
      if (mFileAssetItemDescriptor == null) {
        mFileAssetItemDescriptor = (GSAItemDescriptor)rep.getItemDescriptor("fileAsset");
      }
      RepositoryItemDescriptor rid = rep.getItemDescriptor(pEvent.getItemDescriptorName());
      // Events of other descriptors, including fileFolder, which doStartService also registers,
      // are ignored unless isInstance accepts them.
      if (mFileAssetItemDescriptor.isInstance(rid)) {
        filePropertiesChanged(pEvent, rid);
      }
    }
    catch (RepositoryException e) {
      // Checked exceptions are logged and the event is dropped.
      if (isLoggingError()) {
        logError(e);
      }
      return;
    }
    catch (SystemException e) {
      if (isLoggingError()) {
        logError(e);
      }
      return;
    }
    catch (RollbackException e) {
      if (isLoggingError()) {
        logError(e);
      }
      return;
    }
  }

  /**
   * This method is designed to react to changes in the database to make sure the changes
   * are properly reflected out on the file system.
   */
  private void filePropertiesChanged(PropertiesChangedEvent pEvent, RepositoryItemDescriptor rid)
    throws RepositoryException, SystemException, RollbackException
  {
    RepositoryChangedItem rci = pEvent.getItem();
    Map properties = pEvent.getProperties();
    RepositoryPropertyDescriptor nameDesc = (RepositoryPropertyDescriptor)rid.getPropertyDescriptor("filename");
    RepositoryPropertyDescriptor contentDesc = (RepositoryPropertyDescriptor)rid.getPropertyDescriptor("content");
    RepositoryPropertyDescriptor lastModDesc = (RepositoryPropertyDescriptor)rid.getPropertyDescriptor("lastModified");
    RepositoryPropertyDescriptor sizeDesc = (RepositoryPropertyDescriptor)rid.getPropertyDescriptor("size");
    // Deletion of a file asset (event type 1)
    if (pEvent.getType() == 1) {
      String itemPath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(rci);
      // Get any transaction from the current thread and queue up the operations
      Transaction t = getTransactionManager().getTransaction();
      // When the transaction is already marked for rollback, neither branch runs and the deletion
      // is not reflected on disk.
      if (t != null && !TransactionUtil.isRollbackStatus(t.getStatus())) {
        // Queue up the delete for the synchronization mechanism unless the working version is marked deleted
        if (!((RepositoryWorkingVersionItem)rci).isDeleted()) {
          getSynchronization(t).delete(itemPath);
        }
      }
      else if (t == null && !((RepositoryWorkingVersionItem)rci).isDeleted()) {
        File file = new File(itemPath);
        boolean ret = file.delete();
        if (isLoggingDebug()) {
          logDebug("Delete of " + file.getAbsolutePath() + " was " + ((ret) ? "successful" : "NOT successful. File will be orphaned on file system"));
        }
        try {
          // The +1 drops the separator after the prefix, which doStartService stores without a
          // trailing separator. Example: prefix "/data/files" and path "/data/files/repo/a.txt"
          // give "repo/a.txt".
          getFileSynchronizationServer().deleteFile(itemPath.substring(mFilePathPrefix.length() + 1));
        }
        catch (IOException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
      }
    }
    // Now, handle renames on the file system immediately and queue up the transactional operations (update event type 0)
    else if (pEvent.getType() == 0 && (properties == null || properties.containsKey(nameDesc))) {
      String newFileName = null, oldFileName = null;
      // This path ends at the folder, so the old and new full paths differ only in the file name.
      String filePath = mFilePathPrefix + File.separator + FileAssetUtils.getRepositoryName(rci) + FileAssetUtils.getFileAssetFolderPath(rci);
      if (properties == null || properties.containsKey(nameDesc)) {
        // Get the new and old file names where we don't necessarily know what the original file name was
        oldFileName = FileAssetUtils.generateFileAssetFileName(rci, (String)rci.getOldPropertyValue(nameDesc));
        newFileName = FileAssetUtils.generateFileAssetFileName(rci, ((properties == null) ? (String)rci.getPropertyValue(nameDesc.getName()) : (String)properties.get(nameDesc)));
      }
      else {
        oldFileName = FileAssetUtils.generateFileAssetFileName(rci, (String)rci.getPropertyValue("filename"));
        newFileName = oldFileName;
      }
      // Compute the old and new path and name before performing the rename
      String oldPathAndName = filePath + oldFileName;
      String newPathAndName = filePath + newFileName;
      // rename bits on the file system
      if (oldPathAndName.equals(newPathAndName)) {
        return;
      }
      File oldFile = new File(oldPathAndName);
      File newFile = new File(newPathAndName);
      boolean ret = false;
      boolean targetExisted = newFile.exists();
      try {
        if (!newFile.exists()) {
          // The old file is copied, not moved. It stays on disk until the queued delete runs at
          // commit. A rollback skips that DELETE and removes the ADDed copy, so the original is
          // left in place.
          ret = JarUtils.copy(oldFile, newFile, true, false, true);
        }
        else {
          // An existing target counts as success and is not overwritten.
          ret = true;
        }
      }
      catch (IOException e) {
        ret = false;
        if (isLoggingError()) {
          logError(e);
        }
      }
      if (ret) {
        // Update the lastModified date of this newly renamed file
        newFile.setLastModified(System.currentTimeMillis());
      }

      if (isLoggingDebug()) {
        logDebug("Rename of " + oldFile.getAbsolutePath() +
                 " to " + newFile.getAbsolutePath() + " was " +
                 ((ret) ? "" : "NOT ") + "successful");
      }
      // Get the transaction that applies to the current thread, if any
      Transaction t = getTransactionManager().getTransaction();
      // A failed copy marks the transaction rollback-only and throws unchecked, so the repository
      // change cannot commit without its file. propertiesChanged does not catch this exception.
      if (!ret) {
        if (isLoggingError()) {
          logError(ResourceUtils.getMsgResource("fileRenameFailed",RESOURCE_NAME, sResourceBundle, new String[]{oldFile.getAbsolutePath(), newFile.getAbsolutePath()}));
        }
        if (t != null) {
          t.setRollbackOnly();
        }
        throw new RuntimeException(ResourceUtils.getMsgResource("fileRenameFailed",RESOURCE_NAME, sResourceBundle, new String[]{oldFile.getAbsolutePath(), newFile.getAbsolutePath()}));
      }
      // Queue up the rename operation
      if (t != null && !TransactionUtil.isRollbackStatus(t.getStatus())) {
        // rename queues a DELETE of the old path and an ADD of the new one, so at commit the
        // server sees a delete and an add, not a rename. A target that existed before is queued
        // as an update, so a rollback does not remove it.
        if (targetExisted) {
          getSynchronization(t).delete(oldPathAndName);
          getSynchronization(t).update(newPathAndName);
        }
        else {
          getSynchronization(t).rename(oldPathAndName, newPathAndName);
        }
      }
      // Without a transaction, notify the synchronization server directly
      else if (t == null) {
        try {
          getFileSynchronizationServer().renameFile(oldPathAndName.substring(mFilePathPrefix.length() + 1),
                                                    newPathAndName.substring(mFilePathPrefix.length() + 1));
        }
        catch (IOException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
      }
    }
    // Handle an added file (event type 2) or an update where the underlying File, date or size changed
    else if (pEvent.getType() == 2 ||
             (pEvent.getType() == 0 &&
              (properties == null ||
               properties.containsKey(lastModDesc) ||
               properties.containsKey(sizeDesc) ||
               properties.containsKey(contentDesc)))) {
      // For updates this runs only when the filename is unchanged, because the rename branch is
      // tested first. Content changes made together with a rename are not queued as an update
      // here.
      String filePath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(rci);
      // Get the transaction that applies to the current thread, if any
      Transaction t = getTransactionManager().getTransaction();
      // Queue up the add or the update for the synchronization mechanism
      if (t != null && !TransactionUtil.isRollbackStatus(t.getStatus())) {
        if (pEvent.getType() == 2) {
          getSynchronization(t).add(filePath);
        }
        else if (pEvent.getType() == 0) {
          getSynchronization(t).update(filePath);
        }
      }
      // Without a transaction, notify the synchronization server directly - rollback support is not possible
      else if (t == null) {
        try {
          // Remove the prefix
          filePath = filePath.substring(mFilePathPrefix.length() + 1);
          if (pEvent.getType() == 2) {
            getFileSynchronizationServer().addFile(filePath);
          }
          else if (pEvent.getType() == 0) {
            getFileSynchronizationServer().updateFile(filePath);
          }
        }
        catch (IOException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
      }
    }
    else if ((pEvent.getType() == 0) && (properties != null) && properties.isEmpty()) {
      // handling a revert event of the fileAsset
      RepositoryItem cvi = ((CurrentVersionItem)pEvent.getItem()).getOldItem();
      if (cvi == null) {
        // handle the corner case where there is no prior version
        return;
      }
      // The path comes from the prior version's item, so the file of the version being discarded
      // is removed.
      String itemPath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(cvi);
      if (isLoggingDebug()) {
        logDebug("Deleting " + itemPath + " on file system because file asset was reverted");
      }
      Transaction t = getTransactionManager().getTransaction();
      if (t != null && !TransactionUtil.isRollbackStatus(t.getStatus())) {
        getSynchronization(t).delete(itemPath);
      }
      else if (t == null) {
        File file = new File(itemPath);
        boolean ret = file.delete();
        if (isLoggingDebug()) {
          logDebug("Delete of " + file.getAbsolutePath() + " was " + ((ret) ? "successful" : "NOT successful. File will be orphaned on file system"));
        }
        try {
          getFileSynchronizationServer().deleteFile(itemPath.substring(mFilePathPrefix.length() + 1));
        }
        catch (IOException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
      }
    }
  }

  //-----------------------------------------------------------
  // VersionListener Implementation.
  //-----------------------------------------------------------

  /**
   * When an asset version of a file asset is deactivated (event type 2), the file of the asset
   * is reported to the file synchronization server.
   */
  public void managedItemChanged(VersionEvent pEvent) {

    if (pEvent.getEventType() == 2) {
      try {
        AssetVersion av = pEvent.getAsset();
        // Only assets whose resource type is a VirtualFile are handled. A null asset or any other
        // type is ignored.
        if (av == null || !VirtualFile.class.isAssignableFrom(av.getResourceType())) {
          return;
        }
        RepositoryItem ri = av.getRepositoryItem();
        // Items that are not a ContentRepositoryItem are skipped without logging.
        if (ri instanceof ContentRepositoryItem) {
          String filePath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath((ContentRepositoryItem)ri);
          // Get the transaction that applies to the current thread, if any
          Transaction t = getTransactionManager().getTransaction();
          // Queue up the add for the synchronization mechanism
          if (t != null && !TransactionUtil.isRollbackStatus(t.getStatus())) {
            getSynchronization(t).add(filePath);
          }
          // Without a transaction, notify the synchronization server directly - rollback support is not possible
          else if (t == null) {
            // Remove the prefix
            filePath = filePath.substring(mFilePathPrefix.length() + 1);
            try {
              getFileSynchronizationServer().addFile(filePath);
            }
            catch (IOException e) {
              if (isLoggingError()) {
                logError(e);
              }
            }
          }
        }
      }
      catch (VersionException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
      catch (RepositoryException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
      catch (SystemException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
      catch (RollbackException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
  }

  //-----------------------------------------------------------
  // VersionBatchEventListener Implementation.
  //-----------------------------------------------------------

  /**
   * This method processes all the batch events seen by this component. The events include:
   * <ul>
   * <li>Merge (operation type 1). When dealing with a merge, the source is copied over the target.
   * The files exist in the locations specified by the repository items on the given sides.</li>
   * <li>Removing Files on Purge (operation type 2). If the removeFilesOnPurge flag is set to true,
   * the files associated with the items being deleted are removed from the file system.</li>
   * <li>Removing Files on Branch Deletion (operation type 4). If the removeFilesOnBranchDeletion
   * flag is set to true, the files associated with the items being deleted are removed as well.</li>
   * </ul>
   */
  public void actionPerformed(VersionBatchEvent pEvent) {
    if (pEvent.getOperationType() == 1) {
      handleMerge(pEvent);
    }
    // These are independent ifs, but the type codes differ, so one event runs at most one handler.
    // Purge and branch deletion are also gated by flags that doStartService copies from the
    // content descriptor.
    if ((pEvent.getOperationType() == 2 && mRemoveFilesOnPurge) ||
        (pEvent.getOperationType() == 4 && mRemoveFilesOnBranchDeletion)) {
      handleBatchDeletes(pEvent);
    }
  }

  /**
   * This method takes the source versioned item and overwrites the target versioned item with
   * the contents of the source versioned item. The copy is performed only in situations where
   * one FileAsset is merged to another FileAsset.
   */
  private void handleMerge(VersionBatchEvent pEvent) {
    FileInputStream sourceInputStream = null;
    FileInputStream targetInputStream = null;
    // Push the development line onto the thread that is associated with the source
    try {
      // Item lookups below run under the source development line. The finally pops it even when a
      // merge throws.
      WorkingContext.pushDevelopmentLine(pEvent.getSourceDevelopmentLine());
      Map ids = pEvent.getSourceToTargetGSAIDMap();
      for (Iterator iter = ids.keySet().iterator(); iter.hasNext();) {
        GSAId sourceId = (GSAId)iter.next();
        GSAId targetId = (GSAId)ids.get(sourceId);
        // Do a preliminary simple source and target id validation
        // GSA ids always have a repository type in front of them, so check to make sure they
        // are the same by simply compare the front of the string to the colon before the id
        int sindex = sourceId.toString().lastIndexOf(':');
        int tindex = targetId.toString().lastIndexOf(':');
        // If it is off in any way, then do not proceed with the merge
        if (!sourceId.toString().substring(0, sindex).equals(targetId.toString().substring(0, tindex))) {
          throw new RuntimeException(ResourceUtils.getMsgResource("sourceAndTargetIdsDoNotMatch",RESOURCE_NAME, sResourceBundle, new String[]{sourceId.toString(),
                                                                                                                                             targetId.toString()}));
        }
        // Perform the merge at the file level - copy the file at the source path over top of
        // the path at the target
        GSAItemDescriptor gid = sourceId.getGSAItemDescriptor();
        File sourceFile = null, targetFile = null;
        try {
          // Both items are read through the source id's descriptor, which relies on the target id
          // having the same prefix as checked above.
          ContentRepositoryItem sourceItem = (ContentRepositoryItem)gid.getRepository().getItem(sourceId.toString(), gid.getItemDescriptorName());
          ContentRepositoryItem targetItem = (ContentRepositoryItem)gid.getRepository().getItem(targetId.toString(), gid.getItemDescriptorName());
          // Get the File objects associated with each item (we know we are dealing with instances of ContentRepositoryItem)
          sourceFile = (File)sourceItem.getPropertyValue("content");
          targetFile = (File)targetItem.getPropertyValue("content");
          if (isLoggingDebug()) {
            logDebug("Merging " + sourceFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath() + ". The file size is " + sourceFile.length());
          }
          // The copy overwrites the target's content file.
          if (!JarUtils.copy(sourceFile, targetFile, true, false, true)) {
            throw new IOException(ResourceUtils.getMsgResource("mergeCopyFailed", RESOURCE_NAME, sResourceBundle, new String[]{sourceFile.getAbsolutePath(),
                                                                                                                               targetFile.getAbsolutePath()}));
          }
          // Size check when merge succeeds and checksum if enabled
          if (sourceFile.length() != targetFile.length()) {
            throw new IOException(ResourceUtils.getMsgResource("fileSizeMergeWarning",RESOURCE_NAME, sResourceBundle,new String[]{sourceFile.getAbsolutePath(),
                                                                                                                                  targetFile.getAbsolutePath(),
                                                                                                                                  Long.toString(sourceFile.length()),
                                                                                                                                  Long.toString(targetFile.length())}));
          }
          // Checksums are computed only when enabled, reading both files in full after the copy.
          if (isChecksumForMergeEnabled()) {
            byte[] buf = new byte[4096];
            sourceInputStream = new FileInputStream(sourceFile);
            long sourceChecksum = FileChecksum.calculateChecksum(sourceInputStream, buf);
            buf = new byte[4096];
            targetInputStream = new FileInputStream(targetFile);
            long targetChecksum = FileChecksum.calculateChecksum(targetInputStream, buf);
            if (sourceChecksum != targetChecksum) {
              throw new RuntimeException(ResourceUtils.getMsgResource("fileAssetChecksumMismatch",
												      RESOURCE_NAME,
												      sResourceBundle,
												      new String[]{sourceFile.getAbsolutePath(),
                                                                                                                    Long.toString(sourceChecksum),
                                                                                                                    Long.toString(targetChecksum)}));
            }
          }
          // Notify the synchronization server of the merged target file
          getFileSynchronizationServer().addFile(targetFile.getPath().substring(mFilePathPrefix.length() + 1));
        }
        catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(e);
          }
          // Any failure aborts the whole loop, so ids after the failing one are not merged.
          throw new RuntimeException(e);
        }
        catch (IOException e) {
          if (isLoggingError()) {
            logError(e);
          }
          throw new RuntimeException(e);
        }
        finally {
          // Close the streams used for the checksums
          try {
            // The streams are closed for each id, on success and on failure.
            if (sourceInputStream != null) {
              sourceInputStream.close();
            }
          }
          catch (IOException ioe) {
            if (isLoggingError()) {
              logError(ResourceUtils.getMsgResource("errorClosingFile", RESOURCE_NAME, sResourceBundle, sourceFile.getName()), ioe);
            }
          }
          try {
            if (targetInputStream != null) {
              targetInputStream.close();
            }
          }
          catch (IOException ioe) {
            if (isLoggingError()) {
              logError(ResourceUtils.getMsgResource("errorClosingFile", RESOURCE_NAME, sResourceBundle, sourceFile.getName()), ioe);
            }
          }
        }
      }
    }
    finally {
      // Pop the development line of the stack of this thread
      WorkingContext.popDevelopmentLine();
    }
  }

  //-----------------------------------------------------------
  // Service lifecycle
  //-----------------------------------------------------------

  /**
   * This method starts listening to the proper item descriptors and the version manager.
   */
  @Override
  public void doStartService()
    throws ServiceException
  {
    if (!isEnabled()) {
      return;
    }
    VersionRepository rep = getFileRepository();
    if (rep != null) {
      VersionManager vm = rep.getVersionManager();
      try {
        // Listen to when the versions of a given development line of an asset change
        vm.addVersionListener(this);
        // Retrieve the item descriptor and start listening
        VersionItemDescriptor vid = (VersionItemDescriptor)rep.getItemDescriptor("fileFolder");
        vid.addPropertiesChangedListener(this);
        vid = (VersionItemDescriptor)rep.getItemDescriptor("fileAsset");
        vid.addPropertiesChangedListener(this);
        vid.addVersionBatchEventListener(this);
        VersionFilePropertyDescriptor contentDesc = (VersionFilePropertyDescriptor)(Object)vid.getPropertyDescriptor("content");
        // The prefix comes from the content property descriptor, not from configuration. Every
        // path built in this class begins with it.
        mFilePathPrefix = contentDesc.getPathPrefix();
        // Make sure 2 slashes doesn't occur
        if (mFilePathPrefix.endsWith(File.separator)) {
          // The trailing separator is cut so that prefix plus relative path has a single
          // separator, and substring(length + 1) skips exactly that one.
          mFilePathPrefix = mFilePathPrefix.substring(0, mFilePathPrefix.length() - File.separator.length());
        }
        // These override the field defaults of true.
        mRemoveFilesOnPurge = contentDesc.mRemoveFilesOnPurge;
        mRemoveFilesOnBranchDeletion = contentDesc.mRemoveFilesOnBranchDeletion;
      }
      catch (RepositoryException e) {
        // Start errors are logged, not thrown. The component stays up with whatever listeners were
        // registered before the failure.
        if (isLoggingError()) {
          logError("Error starting the FileChangeListener", e);
        }
      }
    }
    else {
      if (isLoggingError()) {
        logError("The fileRepository property must be set for this component to function.");
      }
    }
    return;
  }

  /**
   * This method handles the removal of the files of items that are purged or whose branch is
   * deleted from the version tree.
   */
  private void handleBatchDeletes(VersionBatchEvent pEvent)
  {
    // Push the destination development line onto the thread
    try {
      WorkingContext.pushDevelopmentLine(pEvent.getDestinationDevelopmentLine());
      Collection ids = pEvent.getTargetGSAIDs();
      Iterator iter = ids.iterator();
      // The event source is the item descriptor that fired the event.
      GSAItemDescriptor gid = (GSAItemDescriptor)pEvent.getSource();
      // Unwrap the descriptor
      if ((Object)gid instanceof VersionItemDescriptor) {
        // Items are read through the wrapped GSA descriptor. Casting through Object lets this test
        // and cast be written whatever the relation of the declared types.
        gid = ((VersionItemDescriptor)(Object)gid).getWrappedDescriptor();
      }
      while (iter.hasNext()) {
        GSAId targetId = (GSAId)iter.next();
        try {
          ContentRepositoryItem targetItem = (ContentRepositoryItem)gid.getRepository().getItem(targetId.toString(), gid.getItemDescriptorName());
          String itemPath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(targetItem);
          if (isLoggingDebug()) {
            logDebug("Batch deleting " + itemPath);
          }
          // Get the transaction that applies to the current thread, if any
          Transaction t = getTransactionManager().getTransaction();
          // Inside an active transaction the delete is queued. Without a transaction it happens at
          // once. With rollback marked, nothing is done.
          if (t != null && !TransactionUtil.isRollbackStatus(t.getStatus())) {
            getSynchronization(t).delete(itemPath);
          }
          else if (t == null) {
            File file = new File(itemPath);
            boolean ret = file.delete();
            if (isLoggingDebug()) {
              logDebug("Batch delete of " + file.getAbsolutePath() + " was " +
                       ((ret) ? "successful" : "NOT successful. File will be orphaned on file system"));
            }
            getFileSynchronizationServer().deleteFile(itemPath.substring(mFilePathPrefix.length() + 1));
          }
        }
        catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(e);
          }
          // Any failure aborts the remaining ids. Deletes already queued stay in the transaction's
          // list.
          throw new RuntimeException(e);
        }
        catch (SystemException ex) {
          if (isLoggingError()) {
            logError(ex);
          }
          throw new RuntimeException(ex);
        }
        catch (IllegalStateException ex) {
          if (isLoggingError()) {
            logError(ex);
          }
          throw new RuntimeException(ex);
        }
        catch (RollbackException ex) {
          if (isLoggingError()) {
            logError(ex);
          }
          throw new RuntimeException(ex);
        }
        catch (IOException ex) {
          if (isLoggingError()) {
            logError(ex);
          }
          throw new RuntimeException(ex);
        }
      }
    }
    finally {
      // Pop the development line of the stack of this thread
      WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * This method stops listening to the proper item descriptors
   */
  public void doStopService()
    throws ServiceException
  {
    VersionRepository rep = getFileRepository();
    if (rep != null) {
      rep.getVersionManager().removeVersionListener(this);
      try {
        VersionItemDescriptor vid = (VersionItemDescriptor)rep.getItemDescriptor("fileFolder");
        vid.removePropertiesChangedListener(this);
        vid = (VersionItemDescriptor)rep.getItemDescriptor("fileAsset");
        vid.removePropertiesChangedListener(this);
        vid.removeVersionBatchEventListener(this);
      }
      catch (RepositoryException e) {
        // eat the exception
      }
    }
  }

  /**
   * Synchronized access to get the synchronization from the static map of synchronization
   * transaction lifespan file operation containers.
   */
  synchronized FileOperationSynchronization getSynchronization(Transaction pTransaction) throws SystemException, RollbackException {
    // There is one synchronization per transaction. It is registered with the transaction on first
    // use and removed from the static map in afterCompletion. The lock is this listener instance,
    // while the map is static.
    FileOperationSynchronization sync = (FileOperationSynchronization)sSynchronizationMap.get(pTransaction);
    if (sync == null) {
      sync = new FileOperationSynchronization(pTransaction, this);
      // Registration comes before the put, so if it throws nothing is stored for the transaction.
      pTransaction.registerSynchronization(sync);
      sSynchronizationMap.put(pTransaction, sync);
    }
    return sync;
  }


  /**
   * This is the class that implements the transaction synchronization interface to perform
   * operations on the file system.
   */
  class FileOperationSynchronization implements Synchronization {

    //----------------------------
    // member variables
    //----------------------------

    // The file operations for this transaction of a given type (adds, deletes and updates)
    private List mOperations = new ArrayList();
    // The logging service from which to log stuff
    private ApplicationLogging mLoggingService = null;
    // The current transaction on the thread
    private Transaction mTransaction = null;

    //----------------------------
    // constructors
    //----------------------------

    /**
     * The constructor specifies the transaction and the logging service.
     */
    public FileOperationSynchronization(Transaction pTransaction, ApplicationLogging pService) {
      mTransaction = pTransaction;
      mLoggingService = pService;
    }


    //-----------------------------------------------------------
    // Queued file operations.
    //-----------------------------------------------------------

    /**
     * If a rename operation occur, the file will be deleted and added as a new one.
     */
    public void rename(String pOldFilePath, String pNewFilePath) {
      // With equal paths the delete and add would fold into an UPDATE, so skipping leaves the
      // queue unchanged.
      if (pOldFilePath.equals(pNewFilePath)) {
        return;
      }
      // Example: rename(a, b) then rename(b, a) in one transaction leaves HARD_DELETE b and UPDATE
      // a. The copy b is removed even on rollback, and a is reported as updated.
      this.delete(pOldFilePath);
      this.add(pNewFilePath);
    }

    /**
     * The delete operation is queued. A delete following an add becomes a hard delete.
     */
    public void delete(String pDeleteFilePath) {
      FileOperation op = new FileOperation(DELETE, pDeleteFilePath);
      FileOperation oldOp = findAndRemoveOperationForPath(pDeleteFilePath);
      if (oldOp != null) {
        // ADD or HARD_DELETE followed by DELETE gives HARD_DELETE. UPDATE or DELETE followed by
        // DELETE gives a plain DELETE, which is skipped on rollback.
        if (oldOp.getOperation() == ADD || oldOp.getOperation() == HARD_DELETE) {
          op = new FileOperation(HARD_DELETE, pDeleteFilePath);
        }
      }
      mOperations.add(op);
    }

    /**
     * The add operation is queued. The last operation on the given file can be anything as it
     * will be transformed according to the transition that occurs into the correct operation on
     * the file that must be performed on the file system.
     */
    public void add(String pAddFilePath) {
      FileOperation op = new FileOperation(ADD, pAddFilePath);
      FileOperation oldOp = findAndRemoveOperationForPath(pAddFilePath);
      if (oldOp != null) {
        // DELETE or UPDATE followed by ADD gives UPDATE, since the path existed before the
        // transaction. ADD or HARD_DELETE followed by ADD stays ADD.
        if (oldOp.getOperation() == DELETE || oldOp.getOperation() == UPDATE) {
          op = new FileOperation(UPDATE, pAddFilePath);
        }
      }
      mOperations.add(op);
    }

    /**
     * The update operation is queued. The last operation can be anything.
     */
    public void update(String pFilePath) {
      FileOperation op = new FileOperation(UPDATE, pFilePath);
      FileOperation oldOp = findAndRemoveOperationForPath(pFilePath);
      if (oldOp != null) {
        // ADD or HARD_DELETE followed by UPDATE gives ADD, as the path is new to this transaction.
        // DELETE followed by UPDATE stays UPDATE.
        if (oldOp.getOperation() == ADD || oldOp.getOperation() == HARD_DELETE) {
          op = new FileOperation(ADD, pFilePath);
        }
      }
      mOperations.add(op);
    }

    /**
     * This method finds and removes the operations for a given path and returns the last one.
     */
    FileOperation findAndRemoveOperationForPath(String pFilePath) {
      FileOperation lastOp = null;
      // i advances only when nothing is removed, so no entry is skipped. Every entry for the path
      // is removed and the last one is returned. Because add, delete and update all call this
      // first, the list holds at most one entry per path, ordered by the latest operation on each.
      for (int i = 0; i < mOperations.size();) {
        FileOperation operation = (FileOperation)mOperations.get(i);
        if (operation.getFilePath().equals(pFilePath)) {
          lastOp = operation;
          mOperations.remove(i);
        }
        else {
          i++;
        }
      }
      return lastOp;
    }

    /**
     * At this stage, all operations are still queued up - they have not yet been performed. The
     * file operations are performed only after the transaction has completed in the {@link
    * #afterCompletion} method.
     */
    public void beforeCompletion() {
    }


    /**
     * At the end of the transaction the queued operations are applied to the file system and
     * reported to the file synchronization server. On rollback, added files are removed and only
     * hard deletes are performed.
     */
    public void afterCompletion(int status) {
      // Clean up - remove the item from the current mappings
      sSynchronizationMap.remove(mTransaction);
      // Deleted files also have their containing folders deleted if they are empty.
      boolean rollback = false;
      // On rollback ADD files are removed, DELETE is skipped and HARD_DELETE still runs.
      if (TransactionUtil.isRollbackStatus(status)) {
        rollback = true;
        if (mLoggingService.isLoggingDebug()) {
          mLoggingService.logDebug("Transaction rolled back. Will revert operation.");
        }
      }
      // Loop through the operations and notify the file synchronization server of the operations
      boolean ret = false;
      int op = 0;
      String filePath = null;
      for (Iterator operationIter = mOperations.iterator(); operationIter.hasNext();) {
        FileOperation fileOperation = (FileOperation)operationIter.next();
        op = fileOperation.getOperation();
        filePath = fileOperation.getFilePath();
        ret = false;
        switch (op) {
        case ADD:
          // On rollback the copy created during the transaction is deleted and the server is not
          // told. On commit the file is already on disk, so only the server is notified.
          if (rollback) {
            if (isLoggingDebug()) {
              logDebug("New file " + filePath + " is being removed due to rollback.");
            }
            File newFile = new File(filePath);
            ret = newFile.delete();
          }
          else {
            if (isLoggingDebug()) {
              logDebug("File " + filePath + " is being synchronized on remote servers.");
            }
            // Notify the file synchronization server
            try {
              getFileSynchronizationServer().addFile(filePath.substring(mFilePathPrefix.length() + 1));
            }
            catch (IOException e) {
              if (mLoggingService.isLoggingError()) {
                mLoggingService.logError(e);
              }
            }
          }
          break;
        case HARD_DELETE:
        case DELETE:
          // HARD_DELETE runs on rollback too, because its file exists only due to this
          // transaction.
          if ((rollback) && (op != HARD_DELETE)) {
            if (mLoggingService.isLoggingDebug()) {
              mLoggingService.logDebug("Transaction is rolling back, not deleting " + filePath);
            }
          }
          else {
            File file = new File(filePath);
            File parentDir = file.getParentFile();
            ret = file.delete();
            if (mLoggingService.isLoggingDebug()) {
              mLoggingService.logDebug("Delete of " + file.getAbsolutePath() + " was " + ((ret) ? "successful" : "NOT successful. File will be orphaned on file system"));
            }
            // Remove the empty parent directories up to the path prefix
            if (parentDir != null && parentDir.isDirectory()) {
              String[] list = parentDir.list();
              File newParentDir = null;
              while (list == null || (list != null && list.length == 0)) {
                if (parentDir.equals(new File(mFilePathPrefix))) {
                  break;
                }
                newParentDir = parentDir.getParentFile();
                parentDir.delete();
                parentDir = newParentDir;
                if (parentDir == null) {
                  break;
                }
                if (!parentDir.isDirectory()) {
                  break;
                }
                list = parentDir.list();
              }
            }
            try {
              getFileSynchronizationServer().deleteFile(filePath.substring(mFilePathPrefix.length() + 1));
            }
            catch (IOException e) {
              if (mLoggingService.isLoggingError()) {
                mLoggingService.logError(e);
              }
            }
          }
          break;
        case UPDATE:
          try {
            // UPDATE only notifies the server. The file on disk is not touched here.
            String shortFilePath = filePath.substring(mFilePathPrefix.length() + 1);
            if (isLoggingDebug()) {
              logDebug("File " + shortFilePath + " is being synchronized on remote servers.");
            }
            if (op == UPDATE) {
              getFileSynchronizationServer().updateFile(shortFilePath);
            }
          }
          catch (IOException e) {
            if (mLoggingService.isLoggingError()) {
              mLoggingService.logError(e);
            }
          }
          break;
        default:
          break;
        }
      }
    }

  }

  /**
   * The class below is a POJO that associates a file path with an operation performed on the file
   */
  class FileOperation {

    // No operation is performed on the given file at the given path
    private int mOperation = NOOP;
    // The file path on which the operation is performed
    private String mFilePath = null;
    // The getter for the operation code
    public int getOperation() { return mOperation; }
    // The file path of the given file operation
    public String getFilePath() { return mFilePath; }

    /**
     * The constructor sets the operation and the file path.
     */
    public FileOperation(int pOperation, String pFilePath) {
      mOperation = pOperation;
      mFilePath = pFilePath;
    }
  }


}
