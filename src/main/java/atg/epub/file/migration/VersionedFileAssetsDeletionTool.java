package atg.epub.file.migration;

import atg.adapter.secure.GenericSecuredMutableVersionRepository;
import atg.adapter.secure.SecuredRepositoryObject;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryVersionItemImpl;
import atg.adapter.version.VersionItemUtils;
import atg.adapter.version.VersionRepository;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * This tool deletes selected versioned file assets, with all their versions, from the repository.
 *
 */
public class VersionedFileAssetsDeletionTool extends GenericService {

  public static final String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/migration/VersionedFileAssetsDeletionTool.java#3 $$Change: 1174377 $";

  //-------------------- Resource Bundle
  
  private static ResourceBundle sResourceBundle =
      ResourceBundle.getBundle("atg.epub.file.migration.MessageResources", LangLicense.getLicensedDefault());
  
  //-------------------- Variables

  private boolean mRunning = false;
  private List<Message> mMessages = new ArrayList<Message>();

  /**
   * @return all messages that have been logged.
   */
  List<Message> getMessages() {
    return mMessages;
  }

  /**
   * @param pMessages the messages
   */
  protected void setMessages(List<Message> pMessages) {
    mMessages = pMessages;
  }


  private List<RepositoryItem> mFileAssets = new ArrayList<RepositoryItem>();

  /**
   * @return the file assets currently retrieved
   */
  List<RepositoryItem> getFileAssets() {
    return mFileAssets;
  }


  //-------------------- Properties
  //-------------------- FileAssetView
  private String mAllFileAssetView = "fileAsset";
  /**
   * @return the view that returns all file assets
   */
  public String getAllFileAssetView() {
    return mAllFileAssetView;
  }

  /**
   * @param pAllFileAssetView the view that returns all file assets
   */
  public void setAllFileAssetView(String pAllFileAssetView) {
    mAllFileAssetView = pAllFileAssetView;
  }

  //-------------------- PageSize

  /** the page size */
  private int mPageSize = 50;

  /**
   * @return the page size
   */
  public int getPageSize() {
    return mPageSize;
  }

  /**
   * @param pPageSize the page size
   */
  public void setPageSize(int pPageSize) {
    mPageSize = pPageSize;
  }

  //-------------------- RepositoryVFS
  
  private RepositoryVirtualFileSystem mRepositoryVFS;

  public RepositoryVirtualFileSystem getRepositoryVFS() {
    return mRepositoryVFS;
  }

  public void setRepositoryVFS(RepositoryVirtualFileSystem pRepositoryVFS) {
    mRepositoryVFS = pRepositoryVFS;
  }

  //-------------------- TransactionManager
  
  private TransactionManager mTransactionManager;

  /**
   * Returns the TransactionManager used in this component.
   * 
   * @return transaction manager to demarcate deletions
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * @param pTransactionManager transaction manager to demarcate deletions
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  //-------------------- Methods

  /**
   * Gets a value from the resource bundle.
   * 
   * @param key the key name
   * @return the message
   */
  private static String getString(String key) {
    try {
      return sResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      // A missing key is shown wrapped in '!', so the message still names the key that has no
      // text.
      return '!' + key + '!';
    }
  }

  //-------------------- Key computation
  
  static String computeItemKey(RepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null) {
      return null;
    }
    String descriptorName = pItem.getItemDescriptor().getItemDescriptorName();
    // The key has the form repository:descriptor:id, so equal ids in different descriptors or
    // repositories stay distinct. A null item gives a null key.
    String itemKey = pItem.getRepository().getRepositoryName() + ":" + descriptorName + ":" + pItem.getRepositoryId();
    return itemKey;
  }

  //-------------------- Servlet
  
  protected Servlet createAdminServlet() {
    return new VersionedFileAssetsDeletionAdminServlet(this, getNucleus());
  }

  //-------------------- Initialization

    /**
     * Starts the service and checks the required properties.
     * 
     * @exception ServiceException if required properties are not set
     */
    @Override
    public void doStartService() throws ServiceException {
      super.doStartService();
  
      // Properties are checked after the superclass has started, and an exception stops the
      // service from starting.
      checkProperties();
    }

  //-------------------- API

    //-------------------- Scanning / retrievals
    
    /**
     * @param pFileType the file type to use to count files
     * @return the number of files, or -1 on error
     */
    int getTotalFileCount(String pFileType) {
      return doTotalFileCount(pFileType);
    }

  //-------------------- getNumPages
  
  /**
   * @param pTotalFileCount the total number of files
   * @return the last possible page number
   */
  int getNumPages(int pTotalFileCount) {
    // Rounds up. For example, 101 files with a page size of 50 give 2 + 1 = 3 pages, and 100 files
    // give 2. A page size of 0 throws ArithmeticException.
    return ((pTotalFileCount / getPageSize())
        + ((pTotalFileCount % getPageSize() == 0) ? 0 : 1));
  }

  //-------------------- getCurrentFileType
  
  /**
   * @return the correct file type to use for retrieving files
   */
  String getCurrentFileType(String pFileType) {
    // Null means the view of all file assets. A name that is not among the VFS item descriptor
    // names gives null, which callers report as ASSET_TYPE_INVALID.
    if (pFileType == null) {
      return getAllFileAssetView();
    } else if (validateFileAssetType(pFileType)) {
      return pFileType;
    } else {
      return null;
    }
  }

  //-------------------- getFileAssetTypes
  
  /**
   * @return all the available file asset types from the content repository
   */
  RepositoryItemDescriptor[] getFileAssetTypes()
  throws RepositoryException
  {
    String[] names = getRepositoryVFS().getItemDescriptorNames();
    if (names == null) {
      return null;
    }

    RepositoryItemDescriptor[] fileTypes = new RepositoryItemDescriptor[names.length];

    for (int i=0; i<names.length; i++) {
      String name = names[i];
      RepositoryItemDescriptor rid = getRepositoryVFS().getContentRepository().getItemDescriptor(name);
      fileTypes[i] = rid;
    }

    return fileTypes;
  }

  //-------------------- retrieveFileAssets
  
  /**
   * Retrieves up to one page of file assets.
   *
   * @param pPageNumber the page to retrieve, or -1 for the last page
   * @param pFileType the file asset type, or null for all file assets
   * @return number of files
   */
  int retrieveFileAssets(int pPageNumber, String pFileType) {
    // Only one retrieval or deletion may run at a time; a second caller gets -1 at once instead of
    // waiting. Only setting the flag is synchronized, and every exit path must clear it again.
    synchronized (this) {
      if (mRunning) {
        return -1;
      }
      mRunning = true;
    }

    String fileType = getCurrentFileType(pFileType);
    
    if (fileType == null) {
      addMessage(Message.MESSAGE_TYPE_ERROR, "ASSET_TYPE_INVALID", new Object[] {pFileType});
      // This return comes before the try block, so the flag has to be cleared here; the finally
      // block below does not cover it.
      mRunning = false;
      return -1;
    }

    // Clears the previous page before counting, so if counting or the query fails the list is left
    // empty rather than holding stale results.
    resetData();
    String fileTypeDisplayName = fileType;

    int totalCount = 0;

    try {
      // Passes the raw argument, not the resolved type; doTotalFileCount resolves it again, and
      // null still means the view of all file assets.
      int totalFileCount = getTotalFileCount(pFileType);

      // These early returns are inside the try, so the finally block still logs RETRIEVAL_FINISHED
      // with a count of 0 and clears the busy flag.
      if (totalFileCount < 0) {
        return -1; // error
      }

      if (totalFileCount == 0) {
        return 0; // nothing to do
      }

      Repository fileRep = getRepositoryVFS().getContentRepository();

      RepositoryView view = fileRep.getView(fileType);

      // The combined view is shown as "all" and does not use a bean descriptor display name.
      if (fileType.equals(getAllFileAssetView())) {
        fileTypeDisplayName = "all";
      } else {
        fileTypeDisplayName = view.getItemDescriptor().getBeanDescriptor().getDisplayName();
      }

      addMessage(Message.MESSAGE_TYPE_INFO, "RETRIEVAL_STARTED", new Object[] {fileTypeDisplayName});
      
      int startIndex = 0;
      int count = getPageSize();

      int numPages = getNumPages(totalFileCount);
      if (pPageNumber > numPages) {
        addMessage(Message.MESSAGE_TYPE_ERROR, "END_OF_PAGE", null);
        return 0;
      } else if (pPageNumber == -1) {
        pPageNumber = numPages;
      } else if (pPageNumber > numPages) {
        pPageNumber = numPages;
      } else if (pPageNumber < 1) {
        // Zero or any negative number other than -1 falls back to the first page.
        pPageNumber = 1;
      }

      // Example: page 3 with a page size of 50 starts at index 100, and "RANGE 100+50" returns
      // only the one remaining item when there are 101 files.
      startIndex = (pPageNumber - 1) * getPageSize();

      List<String> processedItemKeys = new ArrayList<String>();

      RqlStatement statement = RqlStatement.parseRqlStatement("ALL RANGE " + startIndex + "+" + count, true);
      RepositoryItem[] items = statement.executeQuery(view, new Object[0]);
      if (items != null) {
        for (int h = 0; h < items.length; h++) {
          RepositoryItem item = items[h];

          // Null items, items that are not content items, and items whose repository:descriptor:id
          // key was already seen in this page are skipped and not counted.
          if (addToItemList(item, processedItemKeys)) {
            totalCount ++;
          } else {
            addMessage(Message.MESSAGE_TYPE_INFO,
                       "RETRIEVAL_ITEM_IGNORED",
                       new Object[] {fileTypeDisplayName,
                                     item.getItemDisplayName(),
                                     item.getRepositoryId()
                       });
          }
        } // for
      } // if
    } catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
      addMessage(Message.MESSAGE_TYPE_ERROR, "EXCEPTION", null, e);
      addMessage(Message.MESSAGE_TYPE_ERROR, "RETRIEVAL_FAILED", new Object[] {fileTypeDisplayName});
      return -1;
    } finally {
      addMessage(Message.MESSAGE_TYPE_INFO, "RETRIEVAL_FINISHED", new Object[] {new Integer(totalCount), fileTypeDisplayName});
      mRunning = false;
    }

    return totalCount;
  }

  //-------------------- Deletion

  /**
   * @param pIds the repository ids of the file assets to delete
   * @return number of deleted items 
   */
  int deleteFileAssets(String[] pIds) {
    // Uses the same busy flag as retrieval. Each early return below clears it explicitly, because
    // only the transaction block has a finally.
    synchronized (this) {
      if (mRunning) {
        return -1;
      }
      mRunning = true;
    }

    addMessage(Message.MESSAGE_TYPE_INFO, "DELETION_STARTED", null);

    if (pIds == null || pIds.length == 0) {
      addMessage(Message.MESSAGE_TYPE_INFO, "DELETION_IS_EMPTY", null);
      mRunning = false;
      return 0;
    }

    ContentRepository contRep = getRepositoryVFS().getContentRepository();
    VersionRepository verRep = null;

    // Deletion needs a version manager. It comes either from the repository itself or from the
    // version repository under a secured wrapper; any other repository is rejected with no
    // deletion.
    if (contRep instanceof VersionRepository) {
      verRep = (VersionRepository) contRep;
    }
    else if (contRep instanceof GenericSecuredMutableVersionRepository) {
      verRep = ((GenericSecuredMutableVersionRepository) contRep).getVersionRepository();
    }
    else {
      addMessage(Message.MESSAGE_TYPE_ERROR, "DELETION_NONVERSIONEDREP", new Object[] {getRepositoryVFS().getContentRepository().getRepositoryName()});
      mRunning = false;
      return 0;
    }

    VersionManager vm = verRep.getVersionManager();

    RepositoryVersionContainer fileRep = (RepositoryVersionContainer) contRep;

    RepositoryItem[] items = null;

    try {
      RepositoryView view = contRep.getView(getAllFileAssetView());
      // Ids that match no item are simply absent from the result, so the returned count covers
      // only the items that were found.
      Query q = view.getQueryBuilder().createIdMatchingQuery(pIds);
      items = view.executeQuery(q);
    } catch (RepositoryException ex) {
      if (isLoggingError()) {
        logError(ex);
      }

      addMessage(Message.MESSAGE_TYPE_ERROR, "EXCEPTION", null, ex);
      addMessage(Message.MESSAGE_TYPE_ERROR, "DELETION_FAILED", null);
      mRunning = false;
      return 0;
    }

    if (items == null)
    {
      addMessage(Message.MESSAGE_TYPE_INFO, "DELETION_FAILED", null);
      mRunning = false;
      return 0;
    }

    int count = 0;

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    try {
      // All removals share this one transaction, so a failure on any version of any asset rolls
      // back every asset in the call.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);

      if (isLoggingDebug()) {
        logDebug("File repository (name=" + fileRep.getRepositoryName() + ") with class:" + fileRep.getClass().getName() + 
                 " implements MutableRepository: " + (fileRep instanceof MutableRepository));
      }

      // Every version of each asset is removed, not just the current one.
      for (int i = 0; i < items.length; i++) {
        Asset asset = vm.getAsset(items[i]);

        Iterator iter = asset.getAllVersions().iterator();
        while (iter.hasNext()) {
          AssetVersion av = (AssetVersion) iter.next();

          // Secured wrappers are unwrapped, because VersionItemUtils.getVersionItem takes a
          // RepositoryVersionItemImpl.
          Object repositoryItem = (RepositoryVersionItem) av.getRepositoryItem();
          if (repositoryItem instanceof SecuredRepositoryObject) {
            repositoryItem = (RepositoryVersionItemImpl) ((SecuredRepositoryObject)repositoryItem).getRepositoryItem();
          } 

          if (isLoggingDebug()) {
            logDebug("Found item(uri=" + av.getURI()+ ")");
          }

          MutableRepositoryItem mutItem = VersionItemUtils.getVersionItem((RepositoryVersionItemImpl) repositoryItem);
          // Removal goes through the repository of the version item itself, which may differ from
          // the content repository used for the query.
          MutableRepository mutRep = (MutableRepository) mutItem.getRepository();

          mutRep.removeItem(mutItem.getRepositoryId(), mutItem.getItemDescriptor().getItemDescriptorName());

          addMessage(Message.MESSAGE_TYPE_INFO,
                     "DELETION_DELETED_ASSET",
                     new Object[] {mutItem.getItemDescriptor().getItemDescriptorName(),
                                   mutItem.getRepositoryId()});
        }

        // Counts assets, not versions; one asset with three versions adds 1.
        count ++;
      }

      // This is reached only after every removal has succeeded. Otherwise the finally block rolls
      // back and reports 0.
      rollback = false;
    } catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
      addMessage(Message.MESSAGE_TYPE_ERROR, "EXCEPTION", null, e);
      addMessage(Message.MESSAGE_TYPE_ERROR, "DELETION_FAILED", null);
    } finally {
      if (rollback) {
        // Reports 0 because the rollback undoes every removal made in this call, including those
        // already logged as DELETION_DELETED_ASSET.
        count = 0; // nothing deleted
      }

      try {
        td.end(rollback);
      } catch (TransactionDemarcationException tde) {
        addMessage(Message.MESSAGE_TYPE_ERROR, "EXCEPTION", null, tde);
        addMessage(Message.MESSAGE_TYPE_ERROR, "DELETION_FAILED", null);

        if (isLoggingError()) {
          logError(tde);
        }
      }

      mRunning = false;
    }

    // This is logged after failures too, in which case it carries a count of 0.
    addMessage(Message.MESSAGE_TYPE_INFO, "DELETION_COMPLETED", new Object[] {new Integer(count)});
    return count;
  }


  //-------------------- empty scan results
  
  /**
   * Resets the data that holds retrieved file assets
   */
  protected void resetData() {
    if (mFileAssets != null) {
      // Clears the list in place, so a list already returned by getFileAssets also shows the
      // reset.
      mFileAssets.clear();
    } else {
      mFileAssets = new ArrayList<RepositoryItem>();
    }
  }

  /**
   * Resets the user interface by removing all data.
   */
  protected void resetUI() {
    resetData();

    // mMessages can be null after setMessages(null); it is recreated here and in addMessage.
    if (mMessages != null) {
      mMessages.clear();
    } else {
      mMessages = new ArrayList<Message>();
    }
  }

  //-------------------- Internals

    /**
     * Counts the number of file assets of the specified type.
     */
    private int doTotalFileCount(String pFileType) {
      String fileType = getCurrentFileType(pFileType);
      
      if (fileType == null) {
        addMessage(Message.MESSAGE_TYPE_ERROR, "ASSET_TYPE_INVALID", new Object[] {pFileType});
        return -1;
      }

      Repository fileRep = getRepositoryVFS().getContentRepository();

      String fileTypeDisplayName = fileType;

      try {
        RepositoryView view = fileRep.getView(fileType);

        fileTypeDisplayName = view.getItemDescriptor().getBeanDescriptor().getDisplayName();

        RqlStatement countStatement = RqlStatement.parseRqlStatement("ALL", false);
        int totalFileCount = countStatement.executeCountQuery(view, new Object[0]);

        return totalFileCount;
      } catch (RepositoryException e) {
        if (isLoggingError()) {
          logError(e);
        }
        addMessage(Message.MESSAGE_TYPE_ERROR, "EXCEPTION", null, e);
        addMessage(Message.MESSAGE_TYPE_ERROR, "RETRIEVAL_FAILED", new Object[] {fileTypeDisplayName});
        return -1;
      }
    }

  /**
   * Returns true if the specified type is a file asset type.
   */
  private boolean validateFileAssetType(String pFileAssetType) {
    // Uses an exact, case-sensitive match against the item descriptor names the VFS reports.
    String[] itemTypes = getRepositoryVFS().getItemDescriptorNames();
    for (int i=0; i<itemTypes.length; i++) {
      if (itemTypes[i].equals(pFileAssetType)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Adds the item to the list of retrieved items if the item hasn't already been added to
   * the list.
   * @param pItem the item to add
   * @param pProcessedItemKeys the keys of the items already existing in the item list
   * @return true if the item is added, false if it is null, not a content item or already present.
   */
  private boolean addToItemList(RepositoryItem pItem, List<String> pProcessedItemKeys)
    throws RepositoryException
  {
    RepositoryItem item = pItem;
    if (item == null) {
      return false;
    }

    // The unwrapped item is the one checked, keyed and stored, so the list never holds secured
    // wrappers.
    if (item instanceof SecuredRepositoryObject) {
      item = ((SecuredRepositoryObject)item).getRepositoryItem();
    }

    if (!(item instanceof ContentRepositoryItem)) {
      return false;
    }

    String itemKey = computeItemKey(item);

    // The key list belongs to one retrieval call, so duplicates are detected only within the
    // current page.
    if (pProcessedItemKeys.contains(itemKey)) {
      return false;
    } else {
      pProcessedItemKeys.add(itemKey);
      if (mFileAssets == null) {
        mFileAssets = new ArrayList<RepositoryItem>();
      }
      mFileAssets.add(item);

      if (isLoggingDebug()) {
        String descriptorName = item.getItemDescriptor().getItemDescriptorName();
        logDebug("Canditate item added. item:" + descriptorName + ":" + item.getRepositoryId());
      }

      return true;
    }
  }
  
  /**
   * @param pType the message type
   * @param pKey the message key
   * @param pParameters the optional parameters
   */
  private void addMessage(int pType, String pKey, Object[] pParameters) {
    if (mMessages == null) {
      mMessages = new ArrayList<Message>();
    }

    mMessages.add(new Message(pType, pKey, pParameters));
  }

  /**
   * @param pType the message type
   * @param pKey the message key
   * @param pParameters the optional parameters
   * @param pException the optional exception
   */
  private void addMessage(int pType, String pKey, Object[] pParameters, Throwable pException) {
    if (mMessages == null) {
      mMessages = new ArrayList<Message>();
    }

    mMessages.add(new Message(pType, pKey, pParameters, pException));
  }

  //-------------------- Validation
  
  /**
   * Checks properties and throws an exception if required properties are not set.
   * 
   * @exception ServiceException if a required property is not set
   */
  private void checkProperties() throws ServiceException {
    ArrayList<String> unsetProperties = new ArrayList<String>();

    // The transaction manager is the only property checked before the service starts.
    if (mTransactionManager == null) {
      unsetProperties.add("transactionManager");
    }

    // throw exception if required properties are not set
    if (unsetProperties.size() != 0) {
      String message = getString("ERROR_PROPERTY_UNSET");
      message += StringUtils.makeList(unsetProperties.toArray(), ",");
      if (isLoggingError()) {
        logError(message);
      }
      throw new ServiceException(message);
    }
  }
}
