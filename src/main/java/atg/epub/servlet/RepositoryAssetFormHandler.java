package atg.epub.servlet;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.epub.PublishingConfiguration;
import atg.epub.util.FileValidator;
import atg.epub.util.LocaleResources;
import atg.epub.util.RepositoryUtils;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.FolderItem;
import atg.repository.servlet.RepositoryFormHandler;
import atg.security.PermissionDeniedException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.transaction.TransactionManager;

/**
 * This is the <em>Dynamo</em> form handler for creating and updating assets.
 * <p>
 * This form handles the details of creating and updating assets, and provides
 * methods for <em>Dynamo</em>-related processing.
 * <p>
 * Transient items are created in memory with {@link #createTransientItem()}
 * and are only added to the repository when the form is updated.
 */
public class RepositoryAssetFormHandler extends RepositoryFormHandler implements AssetFormHandler {

    public static String CLASS_VERSION =
            "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/RepositoryAssetFormHandler.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    protected static final String MSG_UNABLE_TO_ADD_ITEM_TO_PROPERTY = "unableToAddItemToProperty";
    protected static final String MSG_UNABLE_TO_GET_UPDATEABLE_ITEM = "unableToGetUpdateableItem";
    protected static final String MSG_UPDATEABLE_ITEM_CONFIG_ERROR = "updateableItemConfigError";
    protected static final String MSG_UPDATEABLE_CONTENT_ITEM_ERROR = "updateableContentItemError";

    protected static final String UPDATE_KEY = "UpdateKey"; //$NON-NLS-1$

    /** Bytes in one megabyte */
    private static int MEGABYTE = 1024 * 1024;

    /**
     * The context operation to apply to the asset info.
     */
    private int mContexOp = 0;

    /** The session path of the asset info bean */
    private String mAssetInfoPath;

    private String mAssetURI;

    /**
     * The current action (submit operation).
     */
    private String mActionType;

    /** The current view. */
    private String mView;

    /**
     * The encoded repo path and item desc name.
     */
    private String mEncodedPathAndItemType;

    private String mDisplayName;

    private String[] mIllegalIdCharacters;

    // -------------------------------------
    // edit/context stuff
    // -------------------------------------
    private boolean mEditMode = false;

    private boolean mUseRequestLocale = true;

    // -------------------------------------
    // transient stuff
    // -------------------------------------
    private MutableRepositoryItem mTransientItem;

    // -------------------------------------

    /**
     * Current info bean supporting this form.
     */
    private AssetInfo mAssetInfo;

    /**
     * Extra attributes to be added to the form.
     */
    private Map mAttributes;

    /**
     * Current request.
     */
    private DynamoHttpServletRequest mRequest;

    /**
     * @see atg.droplet.GenericFormHandler#beforeSet(atg.servlet.DynamoHttpServletRequest,
     *      atg.servlet.DynamoHttpServletResponse)
     */
    @Override
    public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws DropletFormException {

        boolean res = super.beforeSet(pRequest, pResponse);

        // Kept so that property setters run during this request, such as setAssetInfoPath, can
        // resolve session names.
        mRequest = pRequest;

        return res;
    }

    @Override
    public void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {

        super.beforeGet(pRequest, pResponse);

        mRequest = pRequest;

    }

    // ---------------------------------------
    // property: AssetInfoPath

    /**
     * Sets the name of the asset info parameter to be used by this form. Each
     * form displays a different asset, and an {@link AssetInfo} bean is
     * required by each form to support its asset interaction.
     *
     * @param pPath
     *            the info bean parameter name
     * @throws IOException
     * @throws ServletException
     */
    @Override
    public void setAssetInfoPath(String pPath) throws ServletException, IOException {

        if (isLoggingDebug()) {
            logDebug("setAssetInfoPath() pPath = " + pPath);
        }

        mAssetInfoPath = pPath;

        // try to load the asset info from the session
        mAssetInfo = getAssetInfoFromRequest(mRequest);

        // Relies on mRequest, which beforeSet or beforeGet captured earlier in this request. An
        // asset info must be found at the path, or getAssetInfo() is null here. The bean is
        // assigned directly rather than through setAssetInfo, so no context is saved or loaded at
        // this point.
        setAttributes((Map) getAssetInfo().getContext().getAttribute("formHandlerAttributes"));

    }

    /**
     * Returns the asset info bean path associated with this form.
     *
     * @return the info bean parameter name
     */
    @Override
    public String getAssetInfoPath() {
        return mAssetInfoPath;
    }

    public boolean isUseAssetUri() {
        // The check is case-sensitive, so "TRUE" does not enable the asset URI lookup.
        if (getAttributes() != null && getAttributes().get("useAssetUri") != null
                && getAttributes().get("useAssetUri").equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * This method returns the characters that may not be used in an item's id.
     */
    public String[] getIllegalIdCharacters() {
        return mIllegalIdCharacters;
    }

    /**
     * This method sets the characters that may not be used in an item's id.
     */
    public void setIllegalIdCharacters(String[] pIllegalIdCharacters) {
        mIllegalIdCharacters = pIllegalIdCharacters;
    }

    // ---------------------------------------
    // property: AssetInfo
    @Override
    public void setAssetInfo(AssetInfo pAssetInfo) throws ServletException, IOException {

        if (isLoggingDebug()) {
            logDebug("setAssetInfo() pAssetInfo = " + pAssetInfo);
            if (pAssetInfo != null) {
                pAssetInfo.printStackInfo();
            }
        }

        // A null bean is ignored. Otherwise the current form state is saved into the old context
        // before the new bean is adopted and its context loaded.
        if (pAssetInfo != null) {

            if (getAssetInfo() != null) {
                updateContextInformation(getAssetInfo().getContext());
            }

            mAssetInfo = pAssetInfo;
            loadContext(pAssetInfo.getContext());
        }

    }

    /**
     * @see #isEditMode()
     */
    @Override
    public void setEditMode(boolean pEditMode) {
        mEditMode = pEditMode;
    }

    /**
     * Returns <code>true</code> if the form should be in edit mode (i.e., it
     * must contain form elements), and <code>false</code> if it should not.
     */
    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    // ---------------------------------------
    // property: ContexOp

    /**
     * @return the contexOp
     */
    @Override
    public int getContextOp() {
        return mContexOp;
    }

    @Override
    public void setContextOp(int pContextOp) throws ServletException, IOException {

        if (isLoggingDebug()) {
            logDebug("setContextOp() pContextOp = " + pContextOp);
        }

        mContexOp = pContextOp;
        // Setting the operation applies it at once. The asset info must therefore be set before
        // this property, or pushes, clears and loads are skipped.
        updateAssetInfo();

    }

    // ---------------------------------------
    // property: EncodedPathAndItemType
    @Override
    public void setEncodedPathAndItemType(String pValue) {

        if (isLoggingDebug()) {
            logDebug("setEncodedPathAndItemType: " + pValue); //$NON-NLS-1$
        }

        // The single encoded value is split into the repository path and the item descriptor name.
        // Both properties are overwritten.
        mEncodedPathAndItemType = pValue;
        setRepositoryPathName(RepositoryUtils.decodeRepositoryPath(pValue));
        setItemDescriptorName(RepositoryUtils.decodeItemDescriptorName(pValue));

    }

    @Override
    public String getEncodedPathAndItemType() {
        return mEncodedPathAndItemType;
    }

    /**
     * Sets the display name for this form (as shown in the UI).
     */
    public void setDisplayName(String pDisplayName) {
        mDisplayName = pDisplayName;
    }

    /**
     * Returns the display name for this form (as shown in the UI).
     *
     * @return The display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns the ID of the current item.
     */
    @Override
    public String getId() {
        return getRepositoryId();
    }

    /**
     * Returns the display name of the current item, or an empty string if
     * there is no item.
     */
    @Override
    public String getItemDisplayName() {
        RepositoryItem ri = getRepositoryItem();
        return ri != null ? ri.getItemDisplayName() : ""; //$NON-NLS-1$
    }

    // ---------------------------------------
    // property: Attributes
    @Override
    public Map getAttributes() {
        // Created on first read, so callers never see null even after setItem clears the
        // attributes.
        if (mAttributes == null) {
            mAttributes = new HashMap();
        }

        return mAttributes;
    }

    @Override
    public void setAttributes(Map pAttributes) {
        mAttributes = pAttributes;
    }

    // ---------------------------------------
    // view managment

    @Override
    public void setView(String pView) {

        if (isLoggingDebug()) {
            logDebug("setView() = " + pView);
        }

        mView = pView;
    }

    @Override
    public String getView() {

        // A null or empty view reads as "0", so callers always get a view key.
        if (StringUtils.isEmpty(mView)) {
            return "0";
        }

        return mView;
    }

    // ---------------------------------------
    // property: ActionType
    @Override
    public void setActionType(String pActionType) {
        mActionType = pActionType;
    }

    @Override
    public String getActionType() {
        return mActionType;
    }

    @Override
    public Object getAssetEditor() {
        return null;
    }

    // ---------------------------------------
    // property: AssetURI
    @Override
    public void setAssetURI(String pAssetURI) {

        if (isLoggingDebug()) {
            logDebug("setAssetURI() pAssetURI = " + pAssetURI);
        }

        mAssetURI = pAssetURI;
    }

    @Override
    public String getAssetURI() {
        return mAssetURI;
    }

    // ---------------------------------------
    // property: ComponentPath
    @Override
    public void setComponentPath(String pPath) {
        setRepositoryPathName(pPath);
    }

    @Override
    public String getComponentPath() {
        return getRepositoryPathName();
    }

    // ---------------------------------------
    // property: ItemType
    @Override
    public void setItemType(String pType) {
        setItemDescriptorName(pType);
    }

    @Override
    public String getItemType() {
        try {
            return getItemDescriptorName();
        } catch (RepositoryException re) {
            // An item type that cannot be resolved reads as null.
            return null;
        }
    }

    // ---------------------------------------
    // transient property management

    @Override
    public boolean isTransient() {
        // Transient means an in-memory item is held that has not yet been added to the repository.
        return getTransientRepositoryItem() != null;
    }

    @Override
    public void setTransientItem(Object pItem) {

        if (isLoggingDebug()) {
            logDebug("setTransientItem() pItem = " + pItem);
        }

        // A non-null transient item first goes through setItem(null), which clears the attributes
        // and the persistent id. After that, getRepositoryItem() resolves to the transient item
        // alone. Passing null only drops the transient item and leaves the id and attributes
        // untouched.
        if (pItem != null) {
            setItem(null);
        }

        mTransientItem = (MutableRepositoryItem) pItem;
    }

    // ---------------------------------------
    // item property management

    @Override
    public void setItem(Object pItem) {

        // always clear the attributes.
        setAttributes(null);

        if (isLoggingDebug()) {
            logDebug("setItem() pItem = " + pItem);
        }

        if (pItem != null) {

            RepositoryItem ri = (RepositoryItem) pItem;

            // The transient item is dropped before the id is set. This lets setRepositoryId take
            // its persistent branch, and it stops getRepositoryItem() from returning the old
            // transient item.
            this.mTransientItem = null;
            setRepositoryId(ri.getRepositoryId());

            if (isLoggingDebug()) {
                logDebug("repository item is: " + getRepositoryItem());
            }

        } else {
            setRepositoryId(null);
        }

    }

    @Override
    public Object getItem() {
        return getRepositoryItem();
    }

    // ---------------------------------------
    // property: RepositoryItem

    /**
     * @see atg.repository.servlet.RepositoryFormHandler#getRepositoryItem()
     */
    @Override
    public RepositoryItem getRepositoryItem() {

        // A held transient item takes precedence over any id or asset URI.
        if (isTransient()) {
            return getTransientRepositoryItem();
        }

        // Only an attribute "useAssetUri" equal to the exact string "true" enables this path. Any
        // failure while resolving the URI or its version falls back to the id-based lookup below.
        if (isUseAssetUri()) {

            try {
                VersionManager versionManager = PublishingConfiguration.getPublishingConfiguration().getVersionManager();
                VersionManagerURI versionManagerURI = VersionManagerURI.getURI(getAssetURI(), versionManager);
                AssetVersion assetVersion = versionManager.getAssetVersion(versionManagerURI);

                return RepositoryUtils.getVersionRepositoryItem(getAssetURI(), null, assetVersion.getVersion()
                        .getVersionAsString());

            } catch (Exception e) {
                if (isLoggingDebug()) {
                    logDebug(e);
                }
            }
        }

        return super.getRepositoryItem();
    }

    /**
     * Retrieves the asset info from the info bean associated with this asset
     * from the provided request. If one was not found, it is returned as
     * <code>null</code>.
     *
     * @param pRequest
     *            the current request (for resolving names)
     * @return the asset info bean
     */
    protected AssetInfo getAssetInfoFromRequest(DynamoHttpServletRequest pRequest) {

        AssetInfo ai = null;

        if (!StringUtils.isEmpty(getAssetInfoPath())) {
            ai = (AssetInfo) pRequest.resolveSessionName(getAssetInfoPath());
        }

        if (ai == null) {
            logError("unable to retrieve asset info: \"" + getAssetInfoPath() + "\" from request. " //$NON-NLS-1$ //$NON-NLS-2$
                    + "Make sure the 'assetInfoPath' property is set in the form."); //$NON-NLS-1$
        }

        return ai;
    }

    /**
     * Sets the asset info of this form from the provided request.
     *
     * @param pRequest
     *            the current request
     */
    protected void updateAssetInfo(DynamoHttpServletRequest pRequest) throws ServletException, IOException {
        // make sure the value doesn't get cleared
        boolean clearOnSet = isClearValueOnSet();

        // The flag is turned off so that setAssetInfo, through loadContext and its setters, does
        // not wipe the form's value dictionary. The caller's setting is restored afterwards.
        setClearValueOnSet(false);
        setAssetInfo(getAssetInfoFromRequest(pRequest));
        setClearValueOnSet(clearOnSet);

    }

    @Override
    public void afterGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {

        super.afterGet(pRequest, pResponse);

        // make sure the attributes are always available.
        if (getAssetInfo() != null) {
            // Writes the attribute map back into the context under the same key that
            // setAssetInfoPath reads. This carries it to the next request. getAttributes() creates
            // an empty map if none exists, so a map is always stored.
            getAssetInfo().getContext().setAttribute("formHandlerAttributes", getAttributes());
        }

    }

    // ---------------------------------------
    // context managment
    /**
     * Saves the current state of the asset to the provided context bean.
     *
     * @param pBean
     *            the context bean
     */
    protected void saveContext(AssetFormContext pBean) {

        pBean.setAssetFormHandler(this);

        pBean.setAttribute("view", getView()); //$NON-NLS-1$
        pBean.setAttribute("asset", getRepositoryItem()); //$NON-NLS-1$

        pBean.setAttribute("assetURI", getAssetURI()); //$NON-NLS-1$
        // Stored as the strings "true" or "false". loadContext compares against "true", so any
        // other value loads the asset as persistent.
        pBean.setAttribute("transient", isTransient() ? "true" : "false"); //$NON-NLS-1$
        try {
            // If the item type cannot be resolved, it is left out of the bean, and the remaining
            // attributes are still saved.
            pBean.setAttribute("itemType", getItemDescriptorName()); //$NON-NLS-1$
        } catch (RepositoryException re) {
            if (isLoggingDebug()) {
                logDebug(re);
            }
        }
        pBean.setAttribute("componentPath", getRepositoryPathName()); //$NON-NLS-1$
        pBean.setAttribute("displayName", getDisplayName()); //$NON-NLS-1$
        pBean.setAttribute("formHandlerAttributes", getAttributes()); //$NON-NLS-1$

        if (isLoggingDebug()) {
            logDebug("saveContext() saved context: " + pBean); //$NON-NLS-1$
        }

    }

    /**
     * Loads the current state of the asset from the provided context bean.
     *
     * @param pBean
     *            the context bean
     */
    protected void loadContext(AssetFormContext pBean) {

        if (isLoggingDebug()) {
            logDebug("loadContext() loading context: " + pBean); //$NON-NLS-1$
        }

        // Attribute keys here must match those written in saveContext. The path and item type are
        // set before the asset so that the item is resolved against the right repository and
        // descriptor.
        setView((String) pBean.getAttribute("view")); //$NON-NLS-1$

        setAssetURI((String) pBean.getAttribute("assetURI")); //$NON-NLS-1$
        setRepositoryPathName((String) pBean.getAttribute("componentPath")); //$NON-NLS-1$
        setItemDescriptorName((String) pBean.getAttribute("itemType")); //$NON-NLS-1$
        setDisplayName((String) pBean.getAttribute("displayName")); //$NON-NLS-1$

        Object asset = pBean.getAttribute("asset");//$NON-NLS-1$
        // A transient asset is restored without a repository lookup. A persistent one is restored
        // through its id only.
        if ("true".equals(pBean.getAttribute("transient"))) { //$NON-NLS-1$
            setTransientItem(asset);
        } else {
            setItem(asset);
        }
        // Attributes are restored last because setItem above clears them.
        setAttributes((Map) pBean.getAttribute("formHandlerAttributes")); //$NON-NLS-1$

    }

    // ---------------------------------------
    /**
     * Updates and persists the current asset state to the provided context
     * bean.
     *
     * @param pContext
     *            the context bean to use
     * @throws IOException
     * @throws ServletException
     */
    @Override
    public void updateContextInformation(AssetFormContext pContext) throws ServletException, IOException {

        if (isLoggingDebug()) {
            logDebug("updateContextInformation"); //$NON-NLS-1$
        }

        saveContext(pContext);

    }

    // ---------------------------------------
    /**
     * Applies the current context operation to the asset info.
     */
    protected void updateAssetInfo() throws ServletException, IOException {

        // Operation codes, as named in the debug output: 0 does nothing, 1 pushes a context, 3
        // clears it and 4 reloads the form from it. Any value not listed is ignored.
        switch (getContextOp()) {

        case 0:
            if (isLoggingDebug()) {
                logDebug("updateAssetInfo() CONTEXT_NOOP"); //$NON-NLS-1$
            }
            // nothing to do
            break;

        case 1:

            if (isLoggingDebug()) {
                logDebug("updateAssetInfo() CONTEXT_PUSH"); //$NON-NLS-1$
            }

            if (getAssetInfo() != null) {
                getAssetInfo().pushContext();
            }

            break;

        case 2:

            if (isLoggingDebug()) {
                logDebug("updateAssetInfo() CONTEXT_POP"); //$NON-NLS-1$
            }

            logError("Don't know how to pop context yet");

            break;

        case 3:
            if (isLoggingDebug()) {
                logDebug("updateAssetInfo() CONTEXT_CLEAR"); //$NON-NLS-1$
            }

            if (getAssetInfo() != null) {
                getAssetInfo().clearContext();
            }

            break;

        case 4:

            if (isLoggingDebug()) {
                logDebug("updateAssetInfo() CONTEXT_LOAD"); //$NON-NLS-1$
            }

            if (getAssetInfo() != null) {
                loadContext(getAssetInfo().getContext());
            }

            break;
        default:
            break;

        }

    }

    /**
     * Parses a string into session variables, in the format of 'key=value,
     * key1=value2'.
     *
     * @param pAttributes
     * @return
     */
    public HashMap parseSessionVariables(String pAttributes) {

        HashMap result = new HashMap();

        if (!StringUtils.isEmpty(pAttributes)) {

            // Delimiters are returned as tokens so that ',' and '=' can drive the parse. For
            // example, "a=1,b=2" gives {a=1, b=2}. "x=1,y" gives {x=1}, because a key without '='
            // is dropped. "=5" is dropped for lack of a key. Whitespace is kept, so "a=1, b=2"
            // yields the key " b".
            StringTokenizer st = new StringTokenizer(pAttributes, ",=", true);
            String key = null;
            String value = null;
            boolean foundEquals = false;

            while (st.hasMoreTokens()) {

                String token = st.nextToken();

                if (",".equals(token)) {
                    key = null;
                    foundEquals = false;
                    continue;
                }

                if ("=".equals(token)) {
                    foundEquals = true;
                    continue;
                }

                if (!foundEquals) {
                    key = token;
                } else if (!StringUtils.isEmpty(key)) {
                    System.out.println("parsed: " + key + "=" + token);
                    value = token;
                    // For "a=1=2" the second value overwrites the first, giving {a=2}. A repeated
                    // key also keeps its last value.
                    result.put(key, value);
                }

            }
        }

        return result;

    }

    /**
     * Sets a number of session variables.
     *
     * @param pSession
     *            the current session
     * @param pSessionVarMap
     *            the variables to set
     */
    public void setSessionVariables(HttpSession pSession, Map pSessionVarMap) {

        // allow nulls
        if (pSessionVarMap != null) {

            Iterator ii = pSessionVarMap.entrySet().iterator();

            while (ii.hasNext()) {
                Map.Entry sv = (Map.Entry) ii.next();
                System.out.println("setting sesstion vars: " + sv.getKey() + " to " + sv.getValue());
                // Keys and values are cast to String, so a map holding any other type throws
                // ClassCastException partway through. Entries set before that point stay in the
                // session.
                pSession.setAttribute((String) sv.getKey(), (String) sv.getValue());
            }

        }

    }

    /**
     * Return the transient item.
     */
    public MutableRepositoryItem getTransientRepositoryItem() {
        return mTransientItem;
    }

    /**
     * @return the useRequestLocale
     */
    public boolean isUseRequestLocale() {
        return mUseRequestLocale;
    }

    /**
     * @param pUseRequestLocale
     *            the useRequestLocale to set
     */
    public void setUseRequestLocale(boolean pUseRequestLocale) {
        mUseRequestLocale = pUseRequestLocale;
    }

    /**
     * Sets the repository id for the current item. This method ensures that the
     * current id is set <em>without</em> modifying the value of
     * clearValueOnSet.
     *
     * @param pId
     * @see #setRepositoryId(String)
     */
    protected void nonClearingSetRepositoryId(String pId) {

        // make sure the value doesn't get cleared
        boolean clearOnSet = isClearValueOnSet();
        // Same pattern as updateAssetInfo(request). Setting the id must not clear the values just
        // submitted, so clearValueOnSet is turned off for the call and then restored.
        setClearValueOnSet(false);
        setRepositoryId(pId);
        setClearValueOnSet(clearOnSet);

    }

    /**
     * Handles portlet form actions.
     *
     * @param pRequest
     *            the current portlet request
     * @param pResponse
     *            the current portlet response
     * @return always <code>false</code>
     */
    @Override
    public boolean handleSubmitAction(PortletRequest pRequest, PortletResponse pResponse) throws ServletException,
            IOException {
        // The portlet request must carry the Dynamo request under "atg.servlet.request". The
        // Dynamo handler's result is discarded, and false is always returned.
        DynamoHttpServletRequest request = (DynamoHttpServletRequest) pRequest
                .getAttribute("atg.servlet.request");
        handleSubmitAction(request, request.getResponse());

        return false;
    }

    // ---------------------------------------
    // code for running the form (as a Dynamo droplet)
    // ---------------------------------------

    /**
     * Dispatches the submit to the handler matching the current action type.
     */
    @Override
    public boolean handleSubmitAction(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {

        String actionType = getActionType();

        if (isLoggingDebug()) {
            logDebug("handleSubmitAction() submitType = " + getActionType());
        }

        // Matching is case-insensitive. A null or unrecognised action type does nothing and
        // returns false.
        if ("setView".equalsIgnoreCase(actionType)) {
            return handleChangeView(pRequest, pResponse);
        } else if ("update".equalsIgnoreCase(actionType)) {
            return handleUpdate(pRequest, pResponse);
        } else if ("create".equalsIgnoreCase(actionType)) {
            return handleCreateTransient(pRequest, pResponse);
        } else if ("delete".equalsIgnoreCase(actionType)) {
            return handleDelete(pRequest, pResponse);
        } else if ("context".equalsIgnoreCase(actionType)) {
            return handleContextChange(pRequest, pResponse);
        }

        return false;
    }

    /**
     * Create an item in transient mode. This is similar to creating
     * persistent items, but does not add the item to the repository.
     *
     * @return The new repository item, or null (and set a form exception) if an
     *         error occurs
     * @throws IOException
     * @throws ServletException
     */
    protected MutableRepositoryItem createTransientItem() throws ServletException, IOException {
        MutableRepositoryItem item = null;

        // unset the transient item (and id)
        setRepositoryId(null);
        setTransientItem(null);

        if (isLoggingDebug()) {
            logDebug("createTransientItem() formError?: " + getFormError());
        }

        try {
            String id = getRepositoryId();
            // A blank id is treated as no id, so the repository generates one.
            if ((id != null) && (id.trim().length() == 0)) {
                id = null;
            }

            // The form exception is recorded, but creation carries on below.
            if ((id == null) && getRequireIdOnCreate()) {
                addFormException(new DropletException(FormHandlerResources.getMsgResource("noRepositoryId"), //$NON-NLS-1$
                        "noRepositoryId")); //$NON-NLS-1$
            }
            String descriptorName = getItemDescriptorName();

            if (isLoggingDebug()) {
                logDebug("  itemDescriptorName: " + descriptorName); //$NON-NLS-1$
                logDebug("  id: " + id); //$NON-NLS-1$
            }
            if (id == null) {
                // See if we can get an ID property from a value:
                Object idObject = getSpecifiedIdPropertyValue();
                if (idObject != null) {
                    if (idObject instanceof String) {
                        id = (String) idObject;
                    }
                }
            }

            if (isLoggingDebug()) {
                logDebug("  id: " + id); //$NON-NLS-1$
            }
            if (id == null) {
                if (isLoggingDebug()) {
                    logDebug("createTransientItem() using auto-generated id"); //$NON-NLS-1$
                }
                // createItem builds the item in memory only. It is added to the repository later,
                // in saveTransientItem.
                item = getRepository().createItem(descriptorName);
            } else {
                // An id already in use adds "itemAlreadyExists" and leaves the item null, so no
                // transient item is set.
                if (getRepository().getItem(id, descriptorName) == null) {

                    if (isLoggingDebug()) {
                        logDebug("createTransientItem() creating item with id " + id); //$NON-NLS-1$
                    }
                    item = getRepository().createItem(id, descriptorName);

                } else {
                    Object[] args = { id };
                    addFormException(new DropletException(FormHandlerResources.getMsgResource("itemAlreadyExists", //$NON-NLS-1$
                            args), "itemAlreadyExists")); //$NON-NLS-1$

                }
            }

            if (item != null) {
                if (isLoggingDebug()) {
                    logDebug("createTransientItem() updating item properties " + item.getRepositoryId());
                }
                if (isLoggingDebug()) {
                    logDebug("createTransientItem() created: " + item);
                }
            }
        } catch (RepositorySecurityException re) {
            // Permission denials and other security failures are reported under different message
            // keys.
            if (re.getSecurityException() instanceof PermissionDeniedException) {
                addFormException(new DropletException(FormHandlerResources.getMsgResource("permissionDeniedCreatingItem", //$NON-NLS-1$
                        new String[] { re.getSecurityException().getMessage() }), re, "permissionDeniedCreatingItem")); //$NON-NLS-1$
            } else {
                addFormException(new DropletException(FormHandlerResources.getMsgResource("securityErrorCreatingItem", //$NON-NLS-1$
                        new String[] { re.getSecurityException().getMessage() }), re, "securityErrorCreatingItem")); //$NON-NLS-1$
            }
        } catch (RepositoryException e) {
            addFormException(new DropletException(FormHandlerResources.getMsgResource("errorCreatingItem"), e, //$NON-NLS-1$
                    "errorCreatingItem")); //$NON-NLS-1$
            if (isLoggingError()) {
                logError(e);
            }
        }

        return item;
    }

    /**
     * Updates the transient item with the form values and adds it to the
     * repository.
     *
     * @param pItem
     *            the transient item
     * @return the saved item, or <code>null</code> if it could not be saved
     * @throws IOException
     * @throws ServletException
     */
    protected RepositoryItem saveTransientItem(MutableRepositoryItem pItem) throws ServletException, IOException {

        RepositoryItem item = null;

        if (isLoggingDebug()) {
            logDebug("saveItem() item id = " + item);
        }

        try {
            // Content item values are prepared before the form values are copied onto the item.
            ContentPropertyItemDescriptor contentItemDesc = getContentItemDescriptor();
            if (contentItemDesc != null) {
                // allow subclasses to set up values in the hash before passing
                // along.
                updateContentItemValues(null, null);
            }

            // With required-property checking on, a missing value stops the save before anything
            // is written, and null is returned.
            if (getCheckForRequiredProperties()) {
                checkForRequiredProperties(pItem);
                if (getFormError()) {
                    return null;
                }
            }
            // Form values are copied onto the item before validateIdProperty. That check reads the
            // id values from the item, not from the form.
            updateItemProperties(pItem, getValue(), null);
            postUpdateItemProperties(pItem);

            validateIdProperty(pItem, getValue());

            if (isLoggingDebug()) {
                logDebug("saveTransientItem() adding item: " + pItem + " to repository");
            }

            // The id is taken from the item addItem returns, and the form is pointed at it without
            // clearing the submitted values.
            item = getRepository().addItem(pItem);
            nonClearingSetRepositoryId(item.getRepositoryId());

            if (isLoggingDebug()) {
                logDebug("saveItem() saved item: " + item);
            }

        } catch (RepositorySecurityException rse) {
            if (rse.getSecurityException() instanceof PermissionDeniedException) {
                addFormException(new DropletException(FormHandlerResources.getMsgResource("permissionDeniedSavingItem", //$NON-NLS-1$
                        new String[] { rse.getSecurityException().getMessage() }), rse, "permissionDeniedSavingItem")); //$NON-NLS-1$
            } else {
                addFormException(new DropletException(FormHandlerResources.getMsgResource("securityErrorCreatingItem", //$NON-NLS-1$
                        new String[] { rse.getSecurityException().getMessage() }), rse, "securityErrorCreatingItem")); //$NON-NLS-1$
            }
        } catch (RepositoryException re) {

            if (isLoggingDebug()) {
                logDebug("error in saveTransientItem()", re);
            }

            addFormException(new DropletException(FormHandlerResources.getMsgResource("errorCreatingItem"), re, //$NON-NLS-1$
                    "errorCreatingItem")); //$NON-NLS-1$
            if (isLoggingError()) {
                logError(re);
            }
        } catch (IllegalIdCharacterException ie) {
            if (isLoggingDebug()) {
                logDebug("Illegal ID character used when trying to save item", ie); //$NON-NLS-1$
            }
            addFormException(new DropletException(FormHandlerResources.getMsgResource("illegalCharacterId"), ie, //$NON-NLS-1$
                    "illegalCharacterId")); //$NON-NLS-1$

        }

        return item;
    }

    /**
     * Checks the id properties of the item for illegal characters.
     *
     * @param pItem
     * @param pValues
     * @throws RepositoryException
     * @throws IllegalIdCharacterException
     */
    private void validateIdProperty(MutableRepositoryItem pItem, Dictionary pValues) throws RepositoryException,
            IllegalIdCharacterException {

        Dictionary valueDict = pValues;

        // Do we have any illegal characters to check against?
        String[] illegalChars = getIllegalIdCharacters();
        // A null or empty list skips the check entirely. Only keys present in the submitted values
        // are examined.
        if ((illegalChars != null) && (illegalChars.length > 0)) {

            // Cycle through our property list
            Enumeration keys = valueDict.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();

                // Get the descriptor
                RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
                RepositoryPropertyDescriptor pdesc = (RepositoryPropertyDescriptor) descriptor.getPropertyDescriptor(key);
                if (isIdProperty(pdesc)) {
                    Object value = pItem.getPropertyValue(key);

                    // Check each index position of the ID
                    if (value instanceof String) {
                        String id = (String) value;
                        for (int i = 0; i < illegalChars.length; i++) {
                            if (id.indexOf(illegalChars[i]) != -1) {
                                // bad characters found.
                                throw new IllegalIdCharacterException(FormHandlerResources.getMsgResource(
                                        "illegalCharacterId"));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Determines if the passed RepositoryPropertyDescriptor is an id property.
     * If this is a GSA Repository, then this may be more than just the
     * repository property id.
     *
     * @param pRpd
     *            the descriptor
     * @return true if this is an id property
     */
    private boolean isIdProperty(RepositoryPropertyDescriptor pRpd) {

        int[] i = null;

        // A GSA property that carries id part indices counts as an id property even when
        // isIdProperty() is false. This covers the parts of a multi-column id.
        if (pRpd instanceof GSAPropertyDescriptor) {
            GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pRpd;
            i = gpd.getIdPartIndices();
        }

        if ((pRpd.isIdProperty()) || (i != null)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Clears the transient item and the view when the id changes.
     *
     * @see atg.repository.servlet.RepositoryFormHandler#setRepositoryId(java.lang.String)
     */
    @Override
    public void setRepositoryId(String pId) {

        if (isLoggingDebug()) {

            logDebug("setRepositoryId()"); //$NON-NLS-1$
            logDebug("  new ID: " + pId); //$NON-NLS-1$
            logDebug("  current: " + getRepositoryId()); //$NON-NLS-1$

            logDebug("  isEmpty(current): " + StringUtils.isEmpty(getRepositoryId())); //$NON-NLS-1$
            logDebug("  transient?: " + isTransient()); //$NON-NLS-1$

        }

        // A non-null id that differs from the transient item's id drops the transient item and
        // resets the view. A null id leaves the transient item in place. With no transient item,
        // switching from one non-empty id to a different id also resets the view, so a new asset
        // opens on view "0".
        if ((pId != null) && isTransient()) {
            if (!pId.equals(getTransientRepositoryItem().getRepositoryId())) {

                if (isLoggingDebug()) {
                    logDebug("  clearing transient item"); //$NON-NLS-1$
                }

                mTransientItem = null;
                setView(null);

            }

        } else if (!StringUtils.isEmpty(getRepositoryId()) && !getRepositoryId().equals(pId)) {
            setView(null);
        }

        super.setRepositoryId(pId);

    }

    /**
     * Handles a request to change the view. The current item is updated with
     * the form data and the context information is saved.
     *
     * @param pRequest
     *            the current request
     * @param pResponse
     *            the current response
     */
    public boolean handleChangeView(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {

        resetFormExceptions();

        if (isLoggingDebug()) {
            logDebug("handleChangeView (Dynamo): view = " + getView()); //$NON-NLS-1$
        }

        // The result is only logged. The context is saved and true is returned even when the
        // update recorded form errors.
        boolean result = updateItemProperties();

        if (!result && isLoggingDebug()) {
            logDebug("handleChangeView() " + "handleSetView = " + result);
        }

        // save the context into the context bean
        saveContext(getAssetInfo().getContext());

        // Always true, so the request stays on the current page with the new view.
        return true;
    }

    /**
     * Updates the current item's property with the data in the form. If the
     * form is not in edit mode, <code>true</code> is always returned (there is
     * nothing to do!). Otherwise, the item is simply updated.
     */
    protected boolean updateItemProperties() throws ServletException, IOException {

        MutableRepositoryItem item = (MutableRepositoryItem) getRepositoryItem();

        if (isLoggingDebug()) {
            logDebug("updateItemProperties() item: " + item + " edit mode: " + isEditMode()); //$NON-NLS-1$
        }

        // Outside edit mode the form shows no inputs, so there is nothing to copy and the item is
        // not touched.
        if (!isEditMode()) {
            return true;
        }

        try {

            ContentPropertyItemDescriptor contentItemDesc = getContentItemDescriptor();
            // Same preparation as in saveTransientItem, done before the form values are copied
            // onto the item.
            if (contentItemDesc != null) {
                // allow subclasses to set up values in the hash before passing
                // along.
                updateContentItemValues(null, null);
            }

            updateItemProperties(item, getValue(), null);
            postUpdateItemProperties(item);

        }

        catch (RepositoryException re) {
            if (isLoggingDebug()) {
                logDebug("updateItemProperties() re = ", re); //$NON-NLS-1$
            }

            addFormException(new DropletException(FormHandlerResources.getMsgResource("errorCreatingItem"), re, //$NON-NLS-1$
                    "errorCreatingItem")); //$NON-NLS-1$

        }

        // The result reflects every form exception recorded so far in this request, not just those
        // from this update.
        return !getFormError();

    }

    /**
     * This method sets the actionURL to be used for redirects.  It sets the
     * following properties:
     *
     * <ul>
     * <li>createErrorURL
     * <li>createSuccessURL
     * <li>updateErrorURL
     * <li>updateSuccessURL
     * <li>deleteErrorURL
     * <li>deleteSuccessURL
     * </ul>
     * @param pURL
     */
    @Override
    public void setActionURL(String pURL) {
        // A single URL serves as the success and error target for create, update and delete.
        setCreateErrorURL(pURL);
        setCreateSuccessURL(pURL);
        setUpdateErrorURL(pURL);
        setUpdateSuccessURL(pURL);
        setDeleteErrorURL(pURL);
        setDeleteSuccessURL(pURL);

    }

    /**
     * Retrieves the action URL.  It retrieves the following property:
     *
     * <ul>
     * <li>createErrorURL
     * </ul>
     * @return actionURL
     */
    @Override
    public String getActionURL() {
        // Only the create error URL is read back. The other five may differ if they were set one
        // by one.
        return getCreateErrorURL();
    }

    /**
     * Changes the current context to the one specified in the request.
     *
     * @param pRequest
     * @param pResponse
     * @return
     * @throws IOException
     * @throws ServletException
     */
    public boolean handleContextChange(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {

        resetFormExceptions();

        if (isLoggingDebug()) {
            logDebug("handleContextChange()"); //$NON-NLS-1$
        }

        // The asset info is re-resolved from the request before the operation is applied. It must
        // be found, since its context is saved right after.
        mAssetInfo = getAssetInfoFromRequest(pRequest);
        updateAssetInfo();

        // The context is saved after the operation runs, so a cleared or pushed context receives
        // the current form state.
        saveContext(getAssetInfo().getContext());

        return true;
    }

    /**
     * Creates a transient item.
     *
     * Fires:
     *
     * preCreateItem
     * postCreateItem
     *
     * @see RepositoryFormHandler#postCreateItem(DynamoHttpServletRequest,
     *      DynamoHttpServletResponse)
     */
    @Override
    public boolean handleCreateTransient(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {

        if (isLoggingDebug()) {
            logDebug("handleCreateTransient()"); //$NON-NLS-1$
        }

        resetFormExceptions();
        // The encoded type is captured before preCreateItem and restored after postCreateItem. Any
        // change either hook makes to the item type therefore lasts only for the creation.
        String createType = getEncodedPathAndItemType();
        preCreateItem(pRequest, pResponse);

        if (isLoggingDebug()) {
            logDebug("after preCreateItem(), form errors?: " + getFormError()); //$NON-NLS-1$
        }

        // When creation fails this passes null, which just drops any transient item. The form
        // exceptions explain why.
        setTransientItem(createTransientItem());

        postCreateItem(pRequest, pResponse);

        // restore the item type that was set by subclasses
        setEncodedPathAndItemType(createType);

        saveContext(getAssetInfo().getContext());

        // Always true. Creation errors are reported only as form exceptions.
        return true;
    }

    /**
     * Saves the transient item, or updates the persistent item normally.
     *
     * @see atg.repository.servlet.RepositoryFormHandler#handleUpdate(atg.servlet.DynamoHttpServletRequest,
     *      atg.servlet.DynamoHttpServletResponse)
     */
    @Override
    public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {

        resetFormExceptions();

        if (isLoggingDebug()) {
            logDebug("handleUpdate(Dynamo)");
            logDebug("  isTransient?: " + isTransient()); //$NON-NLS-1$
        }

        boolean result = false;

        // Handle this normally if this is not a transient item
        if (!isTransient()) {

            // A persistent item takes the inherited update path. The context is saved whatever the
            // outcome.
            result = super.handleUpdate(pRequest, pResponse);

            // save the context
            saveContext(getAssetInfo().getContext());
            return result;
        }

        // If this is a transient item, update it
        if (getTransientRepositoryItem() != null) {

            RepositoryItem item = saveTransientItem(getTransientRepositoryItem());

            if (item != null) {
                // The saved item replaces the transient one, and the form now works on the
                // persistent item by id.
                setItem(item);
            }

            result = !getFormError();
            // Only a clean save redirects to the update success URL. On errors the transient item
            // is kept and the context saved, so the user can correct and resubmit.
            if (result) {
                saveContext(getAssetInfo().getContext());
                return checkFormSuccess(getUpdateSuccessURL(), pRequest, pResponse);
            }

        }

        saveContext(getAssetInfo().getContext());

        // Reached when the transient save failed. True is returned without a redirect, so the form
        // exceptions can be shown.
        return true;
    }

    /**
     * Specialize the delete method to remove the references to the item that is
     * being deleted.
     *
     * @see atg.repository.servlet.RepositoryFormHandler#handleDelete(atg.servlet.DynamoHttpServletRequest,
     *      atg.servlet.DynamoHttpServletResponse)
     */
    @Override
    public boolean handleDelete(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {

        resetFormExceptions();

        if (isLoggingDebug()) {
            logDebug("handleDelete()"); //$NON-NLS-1$
        }

        // no item to delete.
        if (getRepositoryId() == null) {
            // With no id there is nothing to delete, and the request ends without error.
            return true;
        }

        // always delete references to the item being deleted
        setRemoveReferencesToDeletedItems(true);

        return super.handleDelete(pRequest, pResponse);
    }

    /**
     * Reports an error. Adds a new {@link DropletException} to the list of
     * reported exceptions (see
     * {@link atg.droplet.GenericFormHandler#addFormException(DropletException)}) ,
     * and if logging errors, logs an error with the localized messasge.
     *
     * @param pException
     *            The caught exception
     * @param pMsgId
     *            The message id
     * @param pRequest
     *            The current request
     * @param pResponse
     *            The current response
     * @exception ServletException
     *                if there was an error while servicing the request
     * @exception IOException
     *                if an i/o error occurred
     */
    public void processException(Exception pException, String pMsgId, DynamoHttpServletRequest pRequest,
            DynamoHttpServletResponse pResponse) throws ServletException, IOException {
        processException(pException, pMsgId, pRequest, pResponse, null);
    }

    /**
     * Reports an error. Adds a new {@link DropletException} to the list of
     * reported exceptions (see
     * {@link atg.droplet.GenericFormHandler#addFormException(DropletException)}) ,
     * and if logging errors, logs an error with the localized messasge.
     *
     * @param pException
     *            The caught exception
     * @param pMsgId
     *            The message ID
     * @param pRequest
     *            The current request
     * @param pResponse
     *            The current response
     * @param pParam
     *            One parameter
     *
     * @exception ServletException
     *                if there was an error while servicing the request
     * @exception IOException
     *                if an i/o error occurred
     */
    public void processException(Exception pException, String pMsgId, DynamoHttpServletRequest pRequest,
            DynamoHttpServletResponse pResponse, Object pParam) throws ServletException, IOException {

        // The locale comes from the request or the user, depending on useRequestLocale.
        Locale userLocale = LocaleResources.getUserLocale(pRequest, isUseRequestLocale());

        String msg = null;
        if (pParam != null) {
            // The message is the localized text for pMsgId, followed by a space and the
            // exception's localized message if that is non-empty. For example, "Save failed."
            // becomes "Save failed. Timeout".
            msg = LocaleResources.format(pMsgId, pParam, userLocale);
        } else {
            msg = LocaleResources.format(pMsgId, userLocale);
        }
        if (pException != null) {
            String msg2 = pException.getLocalizedMessage();
            if (!StringUtils.isEmpty(msg2)) {
                msg = msg + " " + msg2; //$NON-NLS-1$
            }
        }

        DropletException de = null;
        if (pException == null) {
            de = new DropletException(msg);
        } else {
            de = new DropletException(msg, pException, pMsgId);
        }
        addFormException(de);
        if (isLoggingError()) {
            logError(pException);
        }

    }

    /**
     * Returns the transaction manager to be used for various form processing.
     * Note, this method will return <code>null</code> if the repository could
     * not support one.
     *
     * @return the transaction manager for the repository, or <code>null</code>
     *         if one could not be found.
     */
    protected TransactionManager getTransactionManager() {

        Repository r = getRepository();

        // unwrap the repository
        if (r instanceof GenericSecuredRepository) {
            r = ((GenericSecuredRepository) r).getRepository();
        }

        if (r instanceof RepositoryImpl) {
            return ((RepositoryImpl) r).getTransactionManager();
        }

        return null;

    }

    /**
     * Returns the 'real' repository item descriptor object associated with the
     * form (not the secured version).
     *
     * @return The repository item descriptor, or <code>null</code> if one was
     *         not found.
     */
    protected RepositoryItemDescriptor getWrappedItemDescriptor() {

        RepositoryItemDescriptor itemDescriptor = null;

        try {
            itemDescriptor = getItemDescriptor();
            // A secured descriptor is replaced by the descriptor of the same name from the
            // underlying repository. If the lookup fails, the value obtained so far is returned.
            if (itemDescriptor instanceof GenericSecuredRepositoryItemDescriptor) {

                Repository repository = getRepository();
                // unwrap the repository
                if (repository instanceof GenericSecuredRepository) {
                    repository = ((GenericSecuredRepository) repository).getRepository();
                }

                itemDescriptor = repository.getItemDescriptor(itemDescriptor.getItemDescriptorName());

            }
        } catch (RepositoryException exc) {
            if (isLoggingError()) {
                logError(exc);
            }
        }

        if (isLoggingDebug()) {
            logDebug("getWrappedItemDescriptor() itemDescriptor = " + itemDescriptor);
        }

        return itemDescriptor;
    }

    /**
     * This method gets data from an uploaded file.
     *
     * @param pFileRequired
     * @param pUploadedFile
     * @param pMaxMegabytes
     *            maximum size of file, or -1 if there is no maximum
     * @param pFileSizePropertyName
     * @param pMimeTypePropertyName
     * @param pFileDataPropertyName
     * @param pFilenamePropertyName
     * @param pParentFolderPropertyName
     * @param pContentDescriptor
     * @param pPathPropertyName
     * @param pLastModifiedPropertyName
     * @param pValidator
     * @return
     * @throws ServletException
     * @throws IOException
     * @throws RepositoryException
     */
    public UploadedFile getDataFromUploadedFile(boolean pFileRequired, UploadedFile pUploadedFile, int pMaxMegabytes,
            String pFileSizePropertyName, String pMimeTypePropertyName, String pFileDataPropertyName,
            String pFilenamePropertyName, String pParentFolderPropertyName,
            ContentPropertyItemDescriptor pContentDescriptor, String pPathPropertyName,
            String pLastModifiedPropertyName, FileValidator pValidator) throws ServletException, IOException,
            RepositoryException {

        // The result is null when no file was given, when it is empty, or when it exceeds the
        // limit. Otherwise it is the upload that was passed in.
        UploadedFile result = pUploadedFile;

        int fileSize = 0;

        // Limits on file size
        if (result != null) {

            // Find out the length of the uploaded file
            fileSize = result.getFileSize();

            if (isLoggingDebug()) {
                logDebug("File size = " + fileSize + " max size (MB) = " + pMaxMegabytes);
            }

            // An empty upload is treated as no file at all. None of the upload-based properties
            // are set for it.
            if (fileSize == 0) {
                result = null;

            } else if ((pMaxMegabytes != -1) && (fileSize > (pMaxMegabytes * MEGABYTE))) {

                if (isLoggingDebug()) {
                    logDebug("File larger than max size.  Rejecting");
                }
                // The exception names the uploaded-file property of this component and carries the
                // code "FILE_TOO_BIG".
                addFormException(new DropletException(getAbsoluteName() + "." + "value." + "uploadedFile", "FILE_TOO_BIG"));
                result = null;
            }

        }

        if (result != null) {

            // If there is a file size property, update it
            if (!StringUtils.isBlank(pFileSizePropertyName)) {
                // The size recorded is the byte count reported by the upload.
                setValueProperty(pFileSizePropertyName, new Integer(fileSize));
            }

            // And finally, if there is a mimetype property, set it from the
            // uploaded file
            if (!StringUtils.isBlank(pMimeTypePropertyName)) {
                // The MIME type is derived from the uploaded file itself, not from any value in
                // the form.
                String mimeType = atg.epub.util.FileUtilities.getMimeType(pUploadedFile);
                setValueProperty(pMimeTypePropertyName, mimeType);
                if (isLoggingDebug()) {
                    logDebug("Mime type for file is " + mimeType);
                }
            }

            if (isLoggingDebug()) {
                logDebug("pFileDataPropertyName = " + pFileDataPropertyName);
                logDebug("isBlank = " + StringUtils.isBlank(pFileDataPropertyName));
            }
        }

        // See if there's a filename property, and if so update it
        // with the name of the uploaded file
        String filename = null;

        if (!StringUtils.isBlank(pFilenamePropertyName)) {
            filename = (String) getValueProperty(pFilenamePropertyName);
            if (isLoggingDebug()) {
                logDebug("FileAssetFormHandler: fileName from form is " + filename);
            }
            // update it using the name of the uploaded file
            if ((result != null) && ((filename == null) || (filename.trim().length() == 0))) {
                String fullfilename = result.getFilename();
                if (isLoggingDebug()) {
                    logDebug("FileAssetFormHandler: fileName from uploaded file is " + fullfilename);
                }
                int ix = fullfilename.lastIndexOf('\\');
                filename = fullfilename;
                if (ix != -1) {
                    filename = fullfilename.substring(ix + 1);
                }
                ix = filename.lastIndexOf('/');
                if (ix != -1) {
                    filename = filename.substring(ix + 1);
                }
            }

            if (!StringUtils.isBlank(filename)) {

                if (isLoggingDebug()) {
                    logDebug("setting property: " + pFilenamePropertyName + " from uploaded file name: " + filename);
                }

                setValueProperty(pFilenamePropertyName, filename);
            }

        }

        // Set repository path property if it has been provided
        String folderPath = null;

        // The path is written only when both the folder and path property names are given. If the
        // parent folder cannot be resolved, the folder path passed on is null.
        if (!StringUtils.isBlank(pParentFolderPropertyName) && !StringUtils.isBlank(pPathPropertyName)) {

            String parentFolderId = (String) getValueProperty(pParentFolderPropertyName + "." + "repositoryId");

            if (isLoggingDebug()) {
                logDebug("with parentFolderId " + parentFolderId);
            }

            // The literal "null" is treated the same as a missing folder id.
            if (!StringUtils.isBlank(parentFolderId) && !"null".equals(parentFolderId)) {

                String folderItemDescriptorName = null;

                if (pContentDescriptor != null) {
                    if (isLoggingDebug()) {
                        logDebug("getFolderIdProperty = " + pContentDescriptor.getFolderIdProperty());
                    }
                    // The folder descriptor name comes from the content descriptor's folder id
                    // property. Without a content descriptor the lookup uses a null descriptor
                    // name.
                    folderItemDescriptorName = pContentDescriptor.getFolderIdProperty().getPropertyItemDescriptor()
                            .getItemDescriptorName();
                }
                if (isLoggingDebug()) {
                    logDebug("folderItemDescriptorName is " + folderItemDescriptorName);
                    logDebug("pContentDescriptor is " + pContentDescriptor);
                }
                RepositoryItem parentFolder = getRepository().getItem(parentFolderId, folderItemDescriptorName);

                if (parentFolder != null) {
                    // Only folder items contribute a path.
                    if (parentFolder instanceof FolderItem) {
                        folderPath = ((FolderItem) parentFolder).getItemPath();
                    }
                }

                if (isLoggingDebug()) {
                    logDebug("folderPath is " + folderPath);
                }
            }

            if (isLoggingDebug()) {
                logDebug("and folderPath " + folderPath);
            }
            setValueProperty(pPathPropertyName, atg.epub.util.FileUtilities.constructPath(filename, folderPath));

        }

        // The timestamp is set on every call, but only when the item type defines the property.
        if (!StringUtils.isBlank(pLastModifiedPropertyName)
                && getItemDescriptor().hasProperty(pLastModifiedPropertyName)) {
            setValueProperty(pLastModifiedPropertyName, new Timestamp(System.currentTimeMillis()));
        }

        // Set file size if no data has been provided
        if ((result == null) && !StringUtils.isBlank(pFileSizePropertyName)
                && !StringUtils.isBlank(pFileDataPropertyName)) {

            Object newValue = getValueProperty(pFileDataPropertyName);

            if (newValue instanceof String) {
                Long newLength = (newValue == null) ? null : new Long(((String) newValue).length());

                if (isLoggingDebug()) {
                    logDebug("length of text " + newLength);
                }

                setValueProperty(pFileSizePropertyName, newLength);
            }
        }

        // See if there's a data property set it with the data retrieved from
        // the uploaded file, if any
        if ((result != null) && (!StringUtils.isBlank(pFileDataPropertyName))) {
            try {
                if (isLoggingDebug()) {
                    logDebug("setting uploaded file to:" + pFileDataPropertyName);
                }
                // The file data is written last. A read failure adds the "IOE" form exception, and
                // the upload is still returned.
                setValueProperty(pFileDataPropertyName, result.toByteArray());
            } catch (IOException ioe) {
                addFormException(new DropletException(getAbsoluteName() + "." + "value." + "uploadedFile", "IOE"));
            }
        }

        return result;
    }
}
