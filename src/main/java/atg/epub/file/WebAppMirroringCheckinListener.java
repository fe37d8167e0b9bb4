/*
 * Mirrors versioned files into a target web application's directory and, during preview, serves
 * the current project's working versions through temporary copies placed in that directory. At
 * startup it resolves the target directory and context root from a WebAppRegistry entry. If the
 * app is not yet registered, it listens for registry events and runs a postponed full update once
 * the app appears. performPageSubstitution copies a working version to a prefixed temporary file
 * and returns that path; previewVirtualFile includes that path through the target servlet context.
 * Each temporary file is tracked in a per-request list and in a shared map of file to the
 * RequestIds still holding it, and is deleted only when the last holder releases it.
 */
package atg.epub.file;

import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.epub.servlet.ProjectContext;
import atg.epub.servlet.VersioningLayerTools;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.service.webappregistry.WebApp;
import atg.service.webappregistry.WebAppEvent;
import atg.service.webappregistry.WebAppListener;
import atg.service.webappregistry.WebAppRegistry;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.PageFragmentSubstituter;
import atg.servlet.ServletUtil;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.repository.JSPVirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds to full mirroring the ability to derive the target VFS and context root from a registered
 * web-app, and the page substitution used when previewing unpublished files.
 */
public class WebAppMirroringCheckinListener extends FullMirroringCheckinListener
implements WebAppListener, PageFragmentSubstituter {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/WebAppMirroringCheckinListener.java#3 $$Change: 1174377 $";

  // This servlet attribute will have a value of type ArrayList which contains
  // a list of VirtualFile objects which need to be unlocked, typically at the
  // end of the servlet which has executed.  Check for a non-empty ArrayList
  // and unlock temporary files for this servlet as needed.  This attribute
  // is associated with a DynamoHttpServletRequest.
  public static final String ATTR_TEMPORARY_FILES =
    "atg.epub.file.MirrorTemporaryFilesFile";
  // This is a servlet attribute which assigns a request ID unique
  // to the set of ATTR_TEMPORARY_FILES files and which should only
  // be removed when all the files previously associated with it
  // can be removed.
  // This attribute is associated with a DynamoHttpServletRequest.
  public static final String ATTR_REQUEST_ID =
    "atg.epub.file.MirrorRequestId";

  public static final String ATTR_TARGET_FILE = "targetFile";
  String mTargetWebAppName;
  /**
   * Set in doStartService when a startup full sync was requested but no target VFS was known yet;
   * receiveEvent then calls updateAllFiles once the web-app resolves.
   */
  boolean mDelayedUpdate;
  String mTargetContextRoot;
  String mWebAppBaseDir;//this is the source because we mirror everything...
  WebAppRegistry mWebAppRegistry;
  VersioningLayerTools mVersioningLayerTools;
  /**
   * Forms temporary names as prefix + version string + file name, so "b.jsp" at version "5"
   * becomes "_tmp_work_5b.jsp" in the same directory.
   */
  String mTempFilePrefix = "_tmp_work_";
  /**
   * Becomes true on the first call to setSourceWebAppBaseDir, including calls made from the JSP
   * defaults, so later JSP defaults never replace a value that is already set.
   */
  boolean mSourceWebAppBaseDirSet;
  // This is a synchronized map for temporary virtual files whose
  // values are a list of RequestId objects which should provide
  // a lock for the virtual file -- when the list has a length of
  // zero, the file should be removed.
  Map mTemporaryVirtualFileToRequestIdWithLockList =
    Collections.synchronizedMap(new HashMap());

  // get/set methods
  public void setTargetWebAppName(String pTargetWebAppName) {
    mTargetWebAppName = pTargetWebAppName;
  }
  public String getTargetWebAppName() {
    return mTargetWebAppName;
  }

  public void setTargetContextRoot(String pTargetContextRoot) {
    mTargetContextRoot = pTargetContextRoot;
  }
  public String getTargetContextRoot() {
    return mTargetContextRoot;
  }

  public void setSourceWebAppBaseDir(String pSourceWebAppBaseDir) {
    // The base dir is stored as the superclass source root path, so getSourceWebAppBaseDir and
    // getSourceRootPath always return the same value.
    mSourceWebAppBaseDirSet = true;
    setSourceRootPath(pSourceWebAppBaseDir);
  }
  public String getSourceWebAppBaseDir() {
    return super.getSourceRootPath();
  }

  public void setWebAppRegistry(WebAppRegistry pWebAppRegistry) {
    mWebAppRegistry = pWebAppRegistry;
  }
  public WebAppRegistry getWebAppRegistry() {
    return mWebAppRegistry;
  }

  public void setVersioningLayerTools(VersioningLayerTools pVersioningLayerTools) {
    mVersioningLayerTools = pVersioningLayerTools;
  }
  public VersioningLayerTools getVersioningLayerTools() {
    return mVersioningLayerTools;
  }

  public void setTempFilePrefix(String pTempFilePrefix) {
    mTempFilePrefix = pTempFilePrefix;
  }
  public String getTempFilePrefix() {
    return mTempFilePrefix;
  }

  /**
   * Time the background thread waits before deleting a preview's temporary files; a value of 0
   * makes previewVirtualFile delete them synchronously in its finally block.
   */
  long mDelayForTempFileRemovalMsec = 5000;
  public void setDelayForTempFileRemovalMsec(long pDelayForTempFileRemovalMsec) {
    mDelayForTempFileRemovalMsec = pDelayForTempFileRemovalMsec;
  }
  public long getDelayForTempFileRemovalMsec() {
    return mDelayForTempFileRemovalMsec;
  }
  
  
  // a JSP file system also supplies the target web-app name and source base directory
  @Override
  public void setSourceVFS(VirtualFileSystem pSourceVFS) {
    // The superclass setter runs first; the JSP defaults then fill only a web-app name or base dir
    // that is still unset.
    super.setSourceVFS(pSourceVFS);
    if (pSourceVFS instanceof JSPVirtualFileSystem) {
      JSPVirtualFileSystem jspvfs = (JSPVirtualFileSystem)pSourceVFS;
      if (getTargetWebAppName() == null) {
        setTargetWebAppName(jspvfs.getWebAppName());
      }
      if (! mSourceWebAppBaseDirSet) {
        setSourceWebAppBaseDir(jspvfs.getWebAppBaseDir());
      }
    }
  }
  
  @Override
  public void doStartService()
    throws ServiceException
  {
    // Without a configured source VFS, one is derived from the asset types before the JSP defaults
    // below are checked.
    if (getSourceVFS() == null) {
      setSourceVFSFromAssetTypes();
    }

    // The same fill-only-if-unset defaults as setSourceVFS, so repeating them leaves values
    // already set unchanged.
    if (getSourceVFS() instanceof JSPVirtualFileSystem) {
      JSPVirtualFileSystem jspvfs = (JSPVirtualFileSystem)getSourceVFS();
      if (getTargetWebAppName() == null) {
        setTargetWebAppName(jspvfs.getWebAppName());
      }
      if (! mSourceWebAppBaseDirSet) {
        setSourceWebAppBaseDir(jspvfs.getWebAppBaseDir());
      }
    }

    // The listener is registered before the lookup so that an app registering right after the
    // lookup still produces an event. It is removed at once if the lookup already resolves both
    // values.
    if ((getVFS() == null) ||
        (getTargetContextRoot() == null)) {
      getWebAppRegistry().addListener(this);
      if (determineTargetDirectoryFromTargetWebAppName()) {
        getWebAppRegistry().removeListener(this);
      }
    }

    // With no target VFS, a startup sync has nowhere to write. The request is remembered in
    // mDelayedUpdate, and the flag is cleared before super.doStartService runs.
    if (getVFS() == null) {
      if (isFullSyncOnStartup()) {
        // the files will get updated once the web-app registry listener is called.
        mDelayedUpdate = true;
      }
      setFullSyncOnStartup(false);
    }
      
    if (isLoggingDebug()) {
      logDebug("Failed to find '" + getTargetWebAppName() +
               "' delaying synchronization.");
    }
    
    super.doStartService();
  }

  
  /**
   * Returns true only when both the target VFS and the context root are known. Otherwise it looks
   * the app up by name, takes its context root if none is set, and wraps its location in a
   * LocalFileSystem. It returns false when no name is set, the app is unregistered or its location
   * is null.
   */
  boolean determineTargetDirectoryFromTargetWebAppName() {
    if ((getVFS() != null) &&
        (getTargetContextRoot() != null)) {
      return true;
    }
    if (getTargetWebAppName() == null) {
      return false;
    }
    WebApp webAppFound = getWebAppRegistry().getWebAppByName(getTargetWebAppName());
    if (webAppFound != null) {
      if (getTargetContextRoot() == null) {
        setTargetContextRoot(webAppFound.getContextRoot());
      } else {
        logError("Failed to find context root for application: " + webAppFound.getName());
      }
      String strRealPath = webAppFound.getLocation();
      if (strRealPath == null) {
        logError("Failed to find real path for application: " + webAppFound.getName());
      } else {
        if (isLoggingDebug()) {
          logDebug("Determined directory for web-app '" + getTargetWebAppName() + "' to be '" +
                   strRealPath + "'");
        }
        VirtualFileSystem vfsNew = new LocalFileSystem(new File(strRealPath));
        setVFS(vfsNew);
      }
    }

    return ((getVFS() != null) &&
            (getTargetContextRoot() != null));
  }
  
  /**
   * Events for other apps are ignored. Once the target resolves, the listener unregisters and
   * performs any postponed full update, and a ServiceException from that update is only logged.
   */
  public void receiveEvent(WebAppEvent pEvent) {
    if (getVFS() != null) { // this is an older event
      getWebAppRegistry().removeListener(this);
    } 
    else {
      if (pEvent.getWebApp().getName().equals(getTargetWebAppName())) {
        if (determineTargetDirectoryFromTargetWebAppName()) {
          getWebAppRegistry().removeListener(this);
          try {
            if (mDelayedUpdate) {
              updateAllFiles();
            }
          }
          catch (ServiceException se) {
            logError(se);
          }
        }
      }
    }
  }
  
  /**
   * Walks request to project context to project to workspace, returning null at the first missing
   * step, or with a warning when no VersioningLayerTools is configured.
   */
  protected Workspace getCurrentWorkspace(DynamoHttpServletRequest pRequest)
    throws PublishingException, VersionException
  {
    if (getVersioningLayerTools() == null) {
      logWarning("Cannot get current workspace, because versioningLayerTools property is not set.");
      return null;
    }
      
    ProjectContext projContext = getVersioningLayerTools().getProjectContext(pRequest);
    Project project = projContext != null ? projContext.getProject() : null;
    Workspace workspace = project != null ? project.resolveWorkspace() : null;
    return workspace;
  }

  /**
   * Builds an absolute source path and finds the working version for it in the current workspace,
   * or returns null when there is no path, workspace, target VFS or checked-out version.
   */
  protected WorkingVersion getWorkingVersionForPath(DynamoHttpServletRequest pRequest,
                                                    DynamoHttpServletResponse pResponse,
                                                    String pPath)
    throws IOException, ServletException
  {
    boolean bSetProjectContext = false;
    if (pPath == null) return null;
    String strSourcePath;
    // get fully qualified source path....
    if (pPath.startsWith("/")) {
      if (getSourceWebAppBaseDir().endsWith("/")) {
        strSourcePath = getSourceWebAppBaseDir() + pPath.substring(1);
      } else {
        strSourcePath = getSourceWebAppBaseDir() + pPath;
      }
    } else {
      if (getSourceWebAppBaseDir().endsWith("/")) {
        strSourcePath = getSourceWebAppBaseDir() + pPath;
      } else {
        strSourcePath = getSourceWebAppBaseDir() + "/" + pPath;
      }
    }
    if (isLoggingDebug()) {
      logDebug("Looking for source path " + strSourcePath);
    }
    
    // if this is in the repository it is an asset
    if (bSetProjectContext &&
        (getVersioningLayerTools() != null)) {
      getVersioningLayerTools().setProjectContext(pRequest, pResponse);
    }
    try {
      Workspace workspace = getCurrentWorkspace(pRequest);
      if (workspace == null) {
        if (isLoggingDebug()) {
          logDebug("No target workspace.");
        }
        return null;
      }
      VirtualFileSystem vfsTarget = getVFS();
      VirtualFileSystem vfsSource = getSourceVFS();
      if (vfsTarget == null) {
        if (isLoggingDebug()) {
          logDebug("No target VFS for web-app " + getTargetWebAppName());
        }
        return null;
      }

      WorkingVersion wvFound = null;
      VirtualFile vfFound = vfsSource.getFile(new VirtualPath(strSourcePath, "/"));
      if (isLoggingDebug()) {
        logDebug("Found virtual file: " + vfFound);
        if (vfFound != null) {
          logDebug("Found virtual file of class: " + vfFound.getClass());
        }
      }
      // Repository-backed files are matched through their asset; any other file is matched by
      // comparing the path, without its leading slash, to working version names.
      if (vfFound.exists() &&
          (vfFound instanceof RepositoryVirtualFile)) {
        RepositoryVirtualFile rvfFound = (RepositoryVirtualFile)vfFound;
        if (isLoggingDebug()) {
          logDebug("Found vfFound");
        }
        Asset asset = getVersionManager().getAsset(rvfFound);
        if (isLoggingDebug()) {
          logDebug("asset=" + asset);
        }
        if (asset != null) {
          WorkingVersion wv = workspace.getWorkingVersion(asset);
          if (isLoggingDebug()) {
            logDebug("wv=" + wv);
          }
          wvFound = wv;
        }
      } else {
        String strTargetName = strSourcePath;
        if (strTargetName.startsWith("/")) {
          strTargetName = strTargetName.substring(1);
        }
        // Linear scan of every working version; the first one whose name equals the path wins,
        // e.g. "/webapp/a.jsp" matches a version named "webapp/a.jsp".
        Set setWorkingVersions = workspace.getWorkingVersions();
        Iterator iterWorkingVersions = setWorkingVersions.iterator();
        while (iterWorkingVersions.hasNext()) {
          WorkingVersion wv = (WorkingVersion)iterWorkingVersions.next();
          if (isLoggingDebug()) {
            logDebug("wv.name = " + wv.getName());
          }
          if (strTargetName.equals(wv.getName())) {
            wvFound = wv;
            break;
          }
        }
      }
      if (wvFound == null) {
        if (isLoggingDebug()) {
          logDebug("File '" + strSourcePath + "' not checked out in workspace");
        }
      }
      return wvFound;
    } catch (PublishingException pe) {
      throw new ServletException(pe);
    } catch (VersionException ve) {
      throw new ServletException(ve);
    } finally {
      if (bSetProjectContext &&
          (getVersioningLayerTools() != null)) {
        getVersioningLayerTools().unsetProjectContext();
      }
    }
  }

  // Instances identify a request by reference
  public static class RequestId {
    public RequestId() {
    }
  };

  
  // this keys off the request... essentially, a file can be unlocked only
  // if all the requests which have locked it have released it.  Note
  // that if a server's requests overlap, this will not permit a server to
  // force an unlock until the other pending requests have finished using the
  // file... and could have significant memory issues with many long requests
  // in process at once.
  protected synchronized void addFileToBeRemoved(DynamoHttpServletRequest pRequest,
                                                 VirtualFile vfile) {
    // Records the file in the request's own list, created lazily under ATTR_TEMPORARY_FILES, and
    // adds this request's id to the file's holder list in the shared map.
    ArrayList listTempFiles =
      (ArrayList)pRequest.getAttribute(ATTR_TEMPORARY_FILES);
    if (listTempFiles == null) {
      listTempFiles = new ArrayList();
      pRequest.setAttribute(ATTR_TEMPORARY_FILES, listTempFiles);
    }
    synchronized(listTempFiles) {
      listTempFiles.add(vfile);
    }

    // The get-then-put on the synchronized map is not atomic by itself; this method's lock on the
    // listener serializes it with the other synchronized methods here.
    ArrayList alistRequestIds =
      (ArrayList)mTemporaryVirtualFileToRequestIdWithLockList.get(vfile);
    if (alistRequestIds == null) {
      alistRequestIds = new ArrayList();
      mTemporaryVirtualFileToRequestIdWithLockList.put(vfile, alistRequestIds);
    }
    synchronized(alistRequestIds) {
      RequestId requestId = getRequestId(pRequest);
      // A request appears at most once per file, so one release by that request drops its hold
      // however many times it copied the file.
      if (! listContainsRequestId(alistRequestIds, requestId)) {
        alistRequestIds.add(requestId);
      }
    }
  }

  /**
   * Lazily creates one RequestId per request and caches it as an attribute, so repeated calls
   * return the same instance and reference comparison identifies the request.
   */
  protected RequestId getRequestId(DynamoHttpServletRequest pRequest) {
    RequestId requestId = 
      (RequestId)pRequest.getAttribute(ATTR_REQUEST_ID);
    if (requestId == null) {
      requestId = new RequestId();
      pRequest.setAttribute(ATTR_REQUEST_ID, requestId);
    }
    return requestId;
  }

  // only a single removal is allowed at a time -- which could be
  // an issue if a request has not completed and the request
  // removal blocks it's request output.
  protected synchronized void removeTemporaryFilesForRequestId(RequestId pRequestId,
                                                               ArrayList pListTempFiles) {
    // Nothing to release for a missing or empty list.
    if ((pListTempFiles == null) ||
        (pListTempFiles.size() == 0)) {
      return;
    }
    
    synchronized(pListTempFiles) {
      ArrayList listRemaining = new ArrayList();
      if (pListTempFiles != null) {
        // Only files of the current target VFS are released; files from other file systems stay in
        // the request's list.
        for (int i = 0; i < pListTempFiles.size(); i++) {
          VirtualFile vfile = (VirtualFile)pListTempFiles.get(i);
          
          if (vfile.getFileSystem() != getVFS()) {
            listRemaining.add(vfile);
          } else {

            ArrayList listRequestIds =
              (ArrayList)mTemporaryVirtualFileToRequestIdWithLockList.get(vfile);
            // Example: a file held by requests A and B keeps existing after A releases it, since
            // [B] remains; when B releases it, the list empties, the entry is dropped and the file
            // is deleted. With no map entry, the file is neither deleted nor kept.
            if (listRequestIds != null) {
              if (! listContainsRequestId(listRequestIds, pRequestId)) {
                // could be the case if the virtual file is being edited and we previewed the changes...
                if (isLoggingWarning()) {
                  logWarning("Failed to find match for this request in list with length " +
                             listRequestIds.size() +
                             ": " + listRequestIds);
                }
              } else {
                listRemoveRequestId(listRequestIds, pRequestId);
                if (listRequestIds.size() == 0) {
                  if (isLoggingDebug()) {
                    logDebug("Removing file " + vfile);
                  }
                  mTemporaryVirtualFileToRequestIdWithLockList.remove(vfile);
                  vfile.delete();
                }
              }
            }
          }
        }
      }
      // The list is rewritten in place because the same object is referenced by the request
      // attribute and possibly by a RemoveTempFilesThread.
      pListTempFiles.clear();
      pListTempFiles.addAll(listRemaining);
    }
  }

  
  // empty except during current servlet execution
  protected synchronized void removeTemporaryFilesForRequest(DynamoHttpServletRequest pRequest) {
    // Releases this request's holds only when it has recorded temporary files.
    ArrayList listTempFiles =
      (ArrayList)pRequest.getAttribute(ATTR_TEMPORARY_FILES);
    if (listTempFiles != null) {
      removeTemporaryFilesForRequestId(getRequestId(pRequest), listTempFiles);
    }
  }

  /**
   * Identity comparison, matching how getRequestId hands out a single instance per request.
   */
  boolean listContainsRequestId(ArrayList pList, RequestId pRequestId) {
    if (pList == null) return false;
    synchronized(pList) {
      int num = pList.size();
      for (int i = 0; i < num; i++) {
        if (pRequestId == (RequestId)pList.get(i)) {
          return true; // this is by reference which is ok...
        }
      }
      return false;
    }
  }

  /**
   * Removes only the first match; addFileToBeRemoved never adds the same id twice to one list.
   */
  void listRemoveRequestId(ArrayList pList, RequestId pRequestId) {
    if (pList == null) return ;
    synchronized(pList) {
      int num = pList.size();
      for (int i = 0; i < num; i++) {
        if (pRequestId == (RequestId)pList.get(i)) {
          pList.remove(i);
          break; // done... not a Set....
        }
      }
    }
  }

  /**
   * Copies every working version of the current workspace that lies under the source root into the
   * target VFS at the same relative path, e.g. "/webapp/css/x.css" to "css/x.css", when no file
   * exists there. Each copy is held by this request.
   */
  public void checkOutNonExistentFilesInWorkspace(DynamoHttpServletRequest pRequest)
    throws PublishingException, VersionException, IOException
  {
    Workspace workspace = getCurrentWorkspace(pRequest);
    if ((workspace == null) ||
        (getVFS() == null) ||
        (workspace.getWorkingVersions() == null)) {
      return ;
    }
    Iterator iterVersions = workspace.getWorkingVersions().iterator();
    while (iterVersions.hasNext()) {
      WorkingVersion wvCur = (WorkingVersion)iterVersions.next();
      VirtualFile vfCur = wvCur.getVirtualFile();
      if (vfCur == null) {
        if (isLoggingDebug()) {
          // The repository name is only gathered for the debug message; a RepositoryException
          // leaves it empty.
          String strRepositoryName = "";
          try {
            strRepositoryName = null == wvCur.getRepositoryItem() ? "" : " in repository " +
              wvCur.getRepositoryItem().getRepository().getRepositoryName();
          } catch (RepositoryException re) {} // ok
          logDebug("Did not find virtual file for " + wvCur +
                   " with version " + wvCur.getVersion().getVersionAsString() +
                   " of asset " + wvCur.getAsset() +
                   " with display name " + wvCur.getDisplayName() +
                   strRepositoryName);
        }
      }
      else {
        if ((vfCur.getFileSystem() == getSourceVFS()) &&
            (vfCur.getVirtualPath().startsWith(getSourceRootVirtualPath()))) {
          VirtualPath vpTarget =
            vfCur.getVirtualPath().getPathRelativeTo(getSourceRootVirtualPath());
          VirtualFile vfTarget =
            getVFS().getFile(vpTarget);
          // An existing target file is never overwritten here, and because it is not copied it is
          // never registered for removal either.
          if (! vfTarget.exists()) {
            if (isLoggingDebug()) {
              logDebug("Creating virtual temporary file.");
            }
            copyVirtualTemporaryFile(vfCur, vfTarget, pRequest, false);
          } else {
            if (isLoggingDebug()) {
              logDebug("Not overwriting existing file " + vfCur +
                       " with workspace version because it already exists.");
            }
          }
        } else {
          // Reached when the file belongs to another file system or lies outside the source root;
          // the extra warning tells which of the two applies for the path.
          if (! vfCur.getVirtualPath().startsWith(getSourceRootVirtualPath())) {
            logWarning("File '" + vfCur.getVirtualPath() + "' did not start with '" + 
                       getSourceRootVirtualPath() + "'");
          }
          // more serious error....
          logWarning("File system or root directory of " + wvCur +
                     " with version " + wvCur.getVersion().getVersionAsString() +
                     " of asset " + wvCur.getAsset() +
                     " did not match for virtual file " + vfCur);
        }
      }
    }
  }

  // only allow this to execute once at a time
  // it will lock the files given the pRequest
  protected synchronized void copyVirtualTemporaryFile(VirtualFile pSourceVF,
                                                       VirtualFile pTargetVF,
                                                       DynamoHttpServletRequest pRequest,
                                                       boolean pEvenIfExists)
    throws IOException
  {
    // Copies when forced or when the target is missing, creating parent directories first; only a
    // file actually copied is registered against the request for later deletion.
    if ((pEvenIfExists) || 
        (! pTargetVF.exists())) {
      pTargetVF.getParentFile().mkdirs();
      VirtualFileUtils.copyFile(pSourceVF, pTargetVF);
      addFileToBeRemoved(pRequest, pTargetVF);
    }
  }


  // this could be very expensive if done often, so hopefully its just on once a page basis....
  public String performPageSubstitution(DynamoHttpServletRequest pRequest,
                                        String pPath, String pContextRoot)
    throws ServletException 
  {
    try 
    {
      // Runs on every call, including calls that return pPath unchanged below.
      checkOutNonExistentFilesInWorkspace(pRequest);
      // this is the safest  thing to do -- complex EAR files or other webapps could
      // have the same named resources.
      if (pContextRoot == null) return pPath;
      // Paths of other context roots pass through untouched.
      if (! pContextRoot.equals(getTargetContextRoot())) return pPath;

      WorkingVersion wvFound = getWorkingVersionForPath(pRequest, null, pPath);
      if (isLoggingDebug()) {
        logDebug("Found working version '" + (wvFound == null ? "null" : 
          wvFound.getVersion().getVersionAsString()
                                      ) + "' of target path '" + pPath);
      }
      if (wvFound == null) return pPath;
      
      VirtualFileSystem vfsTarget = getVFS();
      if (vfsTarget == null) return pPath;
      
      // Splits at the last slash: "/a/b.jsp" gives dir "/a/" and name "b.jsp", so version "5"
      // yields "/a/_tmp_work_5b.jsp"; a path with no slash gets an empty dir.
      int idxLastSlash = pPath.lastIndexOf("/");
      String strDir;
      String strName;
      if (idxLastSlash == -1) {
        strDir = "";
        strName = pPath;
      } else {
        strDir = pPath.substring(0, idxLastSlash+1);
        strName = pPath.substring(idxLastSlash+1);
      }
      String strVersionedName = getTempFilePrefix() +
        wvFound.getVersion().getVersionAsString() +
        strName;
      String strVersionedPath = strDir + strVersionedName;
      
      if (isLoggingDebug()) {
        logDebug("versioned path '" + strVersionedName + "'");
      }
      VirtualFile vfDst = vfsTarget.getFile(new VirtualPath(strVersionedPath, "/"));
      VirtualFile vfSrc = wvFound.getVirtualFile();
      // Forced copy, so an existing temporary file with the same version name is refreshed; the
      // file is held by this request.
      copyVirtualTemporaryFile(vfSrc, vfDst, pRequest, true);
      return strVersionedPath;
    } catch (IOException ioe) {
      // Any copy, publishing or versioning failure is logged and the original path returned, so
      // the mirrored file is served instead.
      logError(ioe);
      return pPath;
    } catch (PublishingException pe) {
      logError(pe);
      return pPath;
    } catch (VersionException ve) {
      logError(ve);
      return pPath;
    }
  }

  @Override
  public synchronized void managedItemChanged(VersionEvent pEvent) {
    // Adds only the listener lock, serializing version events with the copy and removal methods.
    super.managedItemChanged(pEvent);
  }

  @Override
  protected void wroteVersionedFile(AssetVersion pVersion, VirtualFile pFile) {
    // The superclass write runs before the mapping is dropped; afterwards no release of this file
    // finds a holder list, so cleanup will not delete it.
    super.wroteVersionedFile(pVersion, pFile);
    // drop any outstanding request locks on this virtual file
    mTemporaryVirtualFileToRequestIdWithLockList.remove(pFile);
  }

  // this basically stomps on the output stream -- should only be
  // used in previewing mode.
  public void previewVirtualFile(VirtualFile pVirtualFile,
                                 HttpServletRequest pRequest,
                                 HttpServletResponse pResponse)
    throws IOException, ServletException
  {
    if (isLoggingDebug()) {
      logDebug("Previewing virtual file: " + pVirtualFile);
    }
    // The file must lie under the source root; its path relative to that root becomes the URI,
    // e.g. "/webapp/a/b.jsp" under "/webapp" becomes "/a/b.jsp".
    VirtualPath vpath = pVirtualFile.getVirtualPath();
    if (! vpath.startsWith(getSourceRootVirtualPath())) {
      throw new ServletException("Virtual file '" + pVirtualFile +
                                 "' not in web-app mapped sub directory '" + 
                                 getSourceRootVirtualPath() + "'");
    }
    
    String strContextRoot = getTargetContextRoot();
    if (isLoggingDebug()) {
      logDebug("Substitution context root=" + strContextRoot);
    }
    if (strContextRoot == null) {
      throw new ServletException("No context root found for web application: " +
                                 getTargetWebAppName());
    }

    // now we need to transform the resource into the context of the servlet path 
    // (of the source app)... whew...
    VirtualPath vpathRel =
      vpath.getPathRelativeTo(getSourceRootVirtualPath());
    
    String strURI = vpathRel.getPath("/");
    if (! strURI.startsWith("/")) {
      strURI = "/" + strURI;
    }
    // make sure the Dynamo request/response wrappers are in place
    ServletUtil.getDynamoResponse(pRequest, pResponse);
    DynamoHttpServletRequest dynRequest = ServletUtil.getDynamoRequest(pRequest);
    // Cross-context lookup through the session's servlet context; the servlet API allows
    // getContext to return null, which is reported as an error.
    ServletContext scontext = dynRequest.getSession().getServletContext().getContext(strContextRoot);
    if (scontext == null) {
      throw new ServletException("Failed to find servlet context for '" +
                                 strContextRoot  + "'");
    }
    try {
      String strSubstURI = performPageSubstitution(dynRequest, strURI, strContextRoot);
      if (isLoggingDebug()) {
        logDebug("Substitution URL=" + strSubstURI);
      }
      // Includes the substituted path, which may be a temporary versioned copy, into the current
      // response.
      RequestDispatcher rd = scontext.getRequestDispatcher(strSubstURI);
      rd.include(pRequest, pResponse);
    } finally {
      // The finally block releases this request's temporary files even when the include fails,
      // either at once or on a thread after the configured delay; a null list makes the release a
      // no-op.
      if (getDelayForTempFileRemovalMsec() == 0) {
        removeTemporaryFilesForRequest(dynRequest);
      } else {
        ArrayList listTempFiles =
          (ArrayList)pRequest.getAttribute(ATTR_TEMPORARY_FILES);
        new RemoveTempFilesThread(getRequestId(dynRequest), listTempFiles).start();
      }
    }
  }

  /**
   * Inner thread that sleeps for the outer listener's delay and then releases the given request's
   * files; an interrupt only cuts the sleep short, and the release still runs.
   */
  public class RemoveTempFilesThread extends Thread {
    RequestId mRequestId;
    ArrayList mListTempFiles;

    RemoveTempFilesThread(RequestId pRequestId, ArrayList pListTempFiles) {
      mRequestId = pRequestId;
      mListTempFiles = pListTempFiles;
    }

    @Override
    public synchronized void run() {
      try {
        Thread.sleep(mDelayForTempFileRemovalMsec);
      } catch (InterruptedException ie) {}
      removeTemporaryFilesForRequestId(mRequestId, mListTempFiles);
    }
  }

  /**
   * True only when the source VFS, target VFS and target web-app name are all set and the registry
   * currently knows an app by that name.
   */
  public boolean getCanPreview() {
    if (getSourceVFS() == null) {
      if (isLoggingDebug()) {
        logDebug("canPreview() returning false because sourceVFS == null.");
      }
      return false;
    }
    if (getVFS() == null) {
      if (isLoggingDebug()) {
        logDebug("canPreview() returning false because (target) VFS == null.");
      }
      return false;
    }
    if (getTargetWebAppName() == null) {
      if (isLoggingDebug()) {
        logDebug("canPreview() returning false because no target web app name.");
      }
      return false;
    }
    if (null == getWebAppRegistry().getWebAppByName(getTargetWebAppName()) ) {
      if (isLoggingDebug()) {
        logDebug("canPreview() returning false web app registry could not find web app named '" +
                 getTargetWebAppName() + "'");
      }
      return false;
    }
    return true;
  }
}
