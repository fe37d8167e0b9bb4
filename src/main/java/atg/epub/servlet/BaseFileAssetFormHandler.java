package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.epub.PublishingConfiguration;
import atg.epub.util.FileValidator;
import atg.epub.util.RepositoryUtils;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.service.charsettyper.CharSetTyper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.versionmanager.Asset;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * This is the base form handler for file asset types.  It provides a minimal
 * implementation of the AssetFormHandler interface and contains mostly
 * file based functionality.
 */
public abstract class BaseFileAssetFormHandler extends PublishingPortletFormHandler
  implements AssetFormHandler {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/BaseFileAssetFormHandler.java#3 $$Change: 1174377 $";
  
  
  // 1MB
  private static int MEGABYTE = 1048576;
  
  /**
   * In the regex this is a single character class. The doubled escaping in Java source matches one
   * literal backslash.
   */
  private static String ILLEGAL_FILE_NAME_CHARS = "['\\\\/:;%$&*?\"<>|]";
  private static String ILLEGAL_FILE_NAME_SUBSITUTE = "_";
  
  private static String DEFAULT_ENCODING = "UTF8";
  private static String TEMP_FILE_NAME = "Untitled";

  private VirtualFile mFile; 
  private String mIllegalFileNameChars = ILLEGAL_FILE_NAME_CHARS;
  private String mIllegalFileNameSubstitute = ILLEGAL_FILE_NAME_SUBSITUTE;
  private String mDefaultEncoding = DEFAULT_ENCODING;
  private String mUploadFileEncoding = DEFAULT_ENCODING; 
  private String mAssetInfoPath; 
  private String mNewFileName;
  private String mDefaultExtension = "";
  private String mUntitledName = TEMP_FILE_NAME;
  private String mNewParentFolderPath;
  private String mAssetURI;
  private String mSeparator = "/";
  private String mActionURL;
  private String mId;
  private String mActionType; 
  private String mView; 
  private String mEncodedPathAndItemType;
  private String mComponentPath;
  private String mType;
  private String mDisplayName;
  private String mUpdateSuccessURL = null;
  /**
   * 0 is the no-op context operation.
   */
  private int mContexOp = 0;
  private int mBufferSize = 1024 * 10;
  /**
   * -1 means no size limit for uploads.
   */
  private int mMaxFileSize = -1;
  private UploadedFile mUploadedFile;
  private boolean mEditMode = false;
  private boolean mIsTransient = false;
  private boolean mFileRenamed = false;
  private AssetInfo mAssetInfo;
  private Map mAttributes;
  private DynamoHttpServletRequest mRequest;
  private CharSetTyper mCharSetTyper;

  /**
   * Sets characters illegal in file names.
   * 
   * @param pIllegalFileNameChars a regex [] block of illegal file name characters
   * default: ['\/:;%$&*?"<>|]
   */
  public void setIllegalFileNameChars(String pIllegalFileNameChars) {
    mIllegalFileNameChars = pIllegalFileNameChars;
  }

  /**
   * @return characters that are illegal in file names
   */
  public String getIllegalFileNameChars() {
    return mIllegalFileNameChars;
  }

  /**
   * Sets the character(s) used as replacements for illegal characters in
   * the original file name.
   * 
   * @param pSubstitue the character(s) used as a replacement for illegal
   * characters in the original file name.  default: "_"
   */
  public void setIllegalFileNameSubstitute(String pSubstitue) {
    mIllegalFileNameSubstitute = pSubstitue;
  }
  
  /**
   * @return the substitute character(s) for replacing illegal characters
   */
  public String getIllegalFileNameSubstitute() {
    return mIllegalFileNameSubstitute;
  }
  
  /**
   * If a char set typer is provided, and the file is recognized then
   * the char set typer will be used to set the encoding of the file
   * 
   * @param pCharSetTyper a char set typer used to identify character set encoding
   */
  public void setCharSetTyper(CharSetTyper pCharSetTyper) {
    if (isLoggingDebug())
      logDebug("setCharSetTyper() pCharSetTyper = " + pCharSetTyper);
    mCharSetTyper = pCharSetTyper;
  }
  
  /**
   * @return the char set typer for identifying the encoding of files 
   */
  public CharSetTyper getCharSetTyper() {
    return mCharSetTyper;
  }
  
  /**
   * The default encoding is used if no char set typer is set or the
   * char set typer could not determine the file encoding
   * 
   * @param pDefaultEncoding the default encoding, UTF8 is the default
   */
  public void setDefaultEncoding(String pDefaultEncoding) {
    mDefaultEncoding = pDefaultEncoding;
  }
  
  /**
   * @return the default encoding used when reading/writing files
   */
  public String getDefaultEncoding() {
    return mDefaultEncoding;
  }
  
  /**
   * @return the encoding of the uploaded file
   */
  public String getUploadFileEncoding() {
    return mUploadFileEncoding;
  }

  /**
   * Sets the encoding for the uploaded file
   * @param pEncoding the encoding
   */
  public void setUploadFileEncoding(String pEncoding) {
    mUploadFileEncoding = pEncoding;
  }

  /**
   * @param pFile the file to determine the enchoding of
   * @return the encoding of the file
   */
  protected String findEncoding(VirtualFile pFile) {
    String encoding = getDefaultEncoding();
    CharSetTyper cst = getCharSetTyper();
    
    if (cst != null) {
      try {
        // The typer's answer replaces the default. An exception keeps the default.
        encoding = cst.getCharSet(pFile, false);
      } 

      catch (Exception ex) {
        if (isLoggingDebug()) {
          logDebug("findEncoding()");
          ex.printStackTrace();
        }
      }
    }

    return encoding;
  }
  
  /**
   * Determines the encoding from the given content, without using the
   * char set typer's cache.  The file's path is used as the file name
   * unless it does not end with the current file name, in which case
   * the current file name is used.
   * 
   * @param pFile the file represented by the given content
   * @param pContent the content of the given file
   * @return the encoding of the given content
   */
  protected String findEncoding(VirtualFile pFile, String pContent) {
    String encoding = getDefaultEncoding();
    CharSetTyper cst = getCharSetTyper();
    
    if (cst != null) {
      try {
        String filename = pFile.getAbsolutePath();
        // The character set typer may go by file name. A pending new name wins when the path does
        // not already end with it. For example, path "/docs/Untitled" with new name "a.xml" is
        // typed as "a.xml".
        if (filename != null && !filename.endsWith(getFileName()))
          filename = getFileName();

        // Any exception from the typer keeps the default encoding.
        encoding = cst.getUncachedCharSet(filename, pContent, false);
      } 

      catch (Exception ex) {
        if (isLoggingDebug()) {
          logDebug("findEncoding()");
          ex.printStackTrace();
        }
      }
    }

    return encoding;
  }

  /**
   * Sets the path to the AssetInfo object used in this form.
   * 
   * @param pPath the path to the AssetInfo object.
   */
  public void setAssetInfoPath(String pPath) throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("setAssetInfoPath() pPath = " + pPath);

    mAssetInfoPath = pPath;
    // This uses the request stored by beforeSet or beforeGet. The asset info must resolve here,
    // because the next line dereferences it.
    mAssetInfo = getAssetInfoFromRequest(mRequest);
    
    // After setting the asset info since the context has been loaded update the attributes
    setAttributes((Map)getAssetInfo().getContext().getAttribute("formHandlerAttributes"));
  }

  /**
   * @return the path to the assetInfo object associated with this form handler
   */
  public String getAssetInfoPath() {
    return mAssetInfoPath;
  }
  
  /**
   * Sets the edit mode for this form
   * 
   * @param pEditMode <code>boolean</code> indicating if this form is for editing only
   */
  public void setEditMode(boolean pEditMode) {
    mEditMode = pEditMode;
  }
  
  /**
   * Determines if the form handler is in edit mode.
   * 
   * @return <code>boolean</code> indicating if the form handler is for editing only
   */
  public boolean isEditMode() {
    return mEditMode;
  }

  /**
   * Sets the assetInfo object for this form.
   * 
   * @param pAssetInfo the asset info object for this form
   */
  public void setAssetInfo(AssetInfo pAssetInfo) throws ServletException, IOException {
    if (isLoggingDebug()) 
      logDebug("setAssetInfo() pAssetInfo = " + pAssetInfo);

    // A null argument is ignored. Otherwise the form state is reloaded from the new context,
    // replacing item, view, URI and attributes.
    if (pAssetInfo != null) {
      mAssetInfo = pAssetInfo;
      loadContext(pAssetInfo.getContext());
    }
  }

  /**
   * @return the assetInfo object for the form
   */
  public AssetInfo getAssetInfo() {
    return mAssetInfo;
  }
  
  /**
   * @return the context operation, which values correspond to constans 
   * in {@link atg.epub.servlet.AssetInfo}
   */
  public int getContextOp() { 
    return mContexOp;
  }
  
  /**
   * Perform the specified context operation, see {@link atg.epub.servlet.AssetInfo}
   * context operations for valid values
   * 
   * @param pContextOp the context operation to perform
   */
  public void setContextOp(int pContextOp) throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("setContextOp() pContextOp = " + pContextOp);

    // The operation runs as soon as the property is set. The asset info must therefore already be
    // set for push, clear and load.
    mContexOp = pContextOp;
    updateAssetInfo();
  }
  
  /**
   * @param pRequest the request
   * @return the assetInfo object associated with the current request (if available)
   */
  protected AssetInfo getAssetInfoFromRequest(DynamoHttpServletRequest pRequest) {
    AssetInfo ai = null;
    
    // Only attempt to retrieve if the path has been set.
    if (!StringUtils.isEmpty(getAssetInfoPath()))
      ai = (AssetInfo)pRequest.resolveSessionName(getAssetInfoPath());

    if (ai == null) {
      logError("unable to retrieve asset info: \"" + getAssetInfoPath() +
               "\" from request. Make sure the 'assetInfoPath' property is set in " +
               "the form.");
    }
    
    return ai;
  }
  
  // --------------------------
  //
  // ---- Non public Context Methods ----
  //
  // --------------------------
  
  /**
   * Stores the attributes of this form handler in the asset context
   * after the get.
   */
  public void afterGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    super.afterGet(pRequest, pResponse);
    
    // The attributes are put into the context so the next request gets them back through
    // setAssetInfoPath or loadContext.
    if (getAssetInfo() != null) {
      getAssetInfo().getContext().
        setAttribute("formHandlerAttributes", getAttributes());
    }
  }
  
  /**
   * Saves the current form information to the specified context that will
   * be kept within the atg.versionmanager.AssetFormContext
   * 
   * @param pContext the context in which the model information should be
   * saved to
   */
  protected void saveContext(AssetFormContext pContext) {
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.saveContext() pContext = " + pContext);

    // The keys written here must match the ones loadContext reads back.
    pContext.setAssetFormHandler(this);
    pContext.setAttribute("view", getView());
    pContext.setAttribute("asset", getItem());
    if (isLoggingDebug())
      logDebug("  saving assetURI: " + getAssetURI());
    pContext.setAttribute("assetURI", getAssetURI());
    pContext.setAttribute("transient", isTransient() ? "true" : "false");
    pContext.setAttribute("itemType", getItemType());
    pContext.setAttribute("componentPath", getComponentPath());
    pContext.setAttribute("displayName", getDisplayName());
    
    // Save any additional attributes that have been stored
    pContext.setAttribute("formHandlerAttributes", getAttributes());
  }
  
  /**
   * This method retrieves the model information from the context provided.
   * Used internally for all context operations reading from the context
   * 
   * @param pContext The context where the model information should be
   * retrieved from
   */
  protected void loadContext(AssetFormContext pContext) {
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.loadContext() pContext = " + pContext);

    Object asset = pContext.getAttribute("asset");
    // "transient" is stored as the string "true" or "false" by saveContext. Any other value, or
    // none, loads the asset as a regular item.
    if ("true".equals(pContext.getAttribute("transient")))
      setTransientItem(asset);
    else
      setItem(asset);
    
    setView((String) pContext.getAttribute("view"));
    setAssetURI((String) pContext.getAttribute("assetURI"));
    if (isLoggingDebug())
      logDebug("  saving loaded assetURI: " + getAssetURI());
    
    setComponentPath((String) pContext.getAttribute("componentPath"));
    setItemType((String) pContext.getAttribute("itemType"));
    setDisplayName((String) pContext.getAttribute("displayName"));
    // Attributes are restored last because setItem above clears them (and the pending file name)
    // whenever the item changes.
    setAttributes((Map)pContext.getAttribute("formHandlerAttributes"));
  }

  // --------------------------
  //
  // ---- FormSaver Methods -----
  //
  // --------------------------
  
  /**
   * Updates the context within the atg.versionmanager.AssetFormContext
   * held by this form being passed in.
   * 
   * @param pContext the context that needs to be updated
   */
  public void updateContextInformation(AssetFormContext pContext) 
    throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("updateContextInformation()");

    saveContext(pContext);
  }
  
  /**
   * Sets the encoded repository path and item type, and decodes the
   * component path and item type from it.
   */
  public void setEncodedPathAndItemType(String pValue) {
    if (isLoggingDebug())
      logDebug("setEncodedPathAndItemType: " + pValue);

    mEncodedPathAndItemType = pValue;
    // Both the component path and the item type are decoded from the one encoded value.
    setComponentPath(RepositoryUtils.decodeRepositoryPath(pValue));
    setItemType(RepositoryUtils.decodeItemDescriptorName(pValue));
  }

  /**
   * Sets the assetURI for this form.  This must specify a valid
   * assetURI.
   * 
   * @param pAssetURI the assetURI to work with in this form
   */
  public void setAssetURI(String pAssetURI) {
    if (isLoggingDebug())
      logDebug("setAssetURI() pAssetURI = " + pAssetURI);

    mAssetURI = pAssetURI;
  }
  
  /**
   * @return the assetURI of this form handler
   */
  public String getAssetURI() {
    return mAssetURI;
  }
  
  /**
   * @return the encoded repository path and item type
   */
  public String getEncodedPathAndItemType() {
    return mEncodedPathAndItemType;
  }
  
  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName; 
  } 
  
  public UploadedFile getUploadedFile() {
    return mUploadedFile;
  }
  
  public void setUploadedFile(UploadedFile pUploadedFile) {
    if (isLoggingDebug())
      logDebug("in set uploaded file" + pUploadedFile);
    mUploadedFile = pUploadedFile;
  }
  
  public String getId() {
    String result = null;
    // Calling getFile() here may create an untitled file as a side effect.
    if (getFile() != null)
      result = getFile().getAbsolutePath();

    return result;
  }
  
  public String getItemDisplayName() {
    return getId();
  }
  
  // --------------------------
  //
  // ---- Attribute Methods -----
  //
  // --------------------------
  
  /**
   * @return the attributes stored within this form handler
   */
  public Map getAttributes() {
    if (mAttributes == null)
      mAttributes = new HashMap();
    
    return mAttributes;
  }
  
  /**
   * Set the attributes within this form handler
   * 
   * @param pAttributes the attributes to be set on this form handler
   */
  public void setAttributes(Map pAttributes) {
    mAttributes = pAttributes;
  }
  
  /**
   * @param pName the name of the attribute to retrieve
   * @return the value of the attribute with the given <code>pName</code>
   */
  protected String getAttribute(String pName) {
    if (getAttributes() != null) {
      // getAttributes never returns null, so this branch always runs. A non-String value throws
      // ClassCastException.
      return (String)getAttributes().get(pName);
    }
    
    return null;
  }
  
  // --------------------------
  //
  // ---- View Methods -----
  //
  // --------------------------

  /**
   * Sets the view for this form handler.
   * 
   * @param pView the view to work with.
   */
  public void setView(String pView) {
    if (isLoggingDebug())
      logDebug("setView() = " + pView);

    mView = pView;
  }
  
  /**
   * @return the current view
   */
  public String getView() {
    // An unset or empty view reads as "0".
    if (StringUtils.isEmpty(mView))
      return "0";

    return mView;
  }
  
  // --------------------------
  //
  // ---- AssetEditor Methods -----
  //
  // --------------------------
  
  /**
   * @return this form handler
   */
  public Object getAssetEditor() {
    return this;
  }
  
  /**
   * @param pActionType the action type
   */
  public void setActionType(String pActionType) {
    mActionType = pActionType;
  }
  
  /**
   * @return the current action type
   */
  public String getActionType() {
    return mActionType;
  }
  
  /**
   * @param pPath the component path for the file system
   */
  public void setComponentPath(String pPath) {
    mComponentPath = pPath;
  }
  
  /**
   * @return the path of the filesystem component (bean)
   */
  public String getComponentPath() {
    return mComponentPath;
  }
  
  /**
   * @param pType the repository item type
   */
  public void setItemType(String pType) {
    mType = pType;
  }
  
  /**
   * @return the repository item type
   */
  public String getItemType() {
    return mType;
  }
  
  /**
   * This set the active item for this form handler.
   * Note: This resets the internal cache if the file
   *       is not equal to the argument passed in.
   */
  public void setItem(Object pItem) {
    // A null item, or the same instance already held, leaves the state untouched. Otherwise cached
    // attributes and the pending file name are cleared before reset() runs. The item must be a
    // VirtualFile, or the cast throws ClassCastException.
    if (pItem != null && pItem != getItem()) {
      // Clear the attributes cached
      setAttributes(null);
      setFileName(null);
      setFile((VirtualFile) pItem);
      reset();
    }
  }
  
  public void setTransientItem(Object pItem) {
    // The flag is set after setItem, which does not touch it.
    setItem(pItem);
    setTransient(true);
  }

  /**
   * @return the active item that this form is working with
   */
  public Object getItem() {
    return getFile();
  }

  /**
   * @return <code>boolean</code> indicate if the item is transient
   */
  public boolean isTransient() {
    // getFile() marks a newly created untitled file as transient
    getFile();
    return mIsTransient;
  }
  
  public void setTransient(boolean pTransient) {
    mIsTransient = pTransient;
  }
  
  protected void updateAssetInfo() throws ServletException, IOException {
    // The cases follow the labels in the debug messages: 0 no-op, 1 push, 2 pop, 3 clear, 4 load.
    // Pop only logs an error, and any other value does nothing.
    switch (getContextOp()) {      
      case 0:
        if (isLoggingDebug())
          logDebug("updateAssetInfo() CONTEXT_NOOP");
          break;
          
      case 1:
        if (isLoggingDebug())
          logDebug("updateAssetInfo() CONTEXT_PUSH");
        getAssetInfo().pushContext();
        break;
        
      case 2:
        if (isLoggingDebug())
          logDebug("updateAssetInfo() CONTEXT_POP");
        logError("Don't know how to pop context yet");
        break;
        
      case 3:
        if (isLoggingDebug())
          logDebug("updateAssetInfo() CONTEXT_CLEAR");
        getAssetInfo().clearContext();
        break;
        
      case 4:
        if (isLoggingDebug())
          logDebug("updateAssetInfo() CONTEXT_LOAD");
        loadContext(getAssetInfo().getContext());
        break;
    }
  }
  
  // --------------------------
  //
  // ---- Submit Handlers -----
  //
  // --------------------------

  /**
   * Keeps the request so the form handling methods have access to it.
   */
  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws DropletFormException {
    boolean res = super.beforeSet(pRequest, pResponse);
    // Keep a copy of the request so the form handler has
    // access to it during the sequence of any form handling method.
    mRequest = pRequest;
    return res;
  }
  
  /**
   * Keeps the request so the form handling methods have access to it.
   */
  public void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    super.beforeGet(pRequest, pResponse);
    // Keep a copy of the request so the form handler has
    // access to it during the sequence of any form handling method.
    mRequest = pRequest;
  }
  
  /**
   * This is called when an action is invoked to create a transient instance
   * of an item.
   */
  public boolean handleCreateTransient(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("dynamo handleCreateTransient(), mFile was: " + mFile);

    resetFormExceptions();
    
    // Keep the current encoded path and item type, since loading the
    // asset info may change it, and set it again afterwards.
    String createType = getEncodedPathAndItemType();
    mAssetInfo = getAssetInfoFromRequest(pRequest);
    setEncodedPathAndItemType(createType);
    
    
    // Clearing the file makes getFile() create a new untitled file in the file system named by the
    // component path. That is why the encoded path and item type are restored first.
    mFile = null;
    getFile();
    // This stores the new untitled file in the context, so it is reloaded as transient on the next
    // request.
    saveContext(getAssetInfo().getContext());
    
    return true; // default return to normal servlet processing.
  }
  
  /**
   * This method delegates the request to the handleSubmitAction() method
   * using the current Dynamo request and response.
   * 
   * @return <code>false</code> indicating that portlet processing must
   *         stop and that we are not committing a transaction
   */
  public boolean handleSubmitAction(PortletRequest pRequest,
      PortletResponse pResponse) throws ServletException, IOException {

    DynamoHttpServletRequest request = 
      getCurrentDynamoRequest(pRequest);

    handleSubmitAction(request, getCurrentDynamoResponse(request));

    // Send a message to the portlet specifying that no
    // further processing is allowed and no final commit
    // operation is to be performed.
    return false;
  }
  
  /**
   * This method delegates the request to the handler for the current
   * action type.
   */
  public boolean handleSubmitAction(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    resetFormExceptions();
    
    String actionType = getActionType();
    if (isLoggingDebug())
      logDebug("handleSubmitAction() submitType = " + actionType);
    
    return delegateSubmitByType(actionType, pRequest, pResponse);
  }

  protected boolean delegateSubmitByType(String pActionType, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    // Action types match case-insensitively. An unknown or null type returns false without
    // handling anything.
    if ("setView".equalsIgnoreCase(pActionType)) {
      return handleChangeView(pRequest, pResponse);
    }
    else if ("update".equalsIgnoreCase(pActionType)) {
      return handleUpdate(pRequest, pResponse);
    }
    else if ("download".equalsIgnoreCase(pActionType)) {
      return handleDownloadFile(pRequest, pResponse);
    }
    else if ("create".equalsIgnoreCase(pActionType)) {
      return handleCreateTransient(pRequest, pResponse);
    }
    else {
      if (isLoggingDebug())
        logDebug("no handler for type: " + pActionType);
      
      return false;
    }
  }
  
  // --------------------------
  //
  // ---- File Properties -----
  //
  // --------------------------
  
  /**
   * Returns the new file name (or null if not set). If a file was uploaded,
   * its extension is used.
   * @return the new file name
   */
  protected String getNewFileName() {
    UploadedFile uploadedFile = getUploadedFile();
  
    if (uploadedFile == null) {
      return mNewFileName;
    }

    String clientFileName = uploadedFile.getFilename();

    if (StringUtils.isEmpty(clientFileName)) {
      return mNewFileName;
    }

    if (StringUtils.isEmpty(mNewFileName)) {
      // With no new name set, the client's file name is returned with illegal characters
      // substituted, like names that go through setNewFileName.
      return sanitizeNameString(clientFileName);
    }

    // The extension of the uploaded file overrides the one typed in. For example, new name
    // "report.txt" with upload "scan.pdf" gives "report.pdf", and new name "report" with the same
    // upload also gives "report.pdf". An upload name without a dot leaves the new name as it is.
    int originalFileExtensionIdx = clientFileName.lastIndexOf('.');

    if (originalFileExtensionIdx < 0) {
      return mNewFileName;
    }

    String originalFileExtension = clientFileName.substring(originalFileExtensionIdx);

    if (mNewFileName.endsWith(originalFileExtension)) {
      return mNewFileName;
    }

    int fileExtensionIdx = mNewFileName.lastIndexOf('.');

    if (fileExtensionIdx >= 0) {
      // This stores the stripped base back into the field, so later calls return the same result:
      // "report" no longer has a dot, and ".pdf" is appended again.
      mNewFileName = mNewFileName.substring(0, fileExtensionIdx);
    }

    return mNewFileName + originalFileExtension;
  }

  /**
   * Sets the new file name for the file. Also accepst values with invalid characters
   * and replaces them with the substitute for the invalid character.
   * 
   * @param pNewFileName the new file name to save the file as.
   */
  protected void setNewFileName(String pNewFileName) {
    // Names are sanitized when stored, so every later reader sees the substituted form.
    mNewFileName = sanitizeNameString(pNewFileName);
  }  
  
  /**
   * @return the name of the file associated with this form handler
   */
  public String getFileName() {  
    String newFileName = getNewFileName();
    
    if (!StringUtils.isEmpty(newFileName)) {
      return newFileName;
    }
    
    // Without a pending new name this needs a file. getFile() returns null when no file system
    // resolves.
    return getFile().getName();
  }

  /**
   * Sets the file name to be associated with this form handler's file
   * @param pFileName the file name to be associated with this form handler's file
   */
  public void setFileName(String pFileName) {
    if (isLoggingDebug())
      logDebug("setFileName() pFileName = " + pFileName);

    setNewFileName(pFileName);
  }

  /**
   * Returns the new parent folder path if set, otherwise the path of the
   * current parent folder, or / if there is none.
   * @return the virtual path of the parent directory
   */
  public String getParentFolderPath() {
    String result = null;

    // A blank value, whitespace included, counts as unset and falls back to the current parent
    // folder.
    if (!StringUtils.isBlank(mNewParentFolderPath)) {
      result = mNewParentFolderPath;
    } else {  
      VirtualFile parentFolder = getParentFile();
      if (parentFolder != null) {
        result = parentFolder.getAbsolutePath();
      } else {
        if (isLoggingWarning())
          logWarning("BaseFileAssetFormHandler.getParentFolderPath(), no parent folder, using /");
        result = "/";
      }
    }

    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.getParentFolderPath() = " + result);

    return result;
  }

  /**
   * Sets the parent folder virtual path.
   * @param pFolderPath the virtual path to the parent folder
   */
  public void setParentFolderPath(String pFolderPath) {
    mNewParentFolderPath = pFolderPath;
  } 
  
  /**
   * Sets the untitled file name prefix to use for untiltled file name generation.
   * We also append a number to the prefix if we generate and existing name and we
   * add the default extension to the end if there is one.
   * 
   * @param pUntitledName the name to use as a prefix for the untitled file
   */
  public void setUntitledFileName(String pUntitledName) {
    mUntitledName = pUntitledName;
  }
  
  /**
   * @return the untitled file name prefix.
   */
  public String getUntitledFileName() {
    return mUntitledName;
  }
  
  /**
   * Determines the default extension for temporary files.  Also tacked onto
   * the prefix for temporary file names.
   * 
   * @param pDefaultExtension extension pre-pended with . (i.e. .gif)
   */
  public void setDefaultExtension(String pDefaultExtension) {
    mDefaultExtension = pDefaultExtension;
  }
  
  /**
   * @return the default extension for temporary files
   */
  public String getDefaultExtension() {
    return mDefaultExtension;
  }
  
  /**
   * Sets the buffer size used when reading from/writing to files.
   * 
   * @param pBuffSize the size in bytes
   */
  public void setBufferSize(int pBuffSize) {
    mBufferSize = pBuffSize;
  }
  
  /**
   * @return the size in bytes of the buffer
   */
  public int getBufferSize() {
    return mBufferSize;
  }
  
  /**
   * Sets the file separator to be used form this form handler.
   * This property is only used internally for turning strings
   * into virtual paths.
   * 
   * @param pSeparator the file sperator to be used
   */
  public void setFileSeparator(String pSeparator) {
    mSeparator = pSeparator;
  }
  
  /**
   * @return the file separator used for turning strings into virtual paths
   */
  public String getFileSeparator() {
    return mSeparator;
  }
  
  /**
   * Returns a temporary file into which we can then force the user to
   * set the file name.
   */
  public VirtualFile getNewUntitledFile() {
    // Start with TEMP_FILE_NAME and then increment
    // the number to prevent overriding a file.
    
    String tempFileName = TEMP_FILE_NAME;
    int fileNumber = 0;
    
    // The first candidate is always the bare TEMP_FILE_NAME, without extension. After that the
    // configurable prefix is used, for example "Untitled-1.gif", then "Untitled-2.gif", with
    // default extension ".gif". The loop ends only when a non-existing path is found.
    while (true) {
      VirtualPath path = new VirtualPath(tempFileName, getFileSeparator());
      VirtualFile file = getVFS().getFile(path);
      
      if (!file.exists())
        return file;
      
      tempFileName = getUntitledFileName() + "-" + ++fileNumber + getDefaultExtension();
    }
  }
  
  /**
   * @return the file that this form handler is working with
   */
  public VirtualFile getFile() {
    // This lazily creates an untitled file and marks the form transient. Any getter that reaches
    // getFile() can therefore create one. It stays null when the component path does not resolve
    // to a VirtualFileSystem.
    if (mFile == null) {
      if (isLoggingDebug())
        logDebug("file is null, getting temp file");

      if (getVFS() != null) {
        mFile = getNewUntitledFile();
        mIsTransient = true;
      } else if (isLoggingDebug()) 
          logDebug("VFS is null, can't create temp file");
    }
    
    return mFile;
  }

  /**
   * Sets the file to be associated with this form handler.
   * 
   * @param pFile the new file that this form handler will work with.
   */
  public void setFile(VirtualFile pFile) {
    mFile = pFile;

    if (isLoggingDebug())
      logDebug("setFile() pFile = " + pFile);
  }
  
  /**
   * Set the maximum allowed file size in MB.
   * 
   * @param pMaxFileSize size in MB, -1 for no limit
   */
  public void setMaxFileSize(int pMaxFileSize) {
    mMaxFileSize = pMaxFileSize;
  }
  
  /**
   * @return the maximum allowed file size in MB
   */
  public int getMaxFileSize() {
    return mMaxFileSize;
  }
  
  /**
   * @return the virtual file system associated with this form handler
   */
  protected VirtualFileSystem getVFS() {
    VirtualFileSystem vfs = null;
    
    if (isLoggingDebug())
      logDebug("getVFS() ComponentPath = " + getComponentPath());

    Object obj = null;
    if (!StringUtils.isEmpty(getComponentPath())) {
      // This is resolved through Nucleus on every call. It is null when the path is empty or names
      // something other than a VirtualFileSystem.
      obj = Nucleus.getGlobalNucleus().resolveName(getComponentPath());
      if (obj instanceof VirtualFileSystem)
        vfs = (VirtualFileSystem) obj;
    }
    
    if (isLoggingDebug())
      logDebug("getVFS() vfs = " + vfs);

    return vfs;
  }
  
  /**
   * Returns null.  It is provided for subclasses.
   * @return null
   */
  protected FileValidator getFileValidator() {
    return null;
  }
  
  // --------------------------
  //
  // ---- Actions -----
  //
  // --------------------------
  
  /**
   * @param pURL the action URL associated with this form handler
   */
  public void setActionURL(String pURL) {
    mActionURL = pURL;
  }
  
  /**
   * @return the action URL associated with this form handler
   */
  public String getActionURL() {
    return mActionURL;
  }
  

  /**
   * Saves the changes and redirects to the update success URL if one is set.
   */
  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException {
    
    if (isLoggingDebug())
      logDebug("handleUpdate()");

    saveChanges();

    if (isLoggingDebug())
      logDebug("handleUpdate() assetURI: " + getAssetURI());
    
    if (!hasFormExceptions()) {
        // Save the context information before redirect
        saveContext(getAssetInfo().getContext());

        String successURL = getUpdateSuccessURL();
        if (!hasFormExceptions() && successURL != null) {
          if (isLoggingDebug())
              logDebug("success - redirecting to: " + successURL);

          // The redirect ends the request, so false stops further form processing.
          pResponse.sendLocalRedirect(successURL, pRequest);
          return false;
        }
    }
    return true;
  }
  
  // --------------------------
  //
  // ---- Utility Methods -----
  //
  // --------------------------
  
  /**
   * Utility method to copy information from pIn to pOut
   * 
   * @param pIn the input stream
   * @param pOut the output stream
   * @param pClose <code>boolean</code> indicating if the streams should be closed
   * @return the number of bytes copied, or -1 if reading failed
   */
  public int copyTo(InputStream pIn, OutputStream pOut, 
      boolean pClose, String pErrorMsg) {

    pIn = new BufferedInputStream(pIn);
    pOut = new BufferedOutputStream(pOut);
    
    int read = 0, total = 0;
    try {
      byte [] buffer = new byte[getBufferSize()];
      while ((read = pIn.read(buffer)) != -1) {
        pOut.write(buffer, 0, read);
        total += read;
      }
      pOut.flush();
      
    } catch (IOException ioe) {
      // -1 signals a read or write failure. The error is also added as a form exception.
      total = -1;
      logError("error reading file contents", ioe);
      addFormException(new DropletException(
          FormHandlerResources.getMsgResource
          ("read_file_error", ServletUtil.getUserLocale()), ioe));
        
    } finally {

      // Both streams are closed only on request, output first, and each close failure is logged
      // separately.
      if (pClose) {
        try {
          pOut.close();
        } catch (IOException ioe) {
          logError("error closing output stream", ioe);
        }
        try {
          pIn.close();
        } catch (IOException ioe) {
          logError("error closing input stream", ioe);
        }
      }
    }
    
    return total;
  }
  
  /**
   * Returns an input stream for the file uploaded.
   * @return an input stream for the uploaded file
   */
  public InputStream getUploadedFileInputStream() throws IOException, ServletException {
    // This is null when there is no upload, when the upload is empty, or when it exceeds
    // getMaxFileSize().
    InputStream in = null;
    UploadedFile uf = 
      getDataFromUploadedFile(getUploadedFile(), getMaxFileSize(), 
          null);
    if (uf != null) 
      in = uf.getInputStream();
    return in;
  }

  /**
   * Write the input stream to the file.  This handler uses
   * a buffered input/output stream.
   * 
   * @param pIn the contents to be written to the file
   * @return indicates success or failure
   */
  public boolean writeContents(InputStream pIn) {
    // False is returned only when getting the output stream fails. A null input, or a file that
    // does not exist or cannot be written, returns true with nothing written.
    boolean result = true;
    
    VirtualFile vf = getFile();
    if (isLoggingDebug()) {
      logDebug("writeContents() file: " + vf);
      logDebug("  pIn = " + pIn);
      if (vf != null) {
        logDebug("  file.exists() = " + vf.exists());
        logDebug("  file.canWrite() = " + vf.canWrite());
      }
    }

    if (vf != null) {
      if (!vf.canWrite())
        logError("Unable to write to file: " + vf.getName());
      
      try {
        if (pIn != null) {
          if (vf != null && vf.exists() && vf.canWrite()) {
            if (isLoggingDebug())
              logDebug("  file is: " + vf.getCanonicalPath());
            OutputStream out = vf.getOutputStream();
            if (pIn != null)
              copyTo(pIn, out, true, "error writing file");
          }
        }
      } catch (IOException ioe) {
        logError("unable to get output stream", ioe);
        result = false;
      }
    }
    return result;
  }
  
  /**
   * Returns the contents of the file as a string. The encoding for the contents
   * is retrieved from the charset typer if one has been set.
   */
  public String getTextContents() {
    // This stays null when there is no file, when it is not readable, or when reading fails.
    String result = null;
    
    VirtualFile vf = getFile();
    if (vf != null && vf.exists() && vf.canRead()) {
    
      if (isLoggingDebug())
        logDebug("reading file text");
      Reader reader = null;
      StringWriter writer = null;
        
      try {
        String charset = findEncoding(vf);
        if (isLoggingDebug())
          logDebug("encoding is: " + charset);
        
        // An empty charset falls back to the platform default encoding of InputStreamReader.
        if (StringUtils.isEmpty(charset))
          reader = new InputStreamReader (vf.getInputStream());
        else reader = new InputStreamReader(vf.getInputStream(), charset);
          reader = new BufferedReader(reader);
          writer = new StringWriter();
          char [] buff = new char [1024 * 4];
          int read = 0, total = 0;
          
          while ((read = reader.read(buff)) != -1) {
            writer.write(buff, 0, read);
            total += read;
          }
          
          if (isLoggingDebug())
              logDebug("read " + total + " bytes");
          
          result = writer.getBuffer().toString();
        
      } catch (IOException ioe) {
        logError("error reading file contents", ioe);
        
      } finally {
        close(reader, "Virtual File Input");
        close(writer, "Text Contents");
      }
    }
    
    if (isLoggingDebug()) 
      logDebug("textContents = " + result);
    
    return result;
  }
  
  /**
   * Returns the binary contents of the file. 
   * 
   * @return a byte[] representing the binary contents of the file
   */
  public byte[] getBinaryContents() {
    InputStream in = null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] data = null;
    VirtualFile vf = getFile();
    
    if (isLoggingDebug()) {
      logDebug ("  vf: " + vf);
      if (vf != null) {
        logDebug("  exists: " + vf.exists());
        logDebug("  canRead: " + vf.canRead());
      }
    }
    
    if (vf != null && vf.exists() && vf.canRead()) {
      try {
        in = getFileContents();
        in = new BufferedInputStream(in);
        
        byte [] buff = new byte [1024 * 4];
        int read = 0, total = 0;
        while ((read = in.read(buff)) != -1) {
          out.write(buff, 0, read);
          total += read;
        }
        
        if (isLoggingDebug()) 
          logDebug(" read a total of " + total + " bytes");
       
      
      } catch (IOException ioe) {
          logError("error reading file contents", ioe);
          addFormException(new DropletException(
              FormHandlerResources.getMsgResource
              ("read_file_error", ServletUtil.getUserLocale()), ioe));
          
        } finally {
          if (in != null) {
            try {
              in.close();
            } catch (IOException ioe) {
                logError("error closing file input stream", ioe);
            }
          }
        }
    } 
    // This never returns null. The array is empty when the file cannot be read and holds what was
    // read before an I/O error.
    return out.toByteArray();
  }
  
  /**
   * Returns the binary contents of the resource for downloading
   * to a client.
   */
  public boolean handleDownloadFile(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    
    if (isLoggingDebug())
      logDebug("handleDownloadFile()");
    
    VirtualFile vf = getFile();
    if (vf != null && vf.canRead()) {
      byte[] data = getBinaryContents();
      // getBinaryContents never returns null, so a readable file is always written out, possibly
      // as zero bytes.
      if (data != null) {
        String filename = vf.getName();
        
        if (isLoggingDebug()) {
          logDebug("file data is not null, length is: " + data.length);
          logDebug("file name: " + filename);
        }
        
        pResponse.setContentType("application/x-download");
        pResponse.setHeader("Content-Disposition", "attachment; filename=" + filename);
        pResponse.getOutputStream().write(data);
      }
    }
    else {
      if (isLoggingDebug())
        logDebug("file data is null");
    }
  
    // This always returns false, so no further page processing follows the written download.
    return false;
  }
  
  /**
   * @return <code>boolean</code> indicating if this form handler can download information for 
   *  a binary file type.
   */
  public boolean getCanDownload() {
    boolean hasData = false;
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.getCanDownload()");
    InputStream in = null;
    
    try {
      in = getFileContents();
      in = new BufferedInputStream(in);
      byte [] buff = new byte [1024];
      int read = 0;
      read = in.read(buff);
      // Only the first block is read to test for content. A directory, absent file or any
      // exception yields false.
      hasData = (read != -1);
      
    } catch (Exception ee) {
      if (isLoggingDebug())
        logDebug("BaseFileAssetFormHandler.getCanDownload():", ee);
    } finally {

      if (in != null) {
        try {
          in.close();
        } catch (IOException ioe) { }
      }    
    }
    if (isLoggingDebug())
      logDebug("  canDownload? = " + hasData);
    return hasData;
  }
    
  /**
   * Handles Change Editor Views
   * @param pRequest the dynamo http servlet request
   * @param pResponse the dynamo http servlet response
   */
  public boolean handleChangeView(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    
    if (isLoggingDebug()) {
      logDebug("handleChangeView (Dynamo): view = " + getView());
    }
    return true;
  }
  
  /**
   * Stashes the uploaded file's data and size away for further processing. If pMaxMegabytes
   * is not equal to -1 then no file can be set that is larger than pMaxMegabytes big and will
   * result in a droplet exception being raised and added to the form exceptions.
   * @param pUploadedFile the uploaded file data
   * @param pMaxMegabytes the maximum allowed uploaded file size in megabytes
   * @return the uploadedfile info
   */
  public UploadedFile getDataFromUploadedFile(UploadedFile pUploadedFile, int pMaxMegabytes, FileValidator pValidator) 
    throws ServletException, IOException {
    UploadedFile result = pUploadedFile;
    int fileSize = 0;
    
    if (result == null) {  
        return result;
    } 
    
    fileSize = result.getFileSize();     
    if (isLoggingDebug())
        logDebug("File size = " + fileSize + " max size (MB) = " + pMaxMegabytes);
      
    // An empty upload is treated as no upload and raises no form exception.
    if (fileSize == 0) {
        result = null;  
    } else if (pMaxMegabytes != -1 && fileSize > pMaxMegabytes * MEGABYTE) {
          if (isLoggingDebug())
              logDebug("File larger than max size.  Rejecting");
          addFormException(
              new DropletException(getAbsoluteName() + "uploadedFile", "FILE_TOO_BIG"));
          result = null;
    }
    
    return result;
  } 
  
  // --------------------------
  //
  // ---- Close Utitlity Methods -----
  //
  // --------------------------
  
  /**
   * Closes a Reader logging an error if one occurs.
   * @param pReader <code>java.io.Reader</code> to close
   * @param pDescription a description of the reader that is closed (used for logging errors)
   */
  protected void close(Reader pReader, String pDescription) {
    if (pReader != null) {
      try {
        pReader.close();
      
      } catch (IOException ioe) {
        logError("Error closing reader: " + pDescription, ioe);
      }
    }  
  }
  
  /**
   * Closes a Writer logging an error if one occurs.
   * @param pWriter <code>java.io.Writer</code> to close
   * @param pDescription a description of the writer that is closed (used for logging errors)
   */
  protected void close(Writer pWriter, String pDescription) {
    if (pWriter != null) {
      try {
        pWriter.close();
      
      } catch (IOException ioe) {
        logError("Error closing writer: " + pDescription, ioe);
      }
    }  
  } 
  
  

  // ----------------------------------
  //
  // ---- Asset Lifecycle Methods -----
  //
  // ----------------------------------
  
  public boolean saveChanges() throws ServletException, IOException {

    if (isLoggingDebug()) {
      logDebug("saveChanges() getFile() = " + getFile());
      logDebug("  exists: " + getFile().exists());
      logDebug("  transient: " + isTransient());
    }
    // This captures the flag before create(), because a successful create clears it. The later
    // steps still need to know whether this save started from a transient file.
    boolean isTransient = isTransient();
    
    if (isTransient) {
      VirtualFile file = null;

      try {
        file = create();
        
        if (file != null) {
          setFile(file);
          setTransient(false);
          // This marks the file so the "fs_fileName" key below is written for a newly created file
          // as well as for a renamed one.
          mFileRenamed = true;
        }
      } catch (IOException ioe) { 
          addFormException(new DropletException(
              FormHandlerResources.getMsgResource
              ("create_file_error", ServletUtil.getUserLocale())));
      }

      // If creation failed, the file is dropped and the form stays transient. The next getFile()
      // then produces a fresh untitled file.
      if (file == null) {
        setFile(null);
        setTransient(true);
      }
    }

    if (!hasFormExceptions()) {

      // Check out the file to the workspace in the non-transient case.
      
      if (!isTransient)
        setFile(checkoutFile(getAssetURI()));
      
      update();

      // Rename the file if its name or parent folder changed.
      
      if (!hasFormExceptions()) {
        // Renaming applies only to files that existed before this save. A new file was already
        // created at its target path.
        if (!isTransient)
          rename();
        
        VirtualFile file = getFile();
        AssetInfo info = getAssetInfo();
      
        if (mFileRenamed && file != null && info != null) {
          if (isLoggingDebug())
            logDebug("Setting form saver key \"fs_fileName\" to: " + file.getName());
          
          info.getContext().
            setAttribute("fs_fileName", file.getName());
        }
        
        if (isLoggingDebug())
          logDebug("saveChanges() after update");
  
        // A newly created file gets its asset URI only after update and rename succeed. A failure
        // leaves it marked transient.
        if (isTransient) {
          if (hasFormExceptions())
            setTransient(true);
          else
            setAssetURI(RepositoryUtils.getURIFromAsset(getFile()));
        }
      }
    }
    
    // This returns true only when no form exception was raised at any step, including by create(),
    // update() or checkoutFile().
    return !hasFormExceptions();
  }

  protected boolean rename() throws ServletException {
    boolean renamed = false;
    
    if (getFile() != null) {
      VirtualPath newPath = getParentFolderVirtualPath();
      String newFileName = getNewFileName();

      if (!StringUtils.isEmpty(newFileName)) {
        newPath = newPath.append(newFileName);
        if (isLoggingDebug())
          logDebug("new file name is: " + newFileName);
      }

      if (isLoggingDebug()) {
        logDebug("rename: current path = " + getFile().getVirtualPath());
        logDebug("rename: new path = '" + newPath + "'");
      }
      
      // A rename happens only when the target path differs from the current one. An existing
      // destination is reported as a form exception and never overwritten.
      if (!getFile().getVirtualPath().equals(newPath)) {
        try {
          VirtualFile dest = getVFS().getFile(newPath);
          if (dest.exists()) {
            addFormException(new ServletException("Destination File Exists: " + newPath));
          } else {
            // set the versioning fileSystem's logger so it can be used in case of failures
            // during rename operation
            ((RepositoryVirtualFile)getFile()).setLogger(this);

            try {
              getFile().getAbsolutePath();

              // A false return from renameTo leaves everything unchanged and adds no form
              // exception. The method then returns false.
              if (getFile().renameTo(dest)) {
                // Clear the new file name and folder path
                // properties since the file now has them.
                setNewFileName(null);
                // The pending name and folder are cleared, so getFileName and getParentFolderPath
                // now report the renamed file itself.
                mNewParentFolderPath = null;

                // Re-get the file at its new path.
                setFile(getVFS().getFile(newPath));
                if (isLoggingDebug())
                  logDebug("getFile() after rename and reget: " + getFile());

                renamed = true;

                // Remember the rename so the form saver file name key gets set
                mFileRenamed = true;
              }
            } catch (SecurityException se) {
              addFormException(new ServletException("Can't rename file", se));
            }
          }
        } catch (SecurityException se) {
          addFormException(new ServletException("Unable to rename file", se));
          if (isLoggingDebug())
            logDebug("Unable to rename file", se);
        }
      }
    }
    
    return renamed;
  }
  
  /**
   * @return <code>VirtualPath</code> for the parent folder of the new file
   */
  public VirtualPath getParentFolderVirtualPath() { 
    String parentFolderPath = getParentFolderPath();
    // The path uses the file system's own separator, not the fileSeparator property used for
    // untitled files.
    return new VirtualPath(parentFolderPath, getVFS().separator());
  } 
  
  /**
   * @return <code>VirtualPath</code> for this file
   */
  public VirtualPath getCreatePath() {
    VirtualPath path = getParentFolderVirtualPath();
    
    if (isLoggingDebug()) {
      logDebug("parent path = " + path);
      logDebug("file name = " + getFileName());
    }
    
    path = path.append(getFileName());
    
    if (isLoggingDebug())
      logDebug("full create path: " + path);
    
    return path;
  }
  
  /**
   * Creates a new file in the filesystem. This method is called
   * when a transient asset is being saved.
   * 
   * @return the file that ws created
   */
  protected abstract VirtualFile create() throws IOException, ServletException; 
  
  /**
   * This method is called on a save operation. The form handler should
   * implement behavior that persists updates to the filesystem.
   * The default implementation does nothing.
   */
  public void update() throws IOException, ServletException {
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.update()");
  }
  
  /**
   * @return a VirtualFile of the parent folder to use when creating new files.
   */
  public VirtualFile getParentFile() {
    VirtualFile result = null;
    if (getFile() != null) {
      result = getFile().getParentFile();
      if (isLoggingDebug())
        logDebug("BaseFileAssetFormHandler.getParentFile() using existing file's parent: " + result);
    }
    else {
      result = getVFS().getFile(new VirtualPath("/", "/"));
      if (isLoggingDebug())
        logDebug("BaseFileAssetFormHandler.getParentFile() defaulting to root parent file: " + result);
    }
    return result;
  }
  
  /**
   * This method returns the contents of the current file, or null if there
   * is no file.
   * 
   * @return the input stream for the file's contents.
   */
  protected InputStream getFileContents() throws IOException {
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.getFileContents()");
    InputStream in = null;
    
    VirtualFile vf = getFile();
    // This is null for directories and when there is no file.
    if (vf != null && vf.isFile()) {
      in = vf.getInputStream();
    }
    return in;

  }
  
  /**
   * This method is used to set the form handler back to its initial form state.
   * The default implementation does nothing.
   */
  public void reset() {
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.reset()");
  }
  
  /**
   * Cleans up the passed in string to be used for the name of the file.  The
   * clean up consists of replacing characters that cannot be used as part of
   * a name for the string.
   * 
   * @param pString the string to be cleaned up for 
   * @return the cleaned up string
   */
  private String sanitizeNameString(String pString) {

    // The illegal-character property is used as a regular expression and the substitute as a
    // replacement string, so the substitute treats $ and \ specially. With the defaults,
    // "a/b:c.txt" becomes "a_b_c.txt". Null passes through as null.
    return pString == null ? null : pString.replaceAll(getIllegalFileNameChars(), getIllegalFileNameSubstitute());
  }
  
  public String getUpdateSuccessURL() {
    return mUpdateSuccessURL;
  }

  public void setUpdateSuccessURL(String pUpdateSuccessURL) {
    mUpdateSuccessURL = pUpdateSuccessURL;
  }

  // -------------------------------------
  //
  // ---- Workspace Collaboration Methods -----
  //
  // -------------------------------------

  /**
   * Returns the item for the given URI.  If the item isn't already
   * checked out into the workspace, it will be check out to the
   * associated development line.
   */
  protected RepositoryVirtualFile checkoutFile(String pAssetURI) {
    RepositoryVirtualFile checkedOutFile = null;

    if (isLoggingDebug())
      logDebug("checking out file asset: " + pAssetURI);
    
    VersionManager vm = 
      PublishingConfiguration.getPublishingConfiguration().getVersionManager();

    DevelopmentLine line = 
      WorkingContext.getCurrentDevelopmentLine();

    // Check-out requires the current development line to be a Workspace. Otherwise a form
    // exception is added and null is returned.
    if (!(line instanceof Workspace)) {
      logError("No development line for asset: " + pAssetURI);
      addFormException(new DropletException(
          FormHandlerResources.getMsgResource
          ("no_asset_development_line", ServletUtil.getUserLocale()) + pAssetURI));
    } else {
      Workspace wksp = (Workspace)line;
      
      VersionManagerURI uri = 
        VersionManagerURI.getURI(pAssetURI, vm);

      Asset asset = vm.getAsset(uri);

      if (asset == null) {
        if (isLoggingDebug())
          logDebug("Asset: " + pAssetURI + " no longer exists");
        addFormException(new DropletException(
            FormHandlerResources.getMsgResource
            ("asset_does_not_exist", ServletUtil.getUserLocale())));
      } else {
      
        // An asset already checked out in this workspace is reused, not checked out again.
        WorkingVersion wver = wksp.getWorkingVersion(asset);

        if (wver == null) {
          try {
            if (isLoggingDebug())
              logDebug("Attempting to checkOut asset: " + pAssetURI);

            wver = wksp.checkOut(asset);
          } catch (RepositoryException re) {
            // A failed check-out is logged and added as a form exception. The method then returns
            // null.
            logError("Unable to check out asset: " + pAssetURI, re);
            addFormException(new DropletException(
                FormHandlerResources.getMsgResource
                ("checkout_file_asset_error", ServletUtil.getUserLocale()), re));
          } catch (VersionException ve) {
            logError("Unable to check out asset: " + pAssetURI, ve);
            addFormException(new DropletException(
                FormHandlerResources.getMsgResource
                ("checkout_file_asset_error", ServletUtil.getUserLocale()), ve));
          }
        } else {
          if (isLoggingDebug())
            logDebug("Asset: " + pAssetURI + ", already in workspace");
        }

        if (wver != null) {
          try {
            checkedOutFile = wver.getVirtualFile();
          } catch (VersionException ve) {
            logError("error checking out file asset: " + pAssetURI, ve);
            addFormException(new DropletException(
                FormHandlerResources.getMsgResource
                ("checkout_file_asset_error", ServletUtil.getUserLocale()), ve));
          }
        }
      }
    }
      
    if (isLoggingDebug()) 
      logDebug("Asset: " + pAssetURI + ", checked into workspace?: " +
               (checkedOutFile != null));

    return checkedOutFile;
  }
}
