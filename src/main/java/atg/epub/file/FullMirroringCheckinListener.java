package atg.epub.file;

import atg.nucleus.ServiceException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.service.LastDoneService;
import atg.versionmanager.VersionManager;
import atg.vfs.FileCopyStatusListener;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileDescriptor;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Mirrors the content of a source VirtualFileSystem, from the configured
 * root path, to the target VirtualFileSystem of this checkin listener.
 * The files copied can be restricted to specific asset types.
 * <p>
 * On startup the service can do a full copy of all files, or copy only
 * the repository items checked in since the last sync recorded in the
 * {@link atg.service.LastDoneService}.
 */
public class FullMirroringCheckinListener extends FileMirroringCheckinListener {

    //-------------------------------------
    /**
     * Class version string
     **/

    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/FullMirroringCheckinListener.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // constants
    //-------------------------------------

    /**
     * The ultimate root of any virtual file system.
     */
    public static final VirtualPath VP_ROOT = new VirtualPath("/", "/");

    /**
     * This is the suffix appended to this service's absolute name to create
     * the key used to store the time of the
     * last mirror operation in the {@link atg.service.LastDoneService}.
     */
    static final String LAST_DONE_KEY_SUFFIX = ".lastSynced";

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * The source VFS. See {@link #getSourceVFS()}.
     */
    VirtualFileSystem mSourceVFS;

    /**
     * The asset types. See {@link #getAssetTypes()}.
     */
    String[] mAssetTypes;

    /**
     * The asset types as a set. This is updated whenever the
     * array changes. This is used
     * during evaluation for speed.
     * See {@link #getAssetTypes()}.
     */
    Set mAssetTypesSet;

    /**
     * The path in the source file system to match. Only files that are descendants of
     * this path will be copied over to the target VirtualFileSystem.
     * See {@link #getSourceRootVirtualPath()}.
     *
     */
    VirtualPath mSourceRootVirtualPath = VP_ROOT;

    /**
     * When this service is started, should we do a full initial refresh 
     * across all the matching files.
     * See {@link #isFullSyncOnStartup()}.
     */
    boolean mFullSyncOnStartup = true;

    /**
     * Do we log extra debugging messages during the file update filtering
     */
    boolean mLoggingFilteringDebug;

    /**
     * When this service is started, should we do a partial initial refresh 
     * of items that have changed since the last time this service refreshed
     * the VFS. If fullSyncOnStartup is also set, then only the full
     * update is done.
     */
    boolean mSyncSinceLastOnStartup;

    /**
     * In order to support partial refresh of items, the service keeps track of
     * the last time that a sync was done.
     */
    LastDoneService mLastDoneService;

    /**
     * The key under which the last sync time is stored in the {@link atg.service.LastDoneService}.
     */
    String mLastDoneKey;

    //-------------------------------------
    // constructors
    //-------------------------------------

    /**
     * Default constructor.
     */
    public FullMirroringCheckinListener() {
        super();
    }

    //-------------------------------------
    // properties
    //-------------------------------------

    /**
     * If this is set to true, then we do some extra logging of the accepting
     * and rejecting of files to the target VirtualFileSystem.
     *
     * @param pDebug If true, then extra logging done.
     */
    public void setLoggingFilteringDebug(boolean pDebug) {
        mLoggingFilteringDebug = pDebug;
    }

    /**
     * See {@link #setLoggingFilteringDebug(boolean)}.
     */
    public boolean isLoggingFilteringDebug() {
        return mLoggingFilteringDebug;
    }

    /**
     * Set the source file system.
     * @beaninfo description: If set, then matching files under the
     * source root are copied to the target VirtualFileSystem.
     */
    public void setSourceVFS(VirtualFileSystem pSrcVFS) {
        mSourceVFS = pSrcVFS;
    }

    /**
     * Get the source file system.
     * @beaninfo description: If set, then matching files under the
     * source root are copied to the target VirtualFileSystem.
     */
    public VirtualFileSystem getSourceVFS() {
        return mSourceVFS;
    }

    /**
     * Set the asset types of the files that get copied to the
     * target VirtualFileSystem.
     * @param pTypes The asset types.
     */
    public void setAssetTypes(String[] pTypes) {
        mAssetTypes = pTypes;

        // A null array clears the set, which turns off asset type filtering in both filter() and
        // the up-to-date filter.
        if (null == pTypes) {
            mAssetTypesSet = null;
        } else {
            // The set is rebuilt on every call so lookups match the array just passed in.
            // Duplicate types collapse into one entry.
            mAssetTypesSet = new HashSet();

            for (int iCurType = 0; iCurType < pTypes.length; iCurType++) {
                mAssetTypesSet.add(pTypes[iCurType]);
            }
        }
    }

    /**
     * Get the asset types that restrict the files matched
     * from the VirtualFileSystems.
     * @beaninfo description: If set, then only files of the
     * given asset type are copied over to the target VirtualFileSystem.
     */
    public String[] getAssetTypes() {
        return mAssetTypes;
    }

    /**
     * The source directory in the source VirtualFileSystem to which
     * this service matches, within that file system, for file copying.
     *
     * @param pRoot
     */
    public void setSourceRootVirtualPath(VirtualPath pRoot) {
        mSourceRootVirtualPath = pRoot;
    }

    /**
     * The source directory in the source VirtualFileSystem to which
     * this service matches, within that file system, for file copying.
     *
     * @return The root of the VirtualFiles that are mirrored to the target.
     * Defaults to the root of the {@link VirtualFileSystem}.
     * @beaninfo description: The source directory relative to
     * the VirtualFileSystem being versioned.  If not specified,
     * then the source root is the root of that VirtualFileSystem.
     */
    public VirtualPath getSourceRootVirtualPath() {
        return mSourceRootVirtualPath;
    }


    /**
     * The source directory in the source VirtualFileSystem to which
     * this service matches, within that file system, for file copying.
     *
     * @param pRoot
     */
    public void setSourceRootPath(String pRoot) {
        if (null == pRoot) {
            // A null root is stored as is. It is not replaced by VP_ROOT.
            setSourceRootVirtualPath(null);
        } else {
            // This always creates a new VirtualPath, even for "/". Code that compares with VP_ROOT
            // by identity therefore still treats that root as a subdirectory.
            setSourceRootVirtualPath(new VirtualPath(pRoot, "/"));
        }
    }

    /**
     * The source directory in the source VirtualFileSystem to which
     * this service matches, within that file system, for file copying.
     *
     * @return The root of the VirtualFiles that are mirrored to the target.
     * Defaults to the root of the {@link VirtualFileSystem}.
     * @beaninfo description: The source directory relative to
     * the VirtualFileSystem being versioned.  If not specified,
     * then the source root is the root of that VirtualFileSystem.
     */
    public String getSourceRootPath() {
        final VirtualPath vpath = getSourceRootVirtualPath();
        if (null == vpath) {
            return null;
        }

        return vpath.getPath("/");
    }

    /**
     * When this service is started, it copies all the files.
     *
     * @param pFullSynOnStartup If true, this service copies all the files on startup.
     * @beaninfo description: If set, then this service does a full
     * mirror when the service is started.
     */
    public void setFullSyncOnStartup(boolean pFullSynOnStartup) {
        mFullSyncOnStartup = pFullSynOnStartup;
    }

    /**
     * When this service is started, it calls {@link #updateAllFiles()}.
     *
     * @return If true, then this service copies all the files on startup.
     * @beaninfo description: If set, then this service does a full
     * mirror when the service is started.
     */
    public boolean isFullSyncOnStartup() {
        return mFullSyncOnStartup;
    }

    /**
     * When this service is started, see if any files have been updated since
     * the last sync.
     *
     * @param pSyncOnStartup If true, this service copies the files changed since the last sync.
     * @beaninfo description: When this service starts (assuming that
     * {@link #isFullSyncOnStartup()} is not true, then this service can
     * partially refresh those objects that have been changed since the
     * last time that this service refreshed the {@link atg.vfs.VirtualFileSystem}.
     * The last sync time is stored in the {@link #getLastDoneService()}.
     */
    public void setSyncSinceLastOnStartup(boolean pSyncOnStartup) {
        mSyncSinceLastOnStartup = pSyncOnStartup;
    }

    /**
     * When this service is started, see if any files have been updated since
     * the last sync.
     *
     * @return If true, then this service copies the files changed since the last sync.
     * @beaninfo description: When this service starts (assuming that
     * {@link #isFullSyncOnStartup()} is not true, then this service can
     * partially refresh those objects that have been changed since the
     * last time that this service refreshed the {@link atg.vfs.VirtualFileSystem}.
     * The last sync time is stored in the {@link #getLastDoneService()}.
     */
    public boolean isSyncSinceLastOnStartup() {
        return mSyncSinceLastOnStartup;
    }

    /**
     * Set the LastDone service that we use to keep track of when the last
     * update was.
     * @param pLds The instance of LastDone service.
     */
    public void setLastDoneService(LastDoneService pLds) {
        mLastDoneService = pLds;
    }

    /**
     * Get the LastDone service that we use to keep track of when the last
     * update was.
     * @beaninfo description: This is the service used to save and restore
     * the last processing time for incremental updates. The key in this service
     * will be the name of this service with ".lastSynced" appended.
     */
    public LastDoneService getLastDoneService() {
        return mLastDoneService;
    }

    /**
     * Given the virtual file path in the source file system, return
     * the corresponding virtual file in the given file system, relative
     * to the source root.
     */
    protected VirtualFile getTargetFileFromPath(VirtualFileSystem pVFSrc, String pPath) {

        /*
         * If we are tracking a subdirectory, then the path is made
         * relative to the source root.
         */
        VirtualPath vpSrcPath = new VirtualPath(pPath, "/");
        // Identity comparison: only the VP_ROOT default skips the relative step. With root /a,
        // source /a/b/c.jsp maps to b/c.jsp in the target.
        if (VP_ROOT != getSourceRootVirtualPath()) {
            vpSrcPath =
                vpSrcPath.getPathRelativeTo(getSourceRootVirtualPath());
        }

        if (null == pVFSrc) return null; 

        // getPathRelativeTo may yield null, for a path outside the root. Callers then get null and
        // no file.
        if (null == vpSrcPath) return null;

        return pVFSrc.getFile(vpSrcPath);
    }

    //-------------------------------------

    /**
     * Start this service and potentially scan for updates.
     *
     * @beaninfo
     *        servicemethod: Yes
     *         servicetype: Background
     *          servicedescription: Reads all the files from all the matching repositories and populates the Virtual File Systems.
     */
    public synchronized void doStartService()
        throws ServiceException {

        super.doStartService();

        // The key comes from the component's absolute name, so each instance keeps its own
        // last-sync time. Under a new name no time is found, and a partial sync becomes a full
        // one.
        mLastDoneKey = getAbsoluteName() + LAST_DONE_KEY_SUFFIX;

        setSourceVFSFromAssetTypes();

        setLoggingDebug(true);

        boolean updateAllFiles = isFullSyncOnStartup();

        // A full sync takes precedence. The partial path runs only when fullSyncOnStartup is
        // false.
        if (isSyncSinceLastOnStartup() && !updateAllFiles) {

            /*
             * Use the last done time. We
             * set the last synced to be the time immediately before running
             * the sync.
             */
            if (null == getLastDoneService()) {
                if (isLoggingWarning()) {
                    logWarning("Cannot do partial sync, since lastDoneService " +
                               "is not set. Doing full update. " +
                               "Doing full sync.");
                }
                updateAllFiles = true;
            } else {
                // The time is taken before the query starts. The query matches check-ins at or
                // after the stored time, so items checked in while the sync runs are picked up
                // again on the next start.
                final long lTime = System.currentTimeMillis();
                final Long longTimeLast =
                    getLastDoneService().getLastDone(mLastDoneKey);

                /*
                 * No previous sync is recorded, so we do a full update.
                 */
                if (null == longTimeLast) {
                    updateAllFiles = true;
                } else {
                    updateAllFiles = false;
                    // The stored time moves forward only when the query step returns true. After a
                    // failure the next start repeats the sync from the old time.
                    if (syncSinceLastUpdate(longTimeLast.longValue())) {
                        getLastDoneService().setLastDone(mLastDoneKey, lTime);
                    }
                }
            }
        }

        if (updateAllFiles) {
            // As in the partial case, the time is taken before the copy starts, so files changed
            // during the copy are newer than the stored time.
            final long lTime = System.currentTimeMillis();
            updateAllFiles();

            /*
             * Update the last done service at the end of the full update.
             */
            if (null != getLastDoneService()) {
                getLastDoneService().setLastDone(mLastDoneKey, lTime);
            }
        }

        setLoggingDebug(false);
    }

    /**
     * If the source file system is not established, then set it
     * from the file system that the asset types map to.
     */
    protected void setSourceVFSFromAssetTypes() {
        final String[] rgstrAssetTypes = getAssetTypes();

        // An explicitly configured source VFS always wins. Without asset types, there is nothing
        // to derive it from.
        if ( (null == rgstrAssetTypes) || (null != getSourceVFS()) ) {
            return;
        }

        VirtualFileSystem vfsFound = null;
        for (int i = 0; i < rgstrAssetTypes.length; i++) {

            final VirtualFileSystem vfsCur =
                getVFSForAssetType(rgstrAssetTypes[i]);

            // The first asset type that maps to a VFS decides the source. Later types that map
            // elsewhere only produce a warning. If no type maps, the source stays null.
            if (null == vfsFound) {
                vfsFound = vfsCur;
            } else {
                if ( (null != vfsCur) && (vfsFound != vfsCur) ) {
                    if (isLoggingWarning()) {
                        logWarning("Asset types map to different VFSes.");
                    }
                }
            }
        }

        setSourceVFS(vfsFound);
    }

    //-------------------------------------
    /**
     * Return the VFS that contains files with the given asset type, using
     * the version manager of this service.
     *
     * @param pstrAssetType The asset type of interest.
     */
    public VirtualFileSystem getVFSForAssetType(String pstrAssetType) {
        return getVFSForAssetType(getVersionManager(), pstrAssetType);
    }

    //-------------------------------------
    /**
     * Return the VFS that contains files with the given asset type.
     *
     * @param pstrAssetType The asset type of interest.
     * @param vmgr The {@link VersionManager} that is used to find out
     * which {@link VirtualFileSystem} to return.
     */
    public static VirtualFileSystem getVFSForAssetType(VersionManager vmgr,
                                                 String pstrAssetType) {
        // With no version manager there is no VFS to find, so the result is null.
        if (null == vmgr) return null;

        // This returns the first VFS in the set's iteration order whose descriptor lists the type.
        // A descriptor with no file types is never a match.
        final Set setVFS = vmgr.getVersionedVirtualFileSystemsSet();
        for (Iterator iterVFS = setVFS.iterator(); iterVFS.hasNext(); ) {
            final VirtualFileSystem vfsCur = (VirtualFileSystem) iterVFS.next();
            final VirtualFileSystemDescriptor desc = vfsCur.getDescriptor();

            final String[] rgstrFileTypes = desc.getAllFileTypes();
            if (null == rgstrFileTypes) {
                continue;
            }

            for (int i = 0; i < rgstrFileTypes.length; i++) {
                if (pstrAssetType.equals(rgstrFileTypes[i])) {
                    return vfsCur;
                }
            }
        }

        return null;
    }

    /**
     * Do a simple copy of all the files from the source root to
     * the target.
     */
    public void updateAllFiles()
        throws ServiceException {

        try {
            if (isLoggingDebug()) {
                logDebug("Updating all files...");
            }

            /*
             * If the source does not exist, then we just return.
             */
            final VirtualFile vfSourceRoot =
                getSourceVFS().getFile(getSourceRootVirtualPath());
            // A missing source root is not an error. The target is left as it is.
            if (!vfSourceRoot.exists()) {
                return;
            }

            if (isLoggingDebug()) {
                logDebug("Updating all files...");
            }

            // The whole source root is copied onto the target root. The filter below decides file
            // by file what is actually written.
            VirtualFileUtils.copyDirectory(getSourceVFS().getFile(getSourceRootVirtualPath()),
                                           getVFS().getFile(VP_ROOT),
                                           new DebuggingFileCopyStatusListener(),
                                           new AlreadyUpToDateVirtualFilenameFilter(), 
                                           false);

        } catch (IOException ioex) {
            throw new ServiceException(ioex);
        }
    }

    //-------------------------------------
    //-------------------------------------

    /**
     * This traverses all the directories below the given source and target. We
     * skip files whose target has the same size and is not older than the source.
     * However, we accept directories even if they exist.
     */
    class AlreadyUpToDateVirtualFilenameFilter
        implements VirtualFilenameFilter {

        public AlreadyUpToDateVirtualFilenameFilter() {
        }

        //-------------------------------------

        /**
         * Do we actually want to update this file?
         *
         * @param dir The directory of the file in question.
         * @param name The name of the file in question.
         */
        public boolean accept(VirtualFile dir, String name) {
            if (isLoggingFilteringDebug()){
                logDebug("Examining file: " + dir + "/" + name);
            }
            
            final VirtualFile vfSrc = dir.getChild(name);

            // Files outside the source root are never copied, even if the copy walks into them.
            if (!vfSrc.getVirtualPath().startsWith(getSourceRootVirtualPath())) {
                if (isLoggingFilteringDebug()) {
                    logDebug("Skipping file " + vfSrc +
                             " since it is not under the source root virtual path: " +
                             getSourceRootVirtualPath());
                }
                return false;
            }

            // The target path is the source path made relative to the source root. This is the
            // same mapping getTargetFileFromPath uses.
            VirtualPath vpath = dir.getVirtualPath().append(name);
            if (getSourceRootVirtualPath() != VP_ROOT) {
                vpath = vpath.getPathRelativeTo(getSourceRootVirtualPath());
            }

            final VirtualFile vfDest = getVFS().getFile(vpath);

            if (!vfSrc.exists()) {
                if (isLoggingFilteringDebug()) {
                    logDebug("Skipping file because it does not exist: " + vfSrc);
                }
                return false;
            }

            // accept all directories
            if (vfSrc.isDirectory()) {
                if (isLoggingFilteringDebug()) {
                    logDebug("Accepting file because source is a directory: " + vfDest);
                }
                // Directories are always accepted so the copy descends into them, even when the
                // target directory already exists.
                return true;
            }

            if (null != mAssetTypesSet) {
                final VirtualFileDescriptor vfdesc = vfSrc.getFileDescriptor();
                if (null != vfdesc) {
                    if (!mAssetTypesSet.contains(vfdesc.getFileType())) {
                        if (isLoggingFilteringDebug()) {
                            logDebug("Rejecting file because asset type does not match (" +
                                     mAssetTypesSet + " != " + vfdesc.getFileType() + "): " + vfDest);
                        }
                        return false;
                    }
                }
            }


            // From here on, the source exists and is a plain file.
            if (!vfDest.exists()) {
                if (isLoggingFilteringDebug()) {
                    logDebug("Accepting file because target does not exist: " + vfDest);
                }
                return true;
            }

            // If a length is given, make sure the length match
            final long len = vfSrc.length();
            if ((0 != len) && (len != vfDest.length())) {
                if (isLoggingFilteringDebug()) {
                    logDebug("Accepting file because of length mismatch: " + vfSrc);
                }

                return true;
            }

            final long lastModifiedSrc = vfSrc.lastModified();
            // A source time of 0 is treated as unknown. The file is then copied whenever the
            // length did not already decide the result.
            if (0 != lastModifiedSrc) {
                final long lastModifiedDst = vfDest.lastModified();
                // If the target is older, then we update it.
                if (lastModifiedDst >= lastModifiedSrc) {
                    if (isLoggingFilteringDebug()) {
                        logDebug("Rejecting file because it appears up to date: " +
                                 vfSrc);
                    }
                    return false;
                }
            }

            if (isLoggingFilteringDebug()) {
                logDebug("Accepting file: " + vfSrc);
            }

            return true;
        }
    }

    //-------------------------------------
    //-------------------------------------
    /**
     * This is a simple transfer listener that just logs the transfers
     */
    class DebuggingFileCopyStatusListener implements FileCopyStatusListener {
        /**
         * Called to log what source file is currently being copied
         * @param srcVf The source for the file that is currently being copied.
         * We don't care about the destination.
         */
        public void copyingFile(VirtualFile srcVf) {
            if (FullMirroringCheckinListener.this.isLoggingDebug()) {
                logDebug("Copying file: " + srcVf);
            }
        }

        /**
         * Returning true on every progress call lets the copy run to completion.
         */
        public boolean transferred(long numWritten, long numTotal) {
            return true;
        }
    }

    //-------------------------------------
    // Overriding filtering
    //-------------------------------------

    /** The check-in path is looked up in the source file system and filtered as a file. */
    @Override
    public boolean filter(String pResourcePath) {
        return getSourceVFS() != null && filter(getSourceVFS().getFile(pResourcePath));
    }

    /**
     * Accept only checked in files from the source file system that are
     * under the source root and of the configured asset types.
     *
     * @return <code>false</code> if the {@link #getSourceVFS()} is
     * not the <code>VirtualFileSystem</code> of the given {@link VirtualFile}.
     * @param pFile An instance of a VirtualFile that is checked in.
     */
    public boolean filter(VirtualFile pFile) {
        // Identity comparison: only files from this exact source VFS instance pass.
        if (getSourceVFS() != pFile.getFileSystem()) {
            if (isLoggingFilteringDebug()) {
                logDebug("Filtering out file " + pFile +
                         " since it is not from the source file system.");
            }

            return false;
        }

        // Paths are checked against the root itself, so setting the root to "/" lets every path
        // through.
        if (!pFile.getVirtualPath().startsWith(getSourceRootVirtualPath())) {
            if (isLoggingFilteringDebug()) {
                logDebug("Filtering out file " + pFile +
                         " since it is not under the source root virtual path: " +
                         getSourceRootVirtualPath());
            }

            return false;
        }


        if (null != mAssetTypesSet) {
            final VirtualFileDescriptor vfdesc = pFile.getFileDescriptor();
            // A file without a descriptor cannot be typed. It passes the asset type check.
            if (null != vfdesc) {
                if (!mAssetTypesSet.contains(vfdesc.getFileType())) {
                    if (isLoggingFilteringDebug()) {
                        logDebug("Filtering out file " + pFile +
                                 " since it is not among the correct asset types.");
                    }

                    return false;
                }
            }
        }

        return true;
    }


    public void testSync() {
        // A time of 0 matches every item checked in since the epoch. The last-done time is not
        // changed.
        syncSinceLastUpdate(0);
    }

    /**
     * Do the main work of updating just those objects that have been
     * checked in since pLastSynced.
     *
     * @return <code>true</code> if the repository was queried successfully.
     */
    boolean syncSinceLastUpdate(long pLastSynced) {
        boolean result = false;

        if (isLoggingDebug()) {
            logDebug("Attempting to sync changes since " +
                     new Date(pLastSynced));
        }

        final VirtualFileSystem vfsSource = getSourceVFS();
        // Only a repository-backed source has check-in dates to query. Returning false keeps
        // doStartService from advancing the stored time.
        if (!(vfsSource instanceof RepositoryVirtualFileSystem)) {
            return false;
        }

        try {
            final ContentRepository crepo =
                ( (RepositoryVirtualFileSystem) vfsSource)
                .getContentRepository();

            crepo.getView(crepo.getDefaultViewName());

            String[] namesItemDescriptors =
                ( (RepositoryVirtualFileSystem) vfsSource)
                .getItemDescriptorNames();

            // Item descriptor names are tried in this order: those the VFS declares, then all of
            // the repository's descriptors, then its view names.
            if (null == namesItemDescriptors) {
                namesItemDescriptors = crepo.getItemDescriptorNames();
            }

            if (null == namesItemDescriptors) {
                namesItemDescriptors = crepo.getViewNames();
            }

            if (null != namesItemDescriptors) {
                for (int i = 0; i < namesItemDescriptors.length; i++) {

                    final RepositoryView viewCur =
                        crepo.getView(namesItemDescriptors[i]);

                    final QueryBuilder qb = viewCur.getQueryBuilder();

                    // TODO - Don't hardcode the checkin_date property name!
                    // 7 is the comparison operator: checkin_date at or after pLastSynced
                    final Query queryLastModified =
                        qb.createComparisonQuery(qb.createPropertyQueryExpression
                                                 ("checkin_date"),
                                                 qb.
                                                 createConstantQueryExpression
                                                 (new Timestamp(pLastSynced)),
                                                 7);

                    RepositoryItem[] items = viewCur.executeQuery(queryLastModified);
                    if (null != items) {
                        for (int j = 0; j < items.length; j++) {
                            Object objType = "*unknown*";
                            // This assumes one view per descriptor name, each with a checkin_date
                            // property.
                            if (items[j].getItemDescriptor().hasProperty("type")) {
                                objType = items[j].getPropertyValue("type");
                            }

                            // TODO - Don't hardcode the path property name!
                            if (items[j].getItemDescriptor().hasProperty("path")) {
                               final String strPath =
                                   (String) items[j].getPropertyValue("path");


                                final VirtualFile vfSource =
                                    vfsSource.getFile(strPath);

                                // If the file does not exist, then it is
                                // most likely that it has been deleted.

                                if (!vfSource.getVirtualPath().startsWith(getSourceRootVirtualPath())) {
                                    if (isLoggingDebug()) {
                                        logDebug("Skipping file " +
                                                 vfSource.getVirtualPath() +
                                                 " because it does not begin with " +
                                                 getSourceRootVirtualPath());
                                    }
                                } else {
                                    final VirtualFile vfTarget =
                                        getTargetFileFromPath(getVFS(),
                                                              strPath);

                                    // A missing source or a directory is only logged. Nothing is
                                    // removed from the target, so items deleted in the source stay
                                    // mirrored.
                                    if (!vfSource.exists() || vfSource.isDirectory()) {
                                        if (isLoggingDebug()) {
                                            logDebug("" + vfSource +
                                                     " does not exist or is a directory.");
                                        }
                                    } else {
                                        // Make sure that the parent exists.
                                        if (!vfTarget.getParentFile().exists()) {
                                            // A failed mkdirs is not reported here. The copy below
                                            // then fails with an IOException, which is logged.
                                            if (!vfTarget.
                                                getParentFile().
                                                mkdirs()) {
                                                // Just ignore the fact that this
                                                // did not work. The copy file
                                                // will exception out.
                                            }
                                        }

                                        if (isLoggingDebug()) {
                                            logDebug("Copying file " +
                                                     vfSource + " to " +
                                                     vfTarget);
                                        }

                                        try {
                                            VirtualFileUtils.copyFile(vfSource,
                                                                      vfTarget);
                                        } catch (IOException ioex) {
                                            // A failed copy is logged and the loop moves on to the
                                            // next item. It does not change the return value.
                                            logError("Exception copying file to " + vfTarget,
                                                     ioex);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

            }

            // This is reached only when every view and query finished without a
            // RepositoryException.
            result = true;

        } catch (RepositoryException rex) {
            // A repository failure stops the whole sync. Items already copied stay copied, and
            // false is returned.
            logError(rex);
        }

        return result;
    }

}
