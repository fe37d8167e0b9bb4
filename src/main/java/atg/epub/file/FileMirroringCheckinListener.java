package atg.epub.file;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

/**
 * Version listener to mirror dynamic files managed by Publishing to a directory structure.
 * 
 * To use this, create a FileMirroringCheckinListener bean configured with a FileVirtualFileSystem that points to a directory of your choice.
 * This FileVirtualFileSystem -- and hence the location -- is configured on the "VFS" property of your mirroring listener. 
 */
public class FileMirroringCheckinListener extends GenericService implements VersionListener {
	
	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/FileMirroringCheckinListener.java#3 $$Change: 1174377 $";

  static final String RESOURCE_NAME = "atg.epub.file.FileResources";

  /** Resource bundle **/
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_NAME, 
                             LangLicense.getLicensedDefault());
  
  /**
   * One buffer shared by all events. Copies synchronize on this listener while using it, and it is reallocated by
   * setBatchSize and doStartService.
   */
  private byte[] mBuffer = null;
  
  /**
   * Set only once doStartService has registered the listener and allocated the buffer.
   */
  private boolean mInitialized = false;
  
  private VersionManager mVersionManager = null;
  
  //----------------------------------------
  /**
   * mVersionManager is a versionManager Nucleus component.
   * @return the value of mVersionManager.
   */
  public VersionManager getVersionManager() {
    return mVersionManager;
  }
  
  //----------------------------------------
  /**
   * Sets the mVersionManager property. Normally this is set via configuration
   * @param pVersionManager The new value for mVersionManager
   */
  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
  }
  
  private VirtualFileSystem mVFS = null;
  
  //----------------------------------------
  /**
   * mVFS is a file system in which to write the file.
   * @return the value of mVFS.
   */
  public VirtualFileSystem getVFS() {
    return mVFS;
  }
  
  //----------------------------------------
  /**
   * Sets the mVFS property. Normally this is set via configuration.
   * @param pVFS The new value for mVFS
   */
  public void setVFS(VirtualFileSystem pVFS) {
    mVFS = pVFS;
  }

  private int mBatchSize = 1024 * 100;
  
  //----------------------------------------
  /**
   * mBatchSize is how many bytes to read/write at a time.
   * @return the value of mBatchSize.
   */
  public int getBatchSize() {
    return mBatchSize;
  }
  
  //----------------------------------------
  /**
   * Sets the mBatchSize property.  Normally this is set via configuration
   * @param pBatchSize The new value for mBatchSize
   */
  public void setBatchSize(int pBatchSize) {
    mBatchSize = pBatchSize;
    // The buffer is reallocated so that reads of getBatchSize() bytes always fit it.
    synchronized (this) {
      mBuffer = new byte[mBatchSize];
    }
  }

  /**
   * Checks for depencies on the VersionManager and VFS objects and starts the listener.
   * @exception ServiceException if an error occurs
   */
  @Override
  public void doStartService() throws ServiceException {
    // Both dependencies are checked before registering, so a failed start leaves no listener
    // attached.
    if (getVersionManager() == null)
      throw new ServiceException(ResourceUtils.getMsgResource("noVersionManager",
                                                              RESOURCE_NAME,
                                                              sResourceBundle));
    if (getVFS() == null)
      throw new ServiceException(ResourceUtils.getMsgResource("noVFS",
                                                              RESOURCE_NAME,
                                                              sResourceBundle));
    // Registered before the buffer and flag are set. Events arriving in between are dropped by the
    // mInitialized check.
    getVersionManager().addVersionListener(this);
    mBuffer = new byte[getBatchSize()];
    mInitialized = true;

    if (isLoggingInfo())
      logInfo(ResourceUtils.getMsgResource("mirroringStartupMessage",
                                           RESOURCE_NAME,
                                           sResourceBundle,
                                           new String[]
                                             {getVFS().toString()}));
  }

  /**
   * Removes this object as a listener to the VersionManager.
   * @exception ServiceException if an error occurs
   */
  public void doStopService() throws ServiceException {
    if (isLoggingInfo())
      logInfo(ResourceUtils.getMsgResource("mirroringShutdownMessage",
                                           RESOURCE_NAME,
                                           sResourceBundle,
                                           new String[]
                                             {getVFS().toString()}));

    getVersionManager().removeVersionListener(this);
    synchronized (this) {
      mBuffer = null;
    }
  }
  
  //----------------------------------------
  /**
   * Stub method provided as a convenience mechanism so subclasses can filter which resources to mirror by the resource path.
   * This method is only called if the asset being checked in is a file. It is not called when a non-file is checked in.
   * The default is to mirror all files.
   */
  public boolean filter(String pResourcePath) {
    return true;
  }
  
  //----------------------------------------
  /**
   * This method returns where in the target file system a file should be mirrored to. It is given the resource's ITEM_PATH.
   * The default behavior is simply to mirror the file in the same path under the supplied virtual file system.
   * The passed in VFS may be different from mVFS if the subclass has special knowledge of a given application it wishes
   * to mirror files to. TODO: find a better way to do this.
   */
  protected VirtualFile getTargetFileFromPath(VirtualFileSystem pVFS, String pItemPath) {
    return pVFS.getFile(pItemPath);
  }

  /**
   * Mirrors dynamic files managed by Publishing.
   * @param pEvent the event which caused this method to be invoked
   */
  public void managedItemChanged(VersionEvent pEvent) {
    // Events delivered before startup has finished are ignored.
    if (! mInitialized) {
      if (isLoggingDebug())
      logDebug("FileMirroringCheckinListener not initialized");
      return;
    }
    
    if (isLoggingDebug())
      logDebug("Received event: " + pEvent);
    // Only checkins are mirrored, other version events are ignored.
    if (! pEvent.wasCheckin()) {
      if (isLoggingDebug())
        logDebug("Event was not checkin event. Ignoring.");
      return;
    }
    VirtualFileSystem vfs = getVFS();
    if (vfs == null) {
      if (isLoggingDebug())
        logDebug("No VFS to write to, skipping update.");
      return;
    }
    // Get the checked-in asset version; only virtual files are mirrored
    AssetVersion assetVersion = null;
    try {
      assetVersion = pEvent.getAsset();
      // Only assets whose resource type is a VirtualFile are mirrored.
      if (assetVersion == null || ! VirtualFile.class.isAssignableFrom(assetVersion.getResourceType()))
        return;
    } catch (VersionException versionException) {
      if (isLoggingError())
        logError(versionException);
      return;
    }
    try {
      DevelopmentLine line = pEvent.getDevelopmentLine();
      // A workspace is resolved to its parent branch, so a workspace checkin counts as a checkin
      // to the branch it belongs to. Only the main branch is mirrored.
      if (line != null && line instanceof Workspace)
        line = (DevelopmentLine) line.getParentBranch();
      
      if (line != null && line instanceof Branch && 
          ! line.equals((pEvent.
                         getVersionManager().
                         getMainBranch()))) {
        if (isLoggingDebug())
          logDebug("Development line is not 'main'. Ignoring.");
        return;
      }
    } catch (VersionException e) {
      // A failure resolving the development line is only logged, and mirroring continues.
      if (isLoggingError()) 
        logError(e);
    }
    if (isLoggingDebug())
      logDebug("AssetVersion is " + assetVersion);

    RepositoryItem repItem = null;
    try {
      repItem = assetVersion.getRepositoryItem();
    } catch (VersionException versionException) {
    } catch (RepositoryException e) {
      e.printStackTrace();
    }
    if (isLoggingDebug())
      logDebug("File is" + 
               (repItem instanceof ContentRepositoryItem ? " " : " not ") +
               "a ContentRepositoryItem" + 
               (repItem instanceof ContentRepositoryItem ? 
                "" : ", it is a " + (repItem == null ? "null" : repItem.getClass().getName())));

    // Only content items have an item path and content to copy.
    if (repItem != null && repItem instanceof ContentRepositoryItem) {
      ContentRepositoryItem contentItem = (ContentRepositoryItem) repItem;
      // Call user-defined filter method. Skip the file if the filter rejects it
      if (! filter(contentItem.getItemPath())) {
        if (isLoggingDebug())
          logDebug("Filter test failed: Not Mirroring asset " +
                  contentItem.getItemPath());
        return;
      }
    
      if (isLoggingDebug())
        logDebug("Mirroring asset " + contentItem.getItemPath() + " to " + vfs.toString()); 
      
      // Initialize input and output streams
      InputStream in = null;
      OutputStream out = null;

      // Get the virtual file object
      VirtualFile file = getTargetFileFromPath(vfs, contentItem.getItemPath());
      if (isLoggingDebug())
        logDebug("VirtualFile is " + file);

      if (file == null) {
        if (isLoggingDebug())
          logDebug("No file from virtual path");
        return;
      }

      // Handle the case when an asset is removed.  Delete the file.
      try {
        // A deleted asset removes its mirror instead of writing it. A missing target only warns,
        // and a non-empty directory is left in place.
        if (assetVersion.isDeleted()) {
          if (isLoggingDebug())
            logDebug("File was marked for deletion. Deleting mirrored file " + file);
          // Delete empty directory or file
          if (! file.exists()) {
            if (isLoggingWarning()) 
              logWarning(ResourceUtils.getMsgResource("fileDoesNotExist",
                                                      RESOURCE_NAME,
                                                      sResourceBundle,
                                                      new String[]
                                                        {file.getAbsolutePath()}));
            return;
          }
          if (! file.isDirectory()) {
            boolean ret = file.delete();

            if (ret == false && isLoggingWarning())
              logWarning(ResourceUtils.getMsgResource("unknownFileDeleteError",
                                                      RESOURCE_NAME,
                                                      sResourceBundle,
                                                      new String[]
                                                        {file.getAbsolutePath()}));
            return;
          }
          // A directory is deleted only when it lists no entries.
          String[] dir = file.list();
          if (dir != null && dir.length > 0) {
            if (isLoggingWarning()) 
              logWarning(ResourceUtils.getMsgResource("directoryNotEmpty",
                                                        RESOURCE_NAME,
                                                        sResourceBundle,
                                                        new String[]
                                                          {file.getAbsolutePath()}));
            return;
          }
          boolean ret = file.delete();

          if (ret == false && isLoggingWarning())
            logWarning(ResourceUtils.getMsgResource("unknownFileDeleteError",
                                                    RESOURCE_NAME,
                                                    sResourceBundle,
                                                    new String[]
                                                      {file.getAbsolutePath()}));
          return;
        }
      } catch (VersionException versionException) {
        if (isLoggingError())
          logError(versionException);
        return;
      }
      // Parent directories are created before the output stream is opened. mkdirs returns false
      // when they already exist, so the result only drives the debug log.
      VirtualFile parentFile = file.getParentFile();
      if (parentFile != null) {
        boolean madeDirs = parentFile.mkdirs();
        if (isLoggingDebug() && madeDirs)
          logDebug("New directories were created for resource");
      }

      // Initialize read and write buffering
      int batchSize = getBatchSize();
      int readSize = 0;
      if (isLoggingDebug())
        logDebug("Batch size is " + batchSize);
      try {
        // Open input stream to original file
        in = contentItem.getContentByKey(null);

        if (isLoggingDebug())
          logDebug("Input stream is " + in);
        
        if (isLoggingDebug())
          logDebug("File is " + file);
        
        // Open output stream to mirror file
        out = file.getOutputStream();

        if (isLoggingDebug()) {
          logDebug("Output stream is " + out);
          logDebug("Available bytes to read: " + in.available());
        }

        // Write the bytes
        synchronized (this) {
          // Copies chunks of at most the buffer's size until the end of the stream.
          byte[] buffer = (mBuffer != null) ? mBuffer : new byte[batchSize];
          while (true) {
            if (isLoggingDebug())
              logDebug("before read: readSize: " + readSize);
            readSize = in.read(buffer, 0, buffer.length);
            if (isLoggingDebug())
              logDebug("after read: readSize: " + readSize);
            if (readSize < 0)
              break;
            if (isLoggingDebug())
              logDebug("Writing " + readSize + " bytes to " + file);

            out.write(buffer, 0, readSize);
            if (isLoggingDebug())
              logDebug("Available bytes to read: " + in.available());
          }
        }

        // Close output stream
        out.close();

        // Call listener method
        wroteVersionedFile(assetVersion, file);
      } catch (IOException e) {
        // Write failures are logged and not rethrown, so the checkin itself is unaffected.
        if (isLoggingError())
          logError(ResourceUtils.getMsgResource("mirrorWriteError",
                                                RESOURCE_NAME,
                                                sResourceBundle,
                                                new String[]
                                                  {file.getAbsolutePath()}));
      } catch (RepositoryException e) {
        if (isLoggingError()) {
          logError(ResourceUtils.getMsgResource("mirrorWriteError",
                                                RESOURCE_NAME,
                                                sResourceBundle,
                                                new String[]
                                                  {file.getAbsolutePath()}));
          logError(e);
        }
      } finally {
        // Cleanup stuff
        try {
          // Runs on every path, so streams opened before a failure are still closed.
          if (out != null) { 
            // flush/close output stream
            out.flush();
            out.close();
          }
          if (in != null)
            in.close();
          if (isLoggingDebug())
            logDebug("Closed input and output streams");
        } catch (IOException ee) {
          if (isLoggingWarning()) {
            logWarning(ResourceUtils.getMsgResource("unableToCloseAllStreams",
                                                    RESOURCE_NAME,
                                                    sResourceBundle));
            logWarning(ee);
          }
        }
      }
    }
  }
  
  //----------------------------------------
  /**
   * Stub listner method which is called after a single virtual file is written to the VFS.
   * @param pVersion the asset version that was written
   * @param pFile the VirtualFile that is the mirror
   */
  protected void wroteVersionedFile(AssetVersion pVersion,
                                    VirtualFile pFile) {
  }
}
