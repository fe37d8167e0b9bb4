package atg.epub.servlet;

import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.core.util.StringUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.FolderItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 *
 * FileRepositoryAssetFormHandler provides support for managing a file asset, either text or binary.
 * It may also be used for other sorts of repository items that store their data in files.  This
 * form handler provides validation, for example, to make sure the filename is unique within
 * its containing folder.
 *
 *
 */

public class FileRepositoryAssetFormHandler extends RepositoryAssetFormHandler
{

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/FileRepositoryAssetFormHandler.java#3 $$Change: 1174377 $";

  /**
   * Message key passed to processException when another item in the same folder already has this
   * file name; the exception message carries the clashing name.
   */
  protected static final String MSG_ERROR_FILE_EXISTS = "errorFileExists";

  static final boolean DEBUG = false;

  // file type (none, file, textFile, or binaryFile)
  protected int mFileType = FileUtilities.NONE;

  /**
   * Return file type.
   *
   * @return file type
   */

  public int getFileType()
  {
    return mFileType;
  }

  /**
   * True if the item is a binary file asset.
   *
   * @return True if the item is a binary file asset.
   */

  boolean isBinaryFileType ()
  {
    return getFileType() == FileUtilities.BINARY_FILE_ASSET;
  }

  /**
   * True if the item is a text file asset.
   *
   * @return True if the item is a text file asset.
   */

  boolean isTextFileType ()
  {
    return (getFileType() == FileUtilities.TEXT_FILE_ASSET);
  }

  //*****************************************************************************
  // UploadedFile object
  //*****************************************************************************

  /**
   * Uploaded file object
   */
  private UploadedFile mUploadedFile = null;


  /**
   * Set the Uploaded file object.
   *
   * @param pUploadedFile The uploaded file
   */

  public void setUploadedFile (UploadedFile pUploadedFile)
  {
    if (isLoggingDebug())
      logDebug("in set uploaded file!");
    
    mUploadedFile = pUploadedFile;
  }

  /**
   * Return the uploaded file.
   *
   * @return the uploadedfile
   */

  public UploadedFile getUploadedFile ()
  {
    return mUploadedFile;
  }
  //*****************************************************************************
  // Map repository item property names to file attributes
  //*****************************************************************************

  /**
   * Property in which to store the file's size (number of bytes).
   */
  String mFileSizePropertyName;

  /**
   * Set property where the file size is stored.
   *
   * @param pFileSizePropertyName name of property for the file size
   */

  public void setFileSizePropertyName(String pFileSizePropertyName)
  {
    mFileSizePropertyName = pFileSizePropertyName;
  }
  /**
   * Get property where the file size is stored.
   *
   * @return name of property for the file size
   */

  public String getFileSizePropertyName()
  {
    return mFileSizePropertyName;
  }

  /**
   * Name of property in which to store the file's data.
   */
  String mFileDataPropertyName;

  /**
   * Set property where the file data is stored.
   *
   * @param pFileDataPropertyName name of property for the file data
   */

  public void setFileDataPropertyName(String pFileDataPropertyName)
  {
    mFileDataPropertyName = pFileDataPropertyName;
  }
  /**
   * Get property where the file data is stored.
   *
   * @return name of property whose file data we are storing
   */

  public String getFileDataPropertyName()
  {
    return mFileDataPropertyName;
  }

  /**
   * Name of property in which to store the mime type
   */
  String mMimeTypePropertyName;

  /**
   * Set property where the file mime type is stored.
   *
   * @param pMimeTypePropertyName name of property for the mime type
   */

  public void setMimeTypePropertyName(String pMimeTypePropertyName)
  {
    mMimeTypePropertyName = pMimeTypePropertyName;
  }
  /**
   * Get property where the file mime type is stored.
   *
   * @return name of property whose mime type we are storing
   */

  public String getMimeTypePropertyName()
  {
    return mMimeTypePropertyName;
  }

  /**
   * Name of property  in which to store the filename.
   */
  String mFilenamePropertyName;

  /**
   * Set property where the file name is stored.
   *
   * @param pFilenamePropertyName name of property for the file name
   */

  public void setFilenamePropertyName(String pFilenamePropertyName)
  {
    mFilenamePropertyName = pFilenamePropertyName;
  }
  /**
   * Get property where the file name is stored.
   *
   * @return name of property whose file name we are storing
   */

  public String getFilenamePropertyName()
  {
    return mFilenamePropertyName;
  }

  /**
   * Name of property for a folder for this file.
   */
  String mParentFolderPropertyName;

  /**
   * Set property where the file parent folder is stored.
   *
   * @param pParentFolderPropertyName name of property for the parent folder
   */

  public void setParentFolderPropertyName(String pParentFolderPropertyName)
  {
    mParentFolderPropertyName = pParentFolderPropertyName;
  }
  /**
   * Get property where the file parent folder is stored.
   *
   * @return name of property for the parent folder
   */

  public String getParentFolderPropertyName()
  {
    return mParentFolderPropertyName;
  }

  /**
   * Name of property in which to store the path.
   */
  String mPathPropertyName;

  /**
   * Set property where the file path is stored.
   *
   * @param pPathPropertyName name of property whose file path we are checking.
   */

  public void setPathPropertyName(String pPathPropertyName)
  {
    mPathPropertyName = pPathPropertyName;
  }
  /**
   * Get property where the file path is stored.
   *
   * @return name of property whose file path we are storing
   */

  public String getPathPropertyName()
  {
    return mPathPropertyName;
  }

  /**
   * Name of property in which to store the last modified date.
   */
  String mLastModifiedPropertyName;

  /**
   * Name of property in which to store the last modified date.
   *
   * @param pLastModifiedPropertyName name of property for last modified date
   */

  public void setLastModifiedPropertyName (String pLastModifiedPropertyName)
  {
    mLastModifiedPropertyName = pLastModifiedPropertyName;
  }
  /**
   * Name of property in which to store the last modified date.
   *
   * @return name of property for last modified date
   */

  public String getLastModifiedPropertyName()
  {
    return mLastModifiedPropertyName;
  }

  /**
   * Name of property in which to store the contents as a text string, if available.
   */
  String mBigStringPropertyName;

  /**
   * Name of property in which to store the contents as a text string, if available.
   *
   * @param pBigStringPropertyName name of property whose big string we are checking.
   */

  public void setBigStringPropertyName(String pBigStringPropertyName)
  {
    mBigStringPropertyName = pBigStringPropertyName;
  }
  /**
   * Name of property in which to store the contents as a text string, if available.
   *
   * @return name of property whose big string we are storing
   */
  public String getBigStringPropertyName()
  {
    return mBigStringPropertyName;
  }

  /**
   * the maximum file size we allow to be uploaded in bytes (set to -1 for no limit)
   */
  int mMaxFileSizeBytes = -1;

  /**
   * Set the maximum file size we allow to be uploaded.
   *
   * @param pMaxFileSizeBytes the maximum allowable file size in bytes
   */

  public void setMaxFileSizeBytes(int pMaxFileSizeBytes)
  {
    mMaxFileSizeBytes = pMaxFileSizeBytes;
  }

  /**
   * Get the maximum file size we allow to be uploaded.
   *
   * @return the maximum allowable file size in bytes
   */

  public int getMaxFileSizeBytes()
  {
    return mMaxFileSizeBytes;
  }

  /** A byte limit in whole megabytes, as getDataFromUploadedFile takes it (rounded up; -1 stays "no limit"). */
  int toMegabytes(int pBytes)
  {
    return pBytes < 0 ? -1 : (int) ((pBytes + 1048575L) / 1048576L);
  }


  /**
   * Handles a unique update the same way as a regular update.
   *
   * @param pRequest The client request
   * @param pResponse The server response
   * @return the result of handleUpdate
   */
  public boolean handleUniqueUpdate(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Goes through the same path as a regular update, so the duplicate file name check and the
    // form error check also apply here.
    return handleUpdate (pRequest, pResponse);
  }

  /**
   * Checks content repository items for a duplicate file name, then
   * handles the form error or passes the update on to the superclass.
   *
   * @param pRequest a <code>DynamoHttpServletRequest</code> value
   * @param pResponse a <code>DynamoHttpServletResponse</code> value
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   */
  public boolean handleUpdate
    (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {

    if (isLoggingDebug())
      logDebug("in handleUpdate");
    
    try
    {
      // The type is set first so the file type matches the item descriptor before any checks run.
      // If the lookup throws, the error is only logged and the previous file type stays in place.
      String desiredItemDescriptorName = getItemDescriptorName();

      setType (desiredItemDescriptorName);
    }
    catch (RepositoryException re)
    {
      if (isLoggingError())
        logError (re);
    }

    if (isLoggingDebug())
    {
      logDebug("Just before super.handleUpdate");
    }

    // Read before the superclass update runs, so it holds the folder path the item had before this
    // request changed it.
    String oldPath = getAssetParentFolderPath();

    if (isLoggingDebug())
    {
      logDebug("at start of preUpdateItem");
      logDebug("  getFormError is " + getFormError());
      logDebug("  oldPath = " + oldPath);
      logDebug("  parentFolderPropertyName = " + getParentFolderPropertyName());
      logDebug("  class = " + getRepositoryItem().getClass());
    }

    // If we have a ContentRepositoryItem, check for a duplicate
    // filename.
    RepositoryItem ri = getRepositoryItem();
    // Only content items live in folders, so only they get the duplicate name check. Other items
    // go straight to the form error check and the superclass update.
    if (ri instanceof ContentRepositoryItem)
    {
      ContentPropertyItemDescriptor crid =
                (ContentPropertyItemDescriptor)getWrappedItemDescriptor();
      // Always taken from the descriptor's folder id property, which the path and id branches
      // below pass on unchanged.
      String parentFolderPropertyName = crid.getFolderIdProperty().getName();

      // The branches are tried in order and only the first match runs: a content name property,
      // then a content path property, then ids that equal paths.
      if (crid.getContentNameProperty() != null)
      {
        String contentNamePropertyName = crid.getContentNameProperty().getName();
        RepositoryItem oldParentFolder =
          (RepositoryItem)ri.getPropertyValue(parentFolderPropertyName);
        String oldParentFolderId = null;
        if (oldParentFolder != null)
        {
          oldParentFolderId = oldParentFolder.getRepositoryId();
        }
        String oldContentName =
          (String)ri.getPropertyValue(contentNamePropertyName);
        // The ".repositoryId" suffix reads the id of the folder submitted in the form, not the
        // folder item itself.
        String newParentFolderId =
          (String)getValueProperty(parentFolderPropertyName + ".repositoryId");
        String newContentName =
          (String)getValueProperty(contentNamePropertyName);

        if (isLoggingDebug())
        {
          logDebug("oldParentFolderId = " + oldParentFolderId);
          logDebug("newParentFolderId = " + newParentFolderId);
          logDebug("oldContentName = " + oldContentName);
          logDebug("newContentName = " + newContentName);
        }

        // Neither a name nor a folder is stored yet, which is treated as a new item that always
        // needs the check. Null is passed so the folder property comes from the descriptor.
        if ((oldContentName == null) && (oldParentFolderId == null))
        {
          checkForDuplicateFileName(null, pRequest, pResponse);
        }
        // otherwise check only if the name or the folder has changed
        else if (! oldContentName.equals(newContentName) ||
                 ((newParentFolderId != null) &&
                  (! newParentFolderId.equals(oldParentFolderId))))
        {
          checkForDuplicateFileName(null, pRequest, pResponse);
        }
      }
      else if (crid.getContentPathProperty() != null)
      {
        String contentPathPropertyName = crid.getContentPathProperty().getName();
        String oldContentPath =
          (String)ri.getPropertyValue(contentPathPropertyName);
        String newContentPath =
          (String)getValueProperty(contentPathPropertyName);

        if (isLoggingDebug())
        {
          logDebug("oldContentPath = " + oldContentPath);
          logDebug("newContentPath = " + newContentPath);
        }

        // Check for duplicate names if there is no old path
        // or if the path has changed.
        if ((oldContentPath == null) ||
            (! oldContentPath.equals(newContentPath)))
        {
          String fileNameProperty = null;
          
          try
          {
            // The display name property is used as the file name property. If the descriptor is
            // neither of these two types, or the lookup throws, it stays null and the check below
            // returns early without running a query.
            if (ri.getItemDescriptor() instanceof ItemDescriptorImpl)
            {
              fileNameProperty =
                ((ItemDescriptorImpl)ri.getItemDescriptor()).
                  getItemDisplayNameProperty();
            }
            else if (ri.getItemDescriptor() instanceof GenericSecuredRepositoryItemDescriptor)
            {
              fileNameProperty =
                      ((GenericSecuredRepositoryItemDescriptor)ri.getItemDescriptor()).
                       getItemDisplayNameProperty();
            }              
          }
          catch (RepositoryException re)
          {
            if (isLoggingError())
              logError (re);
          }
  
          checkForDuplicateFileName(parentFolderPropertyName,
                                    fileNameProperty,
                                    pRequest, pResponse);
        } // else no change in the path so no check required.
      }
      else if (crid.isIdEqualsPath())
      {
        String oldId = ri.getRepositoryId();
        String newId = getRepositoryId();
  
        // Check for duplicate names if there is no old id
        // or if the id has changed.
        if ((oldId == null) ||
            (! oldId.equals(newId)))
        {
          String fileNameProperty = null;
          
          try
          {
            if (ri.getItemDescriptor() instanceof ItemDescriptorImpl)
            {
              fileNameProperty =
                ((ItemDescriptorImpl)ri.getItemDescriptor()).
                  getItemDisplayNameProperty();
            }
            else if (ri.getItemDescriptor() instanceof GenericSecuredRepositoryItemDescriptor)
            {
              fileNameProperty =
                      ((GenericSecuredRepositoryItemDescriptor)ri.getItemDescriptor()).
                       getItemDisplayNameProperty();
            }              
          }
          catch (RepositoryException re)
          {
            if (isLoggingError())
              logError (re);
          }
  
          checkForDuplicateFileName(parentFolderPropertyName,
                                    fileNameProperty,
                                    pRequest, pResponse);
        } // else no change in the id so no check required.
      }
      // else there is nothing to check
    }

    // handle any form error before updating
    int status = checkFormError(getUpdateErrorURL(), pRequest, pResponse);

    if (status != 0)
    {
      return (status == 1);
    } // else there was no form error and we should proceed

    boolean retValue = super.handleUpdate(pRequest, pResponse);

    if (isLoggingDebug())
    {
      logDebug("after super.handleUpdate, retValue = " + retValue);
    }

    return retValue;
  }


  /**
   * Reads the uploaded file data into the item's properties, unless there
   * is already a form error, then calls the superclass.
   *
   * @param pRequest The client request
   * @param pResponse The server response
   */
  protected void preUpdateItem(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // From the uploaded file, get all the necessary data
    // and verify file size.
    if (getFormError() == false)
    {
      try
      {
        getDataFromUploadedFile (true,
                                 getUploadedFile(),
                                 toMegabytes(getMaxFileSizeBytes()),
                                 getFileSizePropertyName(),
                                 getMimeTypePropertyName(),
                                 getFileDataPropertyName(),
                                 getFilenamePropertyName(),
                                 getParentFolderPropertyName(),
                                 getContentPropertyItemDescriptor(),
                                 getPathPropertyName(),
                                 getLastModifiedPropertyName(),
                                 null /* bigStringPropertyName */
                                 );
      } // getDataFromUploadedFile
      catch (RepositoryException re)
      {
        if (isLoggingError())
          logError (re);
      }
    }

    if (isLoggingDebug()) logDebug("just before super.preUpdateItem");
    super.preUpdateItem(pRequest, pResponse);
    if (isLoggingDebug()) logDebug("just after super.preUpdateItem");
  }

  /**
   * Called after the item has been updated; delegates to the superclass.
   *
   * @param pRequest The client request
   * @param pResponse The server response
   */
  protected void postUpdateItem(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    if (isLoggingDebug())
      logDebug("in postUpdateItem");
    super.postUpdateItem(pRequest, pResponse);
  }


  /**
   * Reads the uploaded file data into the item's properties, unless there
   * is already a form error, then saves the transient item.
   *
   * @param pItem the transient item to save
   * @return the saved RepositoryItem
   */
  protected RepositoryItem saveTransientItem(MutableRepositoryItem pItem)
      throws ServletException, IOException
  {
    if (isLoggingDebug())
      logDebug("in saveTransientItem");

    // From the uploaded file, get all the necessary data
    // and verify file size.
    if (getFormError() == false)
    {
      try
      {
        getDataFromUploadedFile (true,
                                 getUploadedFile(),
                                 toMegabytes(getMaxFileSizeBytes()),
                                 getFileSizePropertyName(),
                                 getMimeTypePropertyName(),
                                 getFileDataPropertyName(),
                                 getFilenamePropertyName(),
                                 getParentFolderPropertyName(),
                                 getContentPropertyItemDescriptor(),
                                 getPathPropertyName(),
                                 getLastModifiedPropertyName(),
                                 null /* bigStringPropertyName */
                                 );
      } // getDataFromUploadedFile
      catch (RepositoryException re)
      {
        if (isLoggingError())
          logError (re);
      }
    }

    return super.saveTransientItem (pItem);
  }


  /**
   * Reads the uploaded file data into the item's properties, unless there
   * is already a form error, then calls the superclass.
   *
   * @param pRequest The client request
   * @param pResponse The server response
   */
  protected void preCreateItem(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    if (isLoggingDebug())
      logDebug("in preCreateItem");

    // From the uploaded file, get all the necessary data
    // and verify file size.
    if (getFormError() == false)
    {
      try
      {
        getDataFromUploadedFile (true,
                                 getUploadedFile(),
                                 toMegabytes(getMaxFileSizeBytes()),
                                 getFileSizePropertyName(),
                                 getMimeTypePropertyName(),
                                 getFileDataPropertyName(),
                                 getFilenamePropertyName(),
                                 getParentFolderPropertyName(),
                                 getContentPropertyItemDescriptor(),
                                 getPathPropertyName(),
                                 getLastModifiedPropertyName(),
                                 null /* bigStringPropertyName */
                                 );
      } // getDataFromUploadedFile
      catch (RepositoryException re)
      {
        if (isLoggingError())
          logError (re);
      }
    }

    super.preCreateItem (pRequest, pResponse);
  }


  /**
   * Set the file type (text file, binary file or plain file) depending on the itemDescriptor
   * of the repository item we're creating.
   *
   * @param pItemDescriptorName the name of the item descriptor that we're using to create this repository item.
   *
   */

  protected void setType (String pItemDescriptorName)
  {
    // Matching is exact and case-sensitive. Any other name, including an unknown one, gives
    // FILE_ASSET. The name must not be null, because equals is called on it.
    if (pItemDescriptorName.equals("textFileAsset"))
      mFileType = FileUtilities.TEXT_FILE_ASSET;
    else if (pItemDescriptorName.equals("binaryFileAsset"))
    {
      mFileType = FileUtilities.BINARY_FILE_ASSET;
    }
    else
      mFileType = FileUtilities.FILE_ASSET;
  }


  //************************************************************************
  // Utility methods
  //************************************************************************

  /**
   * Get the item path of the asset, if it is a folder item.
   *
   * @return asset path, or null
   */

  protected String getAssetPath ()
  {
    String path = null;
    RepositoryItem ri = getRepositoryItem();

    // Only folder items have an item path; for any other item this returns null.
    if (ri instanceof FolderItem)
    {
      FolderItem fi = (FolderItem)getRepositoryItem();

      if (fi != null)
      {
        path = fi.getItemPath();
      }
    }
    
    return path;

  }

  /**
   * Get the asset file name: the part of the asset path after the
   * last path separator.
   *
   * @return asset filename
   */

  protected String getAssetFileNameFromPath ()
  {
    String path = null;

    // Returns null for repositories that are not content repositories, or for non-folder items.
    // For example, "/docs/img/logo.png" with separator "/" gives "logo.png". With a one-character
    // separator and no separator in the path, the whole path is kept.
    if (getRepository() instanceof ContentRepository)
    {
      path = getAssetPath();
      String pathSeparator = ((ContentRepository)getRepository()).getPathSeparator();
      if (!StringUtils.isEmpty(path))
      {
        int index = path.lastIndexOf(pathSeparator);
        if (index != -1)
          index += pathSeparator.length();
          
        path = path.substring(path.lastIndexOf(pathSeparator) + pathSeparator.length());
      }
    }
    
    return path;
  }

  /**
   * Get asset parent folder path:
   * (this is used to get the folder location of a path, not
   * an actual name property)
   * @return parent folder path
   */

  protected String getAssetParentFolderPath ()
  {
    String path = null;
    
    // For example, "/docs/img/logo.png" gives "/docs/img", and "/logo.png" gives an empty string.
    // A path with no separator is returned as it is, and null or empty paths stay unchanged.
    if (getRepository() instanceof ContentRepository)
    {
      path = getAssetPath();

      String pathSeparator = ((ContentRepository)getRepository()).getPathSeparator();

      if (!StringUtils.isEmpty(path))
      {
        int index = path.lastIndexOf(pathSeparator);
        if (index != -1)
          path = path.substring(0, path.lastIndexOf(pathSeparator));
      }
    }
    
    return path;
  }

  /**
   * Get the id of the nearest ancestor folder of the asset, if it is
   * a folder item.
   *
   * @return parent folder id
   */
  protected String getParentFolderId()
  {
    String parentFolderId = null;
    RepositoryItem ri = getRepositoryItem();

    if (ri != null)
    {
      if (ri instanceof FolderItem)
      {
        FolderItem fi = (FolderItem)getRepositoryItem();
        // The last ancestor is the nearest one. An item with no ancestors gives a null parent id,
        // which later leads to an is-null folder query.
        String[] ancestorFolderIds = fi.getAncestorFolderIds();
        
        if (ancestorFolderIds.length > 0)
        {
          parentFolderId =
            ancestorFolderIds[ancestorFolderIds.length - 1];
        }
      }
    }
    
    return parentFolderId;
  }

  /**
   * This method checks for a duplicate file name, using the content
   * name property of the content item descriptor.
   *
   * @param pParentFolderPropertyName name of the property whose
   * value is this item's parent folder
   * @param pRequest The client request
   * @param pResponse The server response
   */
protected void checkForDuplicateFileName
    (String pParentFolderPropertyName,
     DynamoHttpServletRequest pRequest,
     DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    RepositoryItem ri = getRepositoryItem();
    if (ri instanceof ContentRepositoryItem)
    {
      ContentPropertyItemDescriptor crid =
                (ContentPropertyItemDescriptor)getWrappedItemDescriptor();
      if (crid == null)
      {
        return;
      }

      if (isLoggingDebug())
      {
        logDebug("in checkForDuplicateFileName()");
        logDebug("  crid = " + crid);
        logDebug("  crid.class = " + crid.getClass());
        logDebug("  pParentFolderPropertyName = " + pParentFolderPropertyName);
      }

      if (crid.getContentNameProperty() == null)
      {
        if (isLoggingDebug())
        {
          logDebug("crid.getContentNameProperty() == null, returning");
        }
        return;
      }

      String contentNamePropertyName = crid.getContentNameProperty().getName();

      if (StringUtils.isEmpty(contentNamePropertyName))
      {
        if (isLoggingDebug())
        {
          logDebug("crid.getContentNameProperty().getName() == null or empty, returning");
        }
        return;
      }

      if (isLoggingDebug())
      {
        logDebug("  contentNamePropertyName = " + contentNamePropertyName);
        logDebug("  folderIdProperty name = " + (crid.getFolderIdProperty() == null
                 ? "null"
                 : crid.getFolderIdProperty().getName()));
      }

      // if no parent folder property name was passed,
      // use the folder id property of the descriptor
      if ((StringUtils.isEmpty(pParentFolderPropertyName)) &&
          (crid.getFolderIdProperty() != null))
      {
        if (isLoggingDebug())
        {
          logDebug("getting parent folder property name from getFolderIdProperty()");
        }
        pParentFolderPropertyName = crid.getFolderIdProperty().getName();
      }

      checkForDuplicateFileName(pParentFolderPropertyName,
                                crid.getContentNameProperty().getName(),
                                pRequest, pResponse);
    }
  } // checkForDuplicateFileName

  /**
   * This method checks for a duplicate file name by querying for
   * items with the same file name in the same parent folder.
   *
   * @param pParentFolderPropertyName name of the property whose
   * value is this item's parent folder
   * @param pFileNamePropertyName name of the property whose
   * value is this item's file name
   * @param pRequest The client request
   * @param pResponse The server response
   */
  protected void checkForDuplicateFileName
    (String pParentFolderPropertyName,
     String pFileNamePropertyName,
     DynamoHttpServletRequest pRequest,
     DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String repositoryId = this.getRepositoryId();

    if (isLoggingDebug())
    {
      logDebug("in checkForDuplicateFileName()");
      logDebug("  pParentFolderPropertyName = " + pParentFolderPropertyName);
      logDebug("  repositoryId = " + repositoryId);
    }

    //....................................
    // set parameters for our query
    //....................................

    String parentFolderId = findParentFolderId (pParentFolderPropertyName);
    String fileName = findFileName(pFileNamePropertyName);

    if (isLoggingDebug())
    {
      logDebug("pFileNamePropertyName = " + pFileNamePropertyName);
      logDebug("fileName = " + fileName);
      logDebug("parentFolderId = " + parentFolderId);
    }

    // Both lookups above have already run. If either the property name or the file name is empty,
    // the method returns here, no query is made, and no error is recorded.
    if (StringUtils.isEmpty(pFileNamePropertyName))
    {
      if (isLoggingDebug())
      {
        logDebug("no fileNamePropertyName specified, checkForDuplicateFileName returning");
      }
      
      return;
    }
    else if (StringUtils.isEmpty(fileName))
    {
      if (isLoggingDebug())
      {
        logDebug("no fileName found, checkForDuplicateFileName returning");
      }
      
      return;
    }

    try
    {
      Repository rep = getRepository();

      //....................................
      // query apparatus
      //....................................

      if (isLoggingDebug())
      {
        logDebug("  itemDescriptorName = " + getItemDescriptorName());
        logDebug("  filenamePropertyName = " + pFileNamePropertyName);
      }

      RepositoryView view = rep.getView(getItemDescriptorName());
      QueryBuilder queryBuilder = view.getQueryBuilder();

      // Bindings/query conditions for existing file name
      QueryExpression fileNameExp = queryBuilder.createPropertyQueryExpression (pFileNamePropertyName);
      QueryExpression ourFileNameExp = queryBuilder.createConstantQueryExpression (fileName);
      Query fileNameQuery = queryBuilder.createComparisonQuery(fileNameExp, ourFileNameExp, QueryBuilder.EQUALS);


      // bindings/query conditions for parent folder.
      QueryExpression parentFolderPropertyExp =
                                queryBuilder.createPropertyQueryExpression(pParentFolderPropertyName);

      Query parentFolderQuery = null;

      // With no parent folder id, the query matches items whose folder is null. Items at the top
      // level are therefore compared only with other top-level items.
      if (parentFolderId != null)
      {
        QueryExpression ourPathExp = queryBuilder.createConstantQueryExpression(parentFolderId);

        parentFolderQuery = queryBuilder.createComparisonQuery(parentFolderPropertyExp,
                                                               ourPathExp,
                                                               QueryBuilder.EQUALS);
      }
      else
      {
        if (isLoggingDebug())
          logDebug("creating IsNull query for parent folder");
        
        parentFolderQuery = queryBuilder.createIsNullQuery (parentFolderPropertyExp);
      }


      // Both conditions must hold: same folder and same file name.
      Query[] queryArray = { parentFolderQuery, fileNameQuery };
      Query query = queryBuilder.createAndQuery(queryArray);

      //....................................
      // performing query
      //....................................

      RepositoryItem[] items = view.executeQuery(query);

      //....................................
      // check results
      //....................................

      if ((items != null) &&
          (items.length > 0))
      {
        if (isLoggingDebug())
        {
          logDebug("number of existing items matching query: " + items.length);
        }

        // It's ok if we find our repositoryId.
        boolean error = false;

        // For example, if the query finds items 12 and 47 while this item is 12, item 47 causes
        // the error. The loop stops at the first foreign id.
        if (! StringUtils.isEmpty(repositoryId))
        {
          int ii = 0;
          while (! error &&
                 (ii < items.length))
          {
            if (! repositoryId.equals(items[ii].getRepositoryId()))
            {
              error = true;
            }

            ii++;
          }
        }
        else
        {
          // no repository id yet, so any match is a duplicate
          error = true;
        }

       
        if (error == true)
        {
          processException( new Exception(fileName), MSG_ERROR_FILE_EXISTS, pRequest, pResponse);
        }
      }

    }         //-----------------------------
    catch (RepositoryException re)
              //-----------------------------
    {
      // A failed query is only logged and adds no form error, so the update goes ahead unchecked.
      logError("checkForDuplicateFileName()", re);
    }
  }

  /**
   * Find the latest file name to use for error checking against the
   * property whose name is pFileNamePropertyName.
   *
   * @param pFileNamePropertyName the property name to look at for
   * the file name. If this parameter is empty or null, use
   * this.getAssetFileNameFromPath to get the filename for error checking.
   **/

  protected String findFileName (String pFileNamePropertyName)
  {
    String fileName = null;
    // A non-empty property name reads the value submitted in the form. Otherwise the name is taken
    // from the item's stored path, which gives null for non-folder items.
    if (! StringUtils.isEmpty(pFileNamePropertyName))
    {
      fileName = (String) getValueProperty(pFileNamePropertyName);
      if (isLoggingDebug())
        logDebug("found file name: " + fileName + " from property: " + pFileNamePropertyName);
    }
    else
    {
      fileName = getAssetFileNameFromPath();
      if (isLoggingDebug())
        logDebug("found file name: " + fileName + " from path");
    }

    return fileName;
  } // findFileName

  /**
   * Find the parent Folder Id to use for error checking against the
   * property whose name is pParentFolderPropertyName.
   *
   * @param pParentFolderPropertyName the property name to look at for
   * the parent Folder Id. If this parameter is empty or null, use
   * this.getParentFolderId to get the parent folder for error checking.
   **/

  protected String findParentFolderId (String pParentFolderPropertyName)
  {
    String parentFolderId = null;
    // The ".repositoryId" suffix reads the submitted folder's id. Without a property name, the
    // nearest ancestor of the stored item is used, which reflects the folder before the update.
    if (! StringUtils.isEmpty(pParentFolderPropertyName))
    {
      parentFolderId = (String) getValueProperty(pParentFolderPropertyName +
                                       ".repositoryId");
      if (isLoggingDebug())
        logDebug("using parentFolderProperty: " + pParentFolderPropertyName);
    }
    else
    {
      parentFolderId = getParentFolderId();
      if (isLoggingDebug())
        logDebug("using parentFolderId(): " + parentFolderId);
    }

    return parentFolderId;
  } // findParentFolderId

  /**
   *  Does nothing.
   */
  protected void validateFileContents (UploadedFile pUploadedFile)
  {
  }



  /**
   * Returns null when the wrapped descriptor is not a content property descriptor.
   */
  protected ContentPropertyItemDescriptor getContentPropertyItemDescriptor ()
  {
    ContentPropertyItemDescriptor contentDesc = null;
    RepositoryItemDescriptor desc = this.getWrappedItemDescriptor();
    if (desc instanceof ContentPropertyItemDescriptor)
      contentDesc = (ContentPropertyItemDescriptor)desc;
    return contentDesc;
  }

  /**
   * Return true is the string is null, empty, or just contains whitespace.
   * @param pString
   * @return true if the string is null, empty or blank.
   */
  public static boolean isBlank (String pString)
  {
    return StringUtils.isBlank(pString);
  }

}
