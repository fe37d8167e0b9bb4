package atg.epub.servlet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * An inteface for Form Handlers dealing with Asset management. It provides a
 * uniform interface for Asset form handlers.
 */
public interface AssetFormHandler
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/" +
    "classes.jar/src/atg/epub/servlet/AssetFormHandler.java#3 $" +
    "$Change: 1174377 $";

  /**
   * Returns the context operation code (see setContextOp).
   */
  public int getContextOp();
  
  /** Sets the context operation.
   *  @param pOp the context operation code
   **/
  public void setContextOp (int pOp) throws ServletException, IOException;

  /**
   * Store the encoded path and the item type. Initialize all other properties.
   * @param pEncodedPathAndItemType encoded string containing path and item type
   **/
  public void setEncodedPathAndItemType (String pEncodedPathAndItemType);

  /** Can be used to explicitly update the context information
   *  in this formhandler.  If the context contains the relevant
   *  information, you can call this to load the formhandler's
   *  context.
   *  @param pContext an AssetFormContext with information for
   *  this formhandler.
   **/
  public void updateContextInformation (AssetFormContext pContext)
    throws ServletException, IOException;
  
  public void setEditMode (boolean pEditMode);
  
  public boolean isEditMode();
  
  /**
   * @beaninfo description The metadata about an asset.  This is
   * normally read from a properties file from within the WAR.
   * @param pAssetInfo the AssetInfo describing this asset.
   **/
  public void setAssetInfo (AssetInfo pAssetInfo)
    throws ServletException, IOException;

  public AssetInfo getAssetInfo ();
  
  /**
   * Sets the path of the metadata about an asset.
   * @param pPath the path of the AssetInfo describing this asset.
   **/
  public void setAssetInfoPath(String pPath) throws ServletException, IOException;
  
  /**
   * Returns the path given to setAssetInfoPath.
   */
  public String getAssetInfoPath();

  /**
   * Gets the encoded path and item type of this Asset
   *
   * @return the encoded path and item type of this asset
   */
  public String getEncodedPathAndItemType ();
  
  public String getId ();

  public String getItemDisplayName ();

  /**
   * @beaninfo description Various user-defined attributes for the
   * asset.
   **/
  public void setAttributes (Map pAttributes);
  /**
   * Returns the user-defined attributes given to setAttributes.
   */
  public Map getAttributes ();

  public void setView (String pView);

  public String getView ();

  public void setActionType (String pActionTypeHandler);

  public String getActionType ();

  /**
   * @beaninfo description Used to retrieve the actuall Asset Editor component
   * (or any other data driven component used to provide the user interface
   * for asset editing.  This is an absolute path in EL expression form.
   **/
  public void setComponentPath (String pComponentPath);

  /**
   * Returns an absolute path in EL expression form, as given to setComponentPath.
   */
  public String getComponentPath ();

  public void setItemType (String pItemType);

  public String getItemType ();

  /**
   * Is this asset transient.
   *
   * @beaninfo description If this is set to true, the asset will not
   * be stored (or moved) to the source version or any version.  It
   * will only live as long as the current session.
   * @return true if this Asset is transient (ie. short-lived), false
   * otherwise.
   */
  public boolean isTransient ();
  /**
   * Sets the item for this asset.
   *
   * @beaninfo description The item representing this lineitem.  Note
   * that once the setter has been called for a transient asset, it
   * is no longer transient.
   * @param pItem the asset item representing this asset.
   */
  public void setItem (Object pItem);

  /**
   * Sets the item for this asset to be transient.  The item can be
   * edited but once someone explicitly calls to save (or otherwise
   * move it) it will no longer be transient.
   *
   * @beaninfo description The item representing this lineitem.  Note
   * that once the setter has been called for a transient asset, it
   * is no longer transient.
   * @param pItem the asset item representing this asset.
   */
  public void setTransientItem (Object pItem);
  /**
   * Gets the item for this asset.
   *
   * @beaninfo description The item representing this asset.
   * @return the asset item representing this asset.
   */
  public Object getItem ();

  /**
   * Returns the asset editor component found through getComponentPath.
   */
  public Object getAssetEditor ();


  /**
   * Sets the assetURI for this asset.
   *
   * @beaninfo description The URI representing this asset or null if
   * it is transient or has not been saved.
   * @param pAssetURI the assetURI of this asset
   */
  public void setAssetURI (String pAssetURI);
  /**
   * Gets the assetURI for this asset.
   *
   * @return the assetURI of this asset.
   */
  public String getAssetURI ();

  /**
   * @beaninfo description The url to navigate to after completing
   * the processing of the form handler (for example, if you want to
   * redirect the user to a page which completely leaves the current
   * jsp scope.
   **/
  public void setActionURL (String pActionURL);
  /**
   * Returns the url to navigate to after the form handler has finished.
   */
  public String getActionURL ();


  /**
   * Handles creating a transient item.
   *
   * @param pRequest the Dynamo request.
   * @param pResponse the Dynamo response.
   * @throws ServletException if there is a problem with the servlet.
   * @throws IOException if there is a problem reading from the
   * client.
   * @return true if submission is allowed to continue along the
   * pipeline, false otherwise.
   */
  public boolean handleCreateTransient (DynamoHttpServletRequest pRequest,
                                        DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
  
  /**
   * Handles updating an item.
   *
   * @param pRequest the Dynamo request.
   * @param pResponse the Dynamo response.
   * @throws ServletException if there is a problem with the servlet.
   * @throws IOException if there is a problem reading from the
   * client.
   * @return true if submission is allowed to continue along the
   * pipeline, false otherwise.
   */
  public boolean handleUpdate (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;

  
  /**
   * Portlet form of the submit action. As with the other handlers, true lets the submission
   * continue along the pipeline.
   */
  public boolean handleSubmitAction (PortletRequest pRequest, PortletResponse pResponse)
      throws ServletException, IOException;

  /**
   * The same submit action for a Dynamo servlet request. True lets the submission continue along
   * the pipeline.
   */
  public boolean handleSubmitAction (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  throws ServletException, IOException;
  

}
