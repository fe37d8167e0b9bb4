// Stand-in for the host platform's RepositoryFormHandler: a form that creates, updates and deletes one item of
// a repository. The form's values are kept in the "value" dictionary (property name -> value; a reference is
// given as "<property>.repositoryId"); handleCreate/handleUpdate/handleDelete write them to the repository in
// the request's transaction and redirect to the matching success or error URL.
package atg.repository.servlet;

import atg.beans.DynamicPropertyDescriptor;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.droplet.GenericFormHandler;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

public class RepositoryFormHandler extends GenericFormHandler {
  /** checkFormError: no form error. */
  public static final int STATUS_SUCCESS = 0;
  /** checkFormError: a form error, staying on the page. */
  public static final int STATUS_ERROR_STAY = 1;
  /** checkFormError: a form error, redirected to the error URL. */
  public static final int STATUS_ERROR_REDIRECT = 2;

  private MutableRepository mRepository;
  private String mRepositoryPathName;
  private String mItemDescriptorName;
  private String mRepositoryId;
  private Dictionary<String, Object> mValue = new Hashtable<String, Object>();
  private boolean mClearValueOnSet = true;
  private boolean mRequireIdOnCreate;
  private boolean mCheckForRequiredProperties = true;
  private boolean mRemoveReferencesToDeletedItems;
  private String mCreateSuccessURL, mCreateErrorURL, mUpdateSuccessURL, mUpdateErrorURL, mDeleteSuccessURL, mDeleteErrorURL;
  private TransactionManager mTransactionManager;
  private final ThreadLocal<TransactionDemarcation> mDemarcation = new ThreadLocal<TransactionDemarcation>();

  //-------------------------------------
  // properties

  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public MutableRepository getRepository() { return mRepository; }

  /** Sets the repository by its component path. */
  public void setRepositoryPathName(String pPath) {
    mRepositoryPathName = pPath;
    if (pPath != null && Nucleus.getGlobalNucleus() != null) {
      Object repository = Nucleus.getGlobalNucleus().resolveName(pPath);
      if (repository instanceof MutableRepository)
        mRepository = (MutableRepository) repository;
      else if (isLoggingError())
        logError("No repository at " + pPath);
    }
  }
  public String getRepositoryPathName() { return mRepositoryPathName; }

  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }
  /** The item type of the form: the one set, else the type of the item of the repository id. */
  public String getItemDescriptorName() throws RepositoryException {
    if (mItemDescriptorName == null && mRepository != null && mRepositoryId != null) {
      RepositoryItem item = mRepository.getItem(mRepositoryId);
      if (item != null)
        return item.getItemDescriptor().getItemDescriptorName();
    }
    return mItemDescriptorName;
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    if (mRepository == null || mItemDescriptorName == null)
      return null;
    return mRepository.getItemDescriptor(mItemDescriptorName);
  }

  /** The item descriptor when it describes content items, else null. */
  public ContentPropertyItemDescriptor getContentItemDescriptor() throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor();
    return desc instanceof ContentPropertyItemDescriptor ? (ContentPropertyItemDescriptor) desc : null;
  }

  /** Sets the item the form works on; the form's values are cleared when clearValueOnSet is set. */
  public void setRepositoryId(String pId) {
    mRepositoryId = pId;
    if (mClearValueOnSet)
      mValue = new Hashtable<String, Object>();
  }
  public String getRepositoryId() { return mRepositoryId; }

  public RepositoryItem getRepositoryItem() {
    if (mRepositoryId == null || mRepository == null)
      return null;
    try {
      return mRepository.getItem(mRepositoryId, mItemDescriptorName);
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) logError(exc);
      return null;
    }
  }

  public Dictionary<String, Object> getValue() { return mValue; }
  public void setValue(Dictionary<String, Object> pValue) { mValue = pValue; }

  public Object getValueProperty(String pName) { return mValue.get(pName); }
  public void setValueProperty(String pName, Object pValue) {
    if (pValue == null) mValue.remove(pName); else mValue.put(pName, pValue);
  }

  public void setClearValueOnSet(boolean pClear) { mClearValueOnSet = pClear; }
  public boolean isClearValueOnSet() { return mClearValueOnSet; }
  public void setRequireIdOnCreate(boolean pRequire) { mRequireIdOnCreate = pRequire; }
  public boolean getRequireIdOnCreate() { return mRequireIdOnCreate; }
  public void setCheckForRequiredProperties(boolean pCheck) { mCheckForRequiredProperties = pCheck; }
  public boolean getCheckForRequiredProperties() { return mCheckForRequiredProperties; }
  public void setRemoveReferencesToDeletedItems(boolean pRemove) { mRemoveReferencesToDeletedItems = pRemove; }
  public boolean getRemoveReferencesToDeletedItems() { return mRemoveReferencesToDeletedItems; }

  public void setCreateSuccessURL(String pURL) { mCreateSuccessURL = pURL; }
  public String getCreateSuccessURL() { return mCreateSuccessURL; }
  public void setCreateErrorURL(String pURL) { mCreateErrorURL = pURL; }
  public String getCreateErrorURL() { return mCreateErrorURL; }
  public void setUpdateSuccessURL(String pURL) { mUpdateSuccessURL = pURL; }
  public String getUpdateSuccessURL() { return mUpdateSuccessURL; }
  public void setUpdateErrorURL(String pURL) { mUpdateErrorURL = pURL; }
  public String getUpdateErrorURL() { return mUpdateErrorURL; }
  public void setDeleteSuccessURL(String pURL) { mDeleteSuccessURL = pURL; }
  public String getDeleteSuccessURL() { return mDeleteSuccessURL; }
  public void setDeleteErrorURL(String pURL) { mDeleteErrorURL = pURL; }
  public String getDeleteErrorURL() { return mDeleteErrorURL; }

  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** The manager of the request's transaction: the configured one, else the repository's. */
  protected TransactionManager getTransactionManager() {
    if (mTransactionManager != null)
      return mTransactionManager;
    return mRepository instanceof RepositoryImpl ? ((RepositoryImpl) mRepository).getTransactionManager() : null;
  }

  //-------------------------------------
  // the request's transaction

  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    TransactionManager tm = getTransactionManager();
    if (tm != null) {
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        td.begin(tm, TransactionDemarcation.REQUIRED);
        mDemarcation.set(td);
      }
      catch (TransactionDemarcationException exc) {
        throw new DropletFormException(exc.getMessage(), exc, getAbsoluteName());
      }
    }
    return super.beforeSet(pRequest, pResponse);
  }

  public boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    TransactionDemarcation td = mDemarcation.get();
    mDemarcation.remove();
    if (td != null) {
      try {
        td.end(getFormError());
      }
      catch (TransactionDemarcationException exc) {
        throw new DropletFormException(exc.getMessage(), exc, getAbsoluteName());
      }
    }
    return super.afterSet(pRequest, pResponse);
  }

  //-------------------------------------
  // hooks for subclasses

  protected void preCreateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException { }
  protected void postCreateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException { }
  protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException { }
  protected void postUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException { }
  protected void preDeleteItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException { }
  protected void postDeleteItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException { }
  /** Called after the form's values were copied to the item. */
  protected void postUpdateItemProperties(MutableRepositoryItem pItem) throws ServletException, IOException { }
  /** Lets a subclass put the values of a content item (path, name, data) into the value dictionary first. */
  protected void updateContentItemValues(Dictionary<String, Object> pValue, ContentPropertyItemDescriptor pDescriptor)
    throws ServletException, IOException, RepositoryException { }

  //-------------------------------------
  // form values and items

  /** The value given for the item type's id property, or null. */
  protected Object getSpecifiedIdPropertyValue() throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor();
    if (desc == null)
      return null;
    for (DynamicPropertyDescriptor pd : desc.getPropertyDescriptors())
      if (pd instanceof RepositoryPropertyDescriptor && ((RepositoryPropertyDescriptor) pd).isIdProperty()
          && mValue.get(pd.getName()) != null)
        return mValue.get(pd.getName());
    return null;
  }

  /** Adds a form exception for each required property that neither the form nor the item gives a value. */
  protected void checkForRequiredProperties(MutableRepositoryItem pItem) throws RepositoryException {
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    for (DynamicPropertyDescriptor pd : desc.getPropertyDescriptors()) {
      if (!(pd instanceof RepositoryPropertyDescriptor) || !((RepositoryPropertyDescriptor) pd).isRequired())
        continue;
      String name = pd.getName();
      Object value = mValue.get(name);
      if (value == null)
        value = mValue.get(name + ".repositoryId");
      if ((value == null || "".equals(value)) && pItem.getPropertyValue(name) == null)
        addFormException(new DropletFormException("A value is required for " + name,
                                                  getAbsoluteName() + ".value." + name, "missingRequiredValue"));
    }
  }

  /** Copies the form's values to the item, converting text to the property's type. */
  protected void updateItemProperties(MutableRepositoryItem pItem, Dictionary<String, Object> pValues,
                                      RepositoryItemDescriptor pDescriptor) throws RepositoryException {
    RepositoryItemDescriptor desc = pDescriptor != null ? pDescriptor : pItem.getItemDescriptor();
    for (Enumeration<String> keys = pValues.keys(); keys.hasMoreElements(); ) {
      String key = keys.nextElement();
      Object value = pValues.get(key);
      String name = key;
      if (key.endsWith(".repositoryId")) {
        name = key.substring(0, key.length() - ".repositoryId".length());
        DynamicPropertyDescriptor pd = desc.getPropertyDescriptor(name);
        if (!(pd instanceof RepositoryPropertyDescriptor))
          continue;
        RepositoryItemDescriptor target = ((RepositoryPropertyDescriptor) pd).getPropertyItemDescriptor();
        String id = value == null ? null : value.toString().trim();
        value = id == null || id.length() == 0 || "null".equals(id) ? null
          : mRepository.getItem(id, target != null ? target.getItemDescriptorName() : null);
      }
      else if (name.indexOf('.') >= 0)
        continue;
      DynamicPropertyDescriptor pd = desc.getPropertyDescriptor(name);
      if (pd == null || !pd.isWritable())
        continue;
      pItem.setPropertyValue(name, convert(value, pd.getPropertyType(), name));
    }
  }

  private Object convert(Object pValue, Class<?> pType, String pName) throws RepositoryException {
    if (!(pValue instanceof String) || pType == null || pType == String.class || pType == Object.class)
      return pValue;
    String text = ((String) pValue).trim();
    if (text.length() == 0)
      return null;
    try {
      if (pType == Integer.class || pType == int.class) return Integer.valueOf(text);
      if (pType == Long.class || pType == long.class) return Long.valueOf(text);
      if (pType == Double.class || pType == double.class) return Double.valueOf(text);
      if (pType == Float.class || pType == float.class) return Float.valueOf(text);
      if (pType == Short.class || pType == short.class) return Short.valueOf(text);
      if (pType == Boolean.class || pType == boolean.class) return Boolean.valueOf(text);
      if (pType == Timestamp.class) return Timestamp.valueOf(text);
      if (pType == java.util.Date.class) return new java.util.Date(Timestamp.valueOf(text).getTime());
    }
    catch (IllegalArgumentException exc) {
      throw new RepositoryException("Bad value \"" + text + "\" for " + pName, exc);
    }
    return pValue;
  }

  //-------------------------------------
  // form actions

  public boolean handleCreate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preCreateItem(pRequest, pResponse);
    int status = checkFormError(getCreateErrorURL(), pRequest, pResponse);
    if (status != STATUS_SUCCESS)
      return status == STATUS_ERROR_STAY;
    try {
      String id = mRepositoryId != null && mRepositoryId.trim().length() > 0 ? mRepositoryId : null;
      if (id == null && getRequireIdOnCreate())
        addFormException(new DropletException("An id is required to create an item", "noRepositoryId"));
      else {
        MutableRepositoryItem item = id == null ? mRepository.createItem(mItemDescriptorName)
          : mRepository.createItem(id, mItemDescriptorName);
        if (getCheckForRequiredProperties())
          checkForRequiredProperties(item);
        if (!getFormError()) {
          updateItemProperties(item, mValue, null);
          postUpdateItemProperties(item);
          RepositoryItem added = mRepository.addItem(item);
          mRepositoryId = added.getRepositoryId();
        }
      }
    }
    catch (RepositoryException exc) {
      addFormException(new DropletException(exc.getMessage(), exc, "errorCreatingItem"));
    }
    postCreateItem(pRequest, pResponse);
    status = checkFormError(getCreateErrorURL(), pRequest, pResponse);
    if (status != STATUS_SUCCESS)
      return status == STATUS_ERROR_STAY;
    return checkFormSuccess(getCreateSuccessURL(), pRequest, pResponse);
  }

  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preUpdateItem(pRequest, pResponse);
    int status = checkFormError(getUpdateErrorURL(), pRequest, pResponse);
    if (status != STATUS_SUCCESS)
      return status == STATUS_ERROR_STAY;
    try {
      MutableRepositoryItem item = mRepositoryId == null ? null
        : mRepository.getItemForUpdate(mRepositoryId, mItemDescriptorName);
      if (item == null)
        addFormException(new DropletException("No item " + mRepositoryId + " to update", "noItemFound"));
      else {
        updateItemProperties(item, mValue, null);
        postUpdateItemProperties(item);
        if (getCheckForRequiredProperties())
          checkForRequiredProperties(item);
        if (!getFormError())
          mRepository.updateItem(item);
      }
    }
    catch (RepositoryException exc) {
      addFormException(new DropletException(exc.getMessage(), exc, "errorUpdatingItem"));
    }
    postUpdateItem(pRequest, pResponse);
    status = checkFormError(getUpdateErrorURL(), pRequest, pResponse);
    if (status != STATUS_SUCCESS)
      return status == STATUS_ERROR_STAY;
    return checkFormSuccess(getUpdateSuccessURL(), pRequest, pResponse);
  }

  public boolean handleDelete(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preDeleteItem(pRequest, pResponse);
    int status = checkFormError(getDeleteErrorURL(), pRequest, pResponse);
    if (status != STATUS_SUCCESS)
      return status == STATUS_ERROR_STAY;
    try {
      RepositoryItem item = getRepositoryItem();
      if (item == null)
        addFormException(new DropletException("No item " + mRepositoryId + " to delete", "noItemFound"));
      else {
        if (getRemoveReferencesToDeletedItems())
          removeReferencesTo(item);
        mRepository.removeItem(item.getRepositoryId(), mItemDescriptorName);
      }
    }
    catch (RepositoryException exc) {
      addFormException(new DropletException(exc.getMessage(), exc, "errorDeletingItem"));
    }
    postDeleteItem(pRequest, pResponse);
    status = checkFormError(getDeleteErrorURL(), pRequest, pResponse);
    if (status != STATUS_SUCCESS)
      return status == STATUS_ERROR_STAY;
    return checkFormSuccess(getDeleteSuccessURL(), pRequest, pResponse);
  }

  /** Drops the item from every property of the repository's items that refers to it. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void removeReferencesTo(RepositoryItem pItem) throws RepositoryException {
    if (!(mRepository instanceof RepositoryImpl))
      return;
    for (RepositoryItem other : ((RepositoryImpl) mRepository).getAllItems()) {
      RepositoryItemDescriptor desc = other.getItemDescriptor();
      List<String> names = new ArrayList<String>();
      for (DynamicPropertyDescriptor pd : desc.getPropertyDescriptors()) {
        Object value = other.getPropertyValue(pd.getName());
        if (value == pItem || (value instanceof Collection && ((Collection) value).contains(pItem)))
          names.add(pd.getName());
      }
      if (names.isEmpty())
        continue;
      MutableRepositoryItem update = mRepository.getItemForUpdate(other.getRepositoryId(), desc.getItemDescriptorName());
      for (String name : names) {
        Object value = update.getPropertyValue(name);
        if (value instanceof Collection) {
          Collection copy = value instanceof List ? new ArrayList((Collection) value) : new java.util.LinkedHashSet((Collection) value);
          copy.remove(pItem);
          update.setPropertyValue(name, copy);
        }
        else
          update.setPropertyValue(name, null);
      }
      mRepository.updateItem(update);
    }
  }

  //-------------------------------------
  // redirects

  /** With form errors: redirects to the error URL when given (STATUS_ERROR_REDIRECT) or stays (STATUS_ERROR_STAY). */
  protected int checkFormError(String pErrorURL, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    if (!getFormError())
      return STATUS_SUCCESS;
    if (pErrorURL == null || pErrorURL.length() == 0)
      return STATUS_ERROR_STAY;
    pResponse.sendLocalRedirect(pErrorURL, pRequest);
    return STATUS_ERROR_REDIRECT;
  }

  /** Redirects to the success URL when given; false when it redirected. */
  protected boolean checkFormSuccess(String pSuccessURL, DynamoHttpServletRequest pRequest,
                                     DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    if (pSuccessURL == null || pSuccessURL.length() == 0)
      return true;
    pResponse.sendLocalRedirect(pSuccessURL, pRequest);
    return false;
  }
}
