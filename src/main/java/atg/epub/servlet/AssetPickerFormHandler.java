/*
 * Records the result of an asset picker into the shared AssetInfo so the page that opened the
 * picker can read it. A page sets the picked URIs, directly or as a pipe-separated string, plus
 * optional property values and a property name, then triggers handleAction or handlePick.
 * handlePick writes three attributes under fixed names into the AssetInfo found by getAssetInfo,
 * which resolves that component once and keeps it. The property values and property name are
 * stored only when a non-empty asset property name is set; otherwise both attributes are
 * overwritten with null.
 */
package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.epub.util.FormHandlerUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The AssetPickerFormHandler class stores the picked asset URIs
 * and properties as attributes of the AssetInfo.
 */

public class AssetPickerFormHandler
  extends PublishingPortletFormHandler
{
  //----------------------------------------------------------------------------------
  // CLASS VERSION
  //----------------------------------------------------------------------------------
  
  /**
   * Version Property.
   *@beaninfo description: The version string for this class
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/AssetPickerFormHandler.java#3 $$Change: 1174377 $";
  
  //----------------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------------
  
  /**
   * Action constant for when the ActionType property is set to the PickMethod
   */
  public static final int HANDLE_PICK = 0x0001;
  
  
  //----------------------------------------------------------------------------------
  // FIELDS
  //----------------------------------------------------------------------------------
  
  private static final String INVALID_ACTION_TYPE = "invalidActionType";
  /**
   * Attribute names read by the pages that consume the picker results; changing them breaks that
   * exchange.
   */
  private static final String ASSET_PICKER_RESULT_URI_ATTRIBUTE_NAME = "assetPickerURIResults";
  private static final String ASSET_PICKER_RESULT_PROP_ATTRIBUTE_NAME = "assetPickerPropertyResults";
  private static final String ASSET_PICKER_PROPERTY_NAME = "assetPickerAssetPropertyName";
  
  /**
   * Cached by getAssetInfo on first use and reused for every later request this handler instance
   * serves.
   */
  private AssetInfo mAssetInfo;
  private String[] mResultURIs;
  private String[] mResultProperties;
  
  /**
   * When set, the result properties are placed into the
   * assetPickerPropertyResults attribute of the AssetInfo.
   */
  
  private String mAssetPropertyName;
  
  /**
   * Determines which action the FormHandler will execute as part of the handleAction method.
   */
  private int mActionType = HANDLE_PICK;

  /**
   * The Component path to find the AssetInfo
   */
  private String mAssetInfoPath = null;
  
  /**
   * Kept only as entered; the split result goes into mResultURIs.
   */
  private String mPipeDelimitedAssetList;

  //----------------------------------------------------------------------------------
  // METHODS
  //----------------------------------------------------------------------------------
  
  public void setActionType (int pActionType) {
    mActionType = pActionType;
  }
  
  public int getActionType () {
    return mActionType;
  }

  public int getHANDLE_PICK () {
    return HANDLE_PICK;
  }


  public void setResultURIs (String[] pResultURIs) {
    mResultURIs = pResultURIs;
  }
  
  public String[] getResultURIs () {
    return mResultURIs;
  }

  /**
   * Gates both property attributes in handlePick: a null or empty asset property name means no
   * property results are passed on.
   */
  public boolean hasResultProperty () {
    return !StringUtils.isEmpty(getAssetPropertyName());
  }
  
  public void setResultProperties (String[] pResultProperties) {
    mResultProperties = pResultProperties;
  }

  public String[] getResultProperties () {
    return mResultProperties;
  }
  
  public void setAssetPropertyName (String pObjectPropertyName) {
    mAssetPropertyName = pObjectPropertyName;
  }
  
  public String getAssetPropertyName () {
    return mAssetPropertyName;
  }
  
  public void setAssetInfoPath (String pAssetInfoPath) {
    mAssetInfoPath = pAssetInfoPath;
  }
  
  public String getAssetInfoPath () {
    return mAssetInfoPath;
  }

  public String getPipeDelimitedAssetList() {
    return mPipeDelimitedAssetList;
  }

  /**
   * The string is split at the "|" separator and the pieces replace the result URIs, so whichever
   * of this setter and setResultURIs runs last decides the URIs.
   */
  public void setPipeDelimitedAssetList(String pPipeDelimitedAssetList) {
    mPipeDelimitedAssetList = pPipeDelimitedAssetList;
    mResultURIs = StringUtils.splitStringAtString(pPipeDelimitedAssetList, "|");
  }

  /**
   * Writes all three attributes on each pick, so a pick without a property name clears property
   * data left by an earlier pick. The return value false means the form handler does not redirect.
   */
  public boolean handlePick (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    if (isLoggingDebug())
    {
      logDebug(ASSET_PICKER_RESULT_URI_ATTRIBUTE_NAME + ": " + getResultURIs());
      logDebug(ASSET_PICKER_RESULT_PROP_ATTRIBUTE_NAME + ": " + getResultProperties());
    }
    
    AssetInfo ai = getAssetInfo(pRequest);
    ai.setAttribute(ASSET_PICKER_RESULT_URI_ATTRIBUTE_NAME, getResultURIs());
    // hasResultProperty is checked on its own for each attribute, so both are set or both are null
    // together.
    ai.setAttribute(ASSET_PICKER_RESULT_PROP_ATTRIBUTE_NAME, hasResultProperty() ? getResultProperties() : null);
    ai.setAttribute(ASSET_PICKER_PROPERTY_NAME, hasResultProperty() ? getAssetPropertyName() : null);
    return false; // No forwarding should be performed after this event.
  }
 
  //----------------------------------------------------------------------------------
  // HANDLE METHODS
  //----------------------------------------------------------------------------------
  
  public boolean handleAction (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Only HANDLE_PICK runs a pick; any other action type adds a form exception built from the
    // invalidActionType resource message instead of throwing.
    switch (getActionType()) {
    case HANDLE_PICK :  
      handlePick(pRequest, pResponse);
      break;
    default :
      String msg = FormHandlerResources.getMsgResource(INVALID_ACTION_TYPE);
      addFormException(new ServletException(msg));
      break;
    }
    return false;  // No forwarding should be performed after this event.
  }
  
  //----------------------------------------------------------------------------------
  // HELPER METHODS
  //----------------------------------------------------------------------------------
  protected AssetInfo getAssetInfo(DynamoHttpServletRequest pRequest) {
    // Resolution happens once; changing assetInfoPath after the first call has no effect on this
    // instance.
    if (mAssetInfo == null) {
      if (!StringUtils.isEmpty(getAssetInfoPath())) {
        // A non-empty assetInfoPath is resolved as a component name through the request and cast
        // to AssetInfo; otherwise FormHandlerUtils locates it.
        mAssetInfo = (AssetInfo)pRequest.resolveName(getAssetInfoPath());
      } else {
        mAssetInfo = FormHandlerUtils.getAssetInfo(pRequest);
      }
    }
    return mAssetInfo;    
  }
}
