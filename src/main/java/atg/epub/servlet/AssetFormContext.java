package atg.epub.servlet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a helper class for the standard handlers for the EP editing pages.
 * It keeps the elements repeated on the page in an instance, to declutter
 * the number of attributes stored in each form handler.  Each handler should
 * set the individual request attributes from the elements of the member
 * Context during each visit.
 */

public class AssetFormContext
{
    /** Class version string */
    public static String CLASS_VERSION =
       "$Id: //product/Publishing/version/11.2/pws/" + 
       "classes.jar/src/atg/epub/servlet/AssetFormContext.java#3 $" + 
       "$Change: 1174377 $";

    /**
     * Standard keys for the attribute map. Handlers copy these into request attributes on each
     * visit.
     */
    public static final String CTX_FORM_HANDLER_ATTRS = "formHandlerAttributes";
    public static final String CTX_ITEM_TYPE          = "itemType";
    public static final String CTX_COMPONENT_PATH     = "componentPath";
    public static final String CTX_ASSET              = "asset";
    public static final String CTX_ASSET_URI          = "assetURI";
    public static final String CTX_VIEW               = "view";
    public static final String CTX_TRANSIENT          = "transient";
    public static final String CTX_DISPLAY_NAME       = "displayName";


  /**
   * Every entry ends with ", ", including the last one, and there is no space after "Attributes:".
   */
  @Override
  public String toString ()
  {
    StringBuffer buffer = new StringBuffer ("Context: formHandler = ");
    buffer.append (getAssetFormHandler ());
    buffer.append (" Attributes:");

    for (Iterator ii = getAttributes ().keySet ().iterator (); ii.hasNext (); ) {
      String key = (String) ii.next ();
      buffer.append (key);
      buffer.append ("=");
      buffer.append (getAttributes ().get (key));
      buffer.append (", ");
    }
    return buffer.toString ();
  }
    
  //----------------------------------------
  private AssetFormHandler mAssetFormHandler;
  /**
   * Sets the "Asset Form Handler"
   **/
  public void setAssetFormHandler (AssetFormHandler pFormHandler) {
    mAssetFormHandler = pFormHandler;
  }
  /**
   * @return the "Asset Form Handler"
   **/
  public AssetFormHandler getAssetFormHandler () {
    return mAssetFormHandler;
  }
  //----------------------------------------
  private Map mAttributes;
  /**
   * @beaninfo description The context as a map of bindable attributes.
   **/
  public Map getAttributes () {
    // The map is created lazily, so callers never get null.
    if (mAttributes == null)
      mAttributes = new HashMap ();
    return mAttributes;
  }

  /**
   * A null value removes the key, so nothing stored through this method is ever null.
   */
  public void setAttribute (String pAttrName, Object pValue)
  {
    if (pValue != null)
      getAttributes ().put (pAttrName, pValue);
    else
      getAttributes ().remove (pAttrName);
  }

  public Object getAttribute (String pAttrName)
  {
    return getAttributes ().get (pAttrName);
  }


}
