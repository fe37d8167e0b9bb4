package atg.epub.servlet;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.version.RepositoryVersionItemImpl;
import atg.adapter.version.VersionItemDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcationException;
import atg.epub.BackgroundableTask;
import atg.epub.PublishingBackgroundingService;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.epub.project.AutoResolveConflictsBackgroundableTask;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.util.RepositoryUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepositoryFolder;
import atg.service.lockmanager.LockManagerException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.repository.RepositoryVirtualFile;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

//--------------------------------------------------------------------------------------------------
/**
*
* Handles all the actions a user can perform on a single project.
*/

public class ProjectFormHandler
extends PublishingPortletFormHandler {

  //-------------------------------------
  // member variables
  //-------------------------------------
  private static final String RESOLVE_ALL_NON_CONFLICTING_TASK_NAME_PREFIX = "ResolveAllNonConflicting-";
  private static final String RESOLVE_ALL_NON_CONFLICTING_TASK_NAME_SUFFIX = "-Task";

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/ProjectFormHandler.java#3 $$Change: 1174377 $";
  /**
   * The task type to perform the automatic resolution of non-conflicting assets
   */
  public static int sResolveNonConflictingTaskType = 1;

  //-------------------------------------
  /**
   * The action to perform when addAssets is called
   */
  public final static int ADD_ASSET_ACTION = 1;
  /**
   * The action to perform when discardAssets is called
   */
  public final static int DISCARD_ASSET_ACTION = 2;
  /**
   * The action to perform when addAssets is called to delete assets
   */
  public final static int DEL_ASSET_ACTION = 3;

  //-------------------------------------
  /**
   * The action to perform when revertAssets is called
   */
  public final static int REVERT_ASSET_ACTION = 4;

  //-------------------------------------
  /**
   * The action to perform when moveAssets is called
   */
  public final static int MOVE_ASSET_ACTION = 5;

  //-------------------------------------
  /**
   * The action to perform when resolveNonConflicting is called
   */
  public final static int RESOLVE_NON_CONFLICTING = 6;

  //-------------------------------------
  /**
   * The action to perform when cancelBackgroundTask is called
   */
  public final static int CANCEL_BACKGROUND_TASK = 7;

  //-------------------------------------
  private String []mAssetURIs = null;
  /**
   * Getter for property assets.
   * @return Value of property assets.
   */
  public String [] getAssets() {
    return mAssetURIs;
  }
  /**
   * Setter for property assets.
   * @param pAssetURIs New mAssetURIs value.
   */
  public void setAssets(String[] pAssetURIs) {
    mAssetURIs = pAssetURIs;
  }


  //-------------------------------------
  private int mTaskType;
  /**
   * Getter for property taskType.
   * @return Value of property taskType.
   */
  public int getTaskType() {
    return mTaskType;
  }
  /**
   * Setter for property taskType.
   * @param pTaskType New mTaskType value.
   */
  public void setTaskType(int pTaskType) {
    mTaskType = pTaskType;
  }

  //-------------------------------------
  private String mAssetURI = null;
  /**
   * The asset to add or discard from the project
   * @return Value of property asset
   */
  public String getAsset() {
    return mAssetURI;
  }
  /**
   * The asset to add or discard from the project
   * @param pAssetURI the URI to the asset (including branch information)
   */
  public void setAsset(String pAssetURI) {
    mAssetURI = pAssetURI;
  }

  //-------------------------------------
  private int mAssetAction = ADD_ASSET_ACTION;
  /**
   * Getter for property assetAction
   * @return Value of property assetAction
   */
  public int getAssetAction() {
    return mAssetAction;
  }
  /**
   * The action to be performed on the asset
   * @param pAssetAction the action type
   */
  public void setAssetAction(int pAssetAction) {
    mAssetAction = pAssetAction;
  }

  //-------------------------------------
  private String mVersion = null;
  /**
   * Getter for property version.
   * @return Value of property version.
   */
  public String getVersion() {
    return mVersion;
  }

  /**
   * The asset version id
   * @param pVersion The version of the asset
   */
  public void setVersion(String pVersion) {
    mVersion = pVersion;
  }

  //-------------------------------------

  private String mPlaceholderName = null;

  /**
   * The name of the placeholder variable that will be made available in the asset resolution process.
   * @return the placeholder name
   */
  public String getPlaceholderName() {
    return mPlaceholderName;
  }

  public void setPlaceholderName(String pPlaceholderName) {
    mPlaceholderName = pPlaceholderName;
  }

  //-------------------------------------
  private String mPipeDelimitedAssetURIList;

  public String getPipeDelimitedAssetURIList() {
    return mPipeDelimitedAssetURIList;
  }

  public void setPipeDelimitedAssetURIList(String pPipeDelimitedAssetURIList) {
    mPipeDelimitedAssetURIList = pPipeDelimitedAssetURIList;
    // Setting this also replaces the assets array. Whichever of assets or
    // pipeDelimitedAssetURIList is set last decides the URIs used. For example, "uriA|uriB" yields
    // a two-element array.
    mAssetURIs = StringUtils.splitStringAtString(pPipeDelimitedAssetURIList, "|");
  }

  //-------------------------------------
  // this is the id of the project which the assets are to move to
  private String mMoveAssetsProjectId = null;

  /**
   ** Sets the id of the project to move the assets to
   **/
  public void setMoveAssetsProjectId(String pMoveAssetsProjectId) {
    mMoveAssetsProjectId = pMoveAssetsProjectId;
  }

  //-------------------------------------
  public String getMoveAssetsProjectId() {
    return mMoveAssetsProjectId;
  }

  //-------------------------------------
  private String mConfirmationMessage = null;
  String mSuccessMessage;

  //-------------------------------------
  public void setConfirmationMessage(String pConfirmationMessage) {
    mConfirmationMessage = pConfirmationMessage;
  }

  //-------------------------------------
  public String getConfirmationMessage() {
    return mConfirmationMessage;
  }

  //-------------------------------------
  /**
   * Setter for property successMessage.
   * @param pSuccessMessage New mSuccessMessage value.
   */
  public void setSuccessMessage(String pSuccessMessage) {
    mSuccessMessage = pSuccessMessage;
  }

  /**
   * Getter for property successMessage.
   * @return Value of property successMessage.
   */
  public String getSuccessMessage() {
    return mSuccessMessage;
  }

  //-------------------------------------
  public ProjectFormHandler() {
  }

  //-------------------------------------
  /**
   * Returns the value constant for the ADD_ASSET_ACTION action.
   *
   * @return an <code>int</code> value
   */
  public int getADD_ASSET_ACTION() {
    return ADD_ASSET_ACTION;
  }

  //-------------------------------------
  /**
   * Returns the value constant for the DISCARD_ASSET_ACTION action.
   *
   * @return an <code>int</code> value
   */
  public int getDISCARD_ASSET_ACTION() {
    return DISCARD_ASSET_ACTION;
  }

  //-------------------------------------
  /**
   * Returns the value constant for the DEL_ASSET_ACTION action.
   *
   * @return an <code>int</code> value
   */
  public int getDEL_ASSET_ACTION() {
    return DEL_ASSET_ACTION;
  }

  //-------------------------------------
  /**
   * Returns the value constant for the REVERT_ASSET_ACTION action.
   *
   * @return an <code>int</code> value
   */
  public int getREVERT_ASSET_ACTION() {
    return REVERT_ASSET_ACTION;
  }

  //-------------------------------------
  /**
   * Returns the value constant for the MOVE_ASSET_ACTION action.
   *
   * @return an <code>int</code> value
   */
  public int getMOVE_ASSET_ACTION() {
    return MOVE_ASSET_ACTION;
  }

  //-------------------------------------
  /**
   * Returns the value constant for the RESOLVE_NON_CONFLICTING action.
   *
   * @return an <code>int</code> value
   */
  public int getRESOLVE_NON_CONFLICTING() {
    return RESOLVE_NON_CONFLICTING;
  }

  //-------------------------------------
  /**
   * Returns the value constant for the CANCEL_BACKGROUND_TASK action.
   *
   * @return an <code>int</code> value
   */
  public int getCANCEL_BACKGROUND_TASK() {
    return CANCEL_BACKGROUND_TASK;
  }

  //-------------------------------------
  /**
   * Invoked before assets are added to a project.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void preAddAssets(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Invoked after assets are added to a project.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void postAddAssets(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {
    // Only the first URI is bound to the placeholder. With no assets array, the single asset is
    // used.
    String []assets = getAssets();
    if (assets == null)
      assets = new String[]{getAsset()};

    if (getPlaceholderName() != null && assets[0] != null)
      setAssetPlaceholder(getPlaceholderName(), assets[0]);
  }

  //-------------------------------------
  /**
   * Adds assets to a project.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleAddAssets(PortletRequest pRequest,
                              PortletResponse pResponse)
  throws ServletException {
    // Portlet entry points convert the request and delegate to the Dynamo overload, which holds
    // the logic.
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleAddAssets(request, getCurrentDynamoResponse(request));
  }

  //-------------------------------------
  /**
   * Adds assets to a project.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleAddAssets(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  throws ServletException {
    if (isLoggingDebug())
      logDebug("in handleAddAssets");

    String []assets = getAssets();
    // The unbraced nested if rejects input only when the assets array is null or empty and the
    // single asset is also null. A non-empty array or a set asset lets the request through. This
    // check runs before the project check, so a request missing both reports only the assets
    // error.
    if (assets == null || assets.length == 0)
      if (getAsset() == null)
      {
        addFormException(new ServletException(getResource("missingAssetURIsAddAssetToProject", ServletUtil.getUserLocale())));
        return;
      }

    if (StringUtils.isBlank(getProjectId()))
    {
      addFormException(new ServletException(getResource("missingProjectAddAssetToProject", ServletUtil.getUserLocale())));
      return;
    }

    VersionManager vm = PublishingConfiguration.getPublishingConfiguration().getVersionManager();
    try {
      // The emptiness check covers only the assets array and only the delete action. A request
      // that supplies just the single asset goes straight to deletion.
      if (assets != null)
        if (DEL_ASSET_ACTION == getAssetAction()) {
          List nonEmptyDirs = new ArrayList(assets.length);
          Asset asset = null;

          // if we are adding assets to be removed from a project and there are directories
          // we first must see if they are empty.  The VersionManager API will allow the creation of
          // removed directories at the setDeleted() call.
          if (assets != null) {
            // Every asset is checked and all non-empty names are gathered before failing, so the
            // message lists them all at once.
            for (int ii = 0; ii < assets.length; ii++) {
              asset = RepositoryUtils.getAssetFromURI(assets[ii]);

              // Emptiness is judged from the asset's version on the main branch, not from the
              // project's workspace.
              RepositoryVirtualFile vf =
                  asset.getVersion(vm.getMainBranch()).
                  getVirtualFile();
              if (vf != null && vf.isDirectory() && vf.list().length > 0)
                nonEmptyDirs.add(vf.getName());

              RepositoryItem ri =
                  asset.getVersion(vm.getMainBranch()).getRepositoryItem();
              if (ri instanceof ContentRepositoryFolder) {
                ContentRepositoryFolder rf = (ContentRepositoryFolder) ri;

                // Folders are also checked through their child content and child folder ids. A
                // name already recorded from the virtual file listing is not added twice.
                if ( (rf.getChildContentIds().length > 0 ||
                      rf.getChildFolderIds().length > 0) &&
                    !nonEmptyDirs.contains(rf.getItemDisplayName()))
                  nonEmptyDirs.add(rf.getItemDisplayName());
              }
            }

            // Any non-empty directory rejects the whole batch before preAddAssets and addAsset
            // run, so no asset in the request is added or flagged. The message is the
            // directoriesNotEmpty resource followed by the names, e.g. "docs, images".
            if (nonEmptyDirs.size() > 0) {
              StringBuffer res =
                  new StringBuffer(getResource("directoriesNotEmpty",
                                               ServletUtil.getUserLocale()));
              Iterator iter = nonEmptyDirs.iterator();

              while (iter.hasNext()) {
                String directoryName = (String) iter.next();
                res.append(directoryName);
                if (iter.hasNext())
                  res.append(", ");
              }
              throw new InvalidAssetException(res.toString());
            }
          }
        }

      // The pre hook runs only after validation and the delete check have passed.
      preAddAssets(pRequest, pResponse);

      if (assets == null)
        assets = new String[]{getAsset()};

      getProject().addAsset(assets);

      for (int ii = 0; ii < assets.length; ii++) {
        WorkingVersion wv = RepositoryUtils.getWorkingVersion(assets[ii],
            getProject().
            getWorkspace());
        if (isLoggingDebug())
          logDebug("WorkingVersion = " + wv);
        // Every added asset gets an explicit deleted flag: true for the delete action, false
        // otherwise. So re-adding an asset clears an earlier delete mark.
        if (DEL_ASSET_ACTION == getAssetAction()) {
          if (isLoggingDebug())
            logDebug("setting assets to deleted");

          if (wv.getVirtualFile() != null) {
            wv.setDeleted(true);
          }
          else {
            // directories which are empty do not have virtual files associated with them.
            atg.repository.RepositoryUtils.removeReferencesToItem(wv.
                getRepositoryItem());
            // just setting the delete flag does not automatically remove the
            // combo catalog and root category references.
            wv.setDeleted(true);
          }
        }
        else
          wv.setDeleted(false);
      }

      // The count is the number of URIs submitted, e.g. three URIs give "3".
      setSuccessMessage(getResource("assetsAddedSuccessfully",
                                    ServletUtil.getUserLocale(),
                                    new String[]{Integer.toString(assets.
          length)}));

      // This runs only after every working version was flagged. An exception earlier in the loop
      // skips the placeholder binding.
      postAddAssets(pRequest, pResponse);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (InvalidAssetException e) {
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (LockManagerException e) {
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (PublishingException e) {
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (TransactionDemarcationException e) {
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (EJBException e) {
      // The wrapped cause, not the EJBException itself, is attached to the form error.
      addFormException(new ServletException(getResource("unableToAddAsset",
          ServletUtil.getUserLocale()), e.getCausedByException()));
    }
  }

  //-------------------------------------
  /**
   * Invoked before assets are discarded from a project.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void preDiscardAssets(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Invoked after assets are discarded from a project.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void postDiscardAssets(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Removes assets from a project
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleDiscardAssets(PortletRequest pRequest,
                              PortletResponse pResponse)
  throws ServletException {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleDiscardAssets(request, getCurrentDynamoResponse(request));
  }

  //-------------------------------------
  /**
   * Removes assets from a project
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleDiscardAssets(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  throws ServletException {
    if( isLoggingDebug() )
      logDebug( "in handleDiscardAssets");

    String[] assets = getAssets();
    if (assets == null || assets.length == 0)
      if (getAsset() == null) {
        addFormException(new ServletException(getResource("missingURIDiscard",
            ServletUtil.getUserLocale())));
        return;
      }

    if (StringUtils.isBlank(getProjectId())) {
      addFormException(new ServletException(getResource("missingProjectDiscard",
          ServletUtil.getUserLocale())));
      return;
    }

    Project project = null;
    try {
      preDiscardAssets(pRequest, pResponse);

      project = getProject();
      if (assets != null) {
        // Placeholders are cleared before the discard. clearAssetPlaceholder reports its own
        // failures as form exceptions and returns normally, so the discard still runs after it.
        clearAssetPlaceholder(assets);
        project.discardAsset(assets);
      }
      else if (getAsset() != null) {
        assets = new String[] {getAsset()};
        clearAssetPlaceholder(assets);
        project.discardAsset(assets);
      }

      postDiscardAssets(pRequest, pResponse);
    }
    catch( FinderException e ) {
      addFormException( new ServletException( getResource("unableToDiscardAssets", ServletUtil.getUserLocale()), e ) );
    }
    catch( InvalidAssetException e ) {
      addFormException( new ServletException( getResource("unableToDiscardAssets", ServletUtil.getUserLocale()), e ) );
    }
    catch (PublishingException e)
    {
      // Publishing errors show the exception's own user message instead of the generic
      // unableToDiscardAssets text.
      addFormException(new ServletException(e.createUserMessage()));
    }
    catch( VersionException e ) {
      addFormException( new ServletException( getResource("unableToDiscardAssets", ServletUtil.getUserLocale()), e ) );
    }
    catch( TransactionDemarcationException e ) {
      addFormException( new ServletException( getResource("unableToDiscardAssets", ServletUtil.getUserLocale()), e ) );
    }
    catch( EJBException e ) {
      addFormException( new ServletException( getResource("unableToDiscardAssets", ServletUtil.getUserLocale(), new String[] { project.getDisplayName() } ), e.getCausedByException() ) );
    }
  }

  //-------------------------------------
  /**
   * Invoked before an asset is reverted to a specified version.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void preRevertAsset(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Invoked after an asset is reverted to a specified version.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void postRevertAsset(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Reverts an asset to the specified version.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleRevertAsset(PortletRequest pRequest,
                              PortletResponse pResponse)
  throws ServletException {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleRevertAsset(request, getCurrentDynamoResponse(request));
  }

  //-------------------------------------
  /**
   * Reverts an asset to the specified version.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleRevertAsset(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  throws ServletException
  {
    if( isLoggingDebug() )
      logDebug( "in handleRevertAsset");

    String asset = getAsset();
    // Revert acts on the single asset property only; the assets array is ignored.
    if (StringUtils.isEmpty(asset))
    {
      addFormException(new ServletException(getResource("missingURIRevert", ServletUtil.getUserLocale()) ));
      return;
    }

    if (StringUtils.isBlank(getProjectId()))
    {
      addFormException(new ServletException(getResource("missingProjectRevert",ServletUtil.getUserLocale())));
      return;
    }

    Project project = null;
    try {
      preRevertAsset(pRequest, pResponse);

      project = getProject();
      VersionManager vm = PublishingConfiguration.getPublishingConfiguration().getVersionManager();

      project.revertAsset(VersionManagerURI.getURI(asset, vm), getVersion());

      postRevertAsset(pRequest, pResponse);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset",ServletUtil.getUserLocale()), e));
    }
    catch (InvalidAssetException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset",
          ServletUtil.getUserLocale()), e));
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset",ServletUtil.getUserLocale()), e));
    }
    catch (TransactionDemarcationException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset",ServletUtil.getUserLocale()), e));
    }
    catch (EJBException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset", ServletUtil.getUserLocale(), new String[] { asset, getVersion(), project.getDisplayName() } ), e.getCausedByException()));
    }
  }

  //-------------------------------------
  /**
   * Invoked before non-conflicting assets are resolved for a project.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void preResolveNonConflictingAssets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Invoked after non-conflicting assets are resolved for a project.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void postResolveNonConflictingAssets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Automatically upgrades all assets that do not conflict with other projects to the newest version.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleResolveNonConflictingAssets(PortletRequest pRequest,
                              PortletResponse pResponse)
  throws ServletException {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleResolveNonConflictingAssets(request, getCurrentDynamoResponse(request));
  }

  //-------------------------------------
  /**
   * Automatically upgrades all assets that do not conflict with other projects to the newest version.
   * If the number of out-of-date versions reaches the configured skip count, the work is
   * submitted as a background task instead.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleResolveNonConflictingAssets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  throws ServletException {
    if( isLoggingDebug() )
      logDebug( "in handleResolveNonConflictingAssets");

    if( StringUtils.isBlank(getProjectId()) ) {
      addFormException( new ServletException( getResource("missingProjectResolveNonConflictingAssets",ServletUtil.getUserLocale()) ) );
      return;
    }

    Project project = null;
    try {
      preResolveNonConflictingAssets(pRequest, pResponse);
      project = getProject();
      // The workspace supplies both the out-of-date count used for the threshold and the inline
      // resolution.
      Workspace wksp = project.resolveWorkspace();
      PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
      config.getVersionManager();

      int autoSkipValue = config.getAutoConflictResolutionSkipCount();
      // A skip count of -1 turns backgrounding off. Otherwise the limit is inclusive. With a skip
      // count of 50, a workspace with 50 out-of-date versions goes to a background task, while one
      // with 49 is resolved inline in this request. A skip count of 0 always backgrounds.
      if (autoSkipValue != -1 && wksp.getCountOfOutOfDateVersions() >= autoSkipValue) {
        BackgroundableTask task =
            new AutoResolveConflictsBackgroundableTask(project.getId(),
            getTaskName(project.getId(), sResolveNonConflictingTaskType));
        PublishingBackgroundingService backgroundingService = PublishingConfiguration.getPublishingConfiguration().getBackgroundingService();
        backgroundingService.submitTask(task);
        setConfirmationMessage(getResource("resolveNonConfictingBackgrounded", ServletUtil.getUserLocale()));
      }
      else {
        int count = wksp.resolveAllNonConflicting();
        // The count returned by resolveAllNonConflicting fills the success message, e.g. a count
        // of 4 gives "4".
        setConfirmationMessage(getResource("resolveNonConfictingSuccess", ServletUtil.getUserLocale(), new String[] {count + ""}));
      }

      postResolveNonConflictingAssets(pRequest, pResponse);
    }
    catch( FinderException e ) {
      // getProject may have failed before project was assigned, so the project id is shown in
      // place of the display name.
      addFormException( new ServletException( getResource("unableToResolveNonConflictingAssets",ServletUtil.getUserLocale(), new String[] { project != null ? project.getDisplayName() : getProjectId() } ), e ) );
    }
    catch( VersionException e ) {
      addFormException( new ServletException( getResource("unableToResolveNonConflictingAssets",ServletUtil.getUserLocale(), new String[] { project.getDisplayName() } ), e ) );
    }
    catch( PublishingException e ) {
      addFormException( new ServletException( getResource("unableToResolveNonConflictingAssets",ServletUtil.getUserLocale(), new String[] { project.getDisplayName() } ), e ) );
    }
    catch( RemoteException e ) {
      addFormException( new ServletException( getResource("unableToResolveNonConflictingAssets",ServletUtil.getUserLocale(), new String[] { project.getDisplayName() } ), e ) );
    }
    catch (EJBException e) {
      addFormException( new ServletException( getResource("unableToResolveNonConflictingAssets",ServletUtil.getUserLocale(), new String[] { project.getDisplayName() } ), e.getCausedByException() ) );
    }
  }

  //-------------------------------------
  /**
   * Builds the name of the background task for a project.
   * @param pID The project id
   * @param pTaskType the task type
   * @return The task name, or null for an unknown task type
   */
  public static String getTaskName(String pID, int pTaskType) {

    String name = null;
    switch (pTaskType) {
    // This literal matches sResolveNonConflictingTaskType. Any other type, including 0, leaves the
    // name null.
    case 1:
      name = RESOLVE_ALL_NON_CONFLICTING_TASK_NAME_PREFIX + pID + RESOLVE_ALL_NON_CONFLICTING_TASK_NAME_SUFFIX;
      break;
    default:
        break;
    }

    return name;
  }

  //-------------------------------------
  /**
   * Invoked before cancelling a background task.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void preCancelBackgroundTask(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Invoked after cancelling a background task
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void postCancelBackgroundTask(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Cancels the project's background task of the configured task type.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleCancelBackgroundTask(PortletRequest pRequest,
                              PortletResponse pResponse)
  throws ServletException {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleCancelBackgroundTask(request, getCurrentDynamoResponse(request));
  }

  //-------------------------------------
  /**
   * Cancels the project's background task of the configured task type.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleCancelBackgroundTask(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  throws ServletException {
    if( isLoggingDebug() )
      logDebug( "in handleCancelBackgroundTask");

    if( StringUtils.isBlank(getProjectId()) ) {
      addFormException( new ServletException( getResource("missingProjectCancelBackgroundTask",ServletUtil.getUserLocale()) ) );
      return;
    }

    Project project = null;
    try {
      preCancelBackgroundTask(pRequest, pResponse);
      project = getProject();

      PublishingConfiguration config = PublishingConfiguration.getPublishingConfiguration();
      PublishingBackgroundingService backgroundingService = config.getBackgroundingService();
      // The name is rebuilt from the form's taskType. It must equal the type used when the task
      // was submitted (1 for non-conflicting resolution) for the lookup to find it. Left unset,
      // taskType is 0 and getTaskName returns null.
      String taskName = getTaskName(project.getId(), getTaskType());
      BackgroundableTask task = backgroundingService.getTaskByName(taskName);

      if (null != task)
      {
        // The task is cancelled before it is removed from the service. When no task has that name,
        // nothing is cancelled and no message is set. postCancelBackgroundTask still runs.
        task.cancel();
        backgroundingService.removeTask(taskName);
      }

      postCancelBackgroundTask(pRequest, pResponse);
    }
    catch( FinderException e ) {
      // The project id is used because the project lookup itself may be what failed.
      addFormException( new ServletException( getResource("unableToCancelBackgroundTask",ServletUtil.getUserLocale(), new String[] { getProjectId() } ), e ) );
    }
    catch (EJBException e) {
      addFormException( new ServletException( getResource("unableToCancelBackgroundTask",ServletUtil.getUserLocale(), new String[] { project.getDisplayName() } ), e.getCausedByException() ) );
    }
    catch( RemoteException e ) {
      addFormException( new ServletException( getResource("unableToCancelBackgroundTask",ServletUtil.getUserLocale(), new String[] { project.getDisplayName() } ), e ) );
    }
  }

  //-------------------------------------
  /**
   * Invoked before assets are moved from one project to another.
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void preMoveAssets(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Invoked after assets are moved
   *
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void postMoveAssets(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {
  }

  //-------------------------------------
  /**
   * Moving assets to another project is not supported.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleMoveAssets(PortletRequest pRequest,
                              PortletResponse pResponse)
  throws ServletException {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handleMoveAssets(request, getCurrentDynamoResponse(request));
  }

  //-------------------------------------
  /**
   * Moving assets to another project is not supported; always throws an
   * IllegalArgumentException.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handleMoveAssets(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  throws ServletException {
    // IllegalArgumentException is unchecked, so it is not turned into a form exception. It
    // propagates out of this handler and out of handlePerformAssetAction for MOVE_ASSET_ACTION.
    throw new IllegalArgumentException("move assets not supported in 2007.0");
  }

  //-------------------------------------
  /**
   * Performs an asset-based action such as add, revert, or delete.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handlePerformAssetAction(PortletRequest pRequest,
                              PortletResponse pResponse)
  throws ServletException {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    handlePerformAssetAction(request, getCurrentDynamoResponse(request));
  }
  //-------------------------------------
  /**
   * Performs an asset-based action such as add, revert, or delete.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void handlePerformAssetAction(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  throws ServletException {
    if( isLoggingDebug() )
      logDebug( "in handlePerformAssetAction()");

    // call the appropriate method based on the desired user action
    switch( getAssetAction() ) {
      case ADD_ASSET_ACTION:
        handleAddAssets(pRequest, pResponse);
        break;
      case DISCARD_ASSET_ACTION:
        handleDiscardAssets(pRequest, pResponse);
        break;
      // Deletion shares handleAddAssets, which reads assetAction again to mark each working
      // version deleted.
      case DEL_ASSET_ACTION:
        handleAddAssets(pRequest, pResponse);
        break;
      case REVERT_ASSET_ACTION:
        handleRevertAsset(pRequest, pResponse);
        break;
      case MOVE_ASSET_ACTION:
        handleMoveAssets(pRequest, pResponse);
        break;
      case RESOLVE_NON_CONFLICTING:
        handleResolveNonConflictingAssets(pRequest, pResponse);
        break;
      case CANCEL_BACKGROUND_TASK:
        handleCancelBackgroundTask(pRequest, pResponse);
        break;
      // Any code outside 1 to 7 produces a form exception and changes nothing.
      default:
        addFormException( new ServletException( getResource("invalidAssetActionType", ServletUtil.getUserLocale()) ) );
    }
  }

  //-------------------------------------
  /**
   * Stores the asset under the given placeholder name in the project workflow's
   * context items or context files.
   * @param pPlaceholderName the placeholder name
   * @param pAssetURI the URI of the asset
   */
  public void setAssetPlaceholder(String pPlaceholderName, String pAssetURI) {

    try {
      RepositoryItem workflow = getProject().getWorkflow();
      MutableRepository pubRepository = (MutableRepository) getConfiguration().
          getPublishingRepository();
      // The workflow is fetched for update so its context maps can be changed and written back
      // with updateItem.
      MutableRepositoryItem mutWorkflow = pubRepository.getItemForUpdate(
          workflow.getRepositoryId(),
          workflow.getItemDescriptor().getItemDescriptorName());

      VersionManager vm = getConfiguration().getVersionManager();

      VersionManagerURI uri = VersionManagerURI.getURI(pAssetURI, vm);
      AssetVersion asset = vm.getAssetVersion(uri);

      Class type = asset.getResourceType();
      // Repository-item assets are stored as items under contextItems. Every other resource type
      // is stored as its virtual file under contextFiles. An existing entry with the same
      // placeholder name is replaced.
      if (RepositoryItem.class.isAssignableFrom(type)) {
        RepositoryItem item = asset.getRepositoryItem();
        Map itemMap = (Map) mutWorkflow.getPropertyValue("contextItems");
        itemMap.put(pPlaceholderName, item);
        pubRepository.updateItem(mutWorkflow);
      }
      else {
        Map fileMap = (Map) mutWorkflow.getPropertyValue("contextFiles");
        VirtualFile file = asset.getVirtualFile();
        fileMap.put(pPlaceholderName, file);
        pubRepository.updateItem(mutWorkflow);
      }

    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("versionManagerError", ServletUtil.getUserLocale())));
      logError(e);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("projectNotFound", ServletUtil.getUserLocale())));
      logError(e);
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("placeholderUpdateError", ServletUtil.getUserLocale())));
      logError(e);
    }

  }

  //-------------------------------------
  /**
   * Removes the placeholder references to the given assets from the project
   * workflow's context items and context files.
   * This method should be used only if we are discarding the asset.
   * @param assets the URIs of the assets
   */
  public void clearAssetPlaceholder(String[] assets) {
    try {
      RepositoryItem workflow = getProject().getWorkflow();
      MutableRepository pubRepository = (MutableRepository) getConfiguration().
          getPublishingRepository();
      MutableRepositoryItem mutWorkflow = pubRepository.getItemForUpdate(
          workflow.getRepositoryId(),
          workflow.getItemDescriptor().getItemDescriptorName());

      VersionManager vm = getConfiguration().getVersionManager();

      Map itemMap = (Map) mutWorkflow.getPropertyValue("contextItems");
      boolean noItems = (itemMap == null || itemMap.isEmpty());

      Map fileMap = (Map) mutWorkflow.getPropertyValue("contextFiles");
      boolean noFiles = (fileMap == null || fileMap.isEmpty());
      // With both maps null or empty there is nothing to clear, and the workflow is not written
      // back.
      if (noItems && noFiles)
        return;

      for (int i = 0; i < assets.length; i++) {
        VersionManagerURI uri = VersionManagerURI.getURI(assets[i], vm);
        AssetVersion asset = vm.getAssetVersion(uri);

        // The same item-versus-file split as in setAssetPlaceholder decides which map is searched.
        Class type = asset.getResourceType();
        if (RepositoryItem.class.isAssignableFrom(type)) {
          if (!noItems) {
            RepositoryItem item = asset.getRepositoryItem();
            if (itemMap.containsValue(item)) {
              Set keySet = itemMap.keySet();
              Iterator iter = keySet.iterator();
              while (iter.hasNext()) {
                String key = (String) iter.next();
                RepositoryItem value = (RepositoryItem) itemMap.get(
                    key);
                String objId = value.getRepositoryId();
                if (objId.equals(item.getRepositoryId()))
                  iter.remove();
              }
            }

          }
        }
        else if (!noFiles) {
          VirtualFile file = asset.getVirtualFile();
          if (fileMap.containsValue(file)) {
            Set keySet = fileMap.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
              String key = (String) iter.next();
              VirtualFile value = (VirtualFile) fileMap.get(key);
              String filePath = value.getPath();
              if (filePath.equals(file.getPath()))
                iter.remove();
            }

          }
        }
      }

      // One write covers all assets in the request.
      pubRepository.updateItem(mutWorkflow);
    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("versionManagerError", ServletUtil.getUserLocale())));
      logError(e);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("projectNotFound", ServletUtil.getUserLocale())));
      logError(e);
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("placeholderUpdateError", ServletUtil.getUserLocale())));
      logError(e);
    }

  }

  //-------------------------------------
  /**
   * Gets the set of working versions in the given workspace for the items
   * referenced by the given RepositoryItem, through its single- and
   * multi-valued item properties, and for the items that refer to it.
   *
   * @param pItem A <code>RepositoryItem</code> value
   * @param pWorkspace the workspace to look up the working versions in
   * @return a <code>Set</code> containing a collection of working versions that
   * are references of the given RepositoryItem
   * @exception RepositoryException if an error occurs
   * @exception VersionException if an error occurs
   */
  protected Set getReferenceWorkingVersions(RepositoryItem pItem,
                                            Workspace pWorkspace) throws
      RepositoryException, VersionException {
    // Items are examined only when they are versioned, either by descriptor or by implementation
    // class. Otherwise the shared immutable empty set is returned, so callers must not add to the
    // result.
    if( ! (pItem.getItemDescriptor() instanceof VersionItemDescriptor) && !(pItem instanceof RepositoryVersionItemImpl))
      return Collections.EMPTY_SET;

    HashSet returnSet = new HashSet();

    // Property reads and working-version lookups below run against this workspace. The finally
    // block pops the line again even when a lookup throws, so the caller's working context is left
    // as it was.
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      VersionManager vm = pWorkspace.getVersionManager();

      // Only item references declared on the item's own descriptor are collected in this loop.
      DynamicPropertyDescriptor [] props = pItem.getItemDescriptor().getPropertyDescriptors();
      HashSet itemSet = new HashSet();

      for (int j=0; j<props.length; j++) {
        // only GSA property descriptors are examined
        if ( (Object) props[j] instanceof GSAPropertyDescriptor) {
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor) (Object) props[j];
          RepositoryItemDescriptor rid = prop.getPropertyItemDescriptor();
          if (rid != null) {
            // This is a single-valued property that refers to an item.
            RepositoryItem rItem = (RepositoryItem)pItem.getPropertyValue(prop.getName());
            if (rItem != null) {
              itemSet.add(rItem);
            }
          }

          // The single-valued and multi-valued checks are independent, so each property is
          // examined by whichever of them applies.
          if(prop.isMultiValued()) {
            RepositoryItemDescriptor ridM = prop.getComponentItemDescriptor();
            if (ridM != null) {
              // This is multi-valued property that contains a list,
              // set, array, or map of items.
              Object propertyValue = pItem.getPropertyValue(prop.getName());
              if (propertyValue != null) {
                Class propertyClass = prop.getPropertyType();
                //handle arrays
                if( prop.getPropertyType().isArray() ) {
                  RepositoryItem [] itemArray = (RepositoryItem [])propertyValue;
                  for(int k = 0; k < itemArray.length; k++) {
                    itemSet.add(itemArray[k]);
                  }
                }
                else { //lists, sets and maps
                  // Each test asks whether the declared type is List, Set or Map, or a supertype
                  // of it, checked in that order. The first match decides the cast.
                  if(propertyClass.isAssignableFrom(List.class))
                    itemSet.addAll((List)propertyValue);
                  else if(propertyClass.isAssignableFrom(Set.class))
                    itemSet.addAll((Set)propertyValue);
                  else if(propertyClass.isAssignableFrom(Map.class))
                    itemSet.addAll(((Map)propertyValue).values());
                }
              }
            }
          }
        }
      }

      // Items that point at pItem are included as well as the items it points at.
      List itemList =
          atg.adapter.util.RepositoryUtils.getItemsWithReference(pItem);
      if (itemList != null)
        itemSet.addAll(itemList);


      // Convert items to working versions
      Iterator iter = itemSet.iterator();
      while (iter.hasNext()) {
        RepositoryItem item = (RepositoryItem) iter.next();
        Asset asset = vm.getAsset(item);
        WorkingVersion workingVersion = pWorkspace.getWorkingVersion(asset);

        // Items with no working version in this workspace are left out. Because results go into
        // sets, an item reached through several properties appears once.
        if (workingVersion != null) {
          returnSet.add(workingVersion);
        }
      }
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }

    return returnSet;
  }
}
