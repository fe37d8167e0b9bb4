package atg.ui.pws.model;

import atg.ui.repository.model.RepositoryItemNode;

import java.io.Serializable;

/**
 * This class is used by the PWS Agent to return information about a
 * particular asset in a project.
 */
public class AssetInfoObject
  implements Comparable, Serializable
{

  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/model/AssetInfoObject.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  private boolean mAdded;
  /**
   * Values come from PWSAgentImpl.listCurrentProjectAssets and reach the client over RMI by
   * serialization. The added, deleted and up-to-date flags are copied one by one from the working
   * version, and nothing here keeps them mutually exclusive.
   */
  private String mAssetType;
  private String mBaseVersion;
  private String mCurrentVersion;
  private boolean mDeleted;
  private String mDisplayName;
  private boolean mFileFolder;
  private String mPath;
  private RepositoryItemNode mRepositoryNode;
  private boolean mUpToDate;
  
  //-------------------------------------
  /**
   * Default constructor.
   */
  public AssetInfoObject () {
  }
  
  //-------------------------------------

  /**
   * @beaninfo
   *  description: Indicates if this asset has been added to the
   *               current layer (it didn't exist in the base and 
   *               is in the layer)
   */
  public void setAdded (boolean pAdded) {
    mAdded = pAdded;
  }
  public boolean isAdded () {
    return mAdded;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: The item descriptor name of this asset.
   */
  public void setAssetType (String pAssetType) {
    mAssetType = pAssetType;
  }
  public String getAssetType () {
    return mAssetType;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: The version ID string of the parent or base version
   *               of the asset.
   */
  public void setBaseVersion (String pBaseVersion) {
    // Null when the working version has no parent version, or when the parent has no version ID.
    mBaseVersion = pBaseVersion;
  }
  public String getBaseVersion () {
    return mBaseVersion;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: The version ID string of the current or working version
   *               of the asset.
   */
  public void setCurrentVersion (String pCurrentVersion) {
    mCurrentVersion = pCurrentVersion;
  }
  public String getCurrentVersion () {
    return mCurrentVersion;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: Indicates if this asset has been deleted in the
   *               current layer (it exists in the base, but not
   *               in the layer)
   */
  public void setDeleted (boolean pDeleted) {
    mDeleted = pDeleted;
  }
  public boolean isDeleted () {
    return mDeleted;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: The localized display name of this asset.
   */
  public void setDisplayName (String pDisplayName) {
    mDisplayName = pDisplayName;
  }
  public String getDisplayName () {
    return mDisplayName;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: Indicates if this asset is a file folder
   */
  public void setFileFolder (boolean pFileFolder) {
    mFileFolder = pFileFolder;
  }
  public boolean isFileFolder () {
    return mFileFolder;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: If the asset is a file asset (either a single file
   *               or a file folder), this is the fully qualified
   *               path to this file in terms of the current server
   *               configuration.
   */
  public void setPath (String pPath) {
    // Set only for assets in the publishing file repository, and null for all other assets.
    // Folders get a path built from their parent chain. Configuration files lose their .properties
    // suffix.
    mPath = pPath;
  }
  public String getPath () {
    return mPath;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: A client representation of the asset item
   */
  public void setRepositoryNode (RepositoryItemNode pRepositoryNode) {
    mRepositoryNode = pRepositoryNode;
  }
  public RepositoryItemNode getRepositoryNode () {
    return mRepositoryNode;
  }

  //-------------------------------------

  /**
   * @beaninfo
   *  description: Indicates if this asset is up-to-date with the base
   *               layer because it has not been version controlled
   *               since it was branched.
   */
  public void setUpToDate (boolean pUpToDate) {
    mUpToDate = pUpToDate;
  }
  public boolean isUpToDate () {
    return mUpToDate;
  }

  //-------------------------------------

  /**
   * Implementation of the Comparable interface.  Compares assets
   * based upon the alphabetical ordering of their display names,
   * ignoring case.
   * 
   * @param pObject A object to compare to
   * @return an int representing the lexographic ordering of this
   * asset's display name and that of pObject.
   */
  public int compareTo(Object pObject) {
    // Both objects need a display name: a null on either side throws NullPointerException. An
    // argument that is not an AssetInfoObject throws ClassCastException. Names that differ only in
    // case compare as 0, but equals is not overridden, so a sorted set keeps only one of them.
    return getDisplayName().compareToIgnoreCase (((AssetInfoObject)pObject).getDisplayName());
  }
}
