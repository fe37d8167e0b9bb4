package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.epub.util.RepositoryUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * Form handler that manages the stack of asset editing contexts held by an AssetInfo component.
 * contextOp selects whether to push, pop, or record the current selection.
 */
public class ContextFormHandler extends PublishingPortletFormHandler {

    //---------------------------------------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ContextFormHandler.java#3 $$Change: 1174377 $";


    /*-------------------------------------*
     * Bean property members               *
     *-------------------------------------*/

    private AssetInfo mAssetInfo;
    /**
     * The default of -1 is not 0, so popContext still pops exactly one context. The loop starting
     * at 1 never runs for values below 2.
     */
    private int mContextLevel = -1;
    /**
     * Recognised values are 0 (nothing), 1 (push), 2 (pop) and 5 (update asset info). Any other
     * value is only logged as an error.
     */
    private int mContextOp;
    private Object mAsset;
    private String mAssetURI;
    private String mComponentPath;
    private String mItemType;
    private String mAssetInfoPath;

    public void setAssetInfoPath(String pAssetInfoPath){
    	mAssetInfoPath = pAssetInfoPath;
    }

    public String getAssetInfoPath(){
    	return mAssetInfoPath;
    }

    //-------------------------------------
    //property: contextOp
    public void setContextOp(int pContextOp){
        mContextOp = pContextOp;
    }

    public int getContextOp(){
        return mContextOp;
    }

    //-------------------------------------
    //property: itemType
    public void setItemType(String pItemType){
        mItemType = pItemType;
    }

    public String getItemType(){
        return mItemType;
    }

    //-------------------------------------
    //property: componentPath
    public void setComponentPath(String pPath) {
        mComponentPath = pPath;
    }

    public String getComponentPath() {
        return mComponentPath;
    }

    //-------------------------------------
    //property: assetURI
    public void setAssetURI(String pAssetURI){
        if (isLoggingDebug())
            logDebug("setAssetURI() pAssetURI = " + pAssetURI);
        mAssetURI = pAssetURI;
    }

    public String getAssetURI(){
        return mAssetURI;
    }

    //-------------------------------------
    //property: asset
    public void setAsset(Object pAsset){
        if (isLoggingDebug())
            logDebug("setAsset() pAsset = " + pAsset);
        mAsset = pAsset;
    }

    public Object getAsset(){
        return mAsset;
    }

    //-------------------------------------
    //property: contextLevel
    //The number of contexts to pop when ending an editing
    //session with a pop (pop contexts back to selection point).

    public void setContextLevel(int pContextLevel){
        mContextLevel = pContextLevel;

    }

    public int getContextLevel(){
        return mContextLevel;
    }


    // Implementation of Portlet API
    public boolean handleContextAction(PortletRequest pRequest, PortletResponse pResponse) 
                                                        throws ServletException, IOException {

	    // The portlet request carries the underlying Dynamo request in this attribute. The servlet
	    // overload's result is discarded and false is returned.
	    DynamoHttpServletRequest request = (DynamoHttpServletRequest) pRequest.getAttribute("atg.servlet.request");
	    handleContextAction(request, request.getResponse());
        return false;
    }

    /**
     * Handle the context action submit. Depending on the context op,
     * a context is pushed on or popped off the asset stack, or the
     * newly selected asset info is updated in the current context.
     */
    public boolean handleContextAction(DynamoHttpServletRequest pRequest,
             DynamoHttpServletResponse pResponse)
             throws ServletException, IOException {

        // Must run before the switch. The push, pop and update steps use getAssetInfo(), which
        // only returns the cached value.
        getAssetInfo(pRequest);
        switch(getContextOp()){
            case 0: // do nothing
            break;

            case 1: // push
                pushContext(getAssetInfo());
            break;

            case 2: // pop
                popContext(getAssetInfo());
            break;

            case 5: // update asset info
                updateNewAssetInfo(getAssetInfo().getContext());
            break;

            default:
                String errmsg = "Don't know how to handle context op: " + getContextOp();
                logError(errmsg);
        }

        // Returns true even when the op was not recognised.
        return true;
    }

    /**
     * Returns the AssetInfo resolved by the last call to
     * getAssetInfo(DynamoHttpServletRequest).
     * @return an instance of AssetInfo, or null
     */
    protected AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    protected AssetInfo getAssetInfo(DynamoHttpServletRequest pRequest){
        // Resolved once per handler instance. Later calls ignore the request and any change to
        // assetInfoPath.
        if(mAssetInfo==null)
            mAssetInfo = (AssetInfo) pRequest.resolveName(getAssetInfoPath());
        return mAssetInfo;
    }

    /** Updates the newly selected asset info in the context.
     * newAssetID, newAssetDisplayName, and newAssetAssetURI are set.
     */
    protected void updateNewAssetInfo(AssetFormContext pContext) {
        if(isLoggingDebug())logDebug("updateNewAssetInfo()");

        AssetFormHandler afh = pContext.getAssetFormHandler();
        String newAssetId = null;
        String newAssetDisplayName = null;
        String newAssetURI = null;
        
        // For a transient asset, all three attributes are set to null, which clears any earlier
        // selection.
        if(! afh.isTransient()){ // Old asset selected
            newAssetId = afh.getId();
            newAssetDisplayName = afh.getItemDisplayName();
            newAssetURI = getNewAssetURI(pContext);
        }

        pContext.setAttribute("newAssetID", newAssetId);
        pContext.setAttribute("newAssetDisplayName", newAssetDisplayName);
        pContext.setAttribute("newAssetAssetURI", newAssetURI);

        if(isLoggingDebug()){
        	logDebug("  newAssetID: " + newAssetId);
        	logDebug("  newAssetDisplayName: " + newAssetDisplayName);
        	logDebug("  newAssetAssetURI: " + newAssetURI);
        }
    }

    /*  Pops contextLevel contexts off the asset stack.
     *  If the number of pops is 0, it does nothing. Otherwise,
     *  the values of the first popped context are set into the
     *  new current context. These values are:
     *  newAssetID: Id of the asset popped
     *  newAssetDisplayName: asset display name
     *  newAssetAssetURI: URI of asset popped
     *  If the popped asset is transient, these values are null.
     */

    protected void popContext(AssetInfo pAssetInfo) {
        if(isLoggingDebug()){
        	logDebug("popContext() current context level: " + pAssetInfo.getContextLevel()
                    + " pops " + getContextLevel());
        }
            
        int numberOfPops = getContextLevel();        	
        // Zero means no pops and no attribute changes. Negative values still pop once.
        if(numberOfPops == 0) return;
        
        // Pop the contexts off.
        AssetFormContext oldContext = null;
        // Only the first, topmost popped context supplies the reported values. With contextLevel
        // 3, three contexts are removed, and the values come from the one that was on top.
        oldContext = pAssetInfo.popContext();
        for(int i=1; i<numberOfPops; i++){
        	pAssetInfo.popContext();
        }
        
        AssetFormHandler afh = oldContext.getAssetFormHandler();
        String newAssetId = null;
        String newAssetDisplayName = null;
        String newAssetURI = null;
            
        // If the asset form handler exists, it means an asset was
        // selected
        if (afh != null && !afh.isTransient()) {
        	newAssetId = afh.getId();
        	newAssetDisplayName = afh.getItemDisplayName();
        	newAssetURI = getNewAssetURI(oldContext);
        }
            
        // This is the context left on top after the pops, and it receives the values of the popped
        // asset.
        AssetFormContext newContext = pAssetInfo.getContext();
        newContext.setAttribute("newAssetID", newAssetId);
        newContext.setAttribute("newAssetDisplayName", newAssetDisplayName);
        newContext.setAttribute("newAssetAssetURI", newAssetURI);
            
        // Before we leave, we must set the item object into the form handler.
        if (newContext.getAssetFormHandler() != null) {
            // Restores the item that pushContext stored under "asset" when this context was
            // pushed.
            newContext.getAssetFormHandler().
            setItem(newContext.getAttribute("asset"));
        }
            
        if(isLoggingDebug()){
        	logDebug("  newAssetID: " + newAssetId);
        	logDebug("  newAssetDisplayName: " + newAssetDisplayName);
        	logDebug("  newAssetAssetURI: " + newAssetURI);
        	logDebug(pAssetInfo.getContext().toString());
        }
    }

    /*  Pushes a new context on the asset stack and sets the
     *  assetURI, asset, componentPath and itemType into it.
     */
    protected void pushContext(AssetInfo pAssetInfo) 
            throws ServletException, IOException {
        if(isLoggingDebug())logDebug("pushContext() current context level: " + pAssetInfo.getContextLevel());
        if(isLoggingDebug())logDebug("  assetURI: " + getAssetURI());

        //Set the asset info into the new context.
        AssetFormContext afc = pAssetInfo.pushContext();
        afc.setAttribute("assetURI", getAssetURI());
        afc.setAttribute("asset", getAsset());
        afc.setAttribute("componentPath", getComponentPath());
        afc.setAttribute("itemType", getItemType());
    }
    
    public String getNewAssetURI(AssetFormContext pContext){
        String newAssetURI = (String)pContext.getAttribute("assetURI");
        // When the stored URI is null or empty, the URI is derived from the handler's item
        // instead. The result is null when there is no handler or no item.
        if( StringUtils.isEmpty(newAssetURI) ) {
            AssetFormHandler afh = pContext.getAssetFormHandler();
            if (afh != null) {
                Object asset = afh.getItem();
                if (asset != null)
                    newAssetURI = RepositoryUtils.getURIFromAsset(asset);
            }
        }
        return newAssetURI;
    }
}
