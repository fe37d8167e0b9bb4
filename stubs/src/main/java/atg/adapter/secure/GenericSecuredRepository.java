// Stand-in for the host platform's GenericSecuredRepository: a repository component in front of another one (setting
// "repository"); every call goes to that repository. Access to an item type (hasAccess), and reading an item while
// the thread has a user (getItem; threads without a user, the server's own work, are not checked), are decided by
// the policy of its security configuration: for a type by the type's access control list (descriptorAcls), for an
// item by its own (acl property) or else its type's. A refused read throws a RepositoryException.
package atg.adapter.secure;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepository;
import atg.security.SecurityConfiguration;

public class GenericSecuredRepository extends GenericService implements MutableRepository, SecuredRepository {
  private Repository mRepository;
  private SecurityConfiguration mSecurityConfiguration;

  public SecurityConfiguration getSecurityConfiguration() { return mSecurityConfiguration; }
  public void setSecurityConfiguration(SecurityConfiguration pConfiguration) { mSecurityConfiguration = pConfiguration; }
  private String mRepositoryName;

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }
  public void setRepositoryName(String pName) { mRepositoryName = pName; }

  public String getRepositoryName() {
    return mRepositoryName != null ? mRepositoryName : mRepository == null ? getName() : mRepository.getRepositoryName();
  }

  private MutableRepository mutable() throws RepositoryException {
    if (!(mRepository instanceof MutableRepository))
      throw new RepositoryException(getAbsoluteName() + ": the repository behind is not mutable");
    return (MutableRepository)mRepository;
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException { return readable(mRepository.getItem(pId, pDescriptorName)); }
  public RepositoryItem getItem(String pId) throws RepositoryException { return readable(mRepository.getItem(pId)); }
  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException { return mRepository.getItems(pIds, pDescriptorName); }
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException { return mRepository.getItemDescriptor(pName); }
  public String[] getItemDescriptorNames() { return mRepository.getItemDescriptorNames(); }
  public RepositoryView getView(String pName) throws RepositoryException { return mRepository.getView(pName); }
  public String getDefaultViewName() { return mRepository.getDefaultViewName(); }
  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException { return mutable().createItem(pDescriptorName); }
  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException { return mutable().createItem(pId, pDescriptorName); }
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException { return mutable().addItem(pItem); }
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException { return mutable().getItemForUpdate(pId, pDescriptorName); }
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName) throws RepositoryException { return mutable().getItemsForUpdate(pIds, pDescriptorName); }
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException { mutable().updateItem(pItem); }
  public void removeItem(String pId, String pDescriptorName) throws RepositoryException { mutable().removeItem(pId, pDescriptorName); }

  private java.util.Map mDescriptorAcls = new java.util.HashMap();

  /** Access control lists of item types (type name -> ACL string): the type's, and that of its items without one of their own. */
  public java.util.Map getDescriptorAcls() { return mDescriptorAcls; }
  public void setDescriptorAcls(java.util.Map pAcls) { mDescriptorAcls = pAcls; }

  /** Whether the current thread's user has the right on the item type, as the security policy decides. */
  public boolean hasAccess(String pDescriptorName, atg.security.AccessRight pRight) throws RepositoryException {
    return hasAccess(new SecuredItemType(pDescriptorName), pRight);
  }

  private boolean hasAccess(Object pObject, atg.security.AccessRight pRight) throws RepositoryException {
    atg.security.SecurityPolicy policy = mSecurityConfiguration == null ? null : mSecurityConfiguration.getSecurityPolicy();
    if (policy == null)
      return true;
    try {
      return policy.hasAccess(pObject, atg.security.ThreadSecurityManager.currentUser(), pRight);
    }
    catch (atg.security.SecurityException exc) {
      throw new RepositoryException(exc);
    }
  }

  /** The item, if the thread's user (when there is one) may read it. */
  private RepositoryItem readable(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null || atg.security.ThreadSecurityManager.currentUser() == null
        || hasAccess(new SecuredItem(pItem), atg.security.StandardAccessRights.READ))
      return pItem;
    throw new RepositoryException(new atg.security.PermissionDeniedException(
      atg.security.ThreadSecurityManager.currentUser() + " may not read item " + pItem.getRepositoryId() + " of "
      + getRepositoryName() + " (security policy " + mSecurityConfiguration.getSecurityPolicy() + ")"));
  }

  /** The access control list of the item type, or null. */
  atg.security.AccessControlList getItemTypeAccessControlList(String pDescriptorName) {
    Object acl = mDescriptorAcls == null ? null : mDescriptorAcls.get(pDescriptorName);
    return acl == null || acl.toString().trim().length() == 0 ? null
      : atg.security.AccessControlList.parse(acl.toString(), mSecurityConfiguration);
  }

  /** An item type, as the security policy sees it. */
  class SecuredItemType {
    final String mName;
    SecuredItemType(String pName) { mName = pName; }
    atg.security.AccessControlList getAccessControlList() { return getItemTypeAccessControlList(mName); }
    public String toString() { return mName; }
  }

  /** An item, as the security policy sees it: with this repository's security configuration and its type's ACL. */
  class SecuredItem implements GenericSecuredRepositoryItem, atg.repository.SecuredRepositoryItem {
    final RepositoryItem mItem;
    SecuredItem(RepositoryItem pItem) { mItem = pItem; }
    public RepositoryItem getRepositoryItem() { return mItem; }
    public SecurityConfiguration getSecurityContext() { return mSecurityConfiguration; }
    public String getRepositoryId() { return mItem.getRepositoryId(); }
    public Object getPropertyValue(String pName) { return mItem.getPropertyValue(pName); }
    public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException { return mItem.getItemDescriptor(); }
    public Repository getRepository() { return GenericSecuredRepository.this; }
    public boolean isTransient() { return mItem.isTransient(); }
    public String getItemDisplayName() { return mItem.getItemDisplayName(); }
    atg.security.AccessControlList getItemTypeAccessControlList() {
      try {
        return GenericSecuredRepository.this.getItemTypeAccessControlList(mItem.getItemDescriptor().getItemDescriptorName());
      }
      catch (RepositoryException exc) {
        return null;
      }
    }
  }
}
