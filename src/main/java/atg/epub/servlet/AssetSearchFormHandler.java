/*
 * Extends the search form handler with folder browsing over the first virtual file system it is
 * given. Each browse action updates a shared set of fields: the current VirtualFile, the folder
 * path, the chain of parent folders and the sorted child folders. handleChangeType resets this
 * state to the root, handleChangeCurrentDirectory moves to the typed folder path, and
 * handleClickFolder steps into one child of the current folder. handlePerformAction routes a
 * numeric action to one of these or to the inherited search handlers, and each portlet overload
 * converts the request to a Dynamo request and delegates to its servlet counterpart.
 */
package atg.epub.servlet;

import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * This is an extension to the SearchFormHandler class,
 * that allows us to browse the vfs directories
 * available on the publishing server.
 */
public class AssetSearchFormHandler
  extends SearchFormHandler
{

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/AssetSearchFormHandler.java#3 $$Change: 1174377 $";

  //----------------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------------
  
  public static final int NAME_SEARCH_TYPE_NONE = 0x0000;
  /**
   * Values for nameSearchType, kept here for pages; the default is NAME_SEARCH_TYPE_NONE.
   */
  public static final int NAME_SEARCH_TYPE_BEGINS_WITH = 0x0001;
  public static final int NAME_SEARCH_TYPE_CONTAINS = 0x0002;
  
  /**
   * Codes for the action property; handlePerformAction dispatches on exactly these five values.
   */
  public static final int ACTION_CHANGE_TYPE              = 0x0001;
  public static final int ACTION_CHANGE_CURRENT_DIRECTORY = 0x0002;
  public static final int ACTION_CLICK_FOLDER             = 0x0003;
  public static final int ACTION_SEARCH                   = 0x0004;
  public static final int ACTION_SORT_ORDER               = 0x0005;
  
  public int getACTION_CHANGE_TYPE () {
    return ACTION_CHANGE_TYPE;
  }
  
  public int getACTION_CHANGE_CURRENT_DIRECTORY () {
    return ACTION_CHANGE_CURRENT_DIRECTORY;
  }
  
  public int getACTION_CLICK_FOLDER () {
    return ACTION_CLICK_FOLDER;
  }

  public int getACTION_SEARCH () {
    return ACTION_SEARCH;
  }
  
  public int getACTION_SORT_ORDER () {
    return ACTION_SORT_ORDER;
  }


  //----------------------------------------------------------------------------------
  // FIELDS
  //----------------------------------------------------------------------------------
  private int mNameSearchType = NAME_SEARCH_TYPE_NONE;

  /**
   * nameSearchType property
   */
  public void setNameSearchType (int pType) {
    mNameSearchType = pType;  
  }
  
  /**
   * nameSearchType property
   */
  public int getNameSearchType () {
    return mNameSearchType;
  }
	  
  //---------------------------------------------------------
  // property
  //---------------------------------------------------------
  private boolean mIncludeSubFolders;
  
  /**
   * includeSubFolders property.
   * Search all subfolders as well.
   */
  @Override
  public void setIncludeSubFolders (boolean pIncludeSubFolders)
  {
	// Stored in this class's own field, so this override replaces whatever the superclass keeps
	// for this setting.
	mIncludeSubFolders = pIncludeSubFolders;
  }

  /**
   * includeSubFolders property.
   * Search all subfolders as well.
   */
  @Override
  public boolean isIncludeSubFolders ()
  {
	return mIncludeSubFolders;
  }

  
  //---------------------------------------------------------
  // browsing info
  //---------------------------------------------------------
  
  private int mAction;

  /**
   * The behavior that should be carried out as part of this event
   * in the methods of this form handler.
   */
  public void setAction (int pAction) {
    mAction = pAction;
  }
  
  /**
   * The behavior that should be carried out as part of this event
   * in the methods of this form handler.
   */
  public int getAction () {
    return mAction;
  }
  
  private String mClickedFolder;

  public void setClickedFolder (String pClickedFolder) {
    mClickedFolder = pClickedFolder;
  }
  
  public String getClickedFolder () {
    return mClickedFolder;
  }

  
  /**
   * Filled by findChildFolders: directories directly under the current file, sorted by name, or
   * null when the current file is not a directory.
   */
  private ArrayList mChildFolders;

  public void setChildFolders (ArrayList pChildFolders) {
    mChildFolders = pChildFolders;
  }
  
  public ArrayList getChildFolders () {
    return mChildFolders;
  }
  
  /**
   * Filled by findParentFolders: the current folder first, then each ancestor up to the root.
   */
  private ArrayList mParentFolders;

  public void setParentFolders (ArrayList pParentFolders) {
    mParentFolders = pParentFolders;
  }
  
  public ArrayList getParentFolders () {
    return mParentFolders;
  }

  
  //---------------------------------------------------------
  // property: rootFolderName
  //---------------------------------------------------------
  private String mRootFolderName = FormHandlerResources.getMsgResource(ROOT_FOLDER_NAME);
  private static final String ROOT_FOLDER_NAME = "rootFolderName";

  public void setRootFolderName (String pRootFolderName) {
    mRootFolderName = pRootFolderName;
  }

  public String getRootFolderName () {
    // Falls back to the resource text when a null or empty name has been set, so the getter only
    // returns null or empty if the resource lookup does.
    if ( mRootFolderName == null || mRootFolderName.equals("")) {
      mRootFolderName = FormHandlerResources.getMsgResource(ROOT_FOLDER_NAME);
    }
    return mRootFolderName;
  }
	  
  private VirtualFile mCurrentFile;
 
  public void setCurrentFile (VirtualFile pCurrentFile) {
    mCurrentFile = pCurrentFile;
  }
  
  public VirtualFile getCurrentFile () {
    return mCurrentFile;
  }
  
  public VirtualFile getRootFile (VirtualFileSystem pVFS) {
    VirtualFile rootFile = null;
    if (pVFS != null) {
      // The root path is built from the file system's separator alone, for example "/" when the
      // separator is "/"; a null file system yields null.
      VirtualPath rootPath = new VirtualPath(pVFS.separator(), pVFS.separator());
      rootFile = pVFS.getFile(rootPath);
    }
    return rootFile;
  }
  
  private String mComponentPath;
  
  public void setComponentPath (String pComponentPath) {
    mComponentPath = pComponentPath;
  }
  
  public String getComponentPath () {
    return mComponentPath;
  }

  private String mItemType;
  
  public void setItemType (String pItemType) {
    mItemType = pItemType;
  }
  
  public String getItemType () {
    return mItemType;
  }

  
  /**
   * Handle the change type operation of the asset list.
   *
   */
	  
  public void handleChangeType (PortletRequest pRequest, PortletResponse pResponse)
    throws ServletException
  {
    // Converts the portlet request to the Dynamo request and response and drops the boolean the
    // servlet overload returns.
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);
    handleChangeType(request, response);
  }
  
  public boolean handleChangeType (DynamoHttpServletRequest pRequest,
								   DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    
    if (isLoggingDebug()) {
      logDebug("in handleChangeType()");
    }
    // initialize running file paths
    VirtualFileSystem [] vfs = getVirtualFileSystems();
    // Only the first file system of the array is browsed, and nothing changes when it is missing.
    if (vfs != null && vfs[0] != null) {
      VirtualFile root = getRootFile(vfs[0]);
      // Resets the browse state to the root, so a new type starts at the top of the tree.
      setFolderPath(root.getPath());
      setCurrentFile(root);
      setParentFolders(findParentFolders(root));
      setChildFolders(findChildFolders(root));
    }
    return true;
  }
	  
  //---------------------------------------------------------
  // handleChangeCurrentDirectory
  //---------------------------------------------------------
  /**
   * Handle a change of the current directory to the folder path.
   */
	  
  public void handleChangeCurrentDirectory (PortletRequest pRequest, PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);
    handleChangeCurrentDirectory(request, response);
  }
  
  public boolean handleChangeCurrentDirectory (DynamoHttpServletRequest pRequest,
								   			   DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    
    if (isLoggingDebug()) {
      logDebug("in handleChangeCurrentDirectory()");
    }
    VirtualFileSystem [] vfs = getVirtualFileSystems();
    if (vfs != null && vfs[0] != null) {
      // The target comes from the folder path already set on the form, so unlike the other
      // handlers this one does not call setFolderPath.
      String newFolderPath = getFolderPath();
      VirtualPath currentPath = new VirtualPath(newFolderPath, vfs[0].separator());
      // If the path names no directory, the parent and child lists both become null through the
      // find methods.
      VirtualFile currentFile = vfs[0].getFile(currentPath);
      
      setCurrentFile(currentFile);
      setParentFolders(findParentFolders(currentFile));
      setChildFolders(findChildFolders(currentFile));
     
    }
    return true;
  }

  public void handleClickFolder (PortletRequest pRequest, PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);
    handleClickFolder(request, response);
  }
  
  public boolean handleClickFolder (DynamoHttpServletRequest pRequest,
								  DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    
    if (isLoggingDebug()) {
      logDebug("in handleClickFolder()");
    }
    VirtualFileSystem [] vfs = getVirtualFileSystems();
    if (vfs != null && vfs[0] != null) {
      
      VirtualFile currentFile = getCurrentFile();
      // With no folder chosen yet the click is taken relative to the root, so the first click
      // works before any other browse action.
      if (currentFile == null) {
        currentFile = getRootFile(vfs[0]);
      }
      
      // The clicked name is taken as a direct child of the current folder, so each click goes
      // exactly one level down; moving up is done through handleChangeCurrentDirectory.
      currentFile = currentFile.getChild(getClickedFolder());

      setFolderPath(currentFile.getPath());
      setCurrentFile(currentFile);
      setParentFolders(findParentFolders(currentFile));
      setChildFolders(findChildFolders(currentFile));
    }
    return true;
  }

  
  /**
   * Logs the index, name and path of each folder, only when debug logging is on and the list is
   * non-null.
   */
  void printFolderNames (ArrayList pFolders) {
    VirtualFile file;
    Iterator iterator;
    int i = 0;
    if (pFolders != null && isLoggingDebug()) {
      for (iterator = pFolders.iterator(); iterator.hasNext(); ) {
        file = (VirtualFile) iterator.next();
        logDebug(i + ": Name: " + file.getName());
        logDebug(i + ": Path: " + file.getPath());
        i++;
      }
    }
  }
  
  /**
   * Perform the correct actions associated with the action property
   * of the form handler.
   */
  public void handlePerformAction (PortletRequest pRequest, PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);
    handlePerformAction(request, response);
  }

  /**
   * The project context is cleared, when requested, before the action runs, so the chosen handler
   * already works without it.
   */
  public boolean handlePerformAction(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws ServletException
  {
    if (isLoggingDebug()) {
      logDebug("in handlePerformAction() action = " + getAction());
    }
    
    if (getUnsetProjectContext()) {
      unsetProjectContext();
    }
 
    // Browse actions and the inherited search handlers share this entry point; an unknown code
    // adds a form exception from the invalidActionType message and still returns true.
    switch (getAction()) {
  	case ACTION_CHANGE_TYPE :
      handleChangeType(pRequest, pResponse);
      break;
  	case ACTION_CHANGE_CURRENT_DIRECTORY :
      handleChangeCurrentDirectory(pRequest, pResponse);
      break;
  	case ACTION_CLICK_FOLDER :
      handleClickFolder(pRequest, pResponse);
      break;
  	case ACTION_SEARCH :
      handleSearch(pRequest, pResponse);
      break; 
  	case ACTION_SORT_ORDER :
      handleSortedSearch(pRequest, pResponse);
      break; 
  	default :
      String msg = FormHandlerResources.getMsgResource(INVALID_ACTION_TYPE);
      addFormException(new ServletException(msg));
      break;  
    }
    return true;
  }

  //---------------------------------------
  // error message key
  //---------------------------------------

	  
  private static final String INVALID_ACTION_TYPE = "invalidActionType";
	  
  /**
   * Returns null for a null or non-directory folder. For a directory two levels below the root the
   * list is that directory, its parent, then the root, ending when getParentFile returns null.
   */
  protected ArrayList findParentFolders (VirtualFile pFolder) {
    ArrayList result = null;
    if (pFolder == null || !pFolder.isDirectory()) {
      return null;
    }
    ArrayList parents = new ArrayList();
    parents.add(pFolder);

    VirtualFile parent = pFolder.getParentFile();
    while (parent != null) {
      parents.add(parent);
      parent = parent.getParentFile();
    }

    // The folder itself was added, so for a directory the list is never empty here and a list is
    // always returned.
    if (!parents.isEmpty()) {
      result = parents;
    }
    return result;
  }

  /**
   * Returns null for a null or non-directory folder, and an empty list for a directory with no
   * subfolders.
   */
  protected ArrayList findChildFolders (VirtualFile pFolder) {
    ArrayList result = null;
    if (pFolder == null || !pFolder.isDirectory()) {
      return null;
    }

    String [] contents = pFolder.list();
    ArrayList subFolders = new ArrayList();
    // Sorting the names with String ordering puts the folders in a stable, case-sensitive order,
    // uppercase before lowercase.
    Arrays.sort(contents);
    for (int i = 0; i < contents.length; i++) {
      VirtualFile child = pFolder.getChild(contents[i]);
      if (child.isDirectory()) {
        subFolders.add(child);
      }
    }
    result = subFolders;
    return result;
  }
	  
  //---------------------------------------
  // handleSearch
  //---------------------------------------
  
  @Override
  protected boolean prepareSearch (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  {
    // Marking the search unprepared discards the previous results; this override never reports a
    // failure.
    boolean ok = true;
    // For all searches, clear the previous results.
    setPrepared(false);
    return ok;
  }

  /**
   * Builds "type.displayProperty" from the item descriptor, for example a type named file whose
   * display property is displayName gives file.displayName. Any other descriptor class, and a
   * RepositoryException, give null.
   */
  protected String getDisplayNameProperty (Repository pRepository, String pTypeName) {
    String result = pTypeName + ".";
    try {
      Object obj = pRepository.getItemDescriptor(pTypeName);
      if (isLoggingDebug()) {
        logDebug("getDisplayNameProperty obj: " + obj);
        logDebug("getDisplayNameProperty obj.class: " + obj.getClass());
      }
      if (obj instanceof GenericSecuredRepositoryItemDescriptor) {
      	result += ((GenericSecuredRepositoryItemDescriptor)obj).getItemDisplayNameProperty();
      }
      else if (obj instanceof ItemDescriptorImpl) {
        result +=  ((ItemDescriptorImpl)obj).getItemDisplayNameProperty();
      }
      else {
        result = null;
      }
    }
    catch (RepositoryException re) {
      // On a repository error, the error is logged and the result is null.
      logError("AssetSearchFormHandler.setDisplayNameProperty()", re);
      result = null;
    }
    return result;
  }
	  
}
