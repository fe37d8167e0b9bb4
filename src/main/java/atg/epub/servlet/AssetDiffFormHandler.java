/*
 * Compares two versions of a versioned repository asset and resolves conflicts between them for a
 * portlet JSP. handleDiffVersions loads the repository item of each version, computes a
 * PropertyChangeList with Diff, and keeps the items, the change list and its property names on the
 * handler. handleMergeConflicts and handleMergeLatestVersion read that stored state, so the diff
 * must run first on the same handler instance. Each merge applies chosen changes from the second
 * item onto a mutable copy of the first, updates the repository, and resets the working version's
 * parent. On success every handler writes the success view under the view attribute both into a
 * Map resolved from the session path and into the HTTP session; on failure it adds a form
 * exception and returns before that step.
 */
package atg.epub.servlet;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.diff.PropertyChange;
import atg.diff.PropertyChangeList;
import atg.epub.diff.Diff;
import atg.epub.project.InvalidStateException;
import atg.epub.project.Project;
import atg.epub.util.RepositoryUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.FinderException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * Handles interactions between the user and the asset diff JSP. This is the
 * FormHandler for the JSP that shows the diff between two versions of an
 * asset.
 */
public class AssetDiffFormHandler
  extends PublishingPortletFormHandler
{
  //---------------------------------------------------------------------------
  // static variables

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/" +
    "classes.jar/src/atg/epub/servlet/AssetDiffFormHandler.java#4 $ " + 
    "$Change: 1179550 $";

  //---------------------------------------------------------------------------
  // members

  private VersionManager mVersionManager = null;

  public VersionManager getVersionManager() {
    return mVersionManager;
  }

  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
  }

  /**
   * Nucleus name resolved against the current request at the end of each handler; it must resolve
   * to a Map, or the cast there throws a ClassCastException.
   */
  private String mATGSessionPath = null;

  public String getATGSessionPath() {
    return mATGSessionPath;
  }

  public void setATGSessionPath(String pATGSessionPath) {
    mATGSessionPath = pATGSessionPath;
  }

  /**
   * Holds the two version identifiers: index 0 is the first version, index 1 the second.
   */
  private String[] mVersions = null;

  public String[] getVersions() {
    return mVersions;
  }

  public void setVersions(String[] pVersions) {
    mVersions = pVersions;
  }

  /**
   * Returns null when the index is past the end. For example, with two entries index 2 gives null,
   * but a negative index passes the length test and throws.
   */
  public String getIndexedVersions(int pIndex) {
    return ( (mVersions != null) && mVersions.length >= pIndex + 1)?
        mVersions[pIndex] : null;
  }

  /**
   * Any array whose length is not 2 is replaced first, so values set through setVersions with
   * three entries are lost. Indices other than 0 or 1 are ignored, but the reset still happens.
   */
  public void setIndexedVersions(int pIndex, String pVersion) {
    if(mVersions == null || mVersions.length != 2)
      mVersions = new String[2];
      
    if(pIndex == 0 || pIndex == 1)
      mVersions[pIndex] = pVersion;
  }

  private String mAssetURI = null;

  public String getAssetURI() {
    return mAssetURI;
  }

  public void setAssetURI(String pAssetURI) {
    mAssetURI = pAssetURI;
  }

  /**
   * When null or empty, the diff handlers require exactly two versions; otherwise missing versions
   * are passed on as null.
   */
  private String mWorkspaceName = null;

  public String getWorkspaceName() {
    return mWorkspaceName;
  }

  public void setWorkspaceName(String pName) {
    mWorkspaceName = pName;
  }

  private String mSuccessView = null;

  public String getSuccessView() {
    return mSuccessView;
  }

  public void setSuccessView(String pView) {
    mSuccessView = pView;
  }

  private String mViewAttribute = null;

  public String getViewAttribute() {
    return mViewAttribute;
  }

  public void setViewAttribute(String pViewAttribute) {
    mViewAttribute = pViewAttribute;
  }

  /**
   * First item of the diff; merges take a mutable copy of it and apply chosen changes from the
   * second item onto that copy.
   */
  private RepositoryItem mItem1 = null;

  public RepositoryItem getItem1() {
    return mItem1;
  }

  public void setItem1(RepositoryItem pItem) {
    mItem1 = pItem;
  }

  private RepositoryItem mItem2 = null;

  public RepositoryItem getItem2() {
    return mItem2;
  }

  public void setItem2(RepositoryItem pItem) {
    mItem2 = pItem;
  }

  /**
   * Changes from mItem1 to mItem2 as returned by Diff.getDifferences; null until a diff succeeds.
   */
  private PropertyChangeList mDiffChangeList = null;

  public PropertyChangeList getDiffChangeList() {
    return mDiffChangeList;
  }

  public void setDiffChangeList(PropertyChangeList pChangeList) {
    mDiffChangeList = pChangeList;
  }

  /**
   * Property names copied out of mDiffChangeList, or null when the diff returned no list.
   */
  private ArrayList mDiffProperties = null;

  public ArrayList getDiffProperties() {
    return mDiffProperties;
  }

  public void setDiffProperties(ArrayList pProperties) {
    mDiffProperties = pProperties;
  }

  /**
   * Maps property name to the selected version string; only the value "2" makes
   * handleMergeConflicts apply that property's change. handleDiffVersions clears it, so selections
   * from an earlier diff never carry over.
   */
  private Map mSelectedVersionsForMerge = new HashMap();

  public Map getSelectedVersionsForMerge() {
    return mSelectedVersionsForMerge;
  }

  public void setSelectedVersionsForMerge(Map pMap) {
    mSelectedVersionsForMerge = pMap;
  }

  /**
   * Set by handleDiffVersions: the first-version warning takes priority, so only one message is
   * kept when both versions are deleted.
   */
  private String mDeletedWarning = null;

  public String getDeletedWarning() {
    return mDeletedWarning;
  }

  public void setDeletedWarning(String pDeletedWarning) {
    mDeletedWarning = pDeletedWarning;
  }

  /**
   * When true, the repository's version property is left out of the selection count in
   * handleMergeConflicts and is never applied by handleMergeLatestVersion.
   */
  private boolean mSkipItemVersionProperty = true;

  public boolean isSkipItemVersionProperty() {
    return mSkipItemVersionProperty;
  }

  public void setSkipItemVersionProperty(boolean pSkipItemVersionProperty) {
    mSkipItemVersionProperty = pSkipItemVersionProperty;
  }
  
  /**
   * When true, the item type property is left out of the selection count in handleMergeConflicts
   * only.
   */
  private boolean mSkipItemTypeProperty = true;

  public boolean isSkipItemTypeProperty() {
    return mSkipItemTypeProperty;
  }

  public void setSkipItemTypeProperty(boolean pSkipItemTypeProperty) {
    mSkipItemTypeProperty = pSkipItemTypeProperty;
  }
  
  //---------------------------------------------------------------------------
  
  @Override
  public Project getProject() throws FinderException {
    // Looks the project up by id on every call and caches it in mProject, so each call in
    // handleMergeLatestVersion performs its own lookup.
    mProject = sProjectHome.findById(getProjectId());
    return mProject;
  }
  
  //---------------------------------------------------------------------------
  // handler methods

  /**
   * This method handles requests for the AssetDiffFormHandler.  This FormHandler
   * compares two versions of an Asset (via the Workspace and version numbers)
   * and lets the user choose the versions to merge.
   */
  public void handleDiffVersions(PortletRequest pRequest, PortletResponse pResponse)
    throws ServletException
  {    
    if(this.isLoggingDebug())
      this.logDebug("in handleDiffVersions");
    
    this.resetFormExceptions();
    
    // clear out variables to be set by this FormHandler
    mItem1 = null;
    // Results of any earlier diff are cleared first (mItem1 on the line above), so a failing diff
    // leaves nothing stale for the merge handlers.
    mItem2 = null;
    mDiffChangeList = null;
    mDiffProperties = null;
    mSelectedVersionsForMerge.clear();
    
    // get parameters from JSP
    String assetURI = getAssetURI();
    String workspaceName = getWorkspaceName();
    String[] versions = getVersions();
    String version1;
    String version2;
    // Without a workspace both versions must be given, as exactly two entries. With a workspace,
    // missing entries become null: for example {"3"} yields version1 "3" and version2 null.
    if(workspaceName == null || workspaceName.length() == 0)
    {
      if(versions == null || versions.length != 2)
      {
        this.addFormException(new ServletException(getResource(
          "invalidVersionsSuppliedForDiff")));
        return;
      }
      version1 = versions[0];
      version2 = versions[1];
    }
    else
    {
      version1 = (versions != null && versions.length >= 1)? versions[0] : null;
      version2 = (versions != null && versions.length >= 2)? versions[1] : null;
    }
    
    if(this.isLoggingDebug())
    {
      this.logDebug("AssetDiffFormHandler performing diff with assetURI: " 
        + assetURI + ", first version: " + version1 + ", second version: " 
        + version2 + ", and workspace: " + workspaceName);
    }
        
      // do diff
      try 
      {
        // Check to see if either version is deleted.  If so, set a warning message
        AssetVersion av1 = RepositoryUtils.getAssetFromURI(getAssetURI()).getVersion(version1);
        // Both versions are looked up from the asset URI; a failure in any lookup below lands in
        // the catch and aborts the diff.
        AssetVersion av2 = RepositoryUtils.getAssetFromURI(getAssetURI()).getVersion(version2);
        if(av1.isDeleted())
          setDeletedWarning(getResource("asset1DeletedWarning"));
        else if(av2.isDeleted())
          setDeletedWarning(getResource("asset2DeletedWarning"));
        else
          setDeletedWarning(null);
        
        // Each item is fetched by URI, workspace and version, in the same order as the diff
        // arguments, so changes run from version 1 to version 2.
        mItem1 = RepositoryUtils.getVersionRepositoryItem( assetURI, workspaceName, 
          version1);
        mItem2 = RepositoryUtils.getVersionRepositoryItem( assetURI, workspaceName, 
          version2);
        mDiffChangeList = Diff.getDifferences(mItem1, mItem2);

        if(mDiffChangeList != null)
          mDiffProperties = new ArrayList(mDiffChangeList.getPropertyNames());
        
        if(this.isLoggingDebug())
          this.logDebug("Successfully performed diff, changes are: "
            + mDiffChangeList);
      } 
      catch (Exception e) 
      {
        // Any exception gives one generic message and skips the success view; fields already
        // assigned in the try stay set.
        this.addFormException(new ServletException(getResource(
          "errorDiffingAssetVersions")));
        if(this.isLoggingError())
          this.logError(e);
        return;
      }

    // set session variable for success view
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
    // The success view is recorded both in the resolved Map and in the HTTP session under the same
    // key.
    Map atgSession = (Map)req.resolveName(getATGSessionPath());
    atgSession.put(getViewAttribute(), getSuccessView());
    req.getSession().setAttribute(getViewAttribute(), getSuccessView());
  }
  
  //---------------------------------------------------------------------------

  /**
   * This handler method performs the actual merge of selected versions after
   * handleDiffVersions has been called and the user has made a selection of
   * properties to merge.
   */
  public void handleMergeConflicts(PortletRequest pRequest, PortletResponse pResponse)
    throws ServletException
  {
    if(this.isLoggingDebug())
      this.logDebug("in handleMergeConflicts");
    
    this.resetFormExceptions();

    // get params from jsp
    Map selectedVersions = getSelectedVersionsForMerge();
    // These come from the preceding handleDiffVersions call on this same instance; null means no
    // diff was run or it failed.
    PropertyChangeList changes = getDiffChangeList();
    
    if(this.isLoggingDebug())
      this.logDebug("AssetDiffFormHandler performing merge "
      + "with assetURI: " + getAssetURI() + "\n\t "
      + "versions: " + getVersions() + "\n\t "
      + "workspace: " + getWorkspaceName() + "\n\t "
      + "versionsToMerge: " + selectedVersions + "\n\t "
      + "propertyChangeList: " + changes);
    
    // consistency check
    if(changes == null || selectedVersions == null)
    {
      this.addFormException(new ServletException(getResource(
        "invalidNumVersionsForMerge")));
      return;
    }
    // Every changed property needs exactly one selection, unless skipped. For example, 5 changed
    // names including the version and type properties with 3 selections: 5 differs from 3, both
    // skips subtract, 3 equals 3 and the check passes.
    int changesSize = changes.getPropertyNames().size();
    if(mSkipItemVersionProperty || mSkipItemTypeProperty) {
       if(changesSize != selectedVersions.size()) {
         try {
           if(mSkipItemVersionProperty) {
             // The property names are resolved only when the raw counts differ, so the descriptor
             // lookup is avoided when every property was selected.
             String versionProperty = getVersionProperty();
             if(versionProperty != null && changes.getPropertyNames().contains(versionProperty))
               changesSize--;
           }
           if(mSkipItemTypeProperty) {
             String itemTypeProperty = getItemTypeProperty();
             if(itemTypeProperty != null && changes.getPropertyNames().contains(itemTypeProperty))
               changesSize--;
           }
         } catch(VersionException ve) {
            // Either lookup failure ends the merge before any item is modified.
            this.addFormException(new ServletException(getResource(
              "errorMergingAssetVersions")));
            if(this.isLoggingError())
              this.logError(ve);
            return;
         } catch(RepositoryException ve) {
            this.addFormException(new ServletException(getResource(
              "errorMergingAssetVersions")));
            if(this.isLoggingError())
              this.logError(ve);
            return;
         }
       } 
    }
    // Final count check; a mismatch stops the merge before anything is changed.
    if(selectedVersions.size() != changesSize)
    {
      this.addFormException(new ServletException(getResource(
        "invalidNumVersionsForMerge")));
      return;
    }
       
    // apply changes
    try {
      // loop through selected versions of all conflicting properties
      if(selectedVersions != null && changes != null)
      {
        // get mutable version of item 1 so we can update it
        MutableRepositoryItem mutableItem = RepositoryUtils.getMutableItem(getItem1());

        // Iterates over the user's selections rather than the change list, so only selected
        // properties are considered.
        Iterator propertyIterator = selectedVersions.keySet().iterator();
        while(propertyIterator.hasNext())
        {
          String propertyName = (String)propertyIterator.next();
          String version = (String)selectedVersions.get(propertyName);
          if(this.isLoggingDebug())
            this.logDebug("Selected version " + version
              + " of property " + propertyName + " for merge");
          // Any value other than "2" keeps the first item's value; a null value throws here and is
          // caught below as a merge error.
          if(version.equals("2"))
          {
            // get change for property named propertyName
            PropertyChange propertyChange = changes.getPropertyChange(propertyName);
          
            // apply change to mutable item
            propertyChange.apply(mutableItem);
            if(this.isLoggingDebug())
              this.logDebug("Applied change: " + propertyChange + " to property named: "
                + propertyName);
          }
        }
        
        // All applied changes are written in one update; the parent reset after this block runs
        // only if the update succeeded.
        MutableRepository rep = (MutableRepository)mutableItem.getRepository();
        rep.updateItem(mutableItem);
        if(this.isLoggingDebug())
          this.logDebug("Successfully updated item in repository: " + mutableItem);
      }

      // finally, "merge" the item to clear the conflict flag
      RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName()).resetParentVersion();
      if(this.isLoggingDebug())
        this.logDebug("Merge successful, cleared conflict flag for item");
    } 
    catch (Exception e) 
    {
      // Changes applied to the mutable item before a failure are not written, because the update
      // call is the last step that persists them.
      this.addFormException(new ServletException(getResource(
        "errorMergingAssetVersions")));
      if(this.isLoggingError())
        this.logError(e);
      return;
    }

    // set session variable for success view
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
    Map atgSession = (Map)req.resolveName(getATGSessionPath());
    atgSession.put(getViewAttribute(), getSuccessView());
    req.getSession().setAttribute(getViewAttribute(), getSuccessView());
  }
  
    //---------------------------------------------------------------------------

  /**
   * This method merges any conflicting changes by ignoring the submitted version 
   * and reverting to the current version of the item. 
   */
  public void handleMergeCurrentVersion(
    PortletRequest pRequest, 
    PortletResponse pResponse)
    throws ServletException
  {    
    if(this.isLoggingDebug())
      this.logDebug("in handleMergeCurrentVersion");
    
    // This handler needs no diff state; it works only on the asset's working version in the named
    // workspace.
    this.resetFormExceptions();
    
    try 
    {
      WorkingVersion wv =
        RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName());
      // A deleted working version is reverted and then checked out again and marked deleted, so
      // the deletion is reapplied on top of the current version.
      if(wv.isDeleted())
      {
        // revert the deleted working version
        Asset asset = wv.getAsset();
        // The asset is captured before revert, because the checkout below needs it after the
        // working version has been discarded.
        wv.revert();

        // recreate asset with workingVersion and set deleted to true
        Workspace ws = getVersionManager().getWorkspaceByName(getWorkspaceName());
        // Checking the asset out of the workspace found through the VersionManager creates the new
        // working version that carries the deleted flag.
        WorkingVersion toBeDeleted = ws.checkOut(asset);
        toBeDeleted.setDeleted(true);
        if(this.isLoggingDebug())
          this.logDebug("Asset successfully deleted after conflict");
      }
      else
      {
        // finally, "merge" the item to clear the conflict flag
        RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName()).resetParentVersion();
        if(this.isLoggingDebug())
          this.logDebug("Merge successful, cleared conflict flag for item");
      }
    } 
    catch (Exception e) 
    {
      // Any failure, including a missing workspace or working version, ends here without setting
      // the success view.
      this.addFormException(new ServletException(getResource(
        "errorMergingAssetVersions")));
      if(this.isLoggingError())
        this.logError(e);
      return;
    }

    // set session variable for success view
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
    Map atgSession = (Map)req.resolveName(getATGSessionPath());
    atgSession.put(getViewAttribute(), getSuccessView());
    req.getSession().setAttribute(getViewAttribute(), getSuccessView());
  }
  
    //---------------------------------------------------------------------------

  /**
   * This method merges any conflicting changes by striking the submitted version 
   * and accepting the latest version of the item.  For example, this method is 
   * called when, during the submission of an asset, a conflict is found with a 
   * previously checked in version.  The user can strike any local changes and 
   * accept the checked in (previously submitted) version.
   */
  public void handleMergeLatestVersion(
    PortletRequest pRequest, 
    PortletResponse pResponse)
    throws ServletException
  {    
    if(this.isLoggingDebug())
      this.logDebug("in handleMergeLatestVersion");
    
    this.resetFormExceptions();

    // get parameters from JSP
    PropertyChangeList changes = getDiffChangeList();
    String assetURI = getAssetURI();
    String workspaceName = getWorkspaceName();
    String[] versions = getVersions();
    String version1;
    String version2;
    // Same version rules as handleDiffVersions: with no workspace exactly two versions are
    // required.
    if(workspaceName == null || workspaceName.length() == 0)
    {
      if(versions == null || versions.length != 2)
      {
        this.addFormException(new ServletException(getResource(
          "invalidVersionsSuppliedForDiff")));
        return;
      }
      version1 = versions[0];
      version2 = versions[1];
    }
    else
    {
      version1 = (versions != null && versions.length >= 1)? versions[0] : null;
      version2 = (versions != null && versions.length >= 2)? versions[1] : null;
    }

    if(this.isLoggingDebug())
      this.logDebug("AssetDiffFormHandler performing merge "
      + "with assetURI: " + getAssetURI() + "\n\t "
      + "versions: " + getVersions() + "\n\t "
      + "workspace: " + getWorkspaceName() + "\n\t "
      + "propertyChangeList: " + changes);
       
    // apply changes
    try {
      if(this.isLoggingDebug())
        this.logDebug("getAssetURI().toString() = " + getAssetURI().toString());
      // Only the second version decides which path runs: deleted means discard, otherwise its
      // changes are applied.
      AssetVersion av = RepositoryUtils.
      getAssetFromURI(getAssetURI()).getVersion(version2);

      // A project that is not editable raises InvalidStateException, which the first catch turns
      // into the processNotEditable message without logging. A failed project lookup falls to the
      // generic catch.
      if (!getProject().isEditable()) {
       throw new InvalidStateException(getResource("processNotEditable"));
      }
      
      // Discarding removes the asset from the project instead of merging; a VersionException
      // reports its own localized message and is logged as a warning.
      if(av.isDeleted())
      { 
        // if the item has been deleted, discard it from the project
        try {
          
          getProject().discardAsset(new String[]{getAssetURI()});
                    
        } catch(VersionException ve) {
          this.addFormException(new ServletException(ve.getLocalizedMessage()));
          if(this.isLoggingWarning())
            this.logWarning(ve);
          return;
        }
      }
      else {
           
          // update asset first - change deleted flag to false
          WorkingVersion currentVersion = RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName());
          // When no working version is found, the lookup is repeated with the extra true argument.
          if(currentVersion == null)
            currentVersion = RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName(), true);
          currentVersion.setDeleted(Boolean.getBoolean("false"));
          
          // loop through all changed properties
          // get mutable version of item 1 so we can update it
          MutableRepositoryItem mutableItem = RepositoryUtils.getMutableItem(getItem1());
  
          // Unlike handleMergeConflicts, every changed property is taken from version 2 without
          // any selection; a null change list throws here and is reported as a merge error.
          Iterator propertyIterator = changes.getPropertyNames().iterator();
          // Resolved once before the loop; only the version property is skipped here, the item
          // type property is applied like any other.
          String versionProperty = getVersionProperty();
          while(propertyIterator.hasNext())
          {
            String propertyName = (String)propertyIterator.next();
            if(mSkipItemVersionProperty && versionProperty != null && propertyName.equals(versionProperty))
              continue;
            // Fixed to "2", so the check below always passes and every remaining change is
            // applied.
            String version = "2";
            if(this.isLoggingDebug())
              this.logDebug("Selected version " + version
                + " of property " + propertyName + " for merge");
            if(version.equals("2"))
            {
              // get change for property named propertyName
              PropertyChange propertyChange = changes.getPropertyChange(propertyName);
            
              // apply change to mutable item
              propertyChange.apply(mutableItem);
              if(this.isLoggingDebug())
                this.logDebug("Applied change: " + propertyChange + " to property named: "
                  + propertyName);
            }
          }
          
          MutableRepository rep = (MutableRepository)mutableItem.getRepository();
          rep.updateItem(mutableItem);
          if(this.isLoggingDebug())
            this.logDebug("Successfully updated item in repository: " + mutableItem);
          
          // "merge" the item to clear the conflict flag
          WorkingVersion workingVersion = RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName());
          // Looked up again after the update, with the same fallback as above, before resetting
          // the parent version.
          if(workingVersion == null)
            workingVersion = RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName(), true);
          workingVersion.resetParentVersion();
      }
       
      if(this.isLoggingDebug())
        this.logDebug("Merge successful, cleared conflict flag for item");
    } 
    catch(InvalidStateException ise) {
      // The project state is reported with the processNotEditable message, and the success view is
      // left unset.
      this.addFormException(new ServletException(getResource(
        "processNotEditable")));
        return;
    }
    catch (Exception e) 
    {
      this.addFormException(new ServletException(getResource(
        "errorMergingAssetVersions")));
      if(this.isLoggingError())
        this.logError(e);
      return;
    }

    // set session variable for success view
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
    Map atgSession = (Map)req.resolveName(getATGSessionPath());
    atgSession.put(getViewAttribute(), getSuccessView());
    req.getSession().setAttribute(getViewAttribute(), getSuccessView());
  }


  //---------------------------------------------------------------------------
  
  private String getVersionProperty() throws RepositoryException, VersionException {
    // Returns null for assets backed by a virtual file and for descriptors that are not GSA
    // descriptors, so callers skip nothing in those cases.
    String versionProperty = null;
    WorkingVersion wv = RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName());
    if(wv.getVirtualFile() == null) {  
      RepositoryItem item = wv.getRepositoryItem();
      RepositoryItemDescriptor desc = item.getItemDescriptor();
      // Secured descriptors wrap the real one; unwrapping first lets the GSA check below see the
      // underlying descriptor.
      if(GenericSecuredRepositoryItemDescriptor.class.isAssignableFrom(desc.getClass()))
        desc = ((GenericSecuredRepositoryItemDescriptor)desc).getRawItemDescriptor();
      if(GSAItemDescriptor.class.isAssignableFrom(desc.getClass())) {
        GSAItemDescriptor gsaDesc = (GSAItemDescriptor)desc;
        if(gsaDesc.getVersionProperty() != null)
          versionProperty = gsaDesc.getVersionProperty().getName();
      }
    }
    return versionProperty;
  }
  
  //---------------------------------------------------------------------------
  
  private String getItemTypeProperty() throws RepositoryException, VersionException {
    // Follows the same path as getVersionProperty but returns the name of the descriptor's subtype
    // property, or null.
    String itemTypeProperty = null;
    WorkingVersion wv = RepositoryUtils.getWorkingVersion(getAssetURI(), getWorkspaceName());
    if(wv.getVirtualFile() == null) {  
      RepositoryItem item = wv.getRepositoryItem();
      RepositoryItemDescriptor desc = item.getItemDescriptor();
      if(GenericSecuredRepositoryItemDescriptor.class.isAssignableFrom(desc.getClass()))
        desc = ((GenericSecuredRepositoryItemDescriptor)desc).getRawItemDescriptor();
      if(GSAItemDescriptor.class.isAssignableFrom(desc.getClass())) {
        GSAItemDescriptor gsaDesc = (GSAItemDescriptor)desc;
        if(gsaDesc.getSubTypeProperty() != null)
          itemTypeProperty = gsaDesc.getSubTypeProperty().getName();
      }
    }
    return itemTypeProperty;
  }
}
